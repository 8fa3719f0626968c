/*
 * Shows the player controls and the current queue, and steers playback only by starting
 * PlayServiceLite with ServiceCommand tokens. Each button handler hands its command to
 * CommandHolder for a token and starts the service with that token; the service's answers arrive
 * as EventBus events on the main thread, which refresh the list, seek bar and icons. The
 * accessEnabled flag is cleared after play, repeat and shuffle commands and in onStart, and set
 * again when a play-state, repeat or shuffle event arrives, so all five buttons ignore taps while
 * an answer is pending. The bus is registered in onStart and unregistered in onStop.
 */
package com.dalteto.dj.ui.fragment;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.dalteto.dj.R;
import com.dalteto.dj.core.CommonCache;
import com.dalteto.dj.core.Queue;
import com.dalteto.dj.events.HarmonyListInQueueChangeEvent;
import com.dalteto.dj.events.PlayPositionChangeEvent;
import com.dalteto.dj.events.PlayStateUpdateEvent;
import com.dalteto.dj.events.QueueBroadcastEvent;
import com.dalteto.dj.events.QueuePositionChangeEvent;
import com.dalteto.dj.events.QueueRepeatModeChangeEvent;
import com.dalteto.dj.events.ShuffleModeChangeEvent;
import com.dalteto.dj.prime.CommandHolder;
import com.dalteto.dj.prime.PlayServiceLite;
import com.dalteto.dj.prime.ServiceCommand;
import com.dalteto.dj.ui.adapter.HarmonyAdapter;

