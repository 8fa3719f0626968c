/*
 * Shows an untitled dialog for editing a queue's name and description, and leaves what happens
 * afterwards to subclasses through onSubmit and onCancel. Nothing is inflated until show() runs.
 * show() sets the layout, binds the views, fills them from the queue and wires both buttons.
 * Submitting writes the fields back into the queue, posts a QueueInfoChangedEvent carrying the
 * queue's uid, dismisses, then calls onSubmit. Cancelling only dismisses and calls onCancel.
 */
package com.dalteto.dj.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.dalteto.dj.R;
import com.dalteto.dj.core.Queue;
import com.dalteto.dj.events.QueueInfoChangedEvent;

import org.greenrobot.eventbus.EventBus;

public abstract class EditQueueInfoDialog {

    private EditText editTextName;
    private EditText editTextDes;
    private Button buttonCreate;
    private Button buttonCancel;
    private TextView textViewTitle;
    private final Context context;
    private final Dialog dialog;
    protected final Queue queue;

    public EditQueueInfoDialog(Context context, Queue queue) {
        this.context = context;
        dialog = new Dialog(context);
        this.queue = queue;
    }

    /**
     * Must run after setContentView, because each view is looked up inside the dialog's content.
     * The two fields start out holding the queue's current name and description.
     */
    private void bindDialog() {
        editTextName = dialog.findViewById(R.id.editText_name);
        editTextDes = dialog.findViewById(R.id.editText_description);

        buttonCreate = dialog.findViewById(R.id.button_create);
        buttonCancel = dialog.findViewById(R.id.button_cancel);

        textViewTitle = dialog.findViewById(R.id.textView_title);

        //
        // Adding Values
        //

        editTextName.setText(queue.getName());
        editTextDes.setText(queue.getDescription());

        //
        // Adding listeners
        //

        buttonCreate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onActionSubmit();
            }
        });


        buttonCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onActionCancel();
            }
        });
    }

    public void show() {
        DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();

        // requestWindowFeature has to come before setContentView, which Android requires for
        // window features.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_edit_queue_info);
        bindDialog();
        dialog.show();

        // Width is three quarters of the screen, divided first: 1080 px gives 270 * 3 = 810 px.
        // Height follows the content.
        dialog.getWindow().setLayout((displayMetrics.widthPixels / 4) * 3, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    private void onActionSubmit() {
        String name = editTextName.getText().toString();
        String description = editTextDes.getText().toString();

        queue.setName(name);
        queue.setDescription(description);

        // Both strings are stored exactly as typed, empty ones included. The event is posted
        // before the dialog closes and before the subclass hook runs.
        EventBus.getDefault().post(new QueueInfoChangedEvent(queue.uid));

        dialog.dismiss();
        onSubmit();
    }

    private void onActionCancel() {
        dialog.dismiss();
        onCancel();
    }

    public abstract void onSubmit();
    public abstract void onCancel();
}
