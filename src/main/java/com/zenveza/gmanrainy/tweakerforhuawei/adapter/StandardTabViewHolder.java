/*
 * Builds one row of the standard tweak list. The row shows a tweak's name and description, and its
 * button expands an inline panel whose editor depends on the tweak's selector type: an integer
 * slider, a boolean toggle or an app picker. The panel is rebuilt from the bound item each time it
 * opens, so it shows the value stored at that moment, and its views are cleared when it collapses.
 * Each editor reads its starting value through SysDBUtils and writes back on Apply; the integer
 * editor also writes through Settings.System. init must run before any click, because every
 * listener reads tweakItem.
 */
package com.zenveza.gmanrainy.tweakerforhuawei.adapter;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.provider.Settings;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.zenveza.gmanrainy.tweakerforhuawei.R;
import com.zenveza.gmanrainy.tweakerforhuawei.enums.TweakSelectorType;
import com.zenveza.gmanrainy.tweakerforhuawei.items.StandardTweakItem;
import com.zenveza.gmanrainy.tweakerforhuawei.utils.AdMobHelper;
import com.zenveza.gmanrainy.tweakerforhuawei.utils.AnimationHelper;
import com.zenveza.gmanrainy.tweakerforhuawei.utils.SysDBUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

public class StandardTabViewHolder extends RecyclerView.ViewHolder {
    private TextView tweakNameTextView;
    private TextView tweakDescTextView;
    private Button showTweakButton;
    private FrameLayout tweakConfigFrameLayout;

    /**
     * True while the panel is open. The button click reads it to choose between building and
     * expanding the panel or collapsing and clearing it.
     */
    private boolean tweakConfigIsShowed = false;
    /**
     * Set only at the end of init. The adapter checks it so a holder is bound to its item once,
     * not on every rebind.
     */
    private boolean initDone = false;

    /**
     * Item bound by init. All selector builders and apply listeners read it, so it is null until
     * init runs.
     */
    private StandardTweakItem tweakItem;

