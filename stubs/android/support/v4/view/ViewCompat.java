// Stand-in for the Android support library's ViewCompat (not served), on the platform View.
package android.support.v4.view;

import android.graphics.drawable.Drawable;
import android.view.View;

public class ViewCompat {
    public static void setBackground(View view, Drawable background) {
        // Needs API 16, unlike the library's.
        view.setBackground(background);
    }
}
