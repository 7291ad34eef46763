/*
 * Runs the app's main screen once under Robolectric with native graphics, so the real view tree
 * can be drawn into a bitmap. The single test can first back-date the stored first-run time, then
 * builds the activity and idles the main looper so that posted work finishes. It then draws the
 * decor view into an ARGB bitmap, saves it as a PNG, and walks the view tree depth-first, printing
 * every non-empty text that is visible.
 */
package com.misaren.wordhelp;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.misaren.wordhelp.util.AppPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.time.Duration;

/**
 * Starts the app: the real MainActivity from the manifest, under Robolectric as the host. It lets
 * the window settle, writes a picture of it to target/screenshots/main.png and prints the texts
 * shown. With -Dlater=true it starts as a later start would, after the first run.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launcher {

    @Test
    public void start() throws Exception {
        // Boolean.getBoolean is true only when the system property "later" equals "true", ignoring
        // case. Setting the first run one day back (86400000 ms) makes this start look like one
        // after the first.
        if (Boolean.getBoolean("later")) {
            AppPreferences.getInstance(RuntimeEnvironment.getApplication()).setFirstRun(System.currentTimeMillis() - 86400000L);
        }
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Advancing two seconds of main-looper time runs messages posted with delays of up to two
        // seconds, so the picture shows the settled window.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        View decor = activity.getWindow().getDecorView();
        // The bitmap takes the decor view's laid-out size, and createBitmap throws if either side
        // is zero.
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        File out = new File("target/screenshots/main.png");
        // mkdirs creates the missing folders on a first run. Its result is ignored, so a folder
        // that already exists is fine.
        out.getParentFile().mkdirs();
        try (OutputStream stream = new FileOutputStream(out)) {
            // PNG is lossless, so the quality argument of 100 has no effect on the output.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
        }
        System.out.println("Window picture: " + out.getAbsolutePath());
        System.out.println("Texts shown:");
        print(decor);
    }

    private static void print(View view) {
        // A view that is INVISIBLE or GONE is skipped along with all of its children.
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        // Children are visited in index order, so texts print depth-first in layout order.
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
