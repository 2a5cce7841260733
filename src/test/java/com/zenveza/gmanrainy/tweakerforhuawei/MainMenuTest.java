/*
 * Exercises MainActivity's options menu: settings backup and restore, the add-on download and the
 * terminal dialog. Before each test, open deletes the backup file and builds a fresh activity;
 * menu clicks an item by its id through the activity's shadow. SettingsTables is registered only
 * by the backup test, so that the app's queries of the system, global and secure tables return
 * known rows. The restore tests instead write a JSON backup by hand and read the restored values
 * back through Settings.
 */
package com.zenveza.gmanrainy.tweakerforhuawei;

import static com.zenveza.gmanrainy.tweakerforhuawei.TestSupport.idle;
import static com.zenveza.gmanrainy.tweakerforhuawei.TestSupport.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.DownloadManager;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.Settings;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.zenveza.gmanrainy.tweakerforhuawei.activity.MainActivity;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MainMenuTest {
    /**
     * The single backup path taken from Consts; backup writes to it and restore reads from it.
     */
    private final File backup = new File(Consts.BACKUP_LOCATION + Consts.BACKUP_FILENAME);
    private MainActivity activity;

    /** The phone's settings tables, as the host serves them: rows of _id, name and value. */
    public static class SettingsTables extends ContentProvider {
        /**
         * Returns the same two rows for every table, named after the URI's last segment. For
         * example, ".../system" yields system_setting = "system value" and system_empty = "".
         */
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            MatrixCursor rows = new MatrixCursor(new String[]{"_id", "name", "value"});
            String table = uri.getLastPathSegment();
            rows.addRow(new Object[]{1, table + "_setting", table + " value"});
            rows.addRow(new Object[]{2, table + "_empty", ""});
            return rows;
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] selectionArgs) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
            return 0;
        }
    }

    @Before
    public void open() {
        // Deleting the file first lets the first restore click find no backup, and lets the backup
        // test read only its own output.
        backup.delete();
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    private void menu(int id) {
        shadowOf(activity).clickMenuItem(id);
    }

    @Test
    public void backUpWritesEverySettingWithAValueOfTheThreeTables() throws Exception {
        // Registers the provider under the "settings" authority, which Settings content URIs use,
        // so the app's table queries reach these rows.
        Robolectric.setupContentProvider(SettingsTables.class, "settings");
        menu(R.id.action_backup_settings);
        assertEquals(activity.getString(R.string.settings_backup_done), ShadowToast.getTextOfLatestToast());
        JSONObject saved = new JSONObject(new String(Files.readAllBytes(backup.toPath())));
        for (String table : new String[]{"system", "global", "secure"}) {
            assertEquals(table + " value", saved.getJSONObject(table).getString(table + "_setting"));
            // A setting whose value is empty is left out of the backup, while the setting with a
            // value is kept.
            assertFalse(saved.getJSONObject(table).has(table + "_empty"));
        }
    }

    @Test
    public void restoreWritesEveryValueBackIntoItsTable() throws Exception {
        // The permission is granted so that restore may write the global and secure tables as well
        // as system.
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.WRITE_SECURE_SETTINGS);
        menu(R.id.action_restore_settings);
        // With no backup file, restore only shows the no-backup toast and writes nothing, so
        // font_scale is still null.
        assertEquals(activity.getString(R.string.no_settings_backup), ShadowToast.getTextOfLatestToast());
        assertNull(Settings.System.getString(activity.getContentResolver(), "font_scale"));

        backup.getParentFile().mkdirs();
        // One setting per table, so each table's restore can be checked separately.
        Files.write(backup.toPath(), "{\"system\":{\"font_scale\":\"1.3\"},\"global\":{\"adb_enabled\":\"1\"},\"secure\":{\"lock_screen_owner_info\":\"Mine\"}}".getBytes());
        menu(R.id.action_restore_settings);
        assertEquals(activity.getString(R.string.settings_restore_done), ShadowToast.getTextOfLatestToast());
        assertEquals("1.3", Settings.System.getString(activity.getContentResolver(), "font_scale"));
        assertEquals("1", Settings.Global.getString(activity.getContentResolver(), "adb_enabled"));
        assertEquals("Mine", Settings.Secure.getString(activity.getContentResolver(), "lock_screen_owner_info"));
    }

    /**
     * The backup has only the system table. Its value is still written, and the last toast starts
     * with the error string rather than the restore-done one.
     */
    @Test
    public void restoreOfABackupMissingATableWritesTheTablesBeforeItAndSaysSo() throws Exception {
        backup.getParentFile().mkdirs();
        Files.write(backup.toPath(), "{\"system\":{\"font_scale\":\"0.9\"}}".getBytes());
        menu(R.id.action_restore_settings);
        assertEquals("0.9", Settings.System.getString(activity.getContentResolver(), "font_scale"));
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith(activity.getString(R.string.error)));
    }

    @Test
    public void downloadAddonQueuesTheAddonIntoDownloadsAfterDeletingTheOldCopy() throws Exception {
        // Creates an old AppName.apk in the public Downloads folder, so the test can see the menu
        // action delete it before queuing.
        File downloads = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
        File old = new File(downloads, "AppName.apk");
        downloads.mkdirs();
        old.createNewFile();
        menu(R.id.action_download_addon);
        assertFalse(old.exists());
        DownloadManager manager = (DownloadManager) activity.getSystemService(Context.DOWNLOAD_SERVICE);
        ShadowDownloadManager shadowManager = shadowOf(manager);
        // Exactly one request must be queued. Its destination is the URI of the file just deleted,
        // so the new download takes its place.
        assertEquals(1, shadowManager.getRequestCount());
        ShadowDownloadManager.ShadowRequest request = shadowOf(shadowManager.getRequest(0));
        assertEquals("https://tweaker.example/projects/etwkr/android/addon/app-debug.apk", request.getUri().toString());
        assertEquals(Uri.fromFile(old), request.getDestination());
    }

    /**
     * The terminal opens with a "Hello" line above an empty input row. After "ls" and "pwd" are
     * run, the list reads Hello, ls, pwd, pwd: the last "pwd" is the input row, still holding the
     * text last typed, and the row at index 3 is an EditText.
     */
    @Test
    public void terminalShowsEachRunLineAtOnceAboveTheInputRow() {
        menu(R.id.action_terminal);
        idle(100);
        RecyclerView terminal = ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.terminal_recyclerview);
        assertEquals(List.of("Hello", ""), texts(terminal));
        EditText input = (EditText) terminal.getChildAt(1);
        for (String line : new String[]{"ls", "pwd"}) {
            input.setText(line);
            ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.terminal_run_button).performClick();
            idle(100);
        }
        assertEquals(List.of("Hello", "ls", "pwd", "pwd"), texts(terminal));
        assertTrue(terminal.getChildAt(3) instanceof EditText);
    }
}
