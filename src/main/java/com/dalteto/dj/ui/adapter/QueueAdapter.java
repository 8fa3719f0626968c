/*
 * RecyclerView adapter over a fixed array of queue ids. At bind time it looks each id up in the
 * current QueueTerminal session and passes the resulting Queue to QueueView.render.
 */
package com.dalteto.dj.ui.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dalteto.dj.R;
import com.dalteto.dj.core.Queue;
import com.dalteto.dj.data.QueueTerminal;
import com.dalteto.dj.ui.view.QueueView;

public class QueueAdapter extends RecyclerView.Adapter<QueueView> {
    /**
     * Public and not copied; edits to the caller's array reach the list only after the adapter is
     * notified.
     */
    public final String[] quidArray;

    public QueueAdapter(String[] quidArray) {
        this.quidArray = quidArray;
    }

    @Override
    public QueueView onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated without a parent, so the item layout's root layout parameters are ignored and
        // the RecyclerView supplies default ones.
        View convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_queue, null);
        return new QueueView(convertView);
    }

    @Override
    public void onBindViewHolder(QueueView holder, int position) {
        String quid = quidArray[position];
        // The lookup happens on each bind, so a rebound row shows the queue's state at that
        // moment.
        Queue queue = QueueTerminal.getSession().getQueue(quid);
        holder.render(queue);
    }

    @Override
    public int getItemCount() {
        return quidArray.length;
    }
}
