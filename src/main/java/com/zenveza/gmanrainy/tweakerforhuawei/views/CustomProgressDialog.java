/*
 * Shows a progress dialog built from an inflated layout with a progress bar, a title, a message
 * and a button area, all wrapped by an AlertDialog.Builder. Both constructors run initViews to
 * bind the views. Title, message, button and progress-bar changes are posted to the views' message
 * queues, so they take effect later on the UI thread rather than during the call. show builds a
 * fresh dialog from the builder on every call, sets the window width in onShow, and hides an empty
 * title or message. The dialog exists only after show, and dismiss and the default button action
 * rely on it.
 */
package com.zenveza.gmanrainy.tweakerforhuawei.views;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.zenveza.gmanrainy.tweakerforhuawei.R;

public class CustomProgressDialog {
    private Context context;

    private View rootView;

    private AlertDialog alertDialog;
    private AlertDialog.Builder alertDialogBuilder;

    private ProgressBar progressBar;

    private LinearLayout buttonsLayout;

    private TextView titleTextView;
    private TextView messageTextView;

    public CustomProgressDialog(Context context) {
        this.context = context;
        initViews();
    }

    public CustomProgressDialog(Context context, String title, String message) {
        this.context = context;
        initViews();
        setTitle(title);
        setMessage(message);
    }

    /**
     * Posting runs the change on the UI thread, and setting VISIBLE undoes the hiding that show
     * applies to an empty title.
     */
    public CustomProgressDialog setTitle(final String text) {
        titleTextView.post(new Runnable() {
            @Override
            public void run() {
                titleTextView.setVisibility(View.VISIBLE);
                titleTextView.setText(text);
            }
        });
        return this;
    }

    /**
     * Same deferred update as setTitle, applied to the message view.
     */
    public CustomProgressDialog setMessage(final String text) {
        messageTextView.post(new Runnable() {
            @Override
            public void run() {
                messageTextView.setVisibility(View.VISIBLE);
                messageTextView.setText(text);
            }
        });
        return this;
    }

    private void initViews() {
        rootView = LayoutInflater.from(context).inflate(R.layout.custom_progress_dialog, null);

        buttonsLayout = rootView.findViewById(R.id.custom_progress_dialog_button_linearlayout);
        progressBar = rootView.findViewById(R.id.custom_progress_dialog_progressbar);
        titleTextView = rootView.findViewById(R.id.custom_progress_dialog_title_textview);
        messageTextView = rootView.findViewById(R.id.custom_progress_dialog_message_textview);

        alertDialogBuilder = new AlertDialog.Builder(context, R.style.alert_background_color);
        alertDialogBuilder.setView(rootView);
    }

    /**
     * Builds a full-width button with a 10-pixel top margin; a null listener makes it dismiss the
     * dialog and nothing more. Adding the button to the container is also posted, like the other
     * view updates.
     */
    public CustomProgressDialog addButton(String text, View.OnClickListener onClickListener) {
        final Button button = new Button(context, null, android.R.attr.borderlessButtonStyle);
        button.setBackgroundResource(R.drawable.custom_button);
        button.setTextColor(context.getResources().getColor(android.R.color.black));
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
        );
        layoutParams.setMargins(0, 10, 0, 0);
        button.setLayoutParams(layoutParams);
        button.setGravity(Gravity.CENTER);
        button.setText(text);
        if (onClickListener != null)
            button.setOnClickListener(onClickListener);
        else {
            button.setOnClickListener(dismissOnClickListener());
        }
        buttonsLayout.post(new Runnable() {
            @Override
            public void run() {
                buttonsLayout.addView(button);
            }
        });

        return this;
    }

    /**
     * Looks up the dialog at click time, so it closes whichever dialog the latest show created,
     * and it does nothing before the first show.
     */
    private View.OnClickListener dismissOnClickListener() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (alertDialog != null)
                    alertDialog.dismiss();
            }
        };
    }

    private void alertSize(int height) {
        DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
        int width = (int) (displayMetrics.widthPixels * 0.9F);
        int screenHeight = displayMetrics.heightPixels;

        alertDialog.getWindow().setLayout(width, height);
    }

    /**
     * Copies the current window attributes and changes only the width, which becomes 90% of the
     * screen; a 1080-pixel-wide screen gives 972. The height and all other attributes stay as they
     * were.
     */
    private void updateWidth() {
        DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
        int screenWidth = displayMetrics.widthPixels;
        int width = (int) (screenWidth * 0.9F);
        WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
        layoutParams.copyFrom(alertDialog.getWindow().getAttributes());
        layoutParams.width = width;
        alertDialog.getWindow().setAttributes(layoutParams);
    }

    /**
     * Takes a View visibility constant such as VISIBLE or GONE and applies it through the bar's
     * queue, in the same way as the other setters.
     */
    public CustomProgressDialog progressBarVisibility(final int visibility) {
        progressBar.post(new Runnable() {
            @Override
            public void run() {
                progressBar.setVisibility(visibility);
            }
        });
        return this;
    }
    private boolean isShowing = false;
    public void show() {
        // Each call creates a new AlertDialog, so the views leave an earlier one first. Width is
        // applied in onShow, once the window is showing.
        if (rootView.getParent() != null)
            ((ViewGroup) rootView.getParent()).removeView(rootView);
        alertDialog = alertDialogBuilder.create();
        alertDialog.getWindow().setBackgroundDrawable(context.getResources().getDrawable(R.drawable.custom_alert_dialog_bg));
        alertDialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                updateWidth();
            }
        });
        alertDialog.setCancelable(true);
        alertDialog.show();

        // Runs right after show. A title or message queued before show may not have landed yet, so
        // it can be hidden here, and its posted update then makes the view visible again.
        if (messageTextView.getText().toString().isEmpty()) {
            messageTextView.setVisibility(View.GONE);
        }

        if (titleTextView.getText().toString().isEmpty()) {
            titleTextView.setVisibility(View.GONE);
        }
        isShowing = true;
    }

    /**
     * Requires a prior show, because alertDialog is only assigned there.
     */
    public void dismiss() {
        alertDialog.dismiss();
    }
}
