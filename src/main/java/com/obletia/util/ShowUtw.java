package com.obletia.util;

import android.content.Context;

import androidx.appcompat.app.AlertDialog;

/**
 * A notice dialog with a title, a text and one button that runs the caller's action.
 */
public class ShowUtw {

    public interface UtwOnclickA {
        void click();
    }

    public static void show(Context context, String title, String text, String button, UtwOnclickA onclick) {
        new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(text)
                .setPositiveButton(button, (dialog, which) -> onclick.click())
                .show();
    }
}
