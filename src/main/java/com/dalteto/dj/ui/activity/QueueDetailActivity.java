/*
 * Screen that shows one queue, looked up by an id passed in the intent, with its name, an entry
 * count and a display-only list of its entries. The add action hands the whole queue to
 * PlayServiceLite as a set-queue command through a CommandHolder token, then closes the screen.
 */
package com.dalteto.dj.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.dalteto.dj.R;
import com.dalteto.dj.core.Queue;
import com.dalteto.dj.data.QueueTerminal;
import com.dalteto.dj.prime.CommandHolder;
import com.dalteto.dj.prime.PlayServiceLite;
import com.dalteto.dj.prime.ServiceCommand;
import com.dalteto.dj.ui.adapter.HarmonyAdapter;

public class QueueDetailActivity extends AppCompatActivity {
    public static final String KEY_QUEUE_ID = "key_queue_id";

    private TextView textViewQueueName;
    private TextView textViewQueueInfo;
    private ListView listView;

    private HarmonyAdapter adapter;

    private Queue queue;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_queue_detail);

        // The starter must put the queue id under KEY_QUEUE_ID. bindActivity dereferences the
        // looked-up queue directly, so the id must resolve in the current session.
        String quid = getIntent().getStringExtra(KEY_QUEUE_ID);
        queue = QueueTerminal.getSession().getQueue(quid);

        bindActivity();
    }

    private void bindActivity() {
        textViewQueueName = findViewById(R.id.textView_queueName);
        textViewQueueInfo = findViewById(R.id.textView_queueInfo);
        listView = findViewById(R.id.listView);
        textViewQueueName.setText(queue.getName());
        // A queue with 12 entries shows "12 Music".
        String infoData = queue.getSize() + " Music";
        textViewQueueInfo.setText(infoData);

        //listView binding
        adapter = new HarmonyAdapter(this, queue);
        // Turns both tap-to-play and long-press removal in the adapter into no-ops, so rows here
        // only display.
        adapter.setOpenEnabled(false);
        listView.setAdapter(adapter);
    }

    /**
     * Has the single View-parameter signature that a layout's android:onClick attribute requires.
     */
    public void onActionBack(View view) {
        finish();
    }

    public void onActionPlaylistAdd(View view) {
        // The command carries the Queue object itself; it stays in CommandHolder and only the
        // token string goes into the intent.
        startServiceWith(new ServiceCommand(ServiceCommand.COMMAND_SET_QUEUE, queue));
        finish();
    }

    private void startServiceWith(ServiceCommand command) {
        Intent intent = new Intent(this, PlayServiceLite.class);
        String sharedStateToken = CommandHolder.getInstance().requestToken(command);
        intent.putExtra(PlayServiceLite.KEY_SINGLETON_COMMAND_UID, sharedStateToken);
        startService(intent);
    }
}
