/*
 * Keeps the user's language as a LanguageEnum index in the app's private "locale" preferences and
 * turns it into a Locale built from LanguageEnum.langSymbols. wrap returns a context whose
 * configuration carries that locale, for activities to use as their base context.
 */
package com.zenveza.gmanrainy.tweakerforhuawei.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;

import com.zenveza.gmanrainy.tweakerforhuawei.enums.LanguageEnum;

import java.util.Locale;

/**
 * The language the user chose, kept in the app's preferences as a LanguageEnum index.
 */
public class LocaleHelper {
    private static final String PREFERENCES = "locale";
    private static final String LANGUAGE_KEY = "language";

    public static int getLanguage(Context context) {
        // Until setLanguage is first called, LanguageEnum.DEFAULT is returned.
        return getPreferences(context).getInt(LANGUAGE_KEY, LanguageEnum.DEFAULT);
    }

    public static void setLanguage(Context context, int language) {
        // apply writes to disk later, but the in-memory value updates at once, so a recreate right
        // after this call already reads the new index.
        getPreferences(context).edit().putInt(LANGUAGE_KEY, language).apply();
    }

    public static Locale getLocaleForSet(Context context) {
        return new Locale(LanguageEnum.langSymbols[getLanguage(context)]);
    }

    public static Context wrap(Context context, Locale locale) {
        // A copy, so the source context's own configuration is left unchanged.
        Configuration configuration = new Configuration(context.getResources().getConfiguration());
        configuration.setLocale(locale);
        return context.createConfigurationContext(configuration);
    }

    private static SharedPreferences getPreferences(Context context) {
        return context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
    }
}
