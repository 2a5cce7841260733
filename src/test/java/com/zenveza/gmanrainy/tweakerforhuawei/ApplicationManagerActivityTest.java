/*
 * Robolectric tests of the application manager screen. Setup installs three packages, one of them
 * with two activities, opens the activity and waits until its list has an adapter. The tests then
 * drive the search field, row taps, dialog buttons and the export menu item. They check list
 * texts, started intents, the clipboard, toasts and the exported JSON. Dialogs are taken as the
 * latest AlertDialog, and their buttons are found by visible text.
 */
package com.zenveza.gmanrainy.tweakerforhuawei;

import static com.zenveza.gmanrainy.tweakerforhuawei.TestSupport.install;
import static com.zenveza.gmanrainy.tweakerforhuawei.TestSupport.layoutTall;
import static com.zenveza.gmanrainy.tweakerforhuawei.TestSupport.texts;
import static com.zenveza.gmanrainy.tweakerforhuawei.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.provider.Settings;
import android.text.SpannableString;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.zenveza.gmanrainy.tweakerforhuawei.activity.ApplicationManagerActivity;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ApplicationManagerActivityTest {
    private ApplicationManagerActivity activity;
    private RecyclerView recyclerView;

    @Before
    public void open() {
        // The label is a SpannableString, so listing and export must turn a CharSequence label
        // into its plain text "Beta".
        install("com.example.alpha", "Alpha", "1.0");
        install("com.example.beta", new SpannableString("Beta"), "2.5");
        // gamma is built by hand because the show-activity test needs two activities in it.
        PackageInfo withActivities = new PackageInfo();
        withActivities.packageName = "com.example.gamma";
        withActivities.versionName = "3";
        withActivities.applicationInfo = new ApplicationInfo();
        withActivities.applicationInfo.packageName = "com.example.gamma";
        withActivities.applicationInfo.nonLocalizedLabel = "Gamma";
        withActivities.activities = new ActivityInfo[]{activity("com.example.gamma.Main"), activity("com.example.gamma.Settings")};
        // Each ActivityInfo points back to the same ApplicationInfo as its package.
        for (ActivityInfo info : withActivities.activities)
            info.applicationInfo = withActivities.applicationInfo;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(withActivities);

        // setup() takes the activity through create, start and resume to visible.
        activity = Robolectric.buildActivity(ApplicationManagerActivity.class).setup().get();
        recyclerView = activity.findViewById(R.id.recyclerView);
        // The list's adapter is set only once loading finishes, so the test polls for it.
        waitUntil(() -> recyclerView.getAdapter() != null);
    }

    private static ActivityInfo activity(String name) {
        ActivityInfo info = new ActivityInfo();
        info.name = name;
        info.packageName = "com.example.gamma";
        return info;
    }

    /**
     * The list is laid out again before each read, so the texts reflect the adapter's items after
     * any search.
     */
    private List<String> shown() {
        layoutTall(recyclerView);
        return texts(recyclerView);
    }

    /**
     * Nothing waits after setText, so the tests expect the screen to filter as soon as the text
     * changes.
     */
    private void search(String text) {
        ((EditText) activity.findViewById(R.id.searchEditText)).setText(text);
    }

    /** Taps the app's row and returns the button of the dialog that opens. */
    private Button tapApp(String packageName, String button) {
        // Rows are found by their package-name text; the click opens the app's dialog, which
        // button() then searches.
        layoutTall(recyclerView);
        for (int i = 0; i < recyclerView.getChildCount(); i++) {
            View row = recyclerView.getChildAt(i);
            if (((TextView) row.findViewById(R.id.packageNameTextView)).getText().toString().equals(packageName))
                row.performClick();
        }
        return button(button);
    }

    /** The button of the dialog shown last that reads the text. */
    private Button button(String text) {
        ArrayList<View> found = new ArrayList<>();
        // Matches views whose text contains the string, ignoring case, and takes the first. When
        // none matches, get(0) throws.
        ShadowAlertDialog.getLatestAlertDialog().getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        return (Button) found.get(0);
    }

    @Test
    public void listsInstalledAppsWithNamePackageVersionAndUpdateTime() {
        List<String> shown = shown();
        // Name, package and version each appear as their own row text.
        assertTrue(shown.toString(), shown.containsAll(List.of("Alpha", "com.example.alpha", "1.0", "Beta", "com.example.beta", "2.5")));
        // The update time is formatted in the default locale, so only the year is checked.
        assertTrue(shown.toString(), shown.stream().anyMatch(text -> text.contains("2020")));
    }

    @Test
    public void searchKeepsAppsWhosePackageOrNameContainsTheTextInAnyCase() {
        // The upper-case query must still match "com.example.beta", so the match ignores case.
        search("BETA");
        assertTrue(shown().contains("com.example.beta"));
        assertFalse(shown().contains("com.example.alpha"));
        search("alpha");
        assertEquals(1, shown().stream().filter("com.example.alpha"::equals).count());
        // The adapter count shows that beta and gamma are filtered out of the data itself, not
        // just off screen.
        assertEquals(1, recyclerView.getAdapter().getItemCount());
        search("");
        assertTrue(shown().containsAll(List.of("com.example.alpha", "com.example.beta")));
    }

    @Test
    public void appDialogOpensDetailsCopiesThePackageAndAsksToUninstall() {
        // About opens the system details page for the tapped package, with data
        // "package:com.example.alpha".
        tapApp("com.example.alpha", activity.getString(R.string.about_application)).performClick();
        Intent about = shadowOf(activity).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, about.getAction());
        assertEquals(Uri.parse("package:com.example.alpha"), about.getData());

        // button() reads the latest dialog again, so Copy and then Uninstall are pressed in the
        // same dialog as About.
        button(activity.getString(R.string.copy_package_name)).performClick();
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("com.example.alpha", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals(activity.getString(R.string.copied_to_clipboard), ShadowToast.getTextOfLatestToast());

        button(activity.getString(R.string.uninstall_application)).performClick();
        Intent uninstall = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_DELETE, uninstall.getAction());
        assertEquals(Uri.parse("package:com.example.alpha"), uninstall.getData());
    }

    @Test
    public void showActivitiesListsThemFromOneAndStartsTheTappedOne() {
        // The activity list numbers entries from 1, as "1: " plus the class name.
        tapApp("com.example.gamma", activity.getString(R.string.show_activity)).performClick();
        assertTrue(texts(ShadowAlertDialog.getLatestAlertDialog().getWindow().getDecorView())
                .containsAll(List.of("1: com.example.gamma.Main", "2: com.example.gamma.Settings")));
        // Tapping the second entry must start exactly that component.
        button("2: com.example.gamma.Settings").performClick();
        assertEquals("com.example.gamma.Settings", shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aPackageWithNoActivitiesOpensNoList() {
        // alpha declares no activities, so no "1: " entry may appear.
        tapApp("com.example.alpha", activity.getString(R.string.show_activity)).performClick();
        assertFalse(texts(ShadowAlertDialog.getLatestAlertDialog().getWindow().getDecorView()).stream().anyMatch(t -> t.startsWith("1: ")));
    }

    @Test
    public void exportWritesTheShownAppsThenSharesOrOpensTheFolder() throws Exception {
        // Consts resolved the backup folder once; Robolectric gives each test new external storage.
        ShadowEnvironment.setExternalStorageDirectory(Paths.get(Consts.BACKUP_LOCATION).getParent().getParent());
        // The old export is deleted first, so the exists check below reflects only this run.
        File exported = new File(Consts.BACKUP_LOCATION + Consts.EXPORT_APPS_FILENAME);
        exported.delete();
        // No app matches this text, so export must toast "List is empty" and write no file.
        search("nothing like this");
        shadowOf(activity).clickMenuItem(R.id.action_expert_apps_list);
        assertEquals("List is empty", ShadowToast.getTextOfLatestToast());
        assertFalse(exported.exists());

        search("beta");
        // Export covers only the filtered apps: here one entry with package, name, version,
        // isSystemApp and updateTime.
        shadowOf(activity).clickMenuItem(R.id.action_expert_apps_list);
        JSONArray apps = new JSONArray(new String(Files.readAllBytes(exported.toPath())));
        assertEquals(1, apps.length());
        assertEquals("com.example.beta", apps.getJSONObject(0).getString("package"));
        assertEquals("Beta", apps.getJSONObject(0).getString("name"));
        assertEquals("2.5", apps.getJSONObject(0).getString("version"));
        assertFalse(apps.getJSONObject(0).getBoolean("isSystemApp"));
        assertTrue(apps.getJSONObject(0).getString("updateTime").contains("2020"));

        // Share wraps ACTION_SEND in a chooser, so the send intent sits in EXTRA_INTENT.
        button(activity.getString(R.string.share_app_list)).performClick();
        Intent share = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        Uri uri = share.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content", uri.getScheme());
        // The authority is the package name plus ".provider", as Utils.shareFile builds it.
        assertEquals("com.zenveza.gmanrainy.tweakerforhuawei.provider", uri.getAuthority());

        button(activity.getString(R.string.open_directory_with_file)).performClick();
        Intent open = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        // The folder is passed as the backup path string, with no scheme added.
        assertEquals(Consts.BACKUP_LOCATION, open.getData().toString());
    }
}
