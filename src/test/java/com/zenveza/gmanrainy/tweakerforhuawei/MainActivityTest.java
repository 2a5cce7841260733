/*
 * Drives MainActivity under Robolectric and checks its tweak list and the editor each row opens.
 * open builds the activity and pumps the main looper until the RecyclerView has an adapter,
 * because the list is filled from worker threads. It also sets the controller field, which every
 * other helper reads, so each test must call open first. tweakNames lays the list out tall so
 * every row exists as a child. showEditor finds a row by its name's index in that list, presses
 * Show and returns the editor; results are read back from Settings.System.
 */
package com.zenveza.gmanrainy.tweakerforhuawei;

import static com.zenveza.gmanrainy.tweakerforhuawei.TestSupport.idle;
import static com.zenveza.gmanrainy.tweakerforhuawei.TestSupport.install;
import static com.zenveza.gmanrainy.tweakerforhuawei.TestSupport.layoutTall;
import static com.zenveza.gmanrainy.tweakerforhuawei.TestSupport.texts;
import static com.zenveza.gmanrainy.tweakerforhuawei.TestSupport.waitUntil;
import static com.zenveza.gmanrainy.tweakerforhuawei.TweakServer.list;
import static com.zenveza.gmanrainy.tweakerforhuawei.TweakServer.tweak;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.AppOpsManager;
import android.content.Context;
import android.os.Process;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.ToggleButton;

import androidx.recyclerview.widget.RecyclerView;

