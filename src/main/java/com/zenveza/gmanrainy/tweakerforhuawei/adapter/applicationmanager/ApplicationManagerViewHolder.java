/*
 * Binds one application row and opens a dialog of actions when the row is tapped. init fills the
 * icon, title, package name, version and last-update views from the item, stores the item and
 * attaches the click listener. The dialog offers the app's details in system settings, copying the
 * package name, uninstalling on Android 9 and later, and a numbered list of the package's
 * activities; picking one passes it to launchActivity.
 */
package com.zenveza.gmanrainy.tweakerforhuawei.adapter.applicationmanager;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.zenveza.gmanrainy.tweakerforhuawei.R;
import com.zenveza.gmanrainy.tweakerforhuawei.items.ApplicationItem;
import com.zenveza.gmanrainy.tweakerforhuawei.views.CustomAlertDialog;

public class ApplicationManagerViewHolder extends RecyclerView.ViewHolder {
    /**
     * Set on every bind; the listeners read this field when clicked, so a recycled holder acts on
     * the item it currently shows.
     */
    private ApplicationItem applicationItem;

    public ApplicationManagerViewHolder(@NonNull View itemView) {
        super(itemView);

    }

    /**
     * Called from the adapter's onBindViewHolder on each bind; views are looked up again each
     * time, and the click listener is replaced rather than stacked.
     */
    public void init(ApplicationItem applicationItem) {
        this.applicationItem = applicationItem;
        ImageView applicationIconImageView = itemView.findViewById(R.id.applicationIconImageView);
        applicationIconImageView.setImageDrawable(applicationItem.getIcon());
        TextView applicationNameTextView = itemView.findViewById(R.id.applicationNameTextView);
        applicationNameTextView.setText(applicationItem.getTitle());
        TextView packageNameTextView = itemView.findViewById(R.id.packageNameTextView);
        packageNameTextView.setText(applicationItem.getPackageName());
        TextView versionTextView = itemView.findViewById(R.id.versionTextView);
        versionTextView.setText(applicationItem.getVersion());
        TextView lastUpdateTextView = itemView.findViewById(R.id.lastUpdateTextView);
        lastUpdateTextView.setText(applicationItem.getLastUpdateTimeHuman());
        setListeners();
    }


    private void setListeners() {
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                CustomAlertDialog dialog = new CustomAlertDialog(itemView.getContext());
                dialog.addButton(R.string.about_application, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The "package" scheme URI, for example package:com.example.notes, tells
                        // the settings screen which app's details to open.
                        Intent i = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                        i.setData(Uri.fromParts("package", applicationItem.getPackageName(), null));
                        itemView.getContext().startActivity(i);
                    }
                });
                dialog.addButton(R.string.copy_package_name, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        ClipboardManager clipboard = (ClipboardManager) itemView.getContext().getSystemService(Context.CLIPBOARD_SERVICE);
                        // "package name" is only the clip label; the copied text is the package
                        // name string.
                        ClipData clipData = ClipData.newPlainText("package name", applicationItem.getPackageName());
                        clipboard.setPrimaryClip(clipData);
                        Toast.makeText(itemView.getContext(), R.string.copied_to_clipboard, Toast.LENGTH_SHORT).show();

                    }
                });
                // The uninstall button is added only when the device runs API level 28 (P) or
                // higher.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                    dialog.addButton(R.string.uninstall_application, new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            Intent intent = new Intent(Intent.ACTION_DELETE);
                            intent.setData(Uri.parse("package:" + applicationItem.getPackageName()));
                            itemView.getContext().startActivity(intent);
                        }
                    });
                }

                dialog.addButton(R.string.show_activity, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        try {
                            PackageManager packageManager = itemView.getContext().getPackageManager();
                            // GET_ACTIVITIES fills packageInfo.activities. A package that is no
                            // longer installed makes this call throw, and a package with no
                            // activities leaves the array null so the loop throws; both cases land
                            // in the catch and show an error toast.
                            PackageInfo packageInfo = packageManager.getPackageInfo(applicationItem.getPackageName(), PackageManager.GET_ACTIVITIES);
                            ActivityInfo[] list = packageInfo.activities;
                            // Buttons are numbered from 1, giving labels such as "1:
                            // com.example.MainActivity".
                            int activityNumber = 1;

                            CustomAlertDialog activities_dialog = new CustomAlertDialog(itemView.getContext());
                            activities_dialog.useSimpleButtons(true);
                            // activityInfo is final so each anonymous listener captures its own
                            // entry.
                            for (final ActivityInfo activityInfo : list) {
                                activities_dialog.addButton(activityNumber++ + ": " + activityInfo.name, new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        launchActivity(activityInfo);
                                    }
                                });
                            }
                            activities_dialog.show();
                        } catch (Exception e) {
                            e.printStackTrace();
                            Toast.makeText(itemView.getContext(), R.string.error, Toast.LENGTH_SHORT).show();
                        }
                    }
                });
                dialog.show();
            }
        });
    }

    /**
     * Starts one specific activity by explicit component, with MAIN/LAUNCHER and NEW_TASK so it
     * opens in its own task. Any failure, such as a SecurityException for an activity that is not
     * exported, is shown as a toast with the exception message instead of crashing.
     */
    private void launchActivity(ActivityInfo inf) {
        try {
            ComponentName cn = new ComponentName(inf.applicationInfo.packageName, inf.name);
            Intent intent = new Intent(Intent.ACTION_MAIN);
            intent.addCategory(Intent.CATEGORY_LAUNCHER);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
            intent.setComponent(cn);
            itemView.getContext().startActivity(intent);
        } catch (Exception e) {
            Toast.makeText(itemView.getContext(), e.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }


}
