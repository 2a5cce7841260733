/*
 * Lets the user write an image file from storage onto any partition listed in the block-device
 * by-name directory, using root. The image path comes from an external file chooser and enters
 * only through setSelectedImage. The target is chosen in a single-choice list of the directory's
 * entries, and the flash button checks both values before a hold-to-confirm dialog calls
 * RootUtils.flashImg. The result string is shown in a toast on the UI thread, with "0" counted as
 * success. The context must be an Activity because of the casts, and show() must run before the
 * cancel button is used.
 */
package com.zenveza.gmanrainy.tweakerforhuawei.flasher;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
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

import java.util.List;

public class FlasherAlertDialog {

    /**
     * Request code for launching the chooser. It differs from the recovery flasher's 100, so the
     * host's result handling can tell which dialog should receive the chosen file.
     */
    public static int SELECT_FILE_REQUEST_CODE = 101;

    private Context context;
    private View rootView;

    private AlertDialog alertDialog;
    private Button selectPartitionImageButton;
    private Button selectFlashPartitionButton;
    private Button flashPartitionButton;
    private Button cancelButton;
    private Button selectPartitionImageHelpButton;
    private Button selectFlashPartitionHelpButton;

    /**
     * Stays null until setSelectedImage is called, and the flash button refuses to proceed while
     * it is null.
     */
    private String selectedImage;
    /**
     * Kept in step with the list dialog but never read by the flash step, which uses the button
     * text instead.
     */
    private int selectedPartition;

    private String imgLocation = Partitions.PARTITIONS_LOCATION;

    public FlasherAlertDialog(Context context){
        this.context = context;
        initViews();
        initListeners();
        // The listeners read imgLocation only on click, so this fallback still applies to them
        // even though it runs after they are set up.
        if (!RootUtils.checkDirectoryExist(imgLocation))
            imgLocation = Partitions.PARTITIONS_LOCATION_ALT;
    }

    private void initViews() {
        rootView = LayoutInflater.from(context).inflate(R.layout.flash_partition_alert, null);

        selectPartitionImageButton = rootView.findViewById(R.id.select_flash_file_button);
        selectFlashPartitionButton = rootView.findViewById(R.id.select_flash_partition_button);
        flashPartitionButton = rootView.findViewById(R.id.flash_partition_button);
        cancelButton = rootView.findViewById(R.id.flash_recovery_cancel_button);

        selectPartitionImageHelpButton = rootView.findViewById(R.id.select_flash_file_help_button);
        selectFlashPartitionHelpButton = rootView.findViewById(R.id.select_flash_partition_help_button);

    }

    private void initListeners() {
        selectPartitionImageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                performFileSearch();
            }
        });

        selectFlashPartitionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                // Entries are listed again on every opening, so the choices reflect the directory
                // at that moment. A null listing shows no dialog.
                final List<String> partitionArray = RootUtils.getDirectoryContent(imgLocation);
                if (partitionArray != null) {
                    // The first entry starts checked, so pressing OK without touching the list
                    // picks it.
                    builder.setSingleChoiceItems(partitionArray.toArray(new String[partitionArray.size()]), 0, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            selectedPartition = i;
                        }
                    });
                    builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            // The checked position is read back from the list view. The entry's
                            // name becomes the button text that the flash step later appends to
                            // imgLocation.
                            selectedPartition = ((AlertDialog) dialogInterface).getListView().getCheckedItemPosition();
                            selectFlashPartitionButton.setText(partitionArray.get(selectedPartition));
                        }
                    });
                    builder.setNegativeButton(R.string.cancel, null);
                    builder.setTitle(R.string.select_partition);
                    builder.show();
                }
            }
        });

        flashPartitionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The target is whatever text the partition button holds; while it still shows its
                // own label, no partition was picked.
                if (selectedImage != null && selectFlashPartitionButton.getText().toString().equals(context.getString(R.string.select_partition))) {
                    Toast.makeText(getContext(), R.string.select_partition, Toast.LENGTH_LONG).show();
                } else if (selectedImage != null){
                    new HoldTimerAlertDialog(getContext(), context.getString(R.string.verification)){
                        @Override
                        public void onTimerEnd() {
                            // For example, button text boot gives
                            // /dev/block/bootdevice/by-name/boot, or the alternate directory plus
                            // boot when the primary directory was missing.
                            String partitionPath = imgLocation + selectFlashPartitionButton.getText().toString();
                            final String result = RootUtils.flashImg(selectedImage, partitionPath);
                            // runOnUiThread makes the toast run on the UI thread, or at once if
                            // the call is already on it.
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // Any result other than "0" is treated as failure and shown in
                                    // the toast together with the image path.
                                    if (result.equals("0"))
                                        Toast.makeText(getContext(), R.string.flashing_success, Toast.LENGTH_LONG).show();
                                    else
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

        selectPartitionImageHelpButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                final CustomAlertDialog customAlertDialog = new CustomAlertDialog(getContext());
                customAlertDialog.setTitle(context.getResources().getString(R.string.help))
                        .setMessage(R.string.select_partition_image_from_storage)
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
                        .setMessage(R.string.select_flash_partition_help)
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
                // alertDialog is set only by show(), so this listener relies on show() having run.
                alertDialog.cancel();
            }
        });
    }

    public void setSelectedImage(String selectedImage){
        this.selectedImage = selectedImage;
        // The chosen path also becomes the button label, replacing its prompt.
        selectPartitionImageButton.setText(selectedImage);
    }

    public void show(){
        alertDialog = new AlertDialog.Builder(context)
                .setView(rootView)
                .create();
        alertDialog.getWindow().setBackgroundDrawable(getContext().getResources().getDrawable(R.drawable.custom_alert_dialog_bg));
        alertDialog.show();
    }

    private void performFileSearch() {
        Intent intent = new Intent(getContext(), FileChooser.class);
        // The chooser opens at the external storage root and allows only one file.
        intent.putExtra("INITIAL_DIRECTORY", Environment.getExternalStorageDirectory());
        intent.putExtra("SELECTION_MODE", Constants.SELECTION_MODES.SINGLE_SELECTION.ordinal());
        // The chosen file goes back to the host activity under this code, not to this object. It
        // reaches this object only through setSelectedImage.
        getActivity().startActivityForResult(intent, SELECT_FILE_REQUEST_CODE);
    }

    private Context getContext(){
        return context;
    }

    private Activity getActivity(){
        return (Activity) context;
    }
}
