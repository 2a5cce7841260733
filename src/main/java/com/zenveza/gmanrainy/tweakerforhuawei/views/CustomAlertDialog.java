/*
 * Wraps an AlertDialog.Builder around an inflated custom layout that has a title, a message and a
 * vertical area to which buttons and check boxes are appended. The constructors inflate and bind
 * the views through initialize, and the fluent setters and add methods fill them before display.
 * show then creates the dialog from the builder, applies the background and the cancelable flag,
 * and hides an empty title or message. Once the window is showing, its measured height drives
 * alertSize, which fixes the width and may cap the height. The dialog reference exists only after
 * show, so dismiss and the default button action depend on it.
 */
package com.zenveza.gmanrainy.tweakerforhuawei.views;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenveza.gmanrainy.tweakerforhuawei.R;

public class CustomAlertDialog {
    private Context context = null;
    private LayoutInflater li = null;

    private View rootView = null;

    private AlertDialog.Builder alertDialogBuilder = null;
    private AlertDialog alertDialog = null;

    private TextView titleTextView = null;
    private TextView messageTextView = null;

    private LinearLayout buttonsLayout = null;

    /**
     * Only the four-argument constructor changes it, and it takes effect when show creates the
     * dialog.
     */
    private boolean cancelable = true;

    /**
     * Each addButton call reads this as it builds its button, so it must be set before adding the
     * buttons it should affect; true leaves out the custom button background.
     */
    private boolean useSimpleButtons = false;

    public CustomAlertDialog(Context context) {
        this.context = context;
        initialize();
    }

    public CustomAlertDialog(Context context, String title, String message) {
        this.context = context;
        initialize();

        titleTextView.setText(title);
        messageTextView.setText(message);
    }

    public CustomAlertDialog(Context context, String title, String message, boolean cancelable) {
        this.context = context;
        this.cancelable = cancelable;
        initialize();

        titleTextView.setText(title);
        messageTextView.setText(message);
    }

    public CustomAlertDialog useSimpleButtons(boolean use) {
        this.useSimpleButtons = use;
        return this;
    }

    /**
     * Shared by every constructor: it inflates the layout with no parent, hands it to a builder
     * that uses the app's dialog style, and caches the title, message and button-container views
     * that the setters and add methods write into.
     */
    private void initialize() {
        li = LayoutInflater.from(context);
        rootView = li.inflate(R.layout.alert_custom_dialog, null);
        alertDialogBuilder = new AlertDialog.Builder(context, R.style.alert_background_color);
        alertDialogBuilder.setView(rootView);

        titleTextView = rootView.findViewById(R.id.custom_dialog_title_textview);
        messageTextView = rootView.findViewById(R.id.custom_dialog_message_textview);

        buttonsLayout = rootView.findViewById(R.id.custom_dialog_buttons_linearlayout);
    }

