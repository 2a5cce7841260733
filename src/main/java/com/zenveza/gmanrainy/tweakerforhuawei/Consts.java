/*
 * Holds shared constants: backup and export file locations, a notification id, an action string,
 * and web links used across the app.
 */
package com.zenveza.gmanrainy.tweakerforhuawei;

import android.os.Environment;

public class Consts {
    /**
     * Ends with a slash so file names can be appended directly, e.g. BACKUP_LOCATION +
     * EXPORT_APPS_FILENAME gives .../ExampleTeam/TweakerForHuawei/exported_apps_list.json.
     */
    public static final String BACKUP_LOCATION = Environment.getExternalStorageDirectory() + "/ExampleTeam/TweakerForHuawei/";
    public static final String BACKUP_FILENAME = "system_settings.json";
    public static final String EXPORT_APPS_FILENAME = "exported_apps_list.json";
    public static final int NOTIFICATION_TWEAKER = 133156;

    public static final String INSTALL_APK_ACTION = "install_apk_action";

    /**
     * Ends at "lang=", so callers append a language code to complete the query.
     */
    public static final String STANDARD_TWEAK_LINK = "https://tweaker.example/projects/etwkr/android/info/getStandardTweaks.php?lang=";
    /**
     * Points at the same URL as STANDARD_TWEAK_LINK.
     */
    public static final String ROOT_TWEAK_LINK = STANDARD_TWEAK_LINK;
    public static final String GOOGLE_PLAY_GMANRAINY_LINK = "https://play.google.com/store/apps/developer?id=example+developer";

    public static final String TEAM_MT_SITE = "https://tweaker.example";

    public static final String SOCIAL_VK_LINK = "https://vk.com/exampleteam";
    public static final String SOCIAL_FB_LINK = "https://www.facebook.com/exampleteam/";
    public static final String SOCIAL_IG_LINK = "https://www.instagram.com/exampleteam";
    public static final String SOCIAL_YT_LINK = "https://www.youtube.com/channel/exampleteam";

}
