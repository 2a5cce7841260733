package com.zenveza.gmanrainy.tweakerforhuawei;

import static com.zenveza.gmanrainy.tweakerforhuawei.TestSupport.phone;
import static com.zenveza.gmanrainy.tweakerforhuawei.TestSupport.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.widget.TextView;

import com.zenveza.gmanrainy.tweakerforhuawei.activity.FlasherActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class FlasherActivityTest {
    private File phone;
    private FlasherActivity activity;

    @Before
    public void setUp() {
        phone = phone();
    }

    private void open() {
        activity = Robolectric.buildActivity(FlasherActivity.class).setup().get();
    }

    private AlertDialog click(int buttonId) {
        activity.findViewById(buttonId).performClick();
        return (AlertDialog) ShadowAlertDialog.getLatestDialog();
    }

    @Test
    public void saysRootIsAvailableAndAsksForTheHold() {
        open();
        assertEquals(activity.getString(R.string.have_root), ((TextView) activity.findViewById(R.id.root_access_textview)).getText().toString());
        AlertDialog hold = click(R.id.reboot_recovery_button);
        assertTrue(hold.isShowing());
        assertTrue(texts(hold.getWindow().getDecorView()).contains(activity.getString(R.string.verification)));
    }

    @Test
    public void withoutRootEveryActionShowsTheRequiresRootDialog() {
        new File(phone, "no-root").mkdirs();
        open();
        assertEquals(activity.getString(R.string.no_root), ((TextView) activity.findViewById(R.id.root_access_textview)).getText().toString());
        for (int id : new int[]{R.id.reboot_recovery_button, R.id.reboot_erecovery_button, R.id.reboot_bootloader_button,
                R.id.flash_recovery_button, R.id.flash_partition_button, R.id.backup_partitions_button}) {
            AlertDialog dialog = click(id);
            assertTrue(texts(dialog.getWindow().getDecorView()).contains(activity.getString(R.string.require_root)));
            dialog.dismiss();
        }
    }
}
