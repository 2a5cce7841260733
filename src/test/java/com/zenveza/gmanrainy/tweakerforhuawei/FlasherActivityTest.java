/*
 * Robolectric tests of the flasher screen against a fake phone directory. Partition files sit
 * under dev/block/bootdevice/by-name, or under the platform path, and each holds "old " plus its
 * name. Each test prepares the phone, opens the activity, presses its buttons and confirms through
 * the hold-to-verify dialog. Images are picked through the FileChooser activity and its result.
 * The tests check toasts, dialog texts, and the bytes of partitions and backups. A "no-root"
 * folder in the phone makes the screen report no root, and reboot toasts carry the su output.
 */
package com.zenveza.gmanrainy.tweakerforhuawei;

import static com.zenveza.gmanrainy.tweakerforhuawei.TestSupport.phone;
import static com.zenveza.gmanrainy.tweakerforhuawei.TestSupport.texts;
import static com.zenveza.gmanrainy.tweakerforhuawei.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.aditya.filebrowser.FileChooser;
import com.zenveza.gmanrainy.tweakerforhuawei.activity.FlasherActivity;
import com.zenveza.gmanrainy.tweakerforhuawei.flasher.Partitions;
import com.zenveza.gmanrainy.tweakerforhuawei.flasher.RecoveryFlasherAlertDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class FlasherActivityTest {
    /**
     * Root of the fake phone; every partition and marker file is created under it.
     */
    private File phone;
    private File byName;
    /**
     * Kept so a test can recreate the activity while a file chooser is pending.
     */
    private ActivityController<FlasherActivity> controller;
    private FlasherActivity activity;

    @Before
    public void setUp() throws Exception {
        // The phone and partitions exist before open(), so the activity sees them when it is
        // created.
        phone = phone();
        byName = partitions("dev/block/bootdevice/by-name");
    }

    /**
     * Each file's content names it, e.g. "old boot", so a test can tell a flashed partition from
     * one left alone.
     */
    private File partitions(String folder) throws Exception {
        File byName = new File(phone, folder);
        byName.mkdirs();
        for (String name : new String[]{"boot", "erecovery_ramdisk", "recovery_ramdisk"})
            Files.write(new File(byName, name).toPath(), ("old " + name).getBytes());
        return byName;
    }

    private void open() {
        // Called inside each test, after that test has changed the phone, e.g. added no-root or
        // moved the partitions.
        controller = Robolectric.buildActivity(FlasherActivity.class).setup();
        activity = controller.get();
    }

    private static AlertDialog latest() {
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    /**
     * Assumes the button opens a dialog; otherwise the returned dialog is an older one.
     */
    private AlertDialog click(int buttonId) {
        activity.findViewById(buttonId).performClick();
        return latest();
    }

    /** Holds the verification bar until its timer ends, as a user does. */
    private static void hold() {
        AlertDialog dialog = latest();
        // Only ACTION_DOWN is sent, so the bar stays pressed until its timer ends; the dialog
        // closing marks the confirmed action.
        dialog.findViewById(R.id.timer_progressbar).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        waitUntil(() -> !dialog.isShowing());
    }

    private static String read(File file) throws Exception {
        return new String(Files.readAllBytes(file.toPath()));
    }

    /** Picks the file in the chooser that the dialog's Select file button starts, and hands it back. */
    private void pickFile(AlertDialog flashDialog, String name) {
        // The chooser is started for a result and must open at external storage; the same intent
        // then builds a real FileChooser.
        flashDialog.findViewById(R.id.select_flash_file_button).performClick();
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Environment.getExternalStorageDirectory(), request.intent.getSerializableExtra("INITIAL_DIRECTORY"));
        FileChooser chooser = Robolectric.buildActivity(FileChooser.class, request.intent).setup().get();
        // The chooser's file list is the first child of its content view.
        ListView list = (ListView) ((ViewGroup) chooser.findViewById(android.R.id.content)).getChildAt(0);
        for (int i = 0; i < list.getCount(); i++)
            if (list.getItemAtPosition(i).equals(name))
                list.performItemClick(null, i, i);
        // The chooser's result goes back to the flasher with the original request, just as the
        // platform would deliver it.
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, shadowOf(chooser).getResultIntent());
    }

    private static void choose(String item) {
        AlertDialog picker = latest();
        ListView items = picker.getListView();
        for (int i = 0; i < items.getCount(); i++)
            if (items.getItemAtPosition(i).toString().equals(item))
                shadowOf(picker).clickOnItem(i);
        pressOk(picker);
    }

    private static void pressOk(AlertDialog picker) {
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs work posted after OK before the next assertion reads the dialog or button texts.
        TestSupport.idle(0);
    }

    @Test
    public void rebootsRunOnlyAfterAFullHoldAndShowSuOutput() throws Exception {
        open();
        assertEquals(activity.getString(R.string.have_root), ((TextView) activity.findViewById(R.id.root_access_textview)).getText().toString());
        AlertDialog cancelled = click(R.id.reboot_recovery_button);
        // Cancelling must close the dialog without running anything, so no toast appears.
        cancelled.findViewById(R.id.timer_cancel_button).performClick();
        waitUntil(() -> !cancelled.isShowing());
        assertNull(ShadowToast.getTextOfLatestToast());
        AlertDialog interrupted = click(R.id.reboot_recovery_button);
        View bar = interrupted.findViewById(R.id.timer_progressbar);
        // DOWN then CANCEL releases the hold partway; waiting 2.5 s shows that the interrupted
        // timer never fires later.
        bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_CANCEL, 1, 1, 0));
        Thread.sleep(2500);
        TestSupport.idle(0);
        assertTrue(interrupted.isShowing());
        assertNull(ShadowToast.getTextOfLatestToast());
        interrupted.dismiss();

        // Paired by index with buttons: button i must reboot targets[i], e.g. the erecovery button
        // gives "reboot erecovery".
        String[] targets = {"recovery", "erecovery", "bootloader"};
        int[] buttons = {R.id.reboot_recovery_button, R.id.reboot_erecovery_button, R.id.reboot_bootloader_button};
        for (int i = 0; i < buttons.length; i++) {
            AlertDialog dialog = click(buttons[i]);
            assertTrue(texts(dialog.getWindow().getDecorView()).contains(activity.getString(R.string.verification)));
            hold();
            // The toast shows su's output, which can end with a newline, hence trim.
            assertEquals("reboot " + targets[i], ShadowToast.getTextOfLatestToast().trim());
        }
    }

    @Test
    public void withoutRootEveryActionShowsTheRequiresRootDialog() {
        // The marker must exist before open(), because root is checked when the screen starts.
        new File(phone, "no-root").mkdirs();
        open();
        assertEquals(activity.getString(R.string.no_root), ((TextView) activity.findViewById(R.id.root_access_textview)).getText().toString());
        // All six actions must check root first and show the same require_root dialog.
        for (int id : new int[]{R.id.reboot_recovery_button, R.id.reboot_erecovery_button, R.id.reboot_bootloader_button,
                R.id.flash_recovery_button, R.id.flash_partition_button, R.id.backup_partitions_button}) {
            AlertDialog dialog = click(id);
            assertTrue(texts(dialog.getWindow().getDecorView()).contains(activity.getString(R.string.require_root)));
            dialog.dismiss();
        }
    }

    @Test
    public void flashRecoveryWritesThePickedImageOntoTheChosenRecoveryPartition() throws Exception {
        Files.write(new File(Environment.getExternalStorageDirectory(), "twrp.img").toPath(), "new recovery".getBytes());
        open();
        AlertDialog flashDialog = click(R.id.flash_recovery_button);
        // Flashing before any pick must stop with a toast asking for a recovery partition.
        flashDialog.findViewById(R.id.flash_partition_button).performClick();
        assertEquals(activity.getString(R.string.need_select_recovery_partition), ShadowToast.getTextOfLatestToast());

        pickFile(flashDialog, "twrp.img");
        String image = new File(Environment.getExternalStorageDirectory(), "twrp.img").getAbsolutePath();
        // After a pick, the select button shows the image's absolute path.
        assertEquals(image, ((Button) flashDialog.findViewById(R.id.select_flash_file_button)).getText().toString());
        flashDialog.findViewById(R.id.select_flash_partition_button).performClick();
        // "eRecovery" maps to erecovery_ramdisk, so recovery_ramdisk must keep its old content.
        choose("eRecovery");
        flashDialog.findViewById(R.id.flash_partition_button).performClick();
        hold();
        // The flash result arrives after the dialog closes, so the test polls for the success
        // toast.
        waitUntil(() -> activity.getString(R.string.flashing_success).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("new recovery", read(new File(byName, "erecovery_ramdisk")));
        assertEquals("old recovery_ramdisk", read(new File(byName, "recovery_ramdisk")));

        // Recreated while the chooser is open, the screen takes the result without its dialog.
        flashDialog.findViewById(R.id.select_flash_file_button).performClick();
        controller.recreate();
        // Passes if the recreated screen handles SELECT_FILE_REQUEST_CODE without throwing, even
        // though its dialog is gone.
        controller.get().onActivityResult(RecoveryFlasherAlertDialog.SELECT_FILE_REQUEST_CODE, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(new File(image))));
    }

    @Test
    public void flashPartitionWritesThePickedImageOntoTheListedPartitionOrShowsTheError() throws Exception {
        File image = new File(Environment.getExternalStorageDirectory(), "boot.img");
        Files.write(image.toPath(), "new boot".getBytes());
        open();
        AlertDialog flashDialog = click(R.id.flash_partition_button);
        pickFile(flashDialog, "boot.img");
        flashDialog.findViewById(R.id.flash_partition_button).performClick();
        // A picked file without a partition gives the select_partition toast.
        assertEquals(activity.getString(R.string.select_partition), ShadowToast.getTextOfLatestToast());
        flashDialog.findViewById(R.id.select_flash_partition_button).performClick();
        // Three entries, one for each file that partitions() created in by-name.
        assertEquals(3, latest().getListView().getCount());
        choose("boot");
        flashDialog.findViewById(R.id.flash_partition_button).performClick();
        hold();
        waitUntil(() -> activity.getString(R.string.flashing_success).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("new boot", read(new File(byName, "boot")));

        // With the image deleted, dd fails; the toast starts with flashing_error followed by dd's
        // output, which must end with the image path.
        image.delete();
        flashDialog.findViewById(R.id.flash_partition_button).performClick();
        hold();
        waitUntil(() -> ShadowToast.getTextOfLatestToast().startsWith(activity.getString(R.string.flashing_error)));
        assertTrue(ShadowToast.getTextOfLatestToast().endsWith(image.getAbsolutePath()));
    }

    @Test
    public void backupCopiesTheTickedPartitionsIntoTheBackupFolder() throws Exception {
        // As on a phone, dd takes a while: long enough for the progress dialog to be on screen.
        byte[] recovery = new byte[128 << 20];
        recovery[recovery.length - 1] = 7;
        Files.write(new File(byName, "recovery_ramdisk").toPath(), recovery);
        List<Throwable> crashes = new ArrayList<>();
        // Collects exceptions from background threads, which would otherwise not fail the test;
        // the list must be empty at the end.
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> crashes.add(e));
        open();
        AlertDialog backupDialog = click(R.id.backup_partitions_button);
        // Starting with nothing ticked gives the need_select_partitions toast.
        backupDialog.findViewById(R.id.start_backup_button).performClick();
        assertEquals(activity.getString(R.string.need_select_partitions), ShadowToast.getTextOfLatestToast());

        backupDialog.findViewById(R.id.select_partitions_help_button).performClick();
        String help = String.join(" ", texts(latest().getWindow().getDecorView()));
        // The help text must name both the partitions folder and the backup folder.
        assertTrue(help, help.contains(Partitions.PARTITIONS_LOCATION) && help.contains(Consts.BACKUP_LOCATION));

        backupDialog.findViewById(R.id.select_partitions_button).performClick();
        AlertDialog picker = latest();
        // Items 0 and 2 tick boot and recovery_ramdisk; erecovery_ramdisk at item 1 stays
        // unticked, which is why the counter reads "2".
        shadowOf(picker).clickOnItem(0);
        shadowOf(picker).clickOnItem(2);
        pressOk(picker);
        assertEquals(String.format(activity.getString(R.string.selected_partitions_counter), "2"),
                ((Button) backupDialog.findViewById(R.id.select_partitions_button)).getText().toString());

        backupDialog.findViewById(R.id.start_backup_button).performClick();
        hold();
        // The notice's title, message, OK button and hidden progress bar are posted in that order.
        waitUntil(() -> texts(latest().getWindow().getDecorView()).contains(activity.getString(R.string.backup_is_complete)));
        // The hidden progress bar is posted last, so once it is GONE the whole notice is in place.
        waitUntil(() -> latest().findViewById(R.id.custom_progress_dialog_progressbar).getVisibility() == View.GONE);
        List<String> progress = texts(latest().getWindow().getDecorView());
        assertTrue(progress.toString(), progress.containsAll(List.of(activity.getString(R.string.backup_is_complete),
                activity.getString(R.string.now_you_can_restore), activity.getString(R.string.ok))));
        // Gives any late background failure time to reach the handler before the handler is
        // removed.
        Thread.sleep(100);
        Thread.setDefaultUncaughtExceptionHandler(null);
        assertEquals(List.of(), crashes);
        // Each ticked partition is copied to its name plus ".img" in the backup folder, and
        // unticked ones get no file.
        assertEquals("old boot", read(new File(Consts.BACKUP_LOCATION, "boot.img")));
        assertTrue(Arrays.equals(recovery, Files.readAllBytes(new File(Consts.BACKUP_LOCATION, "recovery_ramdisk.img").toPath())));
        assertFalse(new File(Consts.BACKUP_LOCATION, "erecovery_ramdisk.img").exists());
    }

    @Test
    public void withoutTheBootdeviceFolderTheDialogsUseThePlatformOne() throws Exception {
        // Without the bootdevice folder, the screen must fall back to PARTITIONS_LOCATION_ALT.
        TestSupport.delete(byName);
        partitions("dev/block/platform/hi_mci.0/by-name");
        // partitions() runs again on the same folder and returns it; the extra "system" file makes
        // four entries, so the list must come from this folder.
        new File(partitions("dev/block/platform/hi_mci.0/by-name"), "system").createNewFile();
        open();
        click(R.id.backup_partitions_button).findViewById(R.id.select_partitions_help_button).performClick();
        assertTrue(String.join(" ", texts(latest().getWindow().getDecorView())).contains(Partitions.PARTITIONS_LOCATION_ALT));
        click(R.id.flash_partition_button).findViewById(R.id.select_flash_partition_button).performClick();
        assertEquals(4, latest().getListView().getCount());
    }
}
