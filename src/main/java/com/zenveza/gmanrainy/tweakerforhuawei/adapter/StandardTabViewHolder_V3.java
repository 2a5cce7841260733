/*
 * Builds the expandable settings row for one tweak in a list and lets the user read, edit and
 * write that tweak's system database value. `init` binds a `StandardTweakItem` and wires the
 * show/close button. Each open picks an editor from the item's selector type: a toggle, a slider
 * with a text field, or an app picker. It inflates that editor into the config frame and fills it
 * from the current database value. The editor's apply button writes through `SysDBUtils`, and the
 * toast or error dialog depends on whether that write reports success. Closing collapses the frame
 * and clears the editor, so the next open builds a fresh one that reads the value again.
 */
package com.zenveza.gmanrainy.tweakerforhuawei.adapter;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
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

import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.zenveza.gmanrainy.tweakerforhuawei.R;
import com.zenveza.gmanrainy.tweakerforhuawei.enums.TweakSelectorType;
import com.zenveza.gmanrainy.tweakerforhuawei.items.StandardTweakItem;
import com.zenveza.gmanrainy.tweakerforhuawei.utils.AdMobHelper;
import com.zenveza.gmanrainy.tweakerforhuawei.utils.AnimationHelper;
import com.zenveza.gmanrainy.tweakerforhuawei.utils.SysDBUtils;
import com.zenveza.gmanrainy.tweakerforhuawei.views.CustomAlertDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

public class StandardTabViewHolder_V3 extends RecyclerView.ViewHolder {

    /**
     * Log tag shared by every log call in this holder.
     */
    private final String TAG = "StandardTabViewHolder";
    private View rootView;
    private TextView tweakNameTextView;
    private TextView tweakDescTextView;
    private Button showTweakButton;
    private FrameLayout tweakConfigFrameLayout;
    /**
     * Open/closed state of the config frame; the show button's listener flips it and uses it to
     * choose between building and clearing the editor.
     */
    private boolean tweakConfigIsShowed = false;
    /**
     * Set by init and read by every editor builder for its name, info text, database key and
     * values, so init must run before the show button is pressed.
     */
    private StandardTweakItem tweakItem;
    /**
     * Becomes true at the end of the first init call and is never reset.
     */
    private boolean initDone = false;


    /**
     * Looks up the four views of the row once; init and the editor builders reuse them.
     */
    public StandardTabViewHolder_V3(View itemView) {
        super(itemView);
        rootView = itemView;
        tweakNameTextView = itemView.findViewById(R.id.tweak_name_textview);
        tweakDescTextView = itemView.findViewById(R.id.tweak_desc_textview);
        showTweakButton = itemView.findViewById(R.id.show_tweak_button);
        tweakConfigFrameLayout = itemView.findViewById(R.id.tweak_config_framelayout);
    }

