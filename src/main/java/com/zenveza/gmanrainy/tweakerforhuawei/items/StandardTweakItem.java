/*
 * Holds one standard tweak from the tweak JSON: display texts, a database name, a selector type,
 * its allowed values and an SDK condition string. isAllowedForCurrentSDK splits the condition on "
 * AND " and checks each part against Build.VERSION.SDK_INT through checkExpression. The loaders
 * add the item to their list only when every part holds.
 */
package com.zenveza.gmanrainy.tweakerforhuawei.items;

import android.os.Build;
import android.util.Log;

import java.util.ArrayList;

public class StandardTweakItem {
    private final String TAG = "StandardTweakItem";

    private String funcName;
    private String funcDescription;
    private String funcInfo;
    private String databaseName;
    private String sdkVersion;
    /**
     * The constructor always replaces the -1 default; the loaders pass one of the
     * TweakSelectorType constants.
     */
    private int selectorType = -1;
    /**
     * The loaders fill this only for INT_SELECTOR items; for other selectors it is an empty list.
     * getValues returns this same list.
     */
    private ArrayList<String> values;

    public StandardTweakItem(String funcName, String funcDescription, String funcInfo, String databaseName, String sdkVersion, int selectorType, ArrayList<String> values) {
        this.funcName = funcName;
        this.funcDescription = funcDescription;
        this.funcInfo = funcInfo;
        this.databaseName = databaseName;
        this.sdkVersion = sdkVersion;
        this.selectorType = selectorType;
        this.values = values;
    }


    public String getFuncName() {
        return funcName;
    }

    public String getFuncDescription() {
        return funcDescription;
    }

    public String getFuncInfo() {
        return funcInfo;
    }

    public String getDatabaseName() {
        return databaseName;
    }

    public String getSdkVersion() {
        return sdkVersion;
    }

    public int getSelectorType() {
        return selectorType;
    }

    public ArrayList<String> getValues() {
        return values;
    }

    /**
     * An empty string lets the item through on every SDK, while a null string throws
     * NullPointerException. The first failing part ends the check with false.
     */
    public boolean isAllowedForCurrentSDK() {
        if (getSdkVersion().equals("")) {
            return true;
        } else {
            // All conditions joined by " AND " must hold
            String[] conditions = getSdkVersion().split(" AND ");
            for (String condition : conditions) {
                if (!checkExpression(condition))
                    return false;
            }
        }
        return true;

    }

    private boolean checkExpression(String expression) {
        boolean result = false;
        int current_sdk_version = Build.VERSION.SDK_INT;

        // Operator order matters: ">=" and "<=" are checked before ">" and "<" because the longer
        // operator contains the shorter one. Example on SDK 26: "<=28" strips to "28", and 26 <=
        // 28 gives true. Parts must carry no spaces, or parseInt throws. An unknown operator falls
        // to the last else and yields false.
        if (expression.contains(">=")) {
            if (current_sdk_version >= Integer.parseInt(expression.replace(">=", ""))) {
                result = true;
            } else result = false;
        } else if (expression.contains(">")) {
            if (current_sdk_version > Integer.parseInt(expression.replace(">", ""))) {
                result = true;
            } else result = false;
        } else if (expression.contains("<=")) {
            if (current_sdk_version <= Integer.parseInt(expression.replace("<=", ""))) {
                result = true;
            } else result = false;
        } else if (expression.contains("<")) {
            if (current_sdk_version < Integer.parseInt(expression.replace("<", ""))) {
                result = true;
            } else result = false;
        } else if (expression.contains("==")) {
            if (current_sdk_version == Integer.parseInt(expression.replace("==", ""))) {
                result = true;
            } else result = false;
        } else result = false;
        return result;
    }

    public void debugInfo() {
        Log.i(TAG, getFuncName());
        Log.i(TAG, getFuncDescription());
        Log.i(TAG, getFuncInfo());
        Log.i(TAG, getDatabaseName());
    }
}
