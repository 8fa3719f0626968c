/*
 * Drives the player tab and the playback notification over a default queue of a.mp3, b.mp3 and
 * c.mp3 from a Rock folder. The files are queued before the app starts, so it opens with them
 * loaded. What plays is read from the newest MediaPlayer's state. Time is advanced with pass, so a
 * track of TRACK_MILLIS ends on the looper clock and the next one starts. Seek bar checks use
 * waitFor, because positions come from a loop on another thread. Settings are checked through
 * storedQueues, so a passing assertion means they reached storage and not only the live Queue.
 */
package com.dalteto.dj;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.content.Context;
import android.net.Uri;
import android.text.Spanned;
import android.text.style.StyleSpan;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.dalteto.dj.core.Harmony;
import com.dalteto.dj.core.Queue;
import com.dalteto.dj.ui.activity.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.File;
import java.time.Duration;

public class PlayerJobsTest extends AppTestBase {
    private MainActivity activity;
    private Queue queue;

    @Before
    public void queueThreeSongs() throws Exception {
        // Filling the queue before startMain makes the app start with three items, the first of
        // them current.
        queue = Queue.getDefault();
        File rock = new File(storage(), "Rock");
        for (String name : new String[]{"a.mp3", "b.mp3", "c.mp3"}) {
            queue.add(Harmony.getByUri(Uri.fromFile(file(rock, name, 100))));
        }
        activity = startMain();
    }

    private ImageButton button(int id) {
        return view(activity, id);
    }

    /**
     * Compares the button's drawable by the resource it was created from.
     */
    private int icon(int id) {
        return shadowOf(button(id).getDrawable()).getCreatedFromResId();
    }

    private String info() {
        return text(activity.getWindow().getDecorView(), R.id.textView_queueInfo);
    }

    /** The notification's own view, as the status bar shows it. */
    private View notificationView() {
        // Takes the first posted notification and applies its RemoteViews, which inflates real
        // views whose texts can be read and whose buttons can be clicked.
        Notification notification = shadowOf(notifications()).getAllNotifications().get(0);
        Context context = RuntimeEnvironment.getApplication();
        return notification.contentView.apply(context, new FrameLayout(context));
    }

    @Test
    public void playButtonPlaysThenPausesTheCurrentHarmony() {
        assertEquals(R.drawable.vector_play_circle_filled_black_50px, icon(R.id.imageButton_playControl));
        click(button(R.id.imageButton_playControl));
        assertEquals("a.mp3", playing());
        assertEquals(R.drawable.vector_pause_circle_filled_black_50px, icon(R.id.imageButton_playControl));
        assertEquals("a.mp3", text(notificationView(), R.id.textView_text));

        pass(Duration.ofSeconds(1));
        click(button(R.id.imageButton_playControl));
        assertNull(playing());
        assertEquals(R.drawable.vector_play_circle_filled_black_50px, icon(R.id.imageButton_playControl));
        click(button(R.id.imageButton_playControl));
        assertEquals("a.mp3", playing());
        // Resuming reuses the paused MediaPlayer, so only one was ever made.
        assertEquals(1, players.size());

        pass(Duration.ofSeconds(1));
        click(button(R.id.imageButton_playControl));
        // Next works while paused: it starts b.mp3 on a new player, and the old player ends up
        // released, in END.
        click(button(R.id.imageButton_nextControl));
        assertEquals("b.mp3", playing());
        assertEquals(ShadowMediaPlayer.State.END, players.get(0).getState());
    }

