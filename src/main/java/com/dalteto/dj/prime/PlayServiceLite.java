/*
 * Plays a queue of media Uris in a started service that takes its work only as ServiceCommand
 * objects, fetched from CommandHolder by a token in the start Intent and dispatched by
 * processCommand. Play builds one MediaPlayer at a time. Tracks are switched by releasing that
 * player with resetMediaPlayer and then moving the queue. While playing, a ZedLooper thread posts
 * the playback position every half second. Play state, repeat and shuffle changes go out as
 * EventBus events, and a notification with play, previous and next buttons is redrawn on each play
 * or pause.
 */
package com.dalteto.dj.prime;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.IBinder;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.NotificationCompat;
import android.util.Log;
import android.widget.RemoteViews;
import android.widget.Toast;

import com.dalteto.dj.R;
import com.dalteto.dj.core.Queue;
import com.dalteto.dj.data.QueueTerminal;
import com.dalteto.dj.events.PlayPositionChangeEvent;
import com.dalteto.dj.events.PlayStateUpdateEvent;
import com.dalteto.dj.events.QueueBroadcastEvent;
import com.dalteto.dj.events.QueueRepeatModeChangeEvent;
import com.dalteto.dj.events.ShuffleModeChangeEvent;
import com.dalteto.dj.notification.HarmonyNotificationChannels;
import com.dalteto.dj.ui.activity.MainActivity;

import java.io.File;

import org.greenrobot.eventbus.EventBus;

/**
 * PlayService
 */
public class PlayServiceLite extends Service {
    private static final String TAG = "PlayServiceLite";

    /**
     * Shared by updateNotification and clearNotification, so the notification is replaced in place
     * and cancelled by the same id.
     */
    private static final int DEFAULT_NOTIFICATION_ID = 192;
    private static final String MSG_NO_FILE = "Please add some file to start!";

    /**
     * The key which should be used to store command tokens from ServiceCommand class
     */
    public static final String KEY_SINGLETON_COMMAND_UID = "_key_singleton_command_uid";

    /**
     * Null before the first play; after resetMediaPlayer it still holds the released player, whose
     * calls throw and are caught as not playing.
     */
    private MediaPlayer mediaPlayer;
    private Queue queue;
    private ZedLooper looper;
    private Thread looperThread;
    /**
     * The Uri last loaded into mediaPlayer; play resumes the old player only while this equals the
     * queue's current item.
     */
    private Uri currentMediaUri;

