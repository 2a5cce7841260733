/*
 * Lists installed applications, lets the user filter them by search text, and exports the filtered
 * list as JSON. onCreate shows a progress dialog and starts a worker thread that builds
 * applicationItemList from PackageManager. When the loop ends, a callback posts to the UI thread
 * to dismiss the dialog, build the adapter over that same list and hook up search. Search text
 * drives the adapter's filter, and the export menu item writes whatever the filter currently shows
 * to a file under Consts.BACKUP_LOCATION, then offers to share the file or open its folder.
 */
package com.zenveza.gmanrainy.tweakerforhuawei.activity;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zenveza.gmanrainy.tweakerforhuawei.Consts;
import com.zenveza.gmanrainy.tweakerforhuawei.R;
import com.zenveza.gmanrainy.tweakerforhuawei.adapter.applicationmanager.ApplicationManagerAdapter;
import com.zenveza.gmanrainy.tweakerforhuawei.items.ApplicationItem;
import com.zenveza.gmanrainy.tweakerforhuawei.utils.AdMobHelper;
import com.zenveza.gmanrainy.tweakerforhuawei.utils.Utils;
import com.zenveza.gmanrainy.tweakerforhuawei.views.CustomAlertDialog;
import com.zenveza.gmanrainy.tweakerforhuawei.views.CustomProgressDialog;

