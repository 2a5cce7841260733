/*
 * Builds a platform AlertDialog whose content is inflated from the boolean-selector layout,
 * showing the tweak item's function description as its text. The constructor inflates the layout,
 * binds the description and apply views, and attaches the layout with setView. The two fluent
 * setters store integers for the true and false choices and return the same dialog, so calls can
 * be chained.
 */
package com.zenveza.gmanrainy.tweakerforhuawei.views;

import android.app.AlertDialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.zenveza.gmanrainy.tweakerforhuawei.R;
import com.zenveza.gmanrainy.tweakerforhuawei.items.StandardTweakItem;

public class BoolSelectorAlertDialog extends AlertDialog {

    private View rootView;

    /**
     * Boxed so that each value stays null until its setter runs.
     */
    private Integer trueValue = null;
    private Integer falseValue = null;

    private TextView descTextView;
    private TextView infoTextView;

    private Button applyButton;

    public BoolSelectorAlertDialog(Context context, StandardTweakItem item) {
        super(context);

        rootView = LayoutInflater.from(context).inflate(R.layout.tweak_bool_selector, null, false);

        descTextView = rootView.findViewById(R.id.bool_selector_description_textview);
        applyButton = rootView.findViewById(R.id.bool_selector_apply_button);

        descTextView.setText(item.getFuncDescription());

        setView(rootView);
    }

    public BoolSelectorAlertDialog setTrueValue(int value) {
        this.trueValue = value;
        return this;
    }
    public BoolSelectorAlertDialog setFalseValue(int value) {
        this.falseValue = value;
        return this;
    }
}
