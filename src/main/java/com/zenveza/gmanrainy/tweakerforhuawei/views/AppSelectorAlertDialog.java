/*
 * Empty AlertDialog subclass whose protected constructor only passes the context on to the
 * platform dialog.
 */
package com.zenveza.gmanrainy.tweakerforhuawei.views;

import android.app.AlertDialog;
import android.content.Context;

public class AppSelectorAlertDialog extends AlertDialog {
    protected AppSelectorAlertDialog(Context context) {
        super(context);
    }
}