    @Test
    public void nextAndPreviousWrapAndAFinishedTrackAdvancesUntilTheQueueSaysStop() {
        click(button(R.id.imageButton_playControl));
        click(button(R.id.imageButton_nextControl));
        assertEquals("b.mp3", playing());
        // Previous wraps backwards, from b to a and then from a to the last item, c.
        click(button(R.id.imageButton_previousControl));
        click(button(R.id.imageButton_previousControl));
        assertEquals("c.mp3", playing());

        // After TRACK_MILLIS the track completes, and under the starting repeat mode the queue
        // wraps from c to a at position 0.
        pass(Duration.ofMillis(TRACK_MILLIS));
        assertEquals("a.mp3", playing());
        assertEquals(0, queue.getCurrentPosition());

        // Two presses step the mode to NONE, following the cycle ONE, NONE, ALL that
        // repeatCyclesAndShuffleTogglesStoredOnTheQueue checks.
        click(button(R.id.imageButton_repeat));
        click(button(R.id.imageButton_repeat));
        assertEquals(Queue.RepeatMode.NONE, queue.getRepeatMode());
        pass(Duration.ofMillis(TRACK_MILLIS));
        assertEquals("b.mp3", playing());
        pass(Duration.ofMillis(TRACK_MILLIS));
        assertEquals("c.mp3", playing());
        // Under NONE, the end of the last track stops playback, the service stops itself and its
        // notification is removed.
        pass(Duration.ofMillis(TRACK_MILLIS));
        assertNull(playing());
        assertTrue(shadowOf(service.get()).isStoppedBySelf());
        assertTrue(shadowOf(notifications()).getAllNotifications().isEmpty());
    }

    @Test
    public void withShuffleOnTheBoldRowIsTheTrackThatPlaysAfterNextAndAFinishedTrack() {
        ListView list = view(activity, R.id.listView);
        click(button(R.id.imageButton_shuffle));
        click(button(R.id.imageButton_playControl));
        // Even steps press next and odd steps let a track finish, so both ways of moving under
        // shuffle are checked against the bold row, ten times in all.
        for (int i = 0; i < 10; i++) {
            if (i % 2 == 0) click(button(R.id.imageButton_nextControl));
            else pass(Duration.ofMillis(TRACK_MILLIS));
            assertEquals(playing(), bold(list));
        }
    }

    /** The name in the player list's bold row. */
    private static String bold(ListView list) {
        // Returns the first row whose name carries a StyleSpan, or null when none does. Rows are
        // read through row, so only rows on screen can be checked.
        for (int i = 0; i < list.getCount(); i++) {
            Spanned name = (Spanned) ((TextView) row(list, i).findViewById(R.id.textView_name)).getText();
            if (name.getSpans(0, name.length(), StyleSpan.class).length > 0) return name.toString();
        }
        return null;
    }

    @Test
    public void repeatCyclesAndShuffleTogglesStoredOnTheQueue() {
        // The presses step ALL to ONE, then to NONE, then back to ALL, and each mode is read back
        // from storage.
        click(button(R.id.imageButton_repeat));
        assertEquals(R.drawable.vector_repeat_one_black_24px, icon(R.id.imageButton_repeat));
        assertEquals(Queue.RepeatMode.ONE, storedQueues().getQueue(queue.uid).getRepeatMode());
        click(button(R.id.imageButton_repeat));
        // NONE shows the plain repeat icon.
        assertEquals(R.drawable.vector_repeat_black_24px, icon(R.id.imageButton_repeat));
        assertEquals(Queue.RepeatMode.NONE, storedQueues().getQueue(queue.uid).getRepeatMode());
        click(button(R.id.imageButton_repeat));
        assertEquals(Queue.RepeatMode.ALL, storedQueues().getQueue(queue.uid).getRepeatMode());

        // Shuffle flips on and off with each press and is stored the same way.
        click(button(R.id.imageButton_shuffle));
        assertTrue(storedQueues().getQueue(queue.uid).isShuffleOn());
        assertEquals(R.drawable.vector_shuffle_black_24px, icon(R.id.imageButton_shuffle));
        click(button(R.id.imageButton_shuffle));
        assertFalse(storedQueues().getQueue(queue.uid).isShuffleOn());
    }

