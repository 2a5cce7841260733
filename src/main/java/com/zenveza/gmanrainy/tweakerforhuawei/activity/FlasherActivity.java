/*
 * Offers root-only device actions: reboot into recovery, erecovery or bootloader, flash a recovery
 * or partition image, and back up partitions. onCreate checks for root once and records the result
 * in haveRootAccess; every button checks that flag and either acts or shows an error dialog.
 * Reboots run a su command only after a HoldTimerAlertDialog finishes and show the command output
 * as a toast, while the flash and backup actions open their own dialogs. File choices come back
 * through onActivityResult, which passes the stripped path to whichever flash dialog matches the
 * request code.
 */
package com.zenveza.gmanrainy.tweakerforhuawei.activity;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.aditya.filebrowser.Constants;
import com.aditya.filebrowser.FileChooser;
import com.zenveza.gmanrainy.tweakerforhuawei.R;
import com.zenveza.gmanrainy.tweakerforhuawei.flasher.BackupPartitionsAlertDialog;
import com.zenveza.gmanrainy.tweakerforhuawei.flasher.FlasherAlertDialog;
import com.zenveza.gmanrainy.tweakerforhuawei.flasher.RecoveryFlasherAlertDialog;
import com.zenveza.gmanrainy.tweakerforhuawei.utils.AdMobHelper;
import com.zenveza.gmanrainy.tweakerforhuawei.utils.LocaleHelper;
import com.zenveza.gmanrainy.tweakerforhuawei.utils.RootUtils;
import com.zenveza.gmanrainy.tweakerforhuawei.views.CustomAlertDialog;
import com.zenveza.gmanrainy.tweakerforhuawei.views.HoldTimerAlertDialog;

public class FlasherActivity extends AppCompatActivity {

    final String TAG = "FlasherActivity";

    /**
     * Starts true and is cleared only when the root check in onCreate fails; it is not rechecked
     * later.
     */
    private boolean haveRootAccess = true;

