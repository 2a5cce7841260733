/*
 * Holds one root tweak read from the tweak JSON: display texts, a database name, an SDK condition
 * string and a list of commands. isAllowedForCurrentSDK splits the condition on " AND " and passes
 * each part to checkExpression, which compares it with Build.VERSION.SDK_INT. The loaders keep an
 * item only when every part holds.
 */
package com.zenveza.gmanrainy.tweakerforhuawei.items;

import android.os.Build;
import android.util.Log;

import java.util.ArrayList;

public class RootTweakItem {
    private final String TAG = "StandardTweakItem";

    private String funcName;
    private String funcDescription;
    private String funcInfo;
    private String databaseName;
    private String sdkVersion;
    private ArrayList<String> commands;

    public RootTweakItem(String funcName, String funcDescription, String funcInfo, String databaseName, String sdkVersion, ArrayList<String> commands) {
        this.funcName = funcName;
        this.funcDescription = funcDescription;
        this.funcInfo = funcInfo;
        this.databaseName = databaseName;
        this.sdkVersion = sdkVersion;
        this.commands = commands;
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

    /**
     * Returns the same list the constructor received, so changes made by a caller show up in the
     * item.
     */
    public ArrayList<String> getCommands() {
        return commands;
    }

    /**
     * An empty string means no restriction, and a null condition throws NullPointerException at
     * equals. Example: ">=24 AND <=28" on SDK 26 makes both parts true, so the result is true. On
     * SDK 29 the second part fails and the loop returns false at once.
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
        // Logs the SDK number joined directly to the expression, e.g. "26>=24".
        Log.i(TAG, current_sdk_version + expression);
        // ">=" must be tested before ">", and "<=" before "<". Otherwise "<=28" would hit the "<"
        // branch, leave "=28" and make parseInt throw NumberFormatException. Each part must be an
        // operator followed by digits with no spaces, since parseInt rejects spaces. A part with
        // no known operator leaves result false and so excludes the item.
        if (expression.contains(">=")) {
            if (current_sdk_version >= Integer.parseInt(expression.replace(">=", ""))) {
                result = true;
            } else result = false;
        } else if (expression.contains(">")) {
            if (current_sdk_version > Integer.parseInt(expression.replace(">", ""))) {
                result = true;
            } else result = false;
        } else if (expression.contains("<=")) {
            int sdk = Integer.parseInt(expression.replace("<=", ""));
            Log.i(TAG, (current_sdk_version <= sdk) + "");
            if (current_sdk_version <= sdk) {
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
        }
        return result;
    }

    public void debugInfo() {
        Log.i(TAG, getFuncName());
        Log.i(TAG, getFuncDescription());
        Log.i(TAG, getFuncInfo());
        Log.i(TAG, getDatabaseName());
    }
}
