package com.misaren.wordhelp;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Rect;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.misaren.wordhelp.about.BoardSearchController;
import com.misaren.wordhelp.util.AppPreferences;
import com.misaren.wordsautocheat.R;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** Reads and taps the window the way a user sees it. */
public final class Ui {
    private Ui() {
    }

    /** Runs what is due on the main thread, animations included. */
    public static void settle() {
        // Advances the main looper's clock by 600 ms. This runs every message due within that
        // time, including delayed posts and short animations.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
    }

    /** Lets the main thread and the app's background work run for a second. */
    public static void idle() throws InterruptedException {
        // 25 rounds give about 15 s of looper time and 1 s of wall time. The real sleeps let
        // background threads make progress.
        for (int i = 0; i < 25; i++) {
            settle();
            Thread.sleep(40);
        }
    }

    /** Waits, letting the main thread run, until the condition holds; false on time-out. */
    public static boolean await(java.util.function.BooleanSupplier condition) throws InterruptedException {
        // Gives up after 30 s of wall time. The condition is read once more after the loop, so one
        // that turns true right at the deadline still passes.
        long deadline = System.currentTimeMillis() + 30000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < deadline) {
            settle();
            Thread.sleep(20);
        }
        return condition.getAsBoolean();
    }

    /** The board screen of a started MainActivity. */
    public static BoardSearchController boardScreen(MainActivity activity) {
        // Takes the bottom of the router's backstack, so the board screen must be the first
        // controller pushed.
        return (BoardSearchController) activity.getRouter().getBackstack().get(0).controller();
    }

    /**
     * Hands the board screen a board and rack as an import does, and waits for the search results.
     */
    public static RecyclerView search(final MainActivity activity, char[][] board, String rack) throws InterruptedException {
        // Deleting on scan is turned off because the path handed to onImageReady below names no
        // real picture.
        AppPreferences.getInstance(activity).setDeleteOnScan(false);
        BoardSearchController.targetBoard = board;
        BoardSearchController.targetRack = rack.toCharArray();
        BoardSearchController.boardType = GameMode.STANDARD;
        BoardSearchController.pixelColors = null;
        BoardSearchController.tilePixels = null;
        boardScreen(activity).onImageReady(0, "/none.png");
        final RecyclerView results = (RecyclerView) activity.findViewById(R.id.rv_results);
        // In landscape the results have no section of their own and always show.
        final View section = activity.findViewById(R.id.section_results_list);
        assertTrue("results shown", await(() -> results.getChildCount() > 0
                && (section == null || section.getVisibility() == View.VISIBLE)));
        return results;
    }

    /** The picture grid covers the board screen. */
    public static boolean galleryShown(Activity activity) {
        return activity.findViewById(R.id.gallery_container).getVisibility() == View.VISIBLE;
    }

    public static List<String> texts(Activity activity) {
        List<String> out = new ArrayList<>();
        collect(activity.getWindow().getDecorView(), out);
        return out;
    }

    private static void collect(View view, List<String> out) {
        // A hidden or fully transparent view is skipped together with all its children, as a user
        // could not see any of them.
        if (view.getVisibility() != View.VISIBLE || view.getAlpha() == 0) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }

    /**
     * Matches any shown text that contains the given text, unlike tap, which needs an exact match.
     */
    public static boolean shows(Activity activity, String text) {
        for (String shown : texts(activity)) {
            if (shown.contains(text)) return true;
        }
        return false;
    }

    /** Taps the view, shown whole, whose text is exactly the given one, the topmost first. */
    public static void tap(Activity activity, String text) {
        View view = find(activity.getWindow().getDecorView(), text);
        assertNotNull("shown: " + text + " in " + texts(activity), view);
        Rect shown = new Rect();
        // A view that is only partly on screen or clipped by its parent fails here instead of
        // being clicked.
        assertTrue("whole on screen: " + text, view.getGlobalVisibleRect(shown)
                && shown.width() == view.getWidth() && shown.height() == view.getHeight());
        view.performClick();
        settle();
    }

    private static View find(View view, String text) {
        if (view.getVisibility() != View.VISIBLE || view.getAlpha() == 0) return null;
        if (view instanceof ViewGroup) {
            // Children are visited from the last one, which draws over the earlier ones. A
            // matching child wins over its matching parent.
            for (int i = ((ViewGroup) view).getChildCount() - 1; i >= 0; i--) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) return view;
        return null;
    }
}
