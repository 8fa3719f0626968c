/*
 * Shows every queue of the QueueTerminal session as a staggered grid and lets the user add one.
 * The adapter is rebuilt from the session's queue id array on each onStart and on every
 * ListOfQueueChangeEvent, while changes inside a queue or to its info only notify the existing
 * adapter. Adding creates the queue at once through QueueTerminal.requestNew and opens an edit
 * dialog whose cancel removes that queue again. EventBus delivery spans onStart to onStop.
 */
package com.dalteto.dj.ui.fragment;

import android.content.Context;
import android.graphics.Point;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.Fragment;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.util.TypedValue;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.dalteto.dj.R;
import com.dalteto.dj.core.Queue;
import com.dalteto.dj.data.QueueTerminal;
import com.dalteto.dj.events.HarmonyListInQueueChangeEvent;
import com.dalteto.dj.events.ListOfQueueChangeEvent;
import com.dalteto.dj.events.QueueInfoChangedEvent;
import com.dalteto.dj.lib.DefaultItemDecoration;
import com.dalteto.dj.ui.adapter.QueueAdapter;
import com.dalteto.dj.ui.dialog.EditQueueInfoDialog;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ListOfPlaylistFragment extends Fragment {

    private View view;
    private RecyclerView recyclerView;
    private FloatingActionButton fabAdd;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_list_of_playlist, container, false);
        bindView();
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Rebinding before registering means the grid reflects the session's current queues even
        // if change events were missed while stopped.
        reBindQueueAdapter();
        registerEventBus();
    }

    @Override
    public void onStop() {
        super.onStop();
        unRegisterEventBus();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onQueueListChange(ListOfQueueChangeEvent event) {
        reBindQueueAdapter();
    }


    /**
     * No thread mode is given, so this runs on whichever thread posted the event, unlike the other
     * two handlers.
     */
    @Subscribe
    public void onHarmonyListInQueueChange(HarmonyListInQueueChangeEvent event){
        refreshAdapterDataSet();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onQueueInfoChange(QueueInfoChangedEvent event) {
        refreshAdapterDataSet();
    }

    private void refreshAdapterDataSet() {
        try{
            // With no adapter set this throws, and the exception is ignored.
            recyclerView.getAdapter().notifyDataSetChanged();
        }catch (Exception ignored){}
    }

    private void reBindQueueAdapter() {
        // Each rebind builds a new adapter and, through adjustColumns, a new layout manager and
        // animator.
        QueueAdapter adapter = new QueueAdapter(QueueTerminal.getSession().getFactory().getQueueIdArray());
        recyclerView.setAdapter(adapter);
        adjustColumns();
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

    private void bindView() {
        recyclerView = view.findViewById(R.id.recyclerView);
        fabAdd = view.findViewById(R.id.fab_add);
        fabAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onActionAdd();
            }
        });
    }

    private void onActionAdd(){
        // The queue exists before the dialog opens; only cancel undoes it, since onSubmit is empty
        // and leaves the queue in place.
        final Queue queue = QueueTerminal.requestNew();
        ZedEditQueueInfoDialog dialog = new ZedEditQueueInfoDialog(getContext(), queue);
        dialog.show();
    }

    private void adjustColumns(){
        RecyclerView.LayoutManager layoutManager;
        RecyclerView.ItemAnimator itemAnimator;
        RecyclerView.ItemDecoration itemDecoration;
        WindowManager windowManager;
        Display display;
        Point size;

        windowManager = getActivity().getWindowManager();
        display = windowManager.getDefaultDisplay();
        size = new Point();
        display.getSize(size);
        int width = size.x;
        int maxWidthInPixel = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                getResources().getInteger(R.integer.max_item_width), getResources().getDisplayMetrics());
        // Integer division floors: e.g. a 1080 px wide screen with max_item_width 180 dp at
        // density 3 gives 540 px, so 2 columns; a screen narrower than one item gives 0.
        int columns = width / maxWidthInPixel;
        layoutManager = new StaggeredGridLayoutManager(columns, StaggeredGridLayoutManager.VERTICAL);
        itemAnimator = new DefaultItemAnimator();
        itemDecoration = new DefaultItemDecoration(1);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setItemAnimator(itemAnimator);
        // The spacing is the same on every rebind, so it is added once.
        if (recyclerView.getItemDecorationCount() == 0) recyclerView.addItemDecoration(itemDecoration);
    }

    // Discards the freshly created queue when the user cancels editing it
    class ZedEditQueueInfoDialog extends EditQueueInfoDialog{
        public ZedEditQueueInfoDialog(Context context, Queue queue) {
            super(context, queue);
        }

        @Override
        public void onSubmit() {

        }

        @Override
        public void onCancel() {
            // Uses the queue field of EditQueueInfoDialog; after removal the session's queue cache
            // is cleared and the grid rebuilt from the updated id array.
            QueueTerminal.getSession().getFactory().removeQueue(queue.uid);
            QueueTerminal.getSession().clearQueueCache();
            reBindQueueAdapter();
        }
    }
}
