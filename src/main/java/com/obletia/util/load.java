package com.obletia.util;

import android.app.Dialog;
import android.content.Context;
import android.widget.ProgressBar;

import androidx.appcompat.app.AlertDialog;

/**
 * The loading dialog that main and search open while a request runs. One shows at a time.
 */
public class load {
    private static Dialog dialog;

    public static void show(Context context, String text, boolean cancelable) {
        closeload();
        dialog = new AlertDialog.Builder(context)
                .setMessage(text)
                .setView(new ProgressBar(context))
                .setCancelable(cancelable)
                .show();
    }

    public static void closeload() {
        if (dialog != null && dialog.isShowing()) dialog.dismiss();
        dialog = null;
    }
}
