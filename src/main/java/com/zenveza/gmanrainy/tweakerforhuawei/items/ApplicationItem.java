package com.zenveza.gmanrainy.tweakerforhuawei.items;

import android.graphics.drawable.Drawable;

import java.text.DateFormat;
import java.util.Date;

/**
 * One installed application as the application manager lists it.
 */
public class ApplicationItem {
    private String title;
    private String packageName;
    private String version;
    private Drawable icon;
    private boolean isSystemApp;
    private long lastUpdateTime;

    public ApplicationItem(String title, String packageName, String version, Drawable icon, boolean isSystemApp, long lastUpdateTime) {
        this.title = title;
        this.packageName = packageName;
        this.version = version;
        this.icon = icon;
        this.isSystemApp = isSystemApp;
        this.lastUpdateTime = lastUpdateTime;
    }

    public String getTitle() {
        return title;
    }

    public String getPackageName() {
        return packageName;
    }

    public String getVersion() {
        return version;
    }

    public Drawable getIcon() {
        return icon;
    }

    public boolean isSystemApp() {
        return isSystemApp;
    }

    /**
     * The last update time as a date and time in the default locale, e.g. "Jan 5, 2020 3:04:05 PM".
     */
    public String getLastUpdateTimeHuman() {
        return DateFormat.getDateTimeInstance().format(new Date(lastUpdateTime));
    }
}
