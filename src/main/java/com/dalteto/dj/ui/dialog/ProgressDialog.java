/*
 * Wraps an untitled Android dialog that shows a title, a progress bar and a "progress/max"
 * counter. The layout is set and the views are bound in the constructor, so the setters work
 * before show(). setMax should come before setProgress, because the counter text is built from the
 * stored max.
 */
package com.dalteto.dj.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.util.DisplayMetrics;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dalteto.dj.R;

public class ProgressDialog {

    private final Dialog dialog;
    private TextView textViewDialogTitle;
    private TextView textViewDialogProgress;
    private ProgressBar progressBarDialog;
    private Context context;
    private int max;

    public ProgressDialog(Context context) {
        dialog = new Dialog(context);
        this.context = context;
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_progress_bar);
        bindDialog();
    }


    public void setTitle(String title) {
        textViewDialogTitle.setText(title);
    }

    public void setMax(int max) {
        this.max = max;
        progressBarDialog.setMax(max);
    }

    public void setProgress(int progress) {
        progressBarDialog.setProgress(progress);
        // With max 10 and progress 3 the counter reads "3/10". Until setMax is called, max is 0.
        String progressString = progress + "/" + max;
        textViewDialogProgress.setText(progressString);
    }

    private void bindDialog() {
        textViewDialogTitle = dialog.findViewById(R.id.textView_dialog_title);
        textViewDialogProgress = dialog.findViewById(R.id.textView_dialog_progress);
        progressBarDialog = dialog.findViewById(R.id.progressBar);
    }

    public void show() {
        DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
        dialog.show();
        // The window is checked for null before it is sized to three quarters of the screen width,
        // as in the edit dialog.
        if (dialog.getWindow() != null)
            dialog.getWindow().setLayout((displayMetrics.widthPixels / 4) * 3, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    public void dismiss() {
        dialog.dismiss();
    }
}
