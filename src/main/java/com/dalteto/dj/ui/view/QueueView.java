/*
 * Binds one Queue to a list row and handles actions on it. render stores the queue and wires two
 * click targets: the row body opens QueueDetailActivity, and the options button shows a popup menu
 * whose edit, delete and clear items go through OnOptionsSelectionListener. Delete and clear each
 * ask for confirmation in an AlertDialog before changing data. Clearing removes every Harmony from
 * the queue, and deleting clears first, then removes the queue through QueueTerminal's session.
 * Each change is announced on the default EventBus.
 */
package com.dalteto.dj.ui.view;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.dalteto.dj.R;
import com.dalteto.dj.core.Harmony;
import com.dalteto.dj.core.Queue;
import com.dalteto.dj.data.QueueTerminal;
import com.dalteto.dj.events.HarmonyListInQueueChangeEvent;
import com.dalteto.dj.events.ListOfQueueChangeEvent;
import com.dalteto.dj.ui.activity.QueueDetailActivity;
import com.dalteto.dj.ui.dialog.EditQueueInfoDialog;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class QueueView extends RecyclerView.ViewHolder {
    /**
     * Set by render and read by the edit, delete and clear actions, so those act on whichever
     * queue was most recently bound to this holder.
     */
    private Queue queue;

    public QueueView(View itemView) {
        super(itemView);
    }

    /**
     * Listeners are replaced on every call, so a holder rebound to another queue drops the old
     * handlers rather than stacking them.
     */
    public void render(final Queue queue) {
        this.queue = queue;

        ((TextView) itemView.findViewById(R.id.textView_name)).setText(queue.getName());
        ((TextView) itemView.findViewById(R.id.textView_des)).setText(queue.getDescription());
        ((TextView) itemView.findViewById(R.id.textView_queueInfo)).setText(queue.getQueueInfo());

        itemView.findViewById(R.id.imageButton_options)
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        PopupMenu popup = new PopupMenu(v.getContext(), v);
                        MenuInflater inflater = popup.getMenuInflater();
                        inflater.inflate(R.menu.queue_options, popup.getMenu());
                        popup.setOnMenuItemClickListener(new OnOptionsSelectionListener());
                        popup.show();
                    }
                });

        itemView.findViewById(R.id.linearLayout_holder)
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Uses the queue passed to render, captured as final, rather than the
                        // field.
                        onActionOpen(v.getContext(), queue);
                    }
                });
    }

    private void onActionOpen(Context context, Queue queue) {
        Intent intent = new Intent(context, QueueDetailActivity.class);
        // Only the uid goes into the intent, under KEY_QUEUE_ID, not the Queue object.
        intent.putExtra(QueueDetailActivity.KEY_QUEUE_ID, queue.uid);
        context.startActivity(intent);
    }

    private void onActionEdit() {
        new ZedEditQueueInfoDialog(itemView.getContext(), queue).show();
    }

    ///////////////////////////////////////////////////////////////////////////
    // Clear
    ///////////////////////////////////////////////////////////////////////////

    private void onConfirmDelete() {
        // Harmonies are removed before the queue itself, so two events are posted in order:
        // HarmonyListInQueueChangeEvent from the clear, then ListOfQueueChangeEvent.
        onConfirmClear();
        QueueTerminal.getSession().getFactory().removeQueue(queue.uid);
        // Runs after removeQueue, so the cache is cleared only once the queue is gone.
        QueueTerminal.getSession().clearQueueCache();
        EventBus.getDefault().post(new ListOfQueueChangeEvent());
    }

    private void onConfirmClear() {
        // Every harmony is copied out before any is removed, so the index loop never reads from a
        // queue whose size and positions are changing under it.
        List<Harmony> allHarmoniesInQueues = new ArrayList<>();
        for (int i = 0; i < queue.getSize(); i++){
            allHarmoniesInQueues.add(queue.getAt(i));
        }

        for (Harmony harmony : allHarmoniesInQueues){
            queue.remove(harmony);
        }

        EventBus.getDefault().post(new HarmonyListInQueueChangeEvent());
    }

    private void onActionDelete(Context context) {
        DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Both buttons share this listener, and only BUTTON_POSITIVE acts, so No leaves
                // the queue untouched.
                if (which == DialogInterface.BUTTON_POSITIVE) {
                    onConfirmDelete();
                }
            }
        };

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setMessage("Delete this queue?")
                .setPositiveButton("Yes", dialogClickListener)
                .setNegativeButton("No", dialogClickListener)
                .show();
    }

    private void onActionClear(Context context) {
        DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (which == DialogInterface.BUTTON_POSITIVE) {
                    // The queue itself stays; only its harmonies are removed.
                    onConfirmClear();
                }
            }
        };

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setMessage("Clear this queue?")
                .setPositiveButton("Yes", dialogClickListener)
                .setNegativeButton("No", dialogClickListener)
                .show();
    }

    ///////////////////////////////////////////////////////////////////////////
    // Inner classes
    ///////////////////////////////////////////////////////////////////////////

    private class OnOptionsSelectionListener implements PopupMenu.OnMenuItemClickListener {
        @Override
        public boolean onMenuItemClick(MenuItem item) {
            // Each handled item starts its action and returns false, as do unknown ids, which fall
            // through the default.
            switch (item.getItemId()) {
                case R.id.action_edit:
                    onActionEdit();
                    return false;
                case R.id.action_delete:
                    onActionDelete(itemView.getContext());
                    return false;
                case R.id.action_clear:
                    onActionClear(itemView.getContext());
                    return false;
                default:
                    break;
            }
            return false;
        }
    }

    /**
     * Opens the shared edit dialog for this row's queue; onCancel and onSubmit do nothing here, so
     * this holder posts no event after editing.
     */
    private class ZedEditQueueInfoDialog extends EditQueueInfoDialog {
        public ZedEditQueueInfoDialog(Context context, Queue queue) {
            super(context, queue);
        }

        @Override
        public void onCancel() {
        }

        @Override
        public void onSubmit() {
        }
    }
}
