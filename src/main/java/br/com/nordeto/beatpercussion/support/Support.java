package br.com.nordeto.beatpercussion.support;

import android.content.Context;
import android.util.DisplayMetrics;
import android.util.Log;

/**
 * Looks up resources by the names the database stores. A name may be full
 * ("br.com.nordeto.beatpercussion:string/whistle") or bare ("whistle"); an unknown name gives 0.
 */
public class Support {

    public static int getDrawableIdentifierFromResourceName(String resourceName, Context context) {
        return getIdentifier(resourceName, "drawable", context);
    }

    public static int getRawIdentifier(String resourceName, Context context) {
        return getIdentifier(resourceName, "raw", context);
    }

    public static int getColorIdentifier(String resourceName, Context context) {
        return getIdentifier(resourceName, "color", context);
    }

    public static String getStringFromResourceName(String resourceName, Context context) {
        // An unknown name gives 0, and getString(0) throws Resources.NotFoundException rather than
        // returning text.
        return context.getString(getIdentifier(resourceName, "string", context));
    }

    // Same width rule as the grids: more than 3.5 inches wide (pixels / dpi) is a tablet.
    public static boolean isTablet(Context context) {
        DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
        // For example, 1080 px at 480 dpi is 2.25 inches (a phone), while 1600 px at 320 dpi is 5
        // inches (a tablet).
        return (double) displayMetrics.widthPixels / (double) displayMetrics.densityDpi > 3.5;
    }

    public static void log(String message) {
        Log.d("Support", message);
    }

    private static int getIdentifier(String resourceName, String type, Context context) {
        // A full name carries its own package and type, and these take precedence over the type
        // and package passed here.
        return context.getResources().getIdentifier(resourceName, type, context.getPackageName());
    }
}