    public PlayServiceLite() {
        queue = Queue.getDefault();
        looper = null;
        looperThread = null;
        currentMediaUri = null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.d(TAG, "Service Destroyed");
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        try {
            // On a sticky restart the system passes a null Intent, so this throws and the catch
            // skips the call; getThenUnLink removes the token, so each command runs at most once.
            String singletonUid = intent.getStringExtra(KEY_SINGLETON_COMMAND_UID);
            ServiceCommand command = CommandHolder.getInstance().getThenUnLink(singletonUid);
            if (command != null) {
                processCommand(command);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        // Asks the system to recreate the service after it is killed, which is the null-Intent
        // case handled above.
        return START_STICKY;
    }

    private void activateLoop() {
        // A running looper is stopped and joined before a new one starts, and none is started
        // unless the player is playing.
        deactivateLoop();
        if (!isPlaying()) return;
        looper = new ZedLooper();
        looperThread = new Thread(looper);
        looperThread.start();
    }

    private void deactivateLoop() {
        if (looperThread != null) {
            looper.stop();
            // The flag is read after each 500 ms sleep, so join can wait up to one interval plus
            // one onLoop call.
            try {
                looperThread.join();
            } catch (Exception ignored) {
            }
        }
        looperThread = null;
        looper = null;
    }

    private void processCommand(@NonNull ServiceCommand command) {
        Log.d(TAG, ">" + command.selectedCommand);
        // Command names not matched by any case are ignored.
        switch (command.selectedCommand) {

            case ServiceCommand.COMMAND_SET_QUEUE: {
                // A payload that is not a Queue, null included, leaves the current queue and
                // playback untouched.
                if (command.dataObject != null && command.dataObject instanceof Queue) {
                    resetMediaPlayer();
                    queue = (Queue) command.dataObject;
                    play();
                    // Storing the uid makes this queue the one QueueTerminal.getDefaultQueue
                    // returns next time.
                    QueueTerminal.updateDefaultQueue(queue.uid);
                }
                break;
            }
            case ServiceCommand.COMMAND_BROADCAST_QUEUE: {
                broadcastQueue();
                break;
            }
            case ServiceCommand.COMMAND_BROADCAST_PLAY_STATE: {
                broadcastPlayState();
                break;
            }
            case ServiceCommand.COMMAND_PLAY_AT_QUEUE_POSITION: {
                resetMediaPlayer();
                if (command.dataObject != null && command.dataObject instanceof Integer) {
                    int pos = (int) command.dataObject;
                    queue.setCurrentPosition(pos);
                    // Play then loads the queue's new current item, since the reset left no paused
                    // player to resume.
                    play();
                }
                break;
            }
            case ServiceCommand.COMMAND_PLAY_AT_MEDIA_POSITION: {
                // Seeking happens only while playing, so a paused player ignores it; the payload
                // is a time in milliseconds, as MediaPlayer.seekTo expects.
                if (isPlaying() && command.dataObject != null && command.dataObject instanceof Integer) {
                    int pos = (int) command.dataObject;
                    mediaPlayer.seekTo(pos);
                }
                break;
            }
            case ServiceCommand.COMMAND_START_LOOP: {
                activateLoop();
                break;
            }
            case ServiceCommand.COMMAND_STOP_LOOP: {
                deactivateLoop();
                break;
            }
            case ServiceCommand.COMMAND_PLAY: {
                play();
                break;
            }
            case ServiceCommand.COMMAND_PAUSE: {
                pause();
                break;
            }
            case ServiceCommand.COMMAND_PREVIOUS: {
                // Each skip releases the old player first, because play assigns a new mediaPlayer
                // without releasing the one it replaces.
                resetMediaPlayer();
                previous();
                break;
            }
            case ServiceCommand.COMMAND_NEXT: {
                resetMediaPlayer();
                next();
                break;
            }
            case ServiceCommand.COMMAND_TOGGLE_REPEAT: {
                // The repeat mode's next() gives the following mode, which is stored on the queue
                // and then posted.
                queue.setRepeatMode(queue.getRepeatMode().next());
                broadcastRepeatModeChanged();
                break;
            }
            case ServiceCommand.COMMAND_TOGGLE_SHUFFLE: {
                queue.setShuffle(!queue.isShuffleOn());
                broadcastShuffleModeChanges();
                break;
            }
            case ServiceCommand.COMMAND_END_PLAYBACK: {
                destroySelf();
                break;
            }
        }
    }

    /**
     * Order: loop stopped, player released, notification removed after the release's pause has
     * posted it, then state broadcast before stopSelf. After release the broadcast reports false.
     */
    private void destroySelf() {
        deactivateLoop();
        resetMediaPlayer();
        clearNotification();
        broadcastPlayState();
        stopSelf();
    }

    private void onLoop() {
        try {
            // Runs on the looper thread; a null or released player throws here and that tick is
            // dropped.
            int maxPosition = mediaPlayer.getDuration();
            int currentPosition = mediaPlayer.getCurrentPosition();
            PlayPositionChangeEvent event = new PlayPositionChangeEvent(maxPosition, currentPosition);
            EventBus.getDefault().post(event);
        } catch (Exception ignored) {
        }
    }

    private void play() {
        try {
            // Resumes only a paused player still holding the queue's current Uri; after
            // resetMediaPlayer the released player makes isPaused false, so a new player is built
            // instead.
            if (isPaused() & isQueueAndMediaPlayerSynced()) {
                mediaPlayer.start();
                broadcastPlayState();
                updateNotification();
                activateLoop();
                return;
            }

            Uri mediaUri = queue.getCurrent();
            // A null current item means the queue has nothing to play; the user gets a toast and
            // no player is created.
            if (mediaUri == null) {
                //bad queue
                msgToUser(MSG_NO_FILE);
                return;
            }

            // The previous player is not released here; callers that switch tracks call
            // resetMediaPlayer first.
            mediaPlayer = new MediaPlayer();
            currentMediaUri = mediaUri;
            mediaPlayer.setDataSource(getApplicationContext(), mediaUri);
            mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    // The finished player is released before next(), which may build the following
                    // player or end the service.
                    mp.release();
                    next();
                    deactivateLoop();
                }
            });
            mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    // Playback starts here once preparation finishes, and the state broadcast,
                    // notification and position loop follow the started player.
                    mp.start();
                    broadcastPlayState();
                    updateNotification();
                    activateLoop();
                }
            });
            // prepare blocks until the source is ready; a bad Uri throws and is only logged,
            // leaving nothing playing.
            mediaPlayer.prepare();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private boolean isQueueAndMediaPlayerSynced() {
        try {
            // Before any play currentMediaUri is null, so this throws and reports not synced,
            // forcing a new player.
            return currentMediaUri.equals(queue.getCurrent());
        } catch (Exception ex) {
            ex.printStackTrace();
            return false;
        }
    }

    private void previous() {
        // When the queue has no previous item nothing is played, and the player released by the
        // caller stays released.
        if (queue.previous()) {
            play();
        }
    }

    private void next() {

        // When the queue reports no next item, the service tears itself down.
        if (queue.next()) {
            play();
        } else {
            destroySelf();
        }
    }

    private void pause() {
        // The pause and loop stop happen only while playing, but the state is always broadcast and
        // the notification redrawn, even when nothing was playing.
        if (isPlaying()) {
            mediaPlayer.pause();
            deactivateLoop();
        }
        broadcastPlayState();
        updateNotification();
    }

    /**
     * A playing player is paused before release, so the loop stops and the paused state is
     * broadcast; a paused one is released as it is.
     */
    private void resetMediaPlayer() {
        deactivateLoop();
        try {
            if (isPlaying()) {
                pause();
            }
            // With no player yet, release throws on null and the catch ignores it.
            mediaPlayer.release();
        } catch (Exception ignored) {
        }
    }

    private void broadcastQueue() {
        EventBus.getDefault().post(new QueueBroadcastEvent(queue));
    }

    private void broadcastPlayState() {
        EventBus.getDefault().post(new PlayStateUpdateEvent(isPlaying()));
    }

    private void broadcastRepeatModeChanged() {
        EventBus.getDefault().post(new QueueRepeatModeChangeEvent(queue.getRepeatMode()));
    }

    private void broadcastShuffleModeChanges() {
        EventBus.getDefault().post(new ShuffleModeChangeEvent(queue.isShuffleOn()));
    }

    private boolean isPlaying() {
        try {
            // A null or released player throws here and counts as not playing.
            return mediaPlayer.isPlaying();
        } catch (Exception ex) {
            return false;
        }
    }

    /**
     * A pure touchy method
     *
     * @return true if the MediaPlayer is in Paused state
     * false otherwise including when Player is in Playing State or
     * if any mistake occurs
     */
    private boolean isPaused() {
        try {
            // The position must exceed 1 ms, so a player that never advanced counts as not paused
            // and play builds a new one.
            return !mediaPlayer.isPlaying() && mediaPlayer.getCurrentPosition() > 1;
        } catch (Exception ignored) {
        }
        return false;
    }

    private void msgToUser(String msg) {
        Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
    }

    @Override
    @Nullable
    public IBinder onBind(Intent intent) {
        // Returning null means the service can only be started, not bound; all control arrives
        // through onStartCommand.
        return null;
    }

    private void clearNotification() {
        NotificationManager manager = (NotificationManager) getApplicationContext()
                .getSystemService(NOTIFICATION_SERVICE);
        if (manager != null) {
            manager.cancel(DEFAULT_NOTIFICATION_ID);
        }
    }

    private void updateNotification() {
        try {
            RemoteViews smallView = new RemoteViews(getPackageName(), R.layout.layout_notification_player);
            smallView.setImageViewResource(R.id.imageButton_playControl, isPlaying() ?
                    R.drawable.vector_pause_black_24px : R.drawable.vector_play_arrow_black_24px);
            // Fallback text shows position and size, for example "Harmony : 2/5" for position 2 of
            // 5; it is replaced by the file name whenever the current Uri has a path.
            String defaultNotificationText = "Harmony : " + queue.getCurrentPosition() + "/" + queue.getSize();

            try {
                // For a path /music/song.mp3 this gives song.mp3; a null current Uri or null path
                // throws and keeps the fallback.
                defaultNotificationText = new File(queue.getCurrent().getPath()).getName();
            } catch (Exception e) {
                e.printStackTrace();
            }

            smallView.setTextViewText(R.id.textView_text, defaultNotificationText);
            Intent openActivity = new Intent(this, MainActivity.class);
            PendingIntent contentIntent = PendingIntent.getActivity(this, 0,
                    openActivity, 0);

            // The button carries the opposite of the present state: while playing it shows the
            // pause icon and sends pause, otherwise the play icon and play.
            String nextAction = isPlaying() ? RemoteActionReceiver.ACTION_PAUSE : RemoteActionReceiver.ACTION_PLAY;
            Intent actionPlayPause = new Intent(nextAction);
            Intent actionPrevious = new Intent(RemoteActionReceiver.ACTION_PREVIOUS);
            Intent actionNext = new Intent(RemoteActionReceiver.ACTION_NEXT);

            // Each broadcast PendingIntent gets its own request code, 0, 1 and 2.
            PendingIntent pendingIntentPlayPause = PendingIntent.getBroadcast(this, 0, actionPlayPause, 0);
            PendingIntent pendingIntentPrevious = PendingIntent.getBroadcast(this, 1, actionPrevious, 0);
            PendingIntent pendingIntentNext = PendingIntent.getBroadcast(this, 2, actionNext, 0);

            smallView.setOnClickPendingIntent(R.id.imageButton_playControl, pendingIntentPlayPause);
            smallView.setOnClickPendingIntent(R.id.imageButton_nextControl, pendingIntentNext);
            smallView.setOnClickPendingIntent(R.id.imageButton_previousControl, pendingIntentPrevious);

            NotificationCompat.Builder notificationBuilder =
                    new NotificationCompat.Builder(getApplicationContext(), HarmonyNotificationChannels.CHANNEL_PLAYER);

            notificationBuilder.setContent(smallView);
            notificationBuilder.setContentIntent(contentIntent);
            notificationBuilder.setSmallIcon(R.drawable.vector_play_circle_filled_black_24px);
            Notification notification = notificationBuilder.build();
            NotificationManager notificationManager = (NotificationManager) getApplicationContext()
                    .getSystemService(NOTIFICATION_SERVICE);
            // Notification channels exist only from API 26; the channel is created before notify,
            // and creating one that already exists on later updates is allowed.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                CharSequence name = getString(R.string.play_control);
                int importance = NotificationManager.IMPORTANCE_LOW;
                NotificationChannel channel = new NotificationChannel(HarmonyNotificationChannels.CHANNEL_PLAYER, name, importance);
                if (notificationManager != null) {
                    notificationManager.createNotificationChannel(channel);
                }
            }
            if (notificationManager != null) {
                notificationManager.notify(DEFAULT_NOTIFICATION_ID, notification);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }


    /**
     * Ticks until stop() clears the flag; activated is volatile so a stop called from the service
     * thread is seen by this thread.
     */
    class ZedLooper implements Runnable {
        private volatile boolean activated;
        final long SLEEP_INTERVAL_MILIS = 500;

        ZedLooper() {
            this.activated = true;
        }

        public void stop() {
            this.activated = false;
        }

        @Override
        public void run() {
            while (activated) {
                try {
                    // Sleeping before each tick means the first position is posted 500 ms after
                    // start; an interrupt is caught and the loop keeps running until the flag is
                    // cleared.
                    Thread.sleep(SLEEP_INTERVAL_MILIS);
                    onLoop();
                } catch (Exception ignored) {
                }
            }
        }
    }
}
