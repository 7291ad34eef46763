// Stand-in for the Android support library's ResourcesCompat (not served), on the platform Resources.
package android.support.v4.content.res;

import android.content.Context;
import android.graphics.Typeface;

public class ResourcesCompat {
    public static Typeface getFont(Context context, int id) {
        // Needs API 26, unlike the library's.
        return context.getResources().getFont(id);
    }
}
