package com.obletia.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

/**
 * Hands a URL to the system browser.
 */
public class BrowserUtil {

    public static void openUrlBySystemBrowser(Context context, String url) {
        context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }
}