    @Test
    public void seekBarFollowsPlaybackWhileResumedAndReleasingItSeeks() throws Exception {
        SeekBar seekBar = view(activity, R.id.seekBar);
        click(button(R.id.imageButton_playControl));
        // pass moves the looper clock 3 s so the player position reaches 3000. The bar's max is
        // expected to equal the track length.
        pass(Duration.ofSeconds(3));
        waitFor(() -> seekBar.getMax() == TRACK_MILLIS && seekBar.getProgress() >= 3000);

        // release zeroes the bar after seeking, so reaching 6000 again can only come from the
        // player's reported position.
        release(seekBar, 6000);
        waitFor(() -> seekBar.getProgress() >= 6000);

        // While paused, the activity gets no updates: the bar set to 0 stays at 0 after 700 ms of
        // real time. After resume it climbs back past 6000.
        main.pause();
        deliver();
        seekBar.setProgress(0);
        Thread.sleep(700);
        idle();
        assertEquals(0, seekBar.getProgress());
        main.resume();
        deliver();
        waitFor(() -> seekBar.getProgress() >= 6000);

        // The track ends and b.mp3 starts, then a seek to 1000 lands in the new track. The bound
        // below 5000 rules out the earlier track's position.
        pass(Duration.ofMillis(TRACK_MILLIS));
        assertEquals("b.mp3", playing());
        release(seekBar, 1000);
        waitFor(() -> seekBar.getProgress() >= 1000 && seekBar.getProgress() < 5000);
    }

    /** Drags the seek bar to the position and lets it go, then clears it to see what follows. */
    private void release(SeekBar seekBar, int position) {
        // Calls the listener's stop-tracking callback directly, since no touch drives the bar.
        seekBar.setProgress(position);
        shadowOf(seekBar).getOnSeekBarChangeListener().onStopTrackingTouch(seekBar);
        deliver();
        seekBar.setProgress(0);
    }

    @Test
    public void playerListMarksTheCurrentHarmonyTapPlaysAndLongPressRemoves() {
        ListView list = view(activity, R.id.listView);
        assertEquals("Default Playlist", text(activity.getWindow().getDecorView(), R.id.textView_queueName));
        assertEquals("3 Music", info());
        // The tag is the name of the file's folder.
        assertEquals("Rock", text(row(list, 0), R.id.textView_tag));
        Spanned current = (Spanned) ((TextView) row(list, 0).findViewById(R.id.textView_name)).getText();
        // Before anything plays, the first row, which holds the current item, is bold.
        assertEquals(1, current.getSpans(0, current.length(), StyleSpan.class).length);

        click(row(list, 1).findViewById(R.id.linearLayout_holder));
        assertEquals("b.mp3", playing());
        Spanned second = (Spanned) ((TextView) row(list, 1).findViewById(R.id.textView_name)).getText();
        assertEquals(1, second.getSpans(0, second.length(), StyleSpan.class).length);

        // A long press removes a.mp3 from the queue. b.mp3 stays the bold current row, and storage
        // keeps two uids.
        row(list, 0).findViewById(R.id.linearLayout_holder).performLongClick();
        idle();
        assertEquals("Removed : a.mp3", toast());
        assertEquals("2 Music", info());
        assertEquals("b.mp3", bold(list));
        assertEquals(2, storedQueues().getHuidArray(queue.uid).length);
    }

    @Test
    public void notificationButtonsReachTheServiceAndItsTapOpensTheApp() throws Exception {
        click(button(R.id.imageButton_playControl));
        // Each click inflates the notification afresh, so its buttons belong to the notification
        // as posted at that moment.
        click(notificationView().findViewById(R.id.imageButton_nextControl));
        assertEquals("b.mp3", playing());
        click(notificationView().findViewById(R.id.imageButton_previousControl));
        assertEquals("a.mp3", playing());
        pass(Duration.ofSeconds(1));
        click(notificationView().findViewById(R.id.imageButton_playControl));
        assertNull(playing());

        Notification notification = shadowOf(notifications()).getAllNotifications().get(0);
        // Sending the content intent starts MainActivity, which Robolectric records instead of
        // launching.
        notification.contentIntent.send();
        idle();
        assertEquals(MainActivity.class.getName(), shadowOf(RuntimeEnvironment.getApplication())
                .getNextStartedActivity().getComponent().getClassName());
    }
}
