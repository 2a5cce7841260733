/*
 * Holds one settings category as key–value pairs; a repeated key overwrites the earlier value,
 * since items are put into a HashMap.
 */
package com.zenveza.gmanrainy.tweakerforhuawei.backupper;

import java.util.HashMap;

public class BackupCategory {
    private HashMap<String,String> itemsHashMap = new HashMap<>();

    public BackupCategory(){}
    public BackupCategory(HashMap<String,String> itemsHashMap){
        this.itemsHashMap = itemsHashMap;
    }

    public void addBackupItem(String key, String value){
        itemsHashMap.put(key,value);
    }

    public HashMap<String, String> getItemsHashMap() {
        return itemsHashMap;
    }
}