    /**
     * Binds the item's name and description to the row and installs the show/close behaviour;
     * calling it again for another item replaces the listeners and the captured item.
     */
    public void init(final StandardTweakItem tweakItem) {
        this.tweakItem = tweakItem;
        tweakNameTextView.setText(tweakItem.getFuncName());
        tweakDescTextView.setText(tweakItem.getFuncDescription());
        rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        showTweakButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closed: build the editor for the item's selector type, expand the frame, relabel
                // the button and call AdMobHelper.show, which runs on each open.
                if (!tweakConfigIsShowed) {
                    switch (tweakItem.getSelectorType()) {
                        case TweakSelectorType.INT_SELECTOR:
                            // An int tweak with exactly two values becomes a toggle, where
                            // values[0] is written when checked and values[1] when unchecked. For
                            // example, ["1","0"] writes "1" when checked and "0" when unchecked.
                            // Any other count gets the slider.
                            if (tweakItem.getValues().size() == 2) {
                                tweakConfigFrameLayout.addView(getBoolSelector(tweakItem.getValues().get(0), tweakItem.getValues().get(1)));
                                Log.i(TAG, "Int Вкл-Выкл:" + tweakItem.getValues());
                            } else {
                                tweakConfigFrameLayout.addView(getIntSelector());
                                Log.i(TAG, "Int Ползунок:" + tweakItem.getValues());
                            }
                            break;
                        case TweakSelectorType.BOOL_SELECTOR:
                            tweakConfigFrameLayout.addView(getBoolSelector());
                            Log.i(TAG, "Bool Вкл-Выкл");
                            break;
                        case TweakSelectorType.APP_SELECTOR:
                            tweakConfigFrameLayout.addView(getAppSelector());
                            Log.i(TAG, "App selector");
                            break;
                    }
                    AnimationHelper.expand(tweakConfigFrameLayout);
                    showTweakButton.setText(R.string.close);
                    tweakConfigIsShowed = true;
                    AdMobHelper.show();
                } else {
                    // Open: collapse the frame and hand AnimationHelper a callback that removes
                    // the editor views, so the next open adds one fresh editor instead of stacking
                    // a second.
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
     * Slider editor for int tweaks. Apply stores the text field as typed, so a hand-edited value
     * is written even if the slider never moved; a field that is no int is refused.
     */
    private View getIntSelector() {

        // Inflated against the frame for its layout params but not attached; the caller adds it.
        View v = LayoutInflater.from(itemView.getContext()).inflate(R.layout.tweak_int_selector,
                tweakConfigFrameLayout, false);

        final View applyButton = v.findViewById(R.id.int_selector_apply_button);
        final SeekBar seekBar = v.findViewById(R.id.int_selector_seekbar);
        final EditText currentValueEditText = v.findViewById(R.id.int_selector_value_edittext);
        TextView infoTextView = v.findViewById(R.id.int_selector_info_textview);

        infoTextView.setText(tweakItem.getFuncInfo());
        applyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    Integer.parseInt(currentValueEditText.getText().toString());
                } catch (NumberFormatException e) {
                    showErrorApplyToast();
                    return;
                }
                if (SysDBUtils.setSystemDbValue(
                        itemView.getContext(),
                        tweakItem.getDatabaseName(),
                        currentValueEditText.getText().toString())) {
                    showSuccessApplyToast();
                } else {
                    showErrorMessage();
                }
            }
        });

        ConstraintLayout.LayoutParams seekbarParams = (ConstraintLayout.LayoutParams) seekBar.getLayoutParams();
        // The slider takes half of the config frame's current width.
        seekbarParams.width = tweakConfigFrameLayout.getWidth() / 2;
        seekBar.setLayoutParams(seekbarParams);
        // The slider's maximum is the item's last value parsed as an int, and its minimum stays at
        // the SeekBar default of 0; for example, values ["0","50","100"] give a 0..100 slider.
        seekBar.setMax(Integer.valueOf(tweakItem.getValues().get(tweakItem.getValues().size() - 1)));
        // Each progress change, whether from the user or from code, rewrites the field with the
        // progress.
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                currentValueEditText.setText(String.valueOf(progress));
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
        // Prefills from the stored value; a null result leaves the field and slider at their
        // defaults.
        String dbValue = SysDBUtils.getSystemDbValue(itemView.getContext(), tweakItem.getDatabaseName());
        if (dbValue != null) {
            currentValueEditText.setText(dbValue);
            // A stored value that is not a decimal integer leaves the slider alone and the field
            // as stored.
            try {
                // Progress is clamped to the slider range, and the listener above then overwrites
                // the field whenever progress changes. For example, a stored "150" with max 100
                // ends with "100" in the field, and a stored "007" ends with "7".
                seekBar.setProgress(Integer.parseInt(dbValue));
            } catch (NumberFormatException ignored) {}
        }
        return v;
    }

    /**
     * Toggle editor. When both names are given, the toggle maps to those two strings; when both
     * are null, it writes "true" or "false".
     */
    private View getBoolSelector(@Nullable final String activeName, @Nullable final String disableName) {

        View v = LayoutInflater.from(itemView.getContext()).inflate(R.layout.tweak_bool_selector,
                tweakConfigFrameLayout, false);

        final View applyButton = v.findViewById(R.id.bool_selector_apply_button);
        final ToggleButton toggleButton = v.findViewById(R.id.bool_selector_togglebutton);
        final TextView infoTextView = v.findViewById(R.id.bool_selector_info_textview);

        infoTextView.setText(tweakItem.getFuncInfo());
        applyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // when names are setted
                if (activeName != null && disableName != null) {
                    String value;
                    if (toggleButton.isChecked()) {
                        value = activeName;
                    } else {
                        value = disableName;
                    }
                    if (SysDBUtils.setSystemDbValue(
                            itemView.getContext(),
                            tweakItem.getDatabaseName(),
                            value)) {
                        showSuccessApplyToast();
                    } else {
                        showErrorMessage();
                    }
                    // Logs the string that was just written.
                    Log.i(TAG, value);
                } else {
                    // default var
                    if (SysDBUtils.setSystemDbValue(
                            itemView.getContext(),
                            tweakItem.getDatabaseName(),
                            String.valueOf(toggleButton.isChecked()))) {
                        showSuccessApplyToast();
                    } else {
                        showErrorMessage();
                    }
                }
            }
        });
        // Prefill: with a name pair, the toggle is checked only when the stored value equals
        // activeName exactly, and otherwise keeps its layout default. Without one,
        // Boolean.parseBoolean checks it only for "true", ignoring case.
        String dbValue = SysDBUtils.getSystemDbValue(itemView.getContext(), tweakItem.getDatabaseName());
        if (dbValue != null) {
            if (activeName != null) {
                if (String.valueOf(activeName).equals(dbValue))
                    toggleButton.setChecked(true);
            } else {
                toggleButton.setChecked(Boolean.parseBoolean(dbValue));
            }
        }
        return v;
    }

    /**
     * Toggle that stores "true" or "false", used for BOOL_SELECTOR tweaks.
     */
    private View getBoolSelector() {
        return getBoolSelector(null, null);
    }

    /**
     * App picker editor: the text view holds the value to write, filled from the database, then
     * replaced by picks from a dialog, and apply writes its text unchanged.
     */
    private View getAppSelector() {

        View v = LayoutInflater.from(itemView.getContext()).inflate(R.layout.tweak_app_selector,
                tweakConfigFrameLayout, false);

        final TextView infoTextView = v.findViewById(R.id.app_selector_info_textview);
        final TextView currentValueTextView = v.findViewById(R.id.app_selector_current_value_textview);
        View applyButton = v.findViewById(R.id.app_selector_apply_button);
        View selectButton = v.findViewById(R.id.app_selector_select_button);

        infoTextView.setText(tweakItem.getFuncInfo());
        applyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (SysDBUtils.setSystemDbValue(
                        itemView.getContext(),
                        tweakItem.getDatabaseName(),
                        currentValueTextView.getText().toString())) {
                    showSuccessApplyToast();
                } else {
                    showErrorMessage();
                }
            }
        });

        selectButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The context is cast to Activity, so this row must be shown inside an Activity
                // for the cast to hold.
                LayoutInflater layoutInflater = ((Activity) itemView.getContext()).getLayoutInflater();
                final View dialogView = layoutInflater.inflate(R.layout.alert_select_application, null);
                AlertDialog.Builder alertBuilder = new AlertDialog.Builder(itemView.getContext());
                alertBuilder.setView(dialogView);
                final AlertDialog alertDialog = alertBuilder.create();
                final List<String> labels = new ArrayList<>();
                PackageManager pm = itemView.getContext().getPackageManager();
                // Labels are built in the same order as packages, so a list position indexes both
                // lists and maps a checked label back to its package name.
                final List<ApplicationInfo> packages = pm.getInstalledApplications(PackageManager.GET_META_DATA);
                for (ApplicationInfo packageInfo : packages) {
                    labels.add(packageInfo.loadLabel(pm).toString());
                }
                // Package names in the order they were first checked, kept in step with the list's
                // check state by the item listener.
                final List<String> selectedApplication = new ArrayList<>();
                ListView appListView = dialogView.findViewById(R.id.alert_select_application_listview);
                appListView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
                appListView.setItemsCanFocus(false);
                appListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        // A package is added when its row is checked and removed when unchecked.
                        if (!((ListView) parent).isItemChecked(position)) {
                            selectedApplication.remove(packages.get(position).packageName);
                        } else if (!selectedApplication.contains(packages.get(position).packageName)) {
                            selectedApplication.add(packages.get(position).packageName);
                        }
                    }
                });
                dialogView.findViewById(R.id.alert_select_application_ok_button).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // With nothing checked the current text is kept; otherwise it becomes the
                        // checked package names joined by commas, e.g. ["com.a","com.b"] becomes
                        // "com.a,com.b". Only the text changes here; the database is written when
                        // apply is pressed.
                        if (selectedApplication.size() > 0) {
                            if (selectedApplication.size() == 1) {
                                currentValueTextView.setText(selectedApplication.get(0));
                            } else {
                                for (int i = 0; i < selectedApplication.size(); i++) {
                                    if (i == 0) {
                                        currentValueTextView.setText(selectedApplication.get(i));
                                    } else {
                                        currentValueTextView.setText(currentValueTextView.getText() + "," + selectedApplication.get(i));
                                    }
                                }
                            }
                        }
                        // Closing by OK goes through cancel, and the dialog's list is rebuilt from
                        // the installed apps on the next select.
                        alertDialog.cancel();
                    }
                });
                // The adapter is set after the listeners, and the multiple-choice row layout shows
                // a check mark matching the ListView's check state.
                appListView.setAdapter(new ArrayAdapter<>(itemView.getContext(), android.R.layout.simple_list_item_multiple_choice, labels));
                alertDialog.show();
            }
        });
        // A stored value, such as an earlier comma-joined list, is shown as is.
        String dbValue = SysDBUtils.getSystemDbValue(itemView.getContext(), tweakItem.getDatabaseName());
        if (dbValue != null) {
            currentValueTextView.setText(dbValue);
        }
        return v;
    }

    /**
     * Short toast after a write that reported success.
     */
    private void showSuccessApplyToast() {
        Toast.makeText(itemView.getContext(), R.string.applied_success, Toast.LENGTH_SHORT).show();
    }

    /**
     * Long toast for input refused before any write, such as slider text that is not an int.
     */
    private void showErrorApplyToast() {
        Toast.makeText(itemView.getContext(), R.string.applied_error, Toast.LENGTH_LONG).show();
    }

    /**
     * Dialog shown whenever SysDBUtils reports a failed write; its message asks for root or
     * settings access.
     */
    private void showErrorMessage() {
        new CustomAlertDialog(rootView.getContext())
                .setTitle(R.string.error)
                .setMessage(R.string.install_root_or_access)
                .addButton(R.string.ok, null)
                .show();
    }

    /**
     * Opens the system screen where this package can be allowed to modify system settings,
     * addressed by a package: URI built from the app's own package name.
     */
    private void openAndroidPermissionsMenu() {
        Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
        intent.setData(Uri.parse("package:" + rootView.getContext().getPackageName()));
        rootView.getContext().startActivity(intent);
    }

    /**
     * Reports whether init has been called at least once on this holder.
     */
    public boolean isInitDone() {
        return initDone;
    }
}