    /**
     * Each call builds a new dialog from the builder, so builder settings such as the dismiss
     * listener must be in place before this runs.
     */
    public void show() {
        alertDialog = alertDialogBuilder.create();
        alertDialog.getWindow().setBackgroundDrawable(context.getResources().getDrawable(R.drawable.custom_alert_dialog_bg));
        // The decor view is measured only once the window is on screen, so the size is applied in
        // onShow rather than right after create.
        alertDialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                Log.i("ContentValues", "Show");
                View view = alertDialog.getWindow().getDecorView();
                alertSize(view.getMeasuredHeight());
            }
        });
        alertDialog.setCancelable(cancelable);
        alertDialog.show();

        // Checked after the dialog is shown, so only text set before this call counts; an empty or
        // unset message takes no space.
        if (messageTextView.getText().toString().isEmpty()) {
            messageTextView.setVisibility(View.GONE);
        }

        if (titleTextView.getText().toString().isEmpty()) {
            titleTextView.setVisibility(View.GONE);
        }
    }


    /**
     * The width is always 80% of the screen, and the height is forced to 80% only when the
     * measured dialog is taller than 90%. On a 1000×2000 screen, a 1900-pixel dialog becomes
     * 800×1600, while a 1500-pixel one gets width 800 and keeps its own height.
     */
    private void alertSize(int height) {
        DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
        int screenWidth = displayMetrics.widthPixels;
        int screenHeight = displayMetrics.heightPixels;
        // The root view already sits in the showing window at this point, so it has layout
        // parameters to modify.
        ViewGroup.LayoutParams params = rootView.getLayoutParams();
        // Limit the dialog height when it would exceed 90% of the screen
        if (height > screenHeight * 0.9F) {
            // Width
            params.width = (int) (screenWidth * 0.8F);
            // Height
            params.height = (int) (screenHeight * 0.8F);
        } else {
            params.width = (int) (screenWidth * 0.8F);
        }
        rootView.setLayoutParams(params);
    }
    /**
     * Appends a full-width button with a 10-pixel top margin; a null listener gives a button that
     * only dismisses the dialog. Buttons and check boxes appear in the order they are added.
     */
    public CustomAlertDialog addButton(String text, View.OnClickListener onClickListener) {
        Button button = new Button(context, null, android.R.attr.borderlessButtonStyle);

        if(!useSimpleButtons)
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
        buttonsLayout.addView(button);
        return this;
    }

    /**
     * Same as the string variant, except that the label comes from a string resource id.
     */
    public CustomAlertDialog addButton(int textId, View.OnClickListener onClickListener) {
        Button button = new Button(context, null, android.R.attr.borderlessButtonStyle);

        if(!useSimpleButtons)
            button.setBackgroundResource(R.drawable.custom_button);

        button.setTextColor(context.getResources().getColor(android.R.color.black));
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
        );
        layoutParams.setMargins(0, 10, 0, 0);
        button.setLayoutParams(layoutParams);
        button.setGravity(Gravity.CENTER);
        button.setText(textId);
        if (onClickListener != null)
            button.setOnClickListener(onClickListener);
        else {
            button.setOnClickListener(dismissOnClickListener());
        }
        buttonsLayout.addView(button);
        return this;
    }

    /**
     * Check boxes go into the same container as the buttons; a null listener leaves the box
     * without a change callback.
     */
    public CustomAlertDialog addCheckBox(String message, CompoundButton.OnCheckedChangeListener onCheckedChangeListener) {
        CheckBox checkBox = new CheckBox(context);
        checkBox.setText(message);
        if (onCheckedChangeListener != null)
            checkBox.setOnCheckedChangeListener(onCheckedChangeListener);

        buttonsLayout.addView(checkBox);
        return this;
    }

    public CustomAlertDialog addCheckBox(int messageId, CompoundButton.OnCheckedChangeListener onCheckedChangeListener) {
        CheckBox checkBox = new CheckBox(context);
        checkBox.setText(messageId);
        if (onCheckedChangeListener != null)
            checkBox.setOnCheckedChangeListener(onCheckedChangeListener);

        buttonsLayout.addView(checkBox);
        return this;
    }

    /**
     * The field is read at click time, so buttons added before show still close the dialog that
     * show created, and a click before any show does nothing.
     */
    private View.OnClickListener dismissOnClickListener() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                System.out.println("click");
                if (alertDialog != null)
                    alertDialog.dismiss();
            }
        };
    }

    /**
     * Requires a prior show, because the dialog is only created there.
     */
    public void dismiss() {
        alertDialog.dismiss();
    }

    /**
     * Stored on the builder, so it reaches only dialogs created by later show calls.
     */
    public CustomAlertDialog setOnDismissListener(DialogInterface.OnDismissListener onDismissListener) {
        alertDialogBuilder.setOnDismissListener(onDismissListener);
        return this;
    }

    /**
     * These setters write straight into the views; an empty value makes show hide that view.
     */
    public CustomAlertDialog setTitle(String title){
        titleTextView.setText(title);
        return this;
    }

    public CustomAlertDialog setTitle(int titleId){
        titleTextView.setText(titleId);
        return this;
    }

    public CustomAlertDialog setMessage(String message) {
        messageTextView.setText(message);
        return this;
    }

    public CustomAlertDialog setMessage(int messageId) {
        messageTextView.setText(messageId);
        return this;
    }
}
