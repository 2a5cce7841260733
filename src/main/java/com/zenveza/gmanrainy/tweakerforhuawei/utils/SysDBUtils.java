package com.zenveza.gmanrainy.tweakerforhuawei.utils;

import android.Manifest;
import android.content.ContentResolver;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;

/**
 * Reads and writes the phone's settings tables: "system", "global" and "secure". A write the app
 * may not make itself goes through root as "settings put CATEGORY KEY VALUE".
 */
public class SysDBUtils {

    public static String getSystemDbValue(Context context, String name) {
        return getPrefDbValue(context, "system", name);
    }

    public static boolean setSystemDbValue(Context context, String name, String value) {
        return setPrefDbValue(context, "system", name, value);
    }

    /**
     * Returns whether the value now stands in the table.
     */
    public static boolean setPrefDbValue(Context context, String category, String key, String value) {
        ContentResolver resolver = context.getContentResolver();
        try {
            if (category.equals("system") && (Build.VERSION.SDK_INT < Build.VERSION_CODES.M || Settings.System.canWrite(context)))
                return Settings.System.putString(resolver, key, value);
            // Global and secure writes need a permission only system apps get.
            if (context.checkCallingOrSelfPermission(Manifest.permission.WRITE_SECURE_SETTINGS) == PackageManager.PERMISSION_GRANTED) {
                if (category.equals("global"))
                    return Settings.Global.putString(resolver, key, value);
                if (category.equals("secure"))
                    return Settings.Secure.putString(resolver, key, value);
            }
        } catch (SecurityException | IllegalArgumentException e) {
            e.printStackTrace();
        }
        RootUtils.executeSuCommand(String.format("settings put %s %s \"%s\"", category, key, value));
        return value.equals(getPrefDbValue(context, category, key));
    }

    private static String getPrefDbValue(Context context, String category, String key) {
        ContentResolver resolver = context.getContentResolver();
        if (category.equals("global"))
            return Settings.Global.getString(resolver, key);
        if (category.equals("secure"))
            return Settings.Secure.getString(resolver, key);
        return Settings.System.getString(resolver, key);
    }
}
