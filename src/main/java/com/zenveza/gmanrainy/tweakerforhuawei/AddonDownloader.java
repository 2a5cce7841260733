/*
 * Starts a download of an addon APK through the system DownloadManager as soon as the object is
 * constructed. It clears any earlier file at the fixed target path, queues the request, and
 * registers a one-shot receiver for the completion broadcast. Nothing is returned and the object
 * keeps no state, so all the work happens in the constructor.
 */
package com.zenveza.gmanrainy.tweakerforhuawei;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Environment;

import java.io.File;

public class AddonDownloader {

    private static final int DOWNLOAD_FILES_REQUEST = 1;

    public AddonDownloader(Context context) {
        // The file lands in the Downloads directory itself, e.g. ".../Download/AppName.apk".
        String path = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS) + "/";
        String filename = "AppName.apk";
        String downloadedAPKPath = path + filename;
        // DownloadManager takes the destination as a file URI, hence the scheme prefix.
        Uri destinationUri = Uri.parse("file://" + downloadedAPKPath);

        // check if the file exists, if it does delete it
        File fileToUpdate = new File(downloadedAPKPath);
        // Removing the old copy first lets the new download be written under the same fixed name.
        if (fileToUpdate.exists()) {
            fileToUpdate.delete();
        }

        // download the new file
        String strUrl = "https://tweaker.example/projects/etwkr/android/addon/app-debug.apk";
        Uri url = Uri.parse(strUrl);
        DownloadManager.Request request = new DownloadManager.Request(url);
        request.setDescription("Downloading...");
        request.setTitle("Download addon");
        request.setDestinationUri(destinationUri);
        DownloadManager manager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
        manager.enqueue(request);

        // Registered on the application, and released once its download completes.
        context.getApplicationContext().registerReceiver(new BroadcastReceiver() {

            @Override
            public void onReceive(Context context, Intent intent) {
                // Runs on the first ACTION_DOWNLOAD_COMPLETE broadcast it receives and removes
                // itself, so it fires at most once.
                context.unregisterReceiver(this);
            }

        }, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));

    }

}