    /**
     * Looks up the row's four views once. findViewById returns null for any id the inflated layout
     * lacks.
     */
    public StandardTabViewHolder(@NonNull View itemView) {
        super(itemView);
        tweakNameTextView = itemView.findViewById(R.id.tweak_name_textview);
        tweakDescTextView = itemView.findViewById(R.id.tweak_desc_textview);
        showTweakButton = itemView.findViewById(R.id.show_tweak_button);
        tweakConfigFrameLayout = itemView.findViewById(R.id.tweak_config_framelayout);
    }
    /**
     * Binds the item and wires the show button. Calling it again replaces the item and the
     * listener but keeps the open/closed flag as it was.
     */
    public void init(StandardTweakItem tweakItem) {
        this.tweakItem = tweakItem;

        tweakNameTextView.setText(tweakItem.getFuncName());
        tweakDescTextView.setText(tweakItem.getFuncDescription());

        showTweakButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if(!tweakConfigIsShowed) {
                    // Only the three known selector types add a view. Any other value adds
                    // nothing, yet the empty frame is still expanded and the flag set.
                    switch (tweakItem.getSelectorType()) {
                        case TweakSelectorType.INT_SELECTOR:
                            tweakConfigFrameLayout.addView(getIntSelector());
                            break;
                        case TweakSelectorType.BOOL_SELECTOR:
                            tweakConfigFrameLayout.addView(getBoolSelector());
                            break;
                        case TweakSelectorType.APP_SELECTOR:
                            tweakConfigFrameLayout.addView(getAppSelector());
                            break;
                    }
                    AnimationHelper.expand(tweakConfigFrameLayout);

                    showTweakButton.setText(R.string.close);
                    tweakConfigIsShowed = true;
                    AdMobHelper.show();
                }
                else {
                    // Clearing the frame is passed to AnimationHelper as a callback rather than
                    // done here. The views are therefore removed when the helper runs it, not
                    // before the collapse starts.
                    AnimationHelper.collapse(tweakConfigFrameLayout, new Callable<Boolean>() {
                        @Override
                        public Boolean call() throws Exception {
                            tweakConfigFrameLayout.removeAllViews();
                            return true;
                        }
                    });
                    showTweakButton.setText(R.string.show);
                    tweakConfigIsShowed = false;
                }
            }
        });

        initDone = true;
    }

    /**
     * Builds the integer editor: a seek bar that drives a text field, plus an Apply button that
     * writes the field's text.
     */
    private View getIntSelector(){
        View selectorView = LayoutInflater.from(itemView.getContext())
                .inflate(R.layout.tweak_int_selector, tweakConfigFrameLayout,false);
        View applyButton = selectorView.findViewById(R.id.int_selector_apply_button);
        SeekBar seekBar = selectorView.findViewById(R.id.int_selector_seekbar);
        final EditText currentValueEditText = selectorView.findViewById(R.id.int_selector_value_edittext);
        ((TextView) selectorView.findViewById(R.id.int_selector_info_textview)).setText(tweakItem.getFuncInfo());

        applyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Write through Settings.System first, then through the db helper
                try {
                    Log.i("Apply", tweakItem.getDatabaseName());
                    // When putInt returns false, the error toast shows but the SysDBUtils write
                    // below still runs, so one click can raise two toasts.
                    if(Settings.System.putInt(itemView.getContext().getContentResolver(),
                            tweakItem.getDatabaseName(),
                            Integer.parseInt(currentValueEditText.getText().toString())))
                        showSuccessApplyToast();
                    else
                        showErrorApplyToast();
                } catch (NumberFormatException e) {
                    // A cleared or non-numeric field is refused, not written.
                    showErrorApplyToast();
                    return;
                } catch (Exception e) {
                    Log.e("Apply", e.getMessage());
                }
                // Reached only when the text parsed as an int, so the string written is an integer
                // literal such as "42", passed on unchanged.
                if(SysDBUtils.setSystemDbValue(itemView.getContext(), tweakItem.getDatabaseName(),
                        currentValueEditText.getText().toString()))
                    showSuccessApplyToast();
                else
                    showErrorApplyToast();
            }
        });

        // Sizes the bar to half of the frame's current width. A frame that has not been laid out
        // yet reports a width of 0.
        ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) seekBar.getLayoutParams();
        layoutParams.width = tweakConfigFrameLayout.getWidth() / 2;
        seekBar.setLayoutParams(layoutParams);
        // The last entry of the values list is the maximum
        seekBar.setMax(Integer.parseInt(tweakItem.getValues().get(tweakItem.getValues().size() - 1)));
        // Only the bar drives the field: typing in the field does not move the bar, and Apply
        // reads the field. The listener is attached before the stored value is loaded, so loading
        // it also rewrites the field.
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar changedSeekBar, int progress, boolean fromUser) {
                currentValueEditText.setText(String.valueOf(progress));
            }

            @Override
            public void onStartTrackingTouch(SeekBar changedSeekBar) {}

            @Override
            public void onStopTrackingTouch(SeekBar changedSeekBar) {}
        });

        // A null result leaves both the bar and the field at their layout defaults.
        String systemDbValue = SysDBUtils.getSystemDbValue(itemView.getContext(), tweakItem.getDatabaseName());
        // setProgress clamps to 0..max, so a stored "300" with max 255 ends with the field showing
        // "255". A stored value that is no int leaves the slider alone and the field as stored.
        if(systemDbValue != null) {
            currentValueEditText.setText(systemDbValue);
            try {
                seekBar.setProgress(Integer.parseInt(systemDbValue));
            } catch (NumberFormatException ignored) {}
        }
        return selectorView;
    }
    /**
     * Builds the boolean editor: a toggle loaded from storage and an Apply button that stores
     * "true" or "false" as text.
     */
    private View getBoolSelector(){
        View selectorView = LayoutInflater.from(itemView.getContext())
                .inflate(R.layout.tweak_bool_selector, tweakConfigFrameLayout,false);
        View applyButton = selectorView.findViewById(R.id.bool_selector_apply_button);
        final ToggleButton toggleButton = selectorView.findViewById(R.id.bool_selector_togglebutton);
        ((TextView) selectorView.findViewById(R.id.bool_selector_info_textview)).setText(tweakItem.getFuncInfo());

        applyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(SysDBUtils.setSystemDbValue(itemView.getContext(), tweakItem.getDatabaseName(),
                        String.valueOf(toggleButton.isChecked())))
                    showSuccessApplyToast();
                else
                    showErrorApplyToast();
            }
        });

        String systemDbValue = SysDBUtils.getSystemDbValue(itemView.getContext(), tweakItem.getDatabaseName());
        // Boolean.parseBoolean accepts only "true", in any case, so a stored "1" shows as
        // unchecked. A null value keeps the layout's default state.
        if(systemDbValue != null)
            toggleButton.setChecked(Boolean.parseBoolean(systemDbValue));
        return selectorView;
    }
    /**
     * Builds the app editor: a text view holding comma-joined package names, a Select button that
     * opens a multi-choice dialog of installed apps, and an Apply button that stores the text.
     */
    private View getAppSelector(){
        View selectorView = LayoutInflater.from(itemView.getContext())
                .inflate(R.layout.tweak_app_selector, tweakConfigFrameLayout,false);
        TextView infoTextView = selectorView.findViewById(R.id.app_selector_info_textview);
        final TextView currentValueTextView = selectorView.findViewById(R.id.app_selector_current_value_textview);
        View applyButton = selectorView.findViewById(R.id.app_selector_apply_button);
        View selectButton = selectorView.findViewById(R.id.app_selector_select_button);
        infoTextView.setText(tweakItem.getFuncInfo());

        applyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Stores whatever the text view holds, whether it was picked in the dialog, loaded
                // from storage or is the layout's own text.
                if(SysDBUtils.setSystemDbValue(itemView.getContext(), tweakItem.getDatabaseName(),
                        currentValueTextView.getText().toString()))
                    showSuccessApplyToast();
                else
                    showErrorApplyToast();
            }
        });

        selectButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Casts the row's context to Activity to get its inflater, so the row must be
                // created with an Activity context or this throws ClassCastException.
                View dialogView = ((Activity) itemView.getContext()).getLayoutInflater()
                        .inflate(R.layout.alert_select_application, null);
                AlertDialog.Builder builder = new AlertDialog.Builder(itemView.getContext());
                builder.setView(dialogView);
                final AlertDialog alertDialog = builder.create();

                // Labels are added in the same order as packages, so one list position indexes
                // both lists. Both are rebuilt on every Select click.
                List<String> appNames = new ArrayList<>();
                PackageManager packageManager = itemView.getContext().getPackageManager();
                final List<ApplicationInfo> packages = packageManager.getInstalledApplications(PackageManager.GET_META_DATA);
                for (ApplicationInfo info : packages)
                    appNames.add(info.loadLabel(packageManager).toString());

                // New for each dialog, so earlier picks are not pre-checked. Each row click
                // toggles a package in or out, and the order kept is click order, not list order.
                final List<String> selectedPackages = new ArrayList<>();
                ListView appListView = dialogView.findViewById(R.id.alert_select_application_listview);
                appListView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
                appListView.setItemsCanFocus(false);
                appListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View itemClicked, int position, long id) {
                        String packageName = packages.get(position).packageName;
                        if(!selectedPackages.contains(packageName))
                            selectedPackages.add(packageName);
                        else
                            selectedPackages.remove(packageName);
                    }
                });

                dialogView.findViewById(R.id.alert_select_application_ok_button)
                        .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View okButton) {
                        // Selected package names are joined with commas
                        if(selectedPackages.size() > 0) {
                            if(selectedPackages.size() == 1)
                                currentValueTextView.setText(selectedPackages.get(0));
                            else {
                                // With picks "a", "b", "c" the text becomes "a", then "a,b", then
                                // "a,b,c". A single pick takes the branch above and gives the same
                                // result.
                                for (int i = 0; i < selectedPackages.size(); i++) {
                                    if(i == 0)
                                        currentValueTextView.setText(selectedPackages.get(i));
                                    else
                                        currentValueTextView.setText(currentValueTextView.getText() + ","
                                                + selectedPackages.get(i));
                                }
                            }
                        }
                        // Closes the dialog in every case; with no picks the text stays as it was.
                        alertDialog.cancel();
                    }
                });

                appListView.setAdapter(new ArrayAdapter<String>(itemView.getContext(),
                        android.R.layout.simple_list_item_multiple_choice, appNames));
                alertDialog.show();
            }
        });

        // Shows the stored value, if any, as the starting text that Apply would write back.
        String systemDbValue = SysDBUtils.getSystemDbValue(itemView.getContext(), tweakItem.getDatabaseName());
        if(systemDbValue != null)
            currentValueTextView.setText(systemDbValue);
        return selectorView;
    }
    /**
     * Success uses a short toast; errors use the long duration.
     */
    private void showSuccessApplyToast(){
        Toast.makeText(itemView.getContext(), R.string.applied_success, Toast.LENGTH_SHORT).show();
    }
    private void showErrorApplyToast(){
        Toast.makeText(itemView.getContext(), R.string.applied_error, Toast.LENGTH_LONG).show();
    }
    /**
     * Read by the adapter before binding; it is true once init has run.
     */
    public boolean isInitDone(){
        return initDone;
    }
}
