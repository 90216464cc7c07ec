package es.dmoral.toasty;

import android.content.Context;
import android.widget.Toast;

/**
 * Stand-in for the Toasty library, which no registry here serves: warning() gives a plain Toast
 * with the text, without Toasty's icon and colours.
 */
public class Toasty {

    public static Toast warning(Context context, CharSequence text, int duration) {
        return Toast.makeText(context, text, duration);
    }
}