import java.util.UUID;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class HarmonyPlayerFragment extends Fragment {

    private static final String TAG = HarmonyPlayerFragment.class.getSimpleName();
    /**
     * Random keys made once per class load and used as CommonCache keys for the play-control
     * drawables. Each key is named after the state, not the icon: under playDrawableUid (isPlaying
     * true) the pause-circle drawable is stored.
     */
    private static final String playDrawableUid = UUID.randomUUID().toString();
    private static final String pauseDrawableUid = UUID.randomUUID().toString();

    private View fragmentView;
    private ImageButton imageButtonPlayControl, imageButtonNext, imageButtonRepeat,
            imageButtonShuffle, imageButtonPrevious;
    private SeekBar seekBarTracker;
    private boolean isPlaying = false;
    private ListView listView;
    private TextView textViewQueueName, textViewQueueInfo;
    private final CommonCache cache;
    private Queue queue;
    /**
     * Starts true, but onStart clears it before the first service answer can arrive.
     */
    private boolean accessEnabled = true;

    private void enableAccess() {
        accessEnabled = true;
        Log.d(TAG, "Access Enabled");
    }

    private void disableAccess() {
        accessEnabled = false;
        Log.d(TAG, "Access Disabled");
    }

    {
        // Set in the instance initializer, so the shared cache exists before any lifecycle method
        // reads it.
        cache = CommonCache.getInstance();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        fragmentView = inflater.inflate(R.layout.fragment_harmony_player, container, false);
        bindView();
        return fragmentView;
    }

    /**
     * Next and previous don't close the gate, so they can be tapped repeatedly; they are still
     * ignored while another command holds it closed.
     */
    private void onActionNext() {
        if (!accessEnabled) return;
        ServiceCommand command = new ServiceCommand(ServiceCommand.COMMAND_NEXT, null);
        startServiceWith(command);
    }

    private void onActionPrevious() {
        if (!accessEnabled) return;
        ServiceCommand command = new ServiceCommand(ServiceCommand.COMMAND_PREVIOUS, null);
        startServiceWith(command);
    }

    private void onActionPlay() {
        if (!accessEnabled) return;
        // Chosen from the last state the service reported, not from the icon shown; e.g. with
        // isPlaying true this sends COMMAND_PAUSE.
        String command_id = isPlaying ? ServiceCommand.COMMAND_PAUSE : ServiceCommand.COMMAND_PLAY;
        ServiceCommand command = new ServiceCommand(command_id, null);
        startServiceWith(command);
        // Closed after sending so a second tap before the PlayStateUpdateEvent cannot send another
        // toggle based on the stale isPlaying; onPlayStateChange reopens it.
        disableAccess();
    }

    private void onActionRepeat() {
        if (!accessEnabled) return;
        ServiceCommand command = new ServiceCommand(ServiceCommand.COMMAND_TOGGLE_REPEAT, null);
        startServiceWith(command);
        // Reopened by onQueueRepeatModeChange, reached either by the service's repeat event or
        // through a queue broadcast.
        disableAccess();
    }

    private void onActionShuffle() {
        if (!accessEnabled) return;
        ServiceCommand command = new ServiceCommand(ServiceCommand.COMMAND_TOGGLE_SHUFFLE, null);
        startServiceWith(command);
        disableAccess();
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onPlayStateChange(PlayStateUpdateEvent event) {
        // Must be stored before updatePlayStateUi, which picks the drawable from this field.
        isPlaying = event.isPlaying;
        updatePlayStateUi();
        enableAccess();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onQueueBroadcast(QueueBroadcastEvent event) {
        // The whole queue is replaced; onQueueListChanged later reads this field, and before the
        // first broadcast it is null, which that handler's catch absorbs.
        queue = event.queue;
        HarmonyAdapter adapter = new HarmonyAdapter(getContext(), queue);
        if (listView != null) listView.setAdapter(adapter);
        if (textViewQueueName != null) textViewQueueName.setText(queue.getName());
        if (textViewQueueInfo != null) textViewQueueInfo.setText(queue.getQueueInfo());
        // Calls the mode handlers directly with built events so the repeat and shuffle icons match
        // the new queue; both also reopen the access gate.
        onQueueRepeatModeChange(new QueueRepeatModeChangeEvent(queue.getRepeatMode()));
        onShuffleModeChangeEvent(new ShuffleModeChangeEvent(queue.isShuffleOn()));
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onQueuePositionChanged(QueuePositionChangeEvent event){
        try{
            // Throws if no adapter is set yet, i.e. before the first queue broadcast; the failure
            // is swallowed and only a redraw of the existing adapter is attempted.
            HarmonyAdapter adapter = (HarmonyAdapter) listView.getAdapter();
            adapter.notifyDataSetChanged();
        }catch (Exception ignored){}
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onQueueListChanged(HarmonyListInQueueChangeEvent event){
        try{
            textViewQueueInfo.setText(queue.getQueueInfo());
            // Reuses the position handler to redraw the list after the info text is updated.
            onQueuePositionChanged(new QueuePositionChangeEvent());
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onPlayPositionChanged(PlayPositionChangeEvent event){
        try{
            // Max is set before progress because SeekBar clamps progress to the current max; e.g.
            // old max 100 and current 120000 would otherwise show as 100.
            seekBarTracker.setMax(event.max);
            seekBarTracker.setProgress(event.current);
        }catch (Exception ignored){}
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onQueueRepeatModeChange(QueueRepeatModeChangeEvent event){
        try{
            Drawable drawableRepeat = ContextCompat.getDrawable(
                    getContext(), R.drawable.vector_repeat_black_24px);
            Drawable drawableRepeatOne = ContextCompat.getDrawable(
                    getContext(), R.drawable.vector_repeat_one_black_24px);
            // The repeat-one icon is always white; the plain repeat icon is grey for NONE and
            // white for any other mode.
            DrawableCompat.setTint(drawableRepeatOne, ContextCompat.getColor(getContext(), R.color.colorWhite));
            Drawable drawable;
            switch (event.mode){
                case ONE:
                    drawable = drawableRepeatOne;
                    break;
                case NONE:
                    DrawableCompat.setTint(drawableRepeat, ContextCompat.getColor(getContext(), R.color.colorSoftAsh));
                    drawable = drawableRepeat;
                    break;
                default:
                    DrawableCompat.setTint(drawableRepeat, ContextCompat.getColor(getContext(), R.color.colorWhite));
                    drawable = drawableRepeat;
            }
            imageButtonRepeat.setImageDrawable(drawable);
            imageButtonRepeat.invalidate();
        }catch (Exception e){
            e.printStackTrace();
        }
        // Outside the try so the gate reopens even when loading or tinting the icon fails.
        enableAccess();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onShuffleModeChangeEvent(ShuffleModeChangeEvent event) {
        try{
            Drawable drawable = ContextCompat.getDrawable(getContext(), R.drawable.vector_shuffle_black_24px);
            int colorId = event.isShuffleOn ? R.color.colorWhite : R.color.colorSoftAsh;
            Log.d(TAG, "ShuffleEnable : " + event.isShuffleOn + ", colorId : " + colorId);
            DrawableCompat.setTint(drawable, ContextCompat.getColor(getContext(), colorId));
            imageButtonShuffle.setImageDrawable(drawable);
            imageButtonShuffle.invalidate();
        }catch (Exception e){
            e.printStackTrace();
        }
        enableAccess();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Taps before the service answers the broadcast requests below are dropped.
        disableAccess();
        // Registered before the requests are sent so their answer events find a subscriber.
        registerEventBus();
        requestServiceToBroadcastPlayState();
        requestServiceToBroadcastQueue();
    }

    private void requestServiceToBroadcastQueue(){
        ServiceCommand command = new ServiceCommand(ServiceCommand.COMMAND_BROADCAST_QUEUE, null);
        startServiceWith(command);
    }

    /**
     * Only the string token goes into the intent under KEY_SINGLETON_COMMAND_UID; the command
     * object itself goes to CommandHolder.requestToken and is not put in the intent.
     */
    private void startServiceWith(ServiceCommand command){
        final Intent intent = getPlayServiceIntent();
        final String singleton_uid = CommandHolder.getInstance().requestToken(command);
        intent.putExtra(PlayServiceLite.KEY_SINGLETON_COMMAND_UID, singleton_uid);
        // getActivity() returns null once the fragment is detached, so a call then throws.
        getActivity().startService(intent);
    }

    private void requestServiceToBroadcastPlayState(){
        ServiceCommand command = new ServiceCommand(ServiceCommand.COMMAND_BROADCAST_PLAY_STATE, null);
        startServiceWith(command);
    }

    private void updatePlayStateUi(){
        try{
            String drawableUid = isPlaying ? playDrawableUid : pauseDrawableUid;
            // A missing entry or one that isn't a Drawable is replaced by a freshly loaded
            // drawable; otherwise the cached instance is reused.
            Object cachedObject = cache.get(drawableUid);
            Drawable drawable;
            if (cachedObject == null){
                drawable = getPlayControlDrawable();
                cache.put(drawableUid, drawable);
            }else if (!(cachedObject instanceof Drawable)){
                drawable= getPlayControlDrawable();
                cache.put(drawableUid, drawable);
            }else{
                drawable = (Drawable) cachedObject;
            }
            imageButtonPlayControl.setImageDrawable(drawable);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    private Drawable getPlayControlDrawable(){
        return ContextCompat.getDrawable(getContext(), isPlaying ?
                R.drawable.vector_pause_circle_filled_black_50px :
                R.drawable.vector_play_circle_filled_black_50px);
    }

    @Override
    public void onStop() {
        super.onStop();
        // No events are handled while stopped; onStart requests both play state and queue again so
        // the UI is rebuilt on return.
        unRegisterEventBus();
    }

    private void registerEventBus(){
        if(!EventBus.getDefault().isRegistered(this)){
            EventBus.getDefault().register(this);
        }
    }

    private void unRegisterEventBus(){
        if(EventBus.getDefault().isRegistered(this)){
            EventBus.getDefault().unregister(this);
        }
    }


    /**
     * Position is the seek bar progress, which shares the units of PlayPositionChangeEvent since
     * that event sets the bar's max and progress.
     */
    private void moveMediaPlayerToPosition(int position){
        ServiceCommand command = new ServiceCommand(ServiceCommand.COMMAND_PLAY_AT_MEDIA_POSITION, position);
        startServiceWith(command);
    }

    private void bindView(){
        imageButtonPlayControl = fragmentView.findViewById(R.id.imageButton_playControl);
        imageButtonNext = fragmentView.findViewById(R.id.imageButton_nextControl);
        imageButtonRepeat = fragmentView.findViewById(R.id.imageButton_repeat);
        imageButtonShuffle = fragmentView.findViewById(R.id.imageButton_shuffle);
        imageButtonPrevious = fragmentView.findViewById(R.id.imageButton_previousControl);
        seekBarTracker = fragmentView.findViewById(R.id.seekBar);
        textViewQueueName = fragmentView.findViewById(R.id.textView_queueName);
        textViewQueueInfo = fragmentView.findViewById(R.id.textView_queueInfo);
        seekBarTracker.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Sent only on release, so a drag produces one seek command; this path is not
                // gated by accessEnabled.
                moveMediaPlayerToPosition(seekBar.getProgress());
            }
        });
        imageButtonPlayControl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onActionPlay();
            }
        });
        imageButtonNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onActionNext();
            }
        });
        imageButtonPrevious.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onActionPrevious();
            }
        });
        imageButtonShuffle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onActionShuffle();
            }
        });
        imageButtonRepeat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onActionRepeat();
            }
        });
        // Bound last; onQueueBroadcast null-checks it along with the text views.
        listView = fragmentView.findViewById(R.id.listView);
    }

    private Intent getPlayServiceIntent(){
        return new Intent(getContext(), PlayServiceLite.class);
    }
}