import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ApplicationManagerActivity extends AppCompatActivity {

    private String TAG = "ApplicationManager";

    /**
     * Filled only by the worker thread in loadApplicationsList; the adapter is handed this list
     * only after that loop has finished.
     */
    private List<ApplicationItem> applicationItemList = new ArrayList<>();
    private ApplicationManagerAdapter applicationManagerAdapter;
    private RecyclerView recyclerView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_application_manager);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        // Shown before loading starts and dismissed only from the load callback.
        final CustomProgressDialog customProgressDialog = new CustomProgressDialog(getContext(), getString(R.string.loading), getString(R.string.please_wait));
        customProgressDialog.show();

        // The Callable runs on the worker thread, so every view change inside it is posted with
        // runOnUiThread.
        loadApplicationsList(new Callable() {
            @Override
            public Object call() throws Exception {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        customProgressDialog.dismiss();
                        initRecyclerView();
                        initSearch();
                        AdMobHelper.show();
                    }
                });

                return null;
            }
        });


    }

    /**
     * Reads the app list on a new thread and calls onEnd once after the loop, even when the list
     * is empty or every entry failed. An app whose package info or label cannot be read is printed
     * and skipped rather than ending the loop.
     */
    private void loadApplicationsList(final Callable onEnd) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                List<ApplicationInfo> applicationInfoList = getPackageManager().getInstalledApplications(0);

                PackageInfo packageInfo;

                for (ApplicationInfo applicationInfo : applicationInfoList)
                    {try {
                        packageInfo = getPackageManager().getPackageInfo(applicationInfo.packageName, 0);
                        // If the icon lookup fails, the item is still added with a null icon.
                        Drawable applicationIcon = null;
                        try {
                            applicationIcon = getPackageManager().getApplicationIcon(applicationInfo.packageName);
                        } catch (PackageManager.NameNotFoundException e) {
                            e.printStackTrace();
                        }

                        // True when either flag is set, e.g. a preinstalled app that received an
                        // update carries FLAG_UPDATED_SYSTEM_APP and still counts as a system app.
                        boolean isSystemApp = (applicationInfo.flags & (ApplicationInfo.FLAG_SYSTEM | ApplicationInfo.FLAG_UPDATED_SYSTEM_APP)) > 0;


                        // getApplicationLabel returns a CharSequence, which need not be a String:
                        // its text is taken.
                        ApplicationItem applicationItem = new ApplicationItem(
                                getPackageManager().getApplicationLabel(applicationInfo).toString(),
                                applicationInfo.packageName,
                                packageInfo.versionName,
                                applicationIcon,
                                isSystemApp,
                                packageInfo.lastUpdateTime
                        );

                        // Each successful item is appended from the worker thread, and nothing
                        // reads the list until onEnd runs.
                        applicationItemList.add(applicationItem);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }


                }

                // An exception from the callback is only printed; the thread then ends.
                try {
                    onEnd.call();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();

    }

    private void initRecyclerView() {
        recyclerView = findViewById(R.id.recyclerView);

        // The adapter is given applicationItemList, which is complete by the time this runs.
        applicationManagerAdapter = new ApplicationManagerAdapter(applicationItemList);

        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.setAdapter(applicationManagerAdapter);
        applicationManagerAdapter.notifyDataSetChanged();
    }

    private void initSearch() {
        EditText searchEditText = findViewById(R.id.searchEditText);
        searchEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {

                Log.d(TAG, s.toString() + "");

                // Empty text restores the full list, while any other text is passed whole to
                // setFilter on every change; the view is refreshed in both cases.
                if (s.toString().length() == 0) {
                    applicationManagerAdapter.resetFilter();
                    applicationManagerAdapter.notifyDataSetChanged();

                } else {



                    applicationManagerAdapter.setFilter(s.toString());
                    applicationManagerAdapter.notifyDataSetChanged();

                }


            }
        });
    }

    private void exportApplicationsList() {
        // Exports what the current search shows, which is not necessarily every installed app.
        List<ApplicationItem> exportList = applicationManagerAdapter.getFilteredApplicationItemList();

        // An empty result, such as a search that matches nothing, only gets a toast and writes no
        // file.
        if (exportList.size() > 0) {
            JSONArray jsonArray = new JSONArray();
            for (ApplicationItem ai : exportList) {
                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put("name", ai.getTitle());
                    jsonObject.put("package", ai.getPackageName());
                    jsonObject.put("version", ai.getVersion());
                    jsonObject.put("updateTime", ai.getLastUpdateTimeHuman());
                    jsonObject.put("isSystemApp", ai.isSystemApp());
                    jsonArray.put(jsonObject);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            File backupFile = new File(Consts.BACKUP_LOCATION + Consts.EXPORT_APPS_FILENAME);

            // The result of mkdirs() is ignored. If the folder cannot be made, the IOException
            // below is shown as a toast.
            new File(Consts.BACKUP_LOCATION).mkdirs();

            try {
                // createNewFile returns false for an existing file, and PrintWriter then
                // overwrites it from the start. A file that cannot be opened throws
                // FileNotFoundException, which the IOException handler below also catches.
                backupFile.createNewFile();
                PrintWriter printWriter = new PrintWriter(backupFile);
                printWriter.print(jsonArray.toString());
                printWriter.flush();
                printWriter.close();

                // This dialog is reached only after the write succeeded.
                CustomAlertDialog customAlertDialog = new CustomAlertDialog(getContext());
                customAlertDialog.addButton(getString(R.string.share_app_list), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // backupFile is captured by the listener, so sharing uses the file just
                        // written.
                        Utils.shareFile(getContext(), backupFile);
                    }
                });
                customAlertDialog.addButton(getString(R.string.open_directory_with_file), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Utils.openFolder(getContext(), Consts.BACKUP_LOCATION);
                    }
                });
                customAlertDialog.show();
            } catch (IOException e) {
                e.printStackTrace();
                Toast.makeText(getContext(), getString(R.string.error) + ": " + e.getMessage(), Toast.LENGTH_LONG).show();
            }
        } else {
            Toast.makeText(getContext(), "List is empty", Toast.LENGTH_SHORT).show();
        }

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.application_manager_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Only the export item has an action, yet every selection is reported as handled by
        // returning true.
        if (item.getItemId() == R.id.action_expert_apps_list) {
            exportApplicationsList();
        }
        return true;
    }

    /**
     * Returns the activity itself, used wherever a Context is needed.
     */
    private Context getContext() {
        return this;
    }
}