import com.zenveza.gmanrainy.tweakerforhuawei.activity.ApplicationManagerActivity;
import com.zenveza.gmanrainy.tweakerforhuawei.activity.FlasherActivity;
import com.zenveza.gmanrainy.tweakerforhuawei.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * Set by open. recyclerView and stored go through controller.get() each time, so after the
     * language choice recreates the activity they reach the new instance rather than the old one.
     */
    private ActivityController<MainActivity> controller;

    private MainActivity open() {
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        // Reading rows before the adapter is attached would find no children, so every test waits
        // here, up to the 20-second limit of waitUntil.
        waitUntil(() -> recyclerView().getAdapter() != null);
        return controller.get();
    }

    private RecyclerView recyclerView() {
        return controller.get().findViewById(R.id.recyclerView);
    }

    private List<String> tweakNames() {
        // A RecyclerView creates child views only for rows that fit its height, so without this
        // tall layout getChildCount would miss rows further down.
        layoutTall(recyclerView());
        List<String> names = new ArrayList<>();
        // Child index matches list position only because the tall layout makes every row from the
        // top; showEditor depends on this when it turns a name's index into a child.
        for (int i = 0; i < recyclerView().getChildCount(); i++)
            names.add(((TextView) recyclerView().getChildAt(i).findViewById(R.id.tweak_name_textview)).getText().toString());
        return names;
    }

    /** Presses the row's Show button and returns its editor. */
    private View showEditor(String name) {
        // A name that is not listed gives index -1, getChildAt returns null, and the next call
        // fails with a NullPointerException.
        ViewGroup row = (ViewGroup) recyclerView().getChildAt(tweakNames().indexOf(name));
        row.findViewById(R.id.show_tweak_button).performClick();
        // Advances the main looper by 500 ms so that anything the Show press posts has run before
        // the frame is read.
        idle(500);
        return ((FrameLayout) row.findViewById(R.id.tweak_config_framelayout)).getChildAt(0);
    }

    private String stored(String name) {
        return Settings.System.getString(controller.get().getContentResolver(), name);
    }

    @Test
    public void listsTheServersTweaksThatSuitThisSdk() throws Exception {
        // Of the three served entries, the empty condition and the range ">=21 AND <=99" hold for
        // the running SDK and "<21" does not, so only the first and third names are expected, in
        // server order.
        try (TweakServer server = new TweakServer(list(tweak("Server A", "", "bool_selector", null),
                tweak("Old only", "<21", "bool_selector", null), tweak("Server C", ">=21 AND <=99", "bool_selector", null)))) {
            open();
            assertEquals(List.of("Server A", "Server C"), tweakNames());
            // The first request the server recorded must carry the language code "en" and the
            // fixed text shown here.
            assertEquals("/projects/etwkr/android/info/getStandardTweaks.php?lang=en Firmware Finder for Huawei/Sample Crew", server.requests.get(0));
        }
    }

    /**
     * With no server running, the bundled list is shown and its first row is in English. Picking
     * the second item of the language dialog recreates the activity, and the first row then shows
     * the Russian name.
     */
    @Test
    public void withoutServerListsTheBundledTweaksAndTheRussianOnesOnceChosen() {
        MainActivity activity = open();
        assertEquals("Screen brightness", tweakNames().get(0));
        assertEquals(activity.getString(R.string.app_name), activity.getSupportActionBar().getTitle().toString());

        shadowOf(activity).clickMenuItem(R.id.action_language);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        shadowOf(dialog).clickOnItem(1);
        // Waits for a different instance behind the controller as well as its adapter. Checking
        // the adapter alone would already pass on the old activity's list.
        waitUntil(() -> controller.get() != activity && recyclerView().getAdapter() != null);
        assertEquals("Яркость экрана", tweakNames().get(0));
    }

    @Test
    public void menuStartsTheApplicationManagerAndTheFlasher() {
        MainActivity activity = open();
        shadowOf(activity).clickMenuItem(R.id.action_application_manager);
        // getNextStartedActivity removes the intent it returns, so the second check sees the
        // flasher's intent and not the manager's again.
        assertEquals(ApplicationManagerActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        shadowOf(activity).clickMenuItem(R.id.action_flasher);
        assertEquals(FlasherActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void intTweakShowsTheStoredValueAppliesTheSliderValueAndCloses() {
        MainActivity activity = open();
        // The value is stored before Show is pressed, so the editor opens on "100".
        Settings.System.putString(activity.getContentResolver(), "screen_brightness", "100");
        View editor = showEditor("Screen brightness");
        TextView value = editor.findViewById(R.id.int_selector_value_edittext);
        SeekBar seekBar = editor.findViewById(R.id.int_selector_seekbar);
        assertEquals("100", value.getText().toString());
        assertEquals(255, seekBar.getMax());

        // Moving the slider rewrites the text field with the same number. Apply stores what the
        // field holds, which the empty-field test below confirms by getting an error.
        seekBar.setProgress(200);
        assertEquals("200", value.getText().toString());
        editor.findViewById(R.id.int_selector_apply_button).performClick();
        assertEquals("200", stored("screen_brightness"));
        assertEquals(activity.getString(R.string.applied_success), ShadowToast.getTextOfLatestToast());

        // Screen brightness is row 0, as the language test shows. Pressing Show a second time
        // closes the editor: the frame empties and the button label goes back to the Show string.
        View row = recyclerView().getChildAt(0);
        row.findViewById(R.id.show_tweak_button).performClick();
        idle(500);
        FrameLayout frame = row.findViewById(R.id.tweak_config_framelayout);
        assertEquals(0, frame.getChildCount());
        assertEquals(activity.getString(R.string.show), ((TextView) row.findViewById(R.id.show_tweak_button)).getText().toString());
    }

    @Test
    public void intTweakOpensOnAStoredDecimalAndRefusesAFieldThatIsNoWholeNumber() {
        MainActivity activity = open();
        // A stored decimal is shown as is, even though the slider is integer-only. An empty field
        // is refused: the setting keeps "0.5" and the error toast appears.
        Settings.System.putString(activity.getContentResolver(), "screen_brightness", "0.5");
        View editor = showEditor("Screen brightness");
        TextView value = editor.findViewById(R.id.int_selector_value_edittext);
        assertEquals("0.5", value.getText().toString());
        value.setText("");
        editor.findViewById(R.id.int_selector_apply_button).performClick();
        assertEquals("0.5", stored("screen_brightness"));
        assertEquals(activity.getString(R.string.applied_error), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aWriteTheAppMayNotMakeWithoutWorkingRootShowsTheErrorDialog() {
        MainActivity activity = open();
        AppOpsManager appOps = (AppOpsManager) activity.getSystemService(Context.APP_OPS_SERVICE);
        // Denies this app the write-settings app op. The apply of "42" must then leave the setting
        // unset and open the dialog asking for root or access, instead of showing a toast.
        shadowOf(appOps).setMode(AppOpsManager.OPSTR_WRITE_SETTINGS, Process.myUid(), activity.getPackageName(), AppOpsManager.MODE_ERRORED);
        View editor = showEditor("Screen brightness");
        ((TextView) editor.findViewById(R.id.int_selector_value_edittext)).setText("42");
        editor.findViewById(R.id.int_selector_apply_button).performClick();
        assertEquals(null, stored("screen_brightness"));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // texts walks only visible views under the dialog's decor, so the message has to be on
        // screen, not merely present in the layout.
        assertTrue(texts(dialog.getWindow().getDecorView()).contains(activity.getString(R.string.install_root_or_access)));
    }

    /**
     * Auto-rotate shows the bool toggle but stores numbers: checked writes "1" and unchecked
     * writes "0".
     */
    @Test
    public void twoValuedIntTweakStoresTheFirstValueWhenOnAndTheSecondWhenOff() {
        open();
        View editor = showEditor("Auto-rotate screen");
        ToggleButton toggle = editor.findViewById(R.id.bool_selector_togglebutton);
        toggle.setChecked(true);
        editor.findViewById(R.id.bool_selector_apply_button).performClick();
        assertEquals("1", stored("accelerometer_rotation"));
        toggle.setChecked(false);
        editor.findViewById(R.id.bool_selector_apply_button).performClick();
        assertEquals("0", stored("accelerometer_rotation"));
    }

    @Test
    public void boolTweakStoresTrueOrFalse() {
        open();
        // A stored "true" makes the toggle open checked; unchecking it and applying stores the
        // literal "false".
        Settings.System.putString(controller.get().getContentResolver(), "status_bar_show_battery_percent", "true");
        View editor = showEditor("Battery percentage");
        ToggleButton toggle = editor.findViewById(R.id.bool_selector_togglebutton);
        assertTrue(toggle.isChecked());
        toggle.setChecked(false);
        editor.findViewById(R.id.bool_selector_apply_button).performClick();
        assertEquals("false", stored("status_bar_show_battery_percent"));
    }

    @Test
    public void appTweakStoresThePickedPackagesJoinedWithCommas() {
        // Adds three packages to Robolectric's package manager with labels and versions. The
        // picker dialog lists them by label.
        install("com.example.alpha", "Alpha", "1.0");
        install("com.example.beta", "Beta", "2.5");
        install("com.example.gamma", "Gamma", "3.0");
        open();
        View editor = showEditor("Hidden apps");
        editor.findViewById(R.id.app_selector_select_button).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ListView apps = dialog.findViewById(R.id.alert_select_application_listview);
        // Clicks Beta, Alpha, Gamma, Gamma. The second Gamma click unpicks it, so the result is
        // Beta then Alpha, in click order rather than alphabetical order:
        // "com.example.beta,com.example.alpha".
        for (String label : new String[]{"Beta", "Alpha", "Gamma", "Gamma"}) {
            // Each label is matched by scanning every position, and getView builds a fresh row
            // view to pass with the click.
            for (int i = 0; i < apps.getCount(); i++)
                if (apps.getItemAtPosition(i).equals(label))
                    apps.performItemClick(apps.getAdapter().getView(i, null, apps), i, i);
        }
        // OK copies the picks into the editor's current-value text, and Apply then stores that
        // same comma-joined string.
        dialog.findViewById(R.id.alert_select_application_ok_button).performClick();
        TextView value = editor.findViewById(R.id.app_selector_current_value_textview);
        assertEquals("com.example.beta,com.example.alpha", value.getText().toString());
        editor.findViewById(R.id.app_selector_apply_button).performClick();
        assertEquals("com.example.beta,com.example.alpha", stored("recent_hidden_apps"));
    }
}
