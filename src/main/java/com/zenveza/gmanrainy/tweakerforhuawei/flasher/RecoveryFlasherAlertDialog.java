/*
 * Lets the user write a recovery image from storage onto one of two recovery partitions, using
 * root. The image path arrives through setSelectedImage after the external file chooser, and the
 * user picks an index from a resource string list. After a hold-to-confirm dialog, that index
 * selects a partition name from the table that matches the running Android version. The result of
 * RootUtils.flashImg is posted to the view's queue and shown in a toast, with "0" counted as
 * success. The context must be an Activity for the chooser cast, and show() must run before the
 * cancel button is used.
 */
package com.zenveza.gmanrainy.tweakerforhuawei.flasher;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.aditya.filebrowser.Constants;
import com.aditya.filebrowser.FileChooser;
import com.zenveza.gmanrainy.tweakerforhuawei.R;
import com.zenveza.gmanrainy.tweakerforhuawei.utils.RootUtils;
import com.zenveza.gmanrainy.tweakerforhuawei.views.CustomAlertDialog;
import com.zenveza.gmanrainy.tweakerforhuawei.views.HoldTimerAlertDialog;

public class RecoveryFlasherAlertDialog {

    /**
     * Differs from the general flasher's 101, so the host activity can route the chosen file to
     * the right dialog.
     */
    public static int SELECT_FILE_REQUEST_CODE = 100;

    private Context context;
    private View rootView;

    private AlertDialog alertDialog;
    private Button selectRecoveryButton;
    private Button selectFlashPartitionButton;
    private Button flashPartitionButton;
    private Button cancelButton;
    private Button selectRecoveryHelpButton;
    private Button selectFlashPartitionHelpButton;

    private String selectedImage;
    /**
     * Index into the per-version partition table. It stays 0 until the user picks otherwise, so
     * flashing without a choice targets the first entry.
     */
    private int selectedPartition;

    private String imgLocation = Partitions.PARTITIONS_LOCATION;

    public RecoveryFlasherAlertDialog(Context context){
        this.context = context;
        initViews();
        initListeners();
        // Runs after the listeners exist, which works because they read imgLocation only when
        // clicked.
        if (!RootUtils.checkDirectoryExist(imgLocation))
            imgLocation = Partitions.PARTITIONS_LOCATION_ALT;
    }

    private void initViews() {
        rootView = LayoutInflater.from(context).inflate(R.layout.flash_recovery_alert, null);

        selectRecoveryButton = rootView.findViewById(R.id.select_flash_file_button);
        selectFlashPartitionButton = rootView.findViewById(R.id.select_flash_partition_button);
        flashPartitionButton = rootView.findViewById(R.id.flash_partition_button);
        cancelButton = rootView.findViewById(R.id.flash_recovery_cancel_button);

        selectRecoveryHelpButton = rootView.findViewById(R.id.select_flash_file_help_button);
        selectFlashPartitionHelpButton = rootView.findViewById(R.id.select_flash_partition_help_button);

    }

    private void initListeners() {
        selectRecoveryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                performFileSearch();
            }
        });

        selectFlashPartitionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                // The labels come from resources, not from the device. Their order must match the
                // partition tables in Partitions, because only the index is carried over.
                final String[] recoveryArray = getContext().getResources().getStringArray(R.array.recovery_array);
                // Each opening starts with the first entry checked, not with the previous choice.
                builder.setSingleChoiceItems(recoveryArray, 0, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        selectedPartition = i;
                    }
                });
                builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        // This text is only a label. The flash step uses selectedPartition
                        // instead, the entry shown checked.
                        selectedPartition = ((AlertDialog) dialogInterface).getListView().getCheckedItemPosition();
                        selectFlashPartitionButton.setText(recoveryArray[selectedPartition]);
                    }
                });
                builder.setNegativeButton(R.string.cancel, null);
                builder.setTitle(R.string.select_partition);
                builder.show();
            }
        });

        flashPartitionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only the image is required here, since the partition always has an index that
                // defaults to 0.
                if (selectedImage != null){
                    new HoldTimerAlertDialog(getContext(), context.getString(R.string.verification)){
                        @Override
                        public void onTimerEnd() {
                            // SDK 26 (O) and later uses the ramdisk names, and older releases use
                            // the plain ones. For example, index 1 on Android 9 gives imgLocation
                            // plus erecovery_ramdisk, while on Android 7 it gives imgLocation plus
                            // recovery2. Only indexes 0 and 1 fall inside both two-entry tables.
                            String partitionPath = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) ? imgLocation + Partitions.ANDROID_8_AND_ABOVE[selectedPartition] : imgLocation + Partitions.ANDROID_7_AND_BELOW[selectedPartition];
                            final String result = RootUtils.flashImg(selectedImage, partitionPath);
                            // A result of "0" counts as success. Any other text is shown in the
                            // error toast along with the image path.
                            if (result.equals("0"))
                                rootView.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        Toast.makeText(getContext(), R.string.flashing_success, Toast.LENGTH_LONG).show();
                                    }
                                });
                            else
                                rootView.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        Toast.makeText(getContext(), getContext().getString(R.string.flashing_error) + result + " " + selectedImage, Toast.LENGTH_LONG).show();
                                    }
                                });
                        }
                    }.show();
                }else {
                    Toast.makeText(getContext(), R.string.need_select_recovery_partition, Toast.LENGTH_LONG).show();
                }
            }
        });

        selectRecoveryHelpButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                final CustomAlertDialog customAlertDialog = new CustomAlertDialog(getContext());
                customAlertDialog.setTitle(context.getResources().getString(R.string.help))
                        .setMessage(context.getResources().getString(R.string.select_recovery_from_storage))
                        .addButton(R.string.ok, new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                customAlertDialog.dismiss();
                            }
                        });
                customAlertDialog.show();
            }
        });

        selectFlashPartitionHelpButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                final CustomAlertDialog customAlertDialog = new CustomAlertDialog(getContext());
                customAlertDialog.setTitle(context.getResources().getString(R.string.help))
                        .setMessage(R.string.select_flash_partition_help_message)
                        .addButton(R.string.ok, new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                customAlertDialog.dismiss();
                            }
                        });
                customAlertDialog.show();
            }
        });

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Relies on show() having already set alertDialog.
                alertDialog.cancel();
            }
        });
    }

    public void setSelectedImage(String selectedImage){
        this.selectedImage = selectedImage;
        // The path replaces the select button's label so the user sees which file will be written.
        selectRecoveryButton.setText(selectedImage);
    }

    public void show(){
        alertDialog = new AlertDialog.Builder(context)
                .setView(rootView)
                .create();
        alertDialog.getWindow().setBackgroundDrawable(getContext().getResources().getDrawable(R.drawable.custom_alert_dialog_bg));
        // Each call builds a fresh AlertDialog around the same inflated view and replaces the
        // stored reference.
        alertDialog.show();
    }

    private void performFileSearch() {
        Intent intent = new Intent(getContext(), FileChooser.class);
        // The chooser opens at external storage and allows a single file.
        intent.putExtra("INITIAL_DIRECTORY", Environment.getExternalStorageDirectory());
        intent.putExtra("SELECTION_MODE", Constants.SELECTION_MODES.SINGLE_SELECTION.ordinal());
        // The result goes to the host activity under code 100. The path reaches this object only
        // when setSelectedImage is called with it.
        getActivity().startActivityForResult(intent, SELECT_FILE_REQUEST_CODE);
    }

    private Context getContext(){
        return context;
    }

    private Activity getActivity(){
        return (Activity) context;
    }
}