    private FlasherAlertDialog flasherAlertDialog;
    private RecoveryFlasherAlertDialog recoveryFlasherAlertDialog;
    private TextView rootAccessTextView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_flasher);

        // Only the success case changes the text view; without root it keeps whatever the layout
        // defines.
        if (RootUtils.isRootAvailable()) {
            rootAccessTextView = findViewById(R.id.root_access_textview);
            rootAccessTextView.setText(R.string.have_root);
            rootAccessTextView.setCompoundDrawablesWithIntrinsicBounds(
                    getContext().getResources().getDrawable(R.drawable.ic_ok),
                    null,
                    null,
                    null
            );

        } else {
            haveRootAccess = false;
        }

        init();
        AdMobHelper.show();
    }

    private void init() {
        findViewById(R.id.reboot_recovery_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (haveRootAccess) {
                    // The reboot command runs only from onTimerEnd of the verification dialog,
                    // never directly on click. The su output is shown as a toast on the UI thread,
                    // as onTimerEnd runs on the timer's thread.
                    new HoldTimerAlertDialog(getContext(), getContext().getString(R.string.verification)) {
                        @Override
                        public void onTimerEnd() {
                            String result = RootUtils.executeSuCommand("reboot recovery");
                            showResultOnUiThread(result);
                        }
                    }.show();

                } else {
                    // Without root, no command runs and only the error dialog appears.
                    showNoRootAlertDialog();
                }

            }
        });

        // Same hold-to-confirm pattern as the recovery button, with the erecovery target.
        findViewById(R.id.reboot_erecovery_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (haveRootAccess) {

                    new HoldTimerAlertDialog(getContext(), getContext().getString(R.string.verification)) {
                        @Override
                        public void onTimerEnd() {
                            String result = RootUtils.executeSuCommand("reboot erecovery");
                            showResultOnUiThread(result);
                        }
                    }.show();

                } else {
                    showNoRootAlertDialog();
                }
            }
        });

        // Same pattern again for the bootloader target.
        findViewById(R.id.reboot_bootloader_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (haveRootAccess) {
                    new HoldTimerAlertDialog(getContext(), getContext().getString(R.string.verification)) {
                        @Override
                        public void onTimerEnd() {
                            String result = RootUtils.executeSuCommand("reboot bootloader");
                            showResultOnUiThread(result);
                        }
                    }.show();
                } else {
                    showNoRootAlertDialog();
                }
            }
        });

        // The flash and backup buttons open a dialog instead of running a command directly.
        findViewById(R.id.flash_recovery_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (haveRootAccess) {
                    showRecoveryFlashAlert();
                } else {
                    showNoRootAlertDialog();
                }
            }
        });

        findViewById(R.id.flash_partition_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (haveRootAccess) {
                    showFlasherAlert();
                } else {
                    showNoRootAlertDialog();
                }
            }
        });

        findViewById(R.id.backup_partitions_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (haveRootAccess) {
                    showBackupPartitionsAlert();
                } else {
                    showNoRootAlertDialog();
                }
            }
        });
    }

    /**
     * The dialog is kept in a field so onActivityResult can hand it the chosen file path; opening
     * another dialog replaces the reference.
     */
    private void showRecoveryFlashAlert() {
        recoveryFlasherAlertDialog = new RecoveryFlasherAlertDialog(getContext());
        recoveryFlasherAlertDialog.show();
    }

    /**
     * Kept in a field for the same reason as recoveryFlasherAlertDialog.
     */
    private void showFlasherAlert() {
        flasherAlertDialog = new FlasherAlertDialog(getContext());
        flasherAlertDialog.show();
    }

    /**
     * This dialog is not stored, as no activity result is routed to it.
     */
    private void showBackupPartitionsAlert() {
        new BackupPartitionsAlertDialog(getContext()).show();
    }

    /**
     * Opens the file browser for a single file limited to ttf extensions, starting at external
     * storage. It uses the recovery dialog's request code, so a pick lands in the first branch of
     * onActivityResult.
     */
    private void openFileChooser() {
        Log.d(TAG, "openFileChooser");
        Intent intent = new Intent(getApplicationContext(), FileChooser.class);
        intent.putExtra("ALLOWED_FILE_EXTENSIONS", "ttf;TTF");
        intent.putExtra("INITIAL_DIRECTORY", Environment.getExternalStorageDirectory());
        intent.putExtra("SELECTION_MODE", Constants.SELECTION_MODES.SINGLE_SELECTION.ordinal());
        startActivityForResult(intent, RecoveryFlasherAlertDialog.SELECT_FILE_REQUEST_CODE);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled or failed picks are ignored, and the request code decides which dialog
        // receives the path.
        if (requestCode == RecoveryFlasherAlertDialog.SELECT_FILE_REQUEST_CODE && resultCode == RESULT_OK) {
            String path = getPathFromIntent(data);
            // The matching dialog may never have been opened, and a result without a data URI
            // yields null, so either case is skipped.
            if (path != null && recoveryFlasherAlertDialog != null) {
                recoveryFlasherAlertDialog.setSelectedImage(path);
            }
        } else if (requestCode == FlasherAlertDialog.SELECT_FILE_REQUEST_CODE && resultCode == RESULT_OK) {
            String path = getPathFromIntent(data);
            if (path != null && flasherAlertDialog != null) {
                flasherAlertDialog.setSelectedImage(path);
            }
        }
    }

    private String getPathFromIntent(Intent data) {
        Uri uri = data.getData();
        if (uri != null) {
            return uri.toString().replace("file://", "");
        }
        return null;
    }

    /**
     * Posts the toast to the UI thread, so callers on any thread can use it.
     */
    private void showResultOnUiThread(final String result) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(getContext(), result, Toast.LENGTH_LONG).show();
            }
        });
    }

    private void showNoRootAlertDialog() {
        // Declared final so the button listener can dismiss this same dialog.
        final CustomAlertDialog customAlertDialog = new CustomAlertDialog(getContext());
        customAlertDialog.setTitle(R.string.error).setMessage(R.string.require_root).addButton(R.string.ok, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                customAlertDialog.dismiss();
            }
        }).show();
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the base context with the locale from LocaleHelper.getLocaleForSet, so this
        // screen's resources load in that locale.
        super.attachBaseContext(LocaleHelper.wrap(newBase, LocaleHelper.getLocaleForSet(newBase)));
    }

    private Context getContext() {
        return this;
    }
}
