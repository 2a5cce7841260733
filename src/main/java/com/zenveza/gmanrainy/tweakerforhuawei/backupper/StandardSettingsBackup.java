/*
 * createBackupToFile reads the system, global and secure settings tables through the content
 * resolver, nests them as three objects under those keys in one JSON object and writes it to the
 * backup file. restoreFromJsonFile reads that file back and writes every key of each of the three
 * objects through SysDBUtils.setPrefDbValue, category by category.
 */
package com.zenveza.gmanrainy.tweakerforhuawei.backupper;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.Settings;
import android.util.Log;

import com.zenveza.gmanrainy.tweakerforhuawei.Consts;
import com.zenveza.gmanrainy.tweakerforhuawei.utils.SysDBUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Backs up the system, global and secure settings to a JSON file
 * and restores them from it.
 */
public class StandardSettingsBackup {
    private final String TAG = "SettingsBackupper";
    private Context context;
    private List<BackupCategory> backupCategoryList = new ArrayList<>();
    /**
     * Maps category name to its settings; the map is reused across calls, so each backup
     * overwrites the three entries.
     */
    private HashMap<String, HashMap<String, String>> hashMap = new HashMap<>();

    public StandardSettingsBackup(Context context) {
        this.context = context;
    }

    /**
     * Returns this so calls can be chained.
     */
    public StandardSettingsBackup createBackupToFile() throws IOException {
        writeJsonSettingsToFile(createJsonSettings());
        return this;
    }

    public static void onError(){

    }



    /**
     * Reads columns 1 and 2 of each row as the setting name and value; rows whose value is null or
     * empty are left out of the backup.
     */
    private BackupCategory createBackupCategory(Uri contentUri) {
        Cursor cursor = context.getContentResolver().query(contentUri, null, null, null, null);
        BackupCategory backupCategory = new BackupCategory();
        while (cursor.moveToNext()) {
            if (cursor.getString(2) != null && !cursor.getString(2).equals(""))
                backupCategory.addBackupItem(cursor.getString(1), cursor.getString(2));
        }
        cursor.close();
        return backupCategory;
    }

    private String createJsonSettings() {
        hashMap.put("system", createBackupCategory(Settings.System.CONTENT_URI).getItemsHashMap());
        hashMap.put("global", createBackupCategory(Settings.Global.CONTENT_URI).getItemsHashMap());
        hashMap.put("secure", createBackupCategory(Settings.Secure.CONTENT_URI).getItemsHashMap());
        // JSONObject wraps the nested maps as inner objects, giving
        // {"system":{...},"global":{...},"secure":{...}}.
        return (new JSONObject(hashMap)).toString();
    }

    private void writeJsonSettingsToFile(String jsonSettings) throws IOException {
        String targetDirectory = Consts.BACKUP_LOCATION;
        File directory = new File(targetDirectory);
        directory.mkdirs();
        // The path is built by plain concatenation, so the separator must come from
        // BACKUP_LOCATION or BACKUP_FILENAME.
        File targetFile = new File(targetDirectory + Consts.BACKUP_FILENAME);
        targetFile.createNewFile();
        // PrintWriter truncates an existing file, so an earlier backup is replaced.
        PrintWriter printWriter = new PrintWriter(targetFile);
        printWriter.print(jsonSettings);
        printWriter.flush();
        printWriter.close();
    }

    public void restoreFromJsonFile() throws IOException, JSONException {
        File file = new File(Consts.BACKUP_LOCATION + Consts.BACKUP_FILENAME);
        // A missing backup file makes restore a silent no-op.
        if (!file.exists()) return;
        FileInputStream fileInputStream = new FileInputStream(file);
        byte[] buffer = new byte[10];
        // Collect raw bytes first so multi-byte characters are not split between chunks
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        int read;
        while ((read = fileInputStream.read(buffer)) != -1) {
            outputStream.write(buffer, 0, read);
        }
        fileInputStream.close();
        // Bytes are decoded with the platform default charset.
        String json = outputStream.toString();
        JSONObject jsonObject = new JSONObject(json);
        // Categories are restored in this order; getJSONObject throws if a category is absent,
        // leaving earlier categories already written and later ones untouched.
        writeSettingsToPreferences(jsonObject, "system");
        writeSettingsToPreferences(jsonObject, "global");
        writeSettingsToPreferences(jsonObject, "secure");

    }

    private void writeSettingsToPreferences(JSONObject jsonObject, String category) throws JSONException {
        JSONObject jsonSubObject = jsonObject.getJSONObject(category);
        Iterator<String> stringIterator = jsonSubObject.keys();
        while (stringIterator.hasNext()) {
            String key = stringIterator.next();
            // getString converts non-string JSON values to their text form.
            String value = jsonSubObject.getString(key);
            SysDBUtils.setPrefDbValue(context, category, key, value);
        }
    }

    /**
     * Logs each key and value of every category in backupCategoryList at info level.
     */
    public void debug() {
        for (BackupCategory bc : backupCategoryList) {
            HashMap<String, String> stringStringHashMap = bc.getItemsHashMap();
            Set<String> strings = stringStringHashMap.keySet();
            for (String key : strings) {
                String value = stringStringHashMap.get(key);
                Log.i(TAG, key + " : " + value);
            }
        }
    }


}
