/*
 * Starts chooser intents for files. shareFile sends a JSON file as a content URI from the
 * FileProvider whose authority is the package name plus ".provider", and grants the receiver read
 * access. openFolder asks any app to view a path as a folder.
 */
package com.zenveza.gmanrainy.tweakerforhuawei.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import androidx.core.content.FileProvider;

import java.io.File;

public class Utils {

    /**
     * Offers the file to other apps as a content URI of GenericFileProvider.
     */
    public static void shareFile(Context context, File file) {
        // The authority must match a provider declared by the app. FileProvider throws
        // IllegalArgumentException for a file outside its configured paths.
        Uri uri = FileProvider.getUriForFile(context, context.getPackageName() + ".provider", file);
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("application/json");
        intent.putExtra(Intent.EXTRA_STREAM, uri);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        context.startActivity(Intent.createChooser(intent, null));
    }

    public static void openFolder(Context context, String path) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // The plain path becomes the data URI unchanged, e.g. the backup folder path stays the
        // same string.
        intent.setDataAndType(Uri.parse(path), "resource/folder");
        context.startActivity(Intent.createChooser(intent, null));
    }
}
