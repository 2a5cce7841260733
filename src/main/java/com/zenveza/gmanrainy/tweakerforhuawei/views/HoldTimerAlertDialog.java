/*
 * Presents a titled dialog whose progress bar serves as a hold-to-confirm control, and leaves the
 * confirmed action to subclasses through onTimerEnd. initViews inflates the layout, wires the
 * touch handler on the bar and the cancel button, and creates the dialog once, so show only
 * displays it. A press starts a Timer that runs UpdateTimerTask, which shares periodCounter and
 * the timer field with the touch handler.
 */
package com.zenveza.gmanrainy.tweakerforhuawei.views;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.zenveza.gmanrainy.tweakerforhuawei.R;

import java.util.Timer;
import java.util.TimerTask;

/**
 * The user must hold the progress bar until it fills. onTimerEnd runs only then, and releasing the
 * bar, or a cancelled touch, resets progress to zero.
 */
public abstract class HoldTimerAlertDialog {
    final String TAG = "HoldTimerAlertDialog";

    private View rootView;

    private TextView titleTextView;

    private ProgressBar progressBar;

    private Context context;
    private AlertDialog alertDialog;



    private Timer timer;
    /**
     * Progress units; written on the timer thread and reset on the UI thread.
     */
    private int periodCounter = 0;

    public HoldTimerAlertDialog(Context context, String title) {
        this.context = context;
        initViews();

        titleTextView.setText(title);
    }

    @SuppressLint("ClickableViewAccessibility")
    private void initViews() {
        rootView = LayoutInflater.from(context).inflate(R.layout.hold_timer_alert_dialog, null);
        titleTextView = rootView.findViewById(R.id.timer_title_textview);
        progressBar = rootView.findViewById(R.id.timer_progressbar);

        progressBar.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    progressBar.setProgress(periodCounter);
                    timer = new Timer();
                    // The task starts at once and ticks every 10 ms, adding 5 each time, so the
                    // counter reaches 1000 after 200 ticks, about two seconds of holding.
                    timer.schedule(new UpdateTimerTask(), 0, 10);
                } else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
                    // Each press creates its own Timer, so this stops only the current hold's
                    // ticks.
                    timer.cancel();
                    periodCounter = 0;
                    progressBar.setProgress(periodCounter);
                }

                return true;
            }
        });

        rootView.findViewById(R.id.timer_cancel_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stopping the timer first means no further tick runs after the dialog is closed.
                if (timer != null)
                    timer.cancel();
                alertDialog.cancel();
            }
        });

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setView(rootView);

        alertDialog = builder.create();
        alertDialog.getWindow().setBackgroundDrawable(context.getResources().getDrawable(R.drawable.custom_alert_dialog_bg));
    }

    public void show() {
        alertDialog.show();
    }

    class UpdateTimerTask extends TimerTask {
        @Override
        public void run() {
            periodCounter += 5;
            progressBar.post(new Runnable() {
                @Override
                public void run() {
                    progressBar.setProgress(periodCounter);
                }
            });
            // Exact equality works because the counter starts at 0 and grows in steps of 5, and 5
            // divides 1000.
            if (periodCounter == 1000) {
                onTimerEnd();
                alertDialog.cancel();
                timer.cancel();
            }
        }
    }

    public abstract void onTimerEnd();
}
