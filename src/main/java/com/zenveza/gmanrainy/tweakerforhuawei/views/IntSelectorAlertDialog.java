/*
 * Empty AlertDialog subclass whose protected constructor only hands the context on to the platform
 * dialog.
 */
package com.zenveza.gmanrainy.tweakerforhuawei.views;

import android.app.AlertDialog;
import android.content.Context;

public class IntSelectorAlertDialog extends AlertDialog {
    protected IntSelectorAlertDialog(Context context) {
        super(context);

    }
}
