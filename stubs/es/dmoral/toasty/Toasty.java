// Stand-in for the Toasty library, which no reachable registry serves: plain Toasts of the text.
package es.dmoral.toasty;

import android.content.Context;
import android.widget.Toast;

/**
 * Each method returns a plain Toast and ignores withIcon, unlike Toasty, which styles and tints
 * its toasts.
 */
public class Toasty {

    public static Toast info(Context context, CharSequence message, int duration, boolean withIcon) {
        return Toast.makeText(context, message, duration);
    }

    public static Toast error(Context context, CharSequence message, int duration, boolean withIcon) {
        return Toast.makeText(context, message, duration);
    }

    public static Toast success(Context context, CharSequence message, int duration, boolean withIcon) {
        return Toast.makeText(context, message, duration);
    }

    public static Toast warning(Context context, CharSequence message, int duration, boolean withIcon) {
        return Toast.makeText(context, message, duration);
    }

    public static Toast normal(Context context, CharSequence message, int duration) {
        return Toast.makeText(context, message, duration);
    }
}
