/*
 * ListView adapter that shows each Harmony of a Queue as a row with its name and tag, and shows
 * the queue's current position in bold. Tapping a row sends PlayServiceLite a play-at-position
 * command with the row index. A long press removes that entry from the queue and posts
 * HarmonyListInQueueChangeEvent on the default EventBus. When openEnabled is false, both actions
 * are ignored. Count and items are read from the queue on every call, so the adapter keeps no copy
 * of its own.
 */
package com.dalteto.dj.ui.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dalteto.dj.R;
import com.dalteto.dj.core.Harmony;
import com.dalteto.dj.core.Queue;
import com.dalteto.dj.events.HarmonyListInQueueChangeEvent;
import com.dalteto.dj.prime.CommandHolder;
import com.dalteto.dj.prime.PlayServiceLite;
import com.dalteto.dj.prime.ServiceCommand;

import org.greenrobot.eventbus.EventBus;

public class HarmonyAdapter extends BaseAdapter {
    private final LayoutInflater layoutInflater;

    private final Queue queue;

    /**
     * False makes the tap and long-press handlers return at once; rows still render and the
     * current entry is still shown in bold.
     */
    private boolean openEnabled = true;

    public HarmonyAdapter(Context context, Queue queue) {
        layoutInflater = LayoutInflater.from(context);
        this.queue = queue;
    }

    public void setOpenEnabled(boolean openEnabled) {
        this.openEnabled = openEnabled;
    }

    @Override
    public int getCount() {
        return queue.getSize();
    }

    @Override
    public Harmony getItem(int position) {
        return queue.getAt(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so an entry's id shifts when an entry before it is
        // removed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final Harmony harmony = getItem(position);

        if (convertView == null) {
            // Inflated without a parent, so layout parameters on the row's root are not applied. A
            // recycled convertView skips inflation.
            convertView = layoutInflater.inflate(R.layout.layout_linear_harmony, null);
        }
        // Binding runs on every call, recycled rows included, because a reused view still holds
        // the previous row's text and listeners.
        bindView(harmony, convertView, position);
        return convertView;
    }

    private void bindView(final Harmony harmony, View convertView, final int position) {
        final TextView textViewName = convertView.findViewById(R.id.textView_name);
        TextView textViewTag = convertView.findViewById(R.id.textView_tag);

        String name = harmony.getName();
        // Only the row matching the queue's current position gets bold tags. For example, with
        // current position 2, the third row's name renders bold.
        name = queue.getCurrentPosition() == position ? "<b>" + name + "</b>" : name;
        textViewName.setText(Html.fromHtml(name));
        textViewTag.setText(harmony.getHarmonyTag());

        LinearLayout linearLayout = convertView.findViewById(R.id.linearLayout_holder);
        // Listeners are replaced on each bind and capture this row's harmony and position.
        linearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onActionOpen(v.getContext(), harmony, position);
            }
        });

        linearLayout.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                onActionLongPress(v, harmony);
                // Returning true consumes the long press, so the click listener does not also fire
                // for it.
                return true;
            }
        });
    }

    private void onActionLongPress(View view, Harmony harmony) {
        if (!openEnabled)
            return;
        // notifyDataSetChanged is not called here; the removal is announced only through the
        // posted event.
        queue.remove(harmony);
        HarmonyListInQueueChangeEvent event = new HarmonyListInQueueChangeEvent();
        EventBus.getDefault().post(event);
        Toast.makeText(view.getContext(), "Removed : " + harmony.getName(), Toast.LENGTH_SHORT).show();
    }

    private void onActionOpen(Context context, Harmony harmony, int position) {
        if (!openEnabled)
            return;
        // The payload is the row index, boxed as an Integer; tapping the third row sends 2.
        ServiceCommand command = new ServiceCommand(ServiceCommand.COMMAND_PLAY_AT_QUEUE_POSITION, position);
        startServiceWith(context, command);
    }

    /**
     * Same token hand-off as in the activities: the command waits in CommandHolder, only its token
     * goes in the intent, and the service is started through the row's Context.
     */
    private void startServiceWith(Context context, ServiceCommand command) {
        Intent intent = getPlayServiceIntent(context);
        String sharedStateToken = CommandHolder.getInstance().requestToken(command);
        intent.putExtra(PlayServiceLite.KEY_SINGLETON_COMMAND_UID, sharedStateToken);
        context.startService(intent);
    }

    private Intent getPlayServiceIntent(Context context) {
        return new Intent(context, PlayServiceLite.class);
    }
}
