/*
 * Shows an alert with the given message and confirm and cancel buttons that have no listeners, so
 * either button just closes it.
 */
package com.galdazo.myapplication.Utils;

import android.app.AlertDialog;
import android.content.Context;

public class SimpleWarnDialog {

    public static void ShowSimpleDialog(Context mContext,String msg){
        new AlertDialog.Builder(mContext)
                .setMessage(msg)

                .setPositiveButton("确定",null)
                .setNegativeButton("取消",null).show();

    }
}
