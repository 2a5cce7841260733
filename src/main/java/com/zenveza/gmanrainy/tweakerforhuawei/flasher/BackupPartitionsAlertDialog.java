/*
 * Lets the user pick partitions from the block-device by-name directory and copy each one to a
 * backup image with a root dd command. The constructor inflates the layout and wires the three
 * buttons, then settles imgLocation. The listeners read that field only when clicked, so they see
 * its final value. The picker fills selectedPartitionsLocation, and the start button requires that
 * list to be non-empty. After a hold-to-confirm dialog, a worker thread runs the copies one by one
 * while a progress dialog reports each step, and show() wraps the prepared view in a new
 * AlertDialog.
 */
package com.zenveza.gmanrainy.tweakerforhuawei.flasher;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.zenveza.gmanrainy.tweakerforhuawei.Consts;
import com.zenveza.gmanrainy.tweakerforhuawei.R;
import com.zenveza.gmanrainy.tweakerforhuawei.utils.RootUtils;
import com.zenveza.gmanrainy.tweakerforhuawei.views.CustomAlertDialog;
import com.zenveza.gmanrainy.tweakerforhuawei.views.CustomProgressDialog;
import com.zenveza.gmanrainy.tweakerforhuawei.views.HoldTimerAlertDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class BackupPartitionsAlertDialog {

    final String TAG = "BackupAlert";

    private Context context;
    private View rootView;

    private AlertDialog alertDialog;
    private CustomProgressDialog customProgressDialog;

    private Button selectPartitionButton;

    /**
     * Holds full device paths built as imgLocation plus an entry name, e.g.
     * /dev/block/bootdevice/by-name/ plus boot. The list is rebuilt from scratch each time OK is
     * pressed in the picker.
     */
    private List<File> selectedPartitionsLocation = new ArrayList<>();
    /**
     * Allocated on the first picker opening with one slot per directory entry and then reused. The
     * list dialog writes its checks straight into this array, so earlier choices reappear the next
     * time the picker opens.
     */
    private boolean[] checkedItemsArray = null;
    private String imgLocation = Partitions.PARTITIONS_LOCATION;

    public BackupPartitionsAlertDialog(Context context){
        this.context = context;
        initViews();
        // Switches to the alternate by-name directory only when the primary one is not found.
        if (!RootUtils.checkDirectoryExist(imgLocation))
            imgLocation = Partitions.PARTITIONS_LOCATION_ALT;
    }

    private void initViews(){
        rootView = LayoutInflater.from(context).inflate(R.layout.backup_partitions_alert, null);

        selectPartitionButton = rootView.findViewById(R.id.select_partitions_button);
        selectPartitionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                final List<String> partitionArray = RootUtils.getDirectoryContent(imgLocation);
                if (checkedItemsArray == null && partitionArray != null)
                    checkedItemsArray = new boolean[partitionArray.size()];
                // When the listing is null, no picker is shown and the current selection stays as
                // it was.
                if (partitionArray != null) {
                    builder.setMultiChoiceItems(partitionArray.toArray(new CharSequence[partitionArray.size()]), checkedItemsArray, new DialogInterface.OnMultiChoiceClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i, boolean b) {
                            //Not used
                        }
                    });
                    builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            selectedPartitionsLocation.clear();
                            for (int j = 0; j<checkedItemsArray.length; j++){
                                // An entry whose name is exactly "0" is never added, even when it
                                // is checked.
                                if (checkedItemsArray[j] && !partitionArray.get(j).equals("0")){
                                    selectedPartitionsLocation.add(new File(imgLocation + partitionArray.get(j)));
                                }
                            }
                            // The button label then shows how many partitions were kept, e.g.
                            // three valid checks put 3 into the counter string.
                            selectPartitionButton.setText(String.format(context.getString(R.string.selected_partitions_counter), selectedPartitionsLocation.size()+""));
                        }
                    });
                    builder.setNegativeButton(R.string.cancel, null);
                    builder.setTitle(R.string.select_partition);
                    builder.show();
                }
            }
        });


        rootView.findViewById(R.id.select_partitions_help_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                new CustomAlertDialog(context, context.getString(R.string.help), String.format(context.getString(R.string.select_partition_help), imgLocation, Consts.BACKUP_LOCATION))
                        .addButton(context.getResources().getString(R.string.ok), null)
                        .show();
            }
        });


        rootView.findViewById(R.id.start_backup_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Without at least one selected partition, only a toast is shown and nothing is
                // copied.
                if (selectedPartitionsLocation.size()>0) {
                    new HoldTimerAlertDialog(context, context.getString(R.string.verification)) {
                        @Override
                        public void onTimerEnd() {
                            customProgressDialog = new CustomProgressDialog(context, context.getString(R.string.backup_in_progress), "");
                            // Showing the dialog is posted to the view's queue so that it runs on
                            // the UI thread.
                            rootView.post(new Runnable() {
                                @Override
                                public void run() {
                                    customProgressDialog.show();
                                }
                            });

                            File backupDir = new File(Consts.BACKUP_LOCATION);
                            // The target folder is created before the thread starts. The boolean
                            // result is not checked, and an existing folder is left as it is.
                            backupDir.mkdirs();
                            Thread backupThread = new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    // Partitions are copied in list order, one dd at a time, and
                                    // the message reads i+1 of the total, e.g. 2 of 3 while the
                                    // second copy runs. Each output is named after its source plus
                                    // .img, so boot becomes boot.img, joined to the backup folder
                                    // without an added separator.
                                    for (int i=0; i<selectedPartitionsLocation.size(); i++){
                                        customProgressDialog.setMessage(String.format(context.getString(R.string.backup_counter), (i+1)+"", selectedPartitionsLocation.size()+"", selectedPartitionsLocation.get(i).getName()));
                                        RootUtils.executeSuCommand(String.format("dd if=\"%s\" of=\"%s\"", selectedPartitionsLocation.get(i).getAbsolutePath(), Consts.BACKUP_LOCATION+selectedPartitionsLocation.get(i).getName() + Partitions.DEFAULT_BACKUP_EXTENSION));
                                    }
                                    // Reached after the last dd command returns. The same dialog
                                    // then switches to a finished state with an OK button and no
                                    // progress bar.
                                    customProgressDialog.setTitle(context.getString(R.string.backup_is_complete))
                                            .setMessage(context.getString(R.string.now_you_can_restore))
                                            .addButton(context.getString(R.string.ok), null)
                                            .progressBarVisibility(View.GONE);
                                }
                            });
                            backupThread.start();
                        }
                    }.show();
                }else{
                  Toast.makeText(context, R.string.need_select_partitions, Toast.LENGTH_LONG).show();
                }
            }
        });
    }

    public void show() {
        // Each call builds a new AlertDialog around the view that was inflated once in the
        // constructor.
        alertDialog = new AlertDialog.Builder(context).setView(rootView).create();
        alertDialog.getWindow().setBackgroundDrawable(context.getResources().getDrawable(R.drawable.custom_alert_dialog_bg));
        alertDialog.show();
    }
}
