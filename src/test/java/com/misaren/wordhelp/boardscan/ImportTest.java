/*
 * Drives the screenshot import end to end under Robolectric. Each test draws PNG screenshots with
 * Screenshots into target/import-test, lists them through the Images provider registered as the
 * media store, starts MainActivity, taps a picture in the rvImages grid and checks the board
 * screen, dialogs and results list. The images and deleted lists are static state shared by the
 * tests and the provider; setUp empties them before each test, and TestState.clear runs after each
 * one. The three tests cover reading a board with an unsure tile, a restart after deleting on
 * scan, and the scan error with its email attachment.
 */
package com.misaren.wordhelp.boardscan;

import static com.misaren.wordhelp.Ui.await;
import static com.misaren.wordhelp.Ui.settle;
import static com.misaren.wordhelp.Ui.shows;
import static com.misaren.wordhelp.Ui.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.misaren.wordhelp.MainActivity;
import com.misaren.wordhelp.MainActivityTest;
import com.misaren.wordhelp.TestState;
import com.misaren.wordhelp.Ui;
import com.misaren.wordhelp.about.BoardSearchController;
import com.misaren.wordhelp.util.AppPreferences;
import com.misaren.wordsautocheat.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Screenshots of a game, drawn by Screenshots, are put in the device's image store; the user picks
 * one in the board screen's grid.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ImportTest {
    /**
     * Index i is listed with _ID i + 1. The list is static because Robolectric builds the Images
     * provider from its class, so the provider has no reference to a test instance.
     */
    static final List<File> images = new ArrayList<>();
    /**
     * Holds the _IDs passed to delete; query leaves those rows out, so a deleted picture
     * disappears from the grid.
     */
    static final List<Long> deleted = new ArrayList<>();

    /** The device's image store, listing the test's pictures newest first. */
    public static class Images extends ContentProvider {
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // Only _ID and DATA are returned, whatever the projection; selection, args and order
            // are ignored.
            MatrixCursor cursor = new MatrixCursor(new String[]{MediaStore.Images.Media._ID, MediaStore.Images.Media.DATA});
            // Walks backwards so the last image added comes first. With older.png added and then
            // game.png, row 0 is game.png with _ID 2 and row 1 is older.png with _ID 1.
            for (int i = images.size() - 1; i >= 0; i--) {
                // The cast makes the _ID a Long, so contains can match the Longs stored by delete;
                // an Integer never equals a Long.
                if (!deleted.contains((long) i + 1)) cursor.addRow(new Object[]{i + 1, images.get(i).getAbsolutePath()});
            }
            return cursor;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            // Takes the _ID from the last path segment. A segment that is not a number throws
            // NumberFormatException, and any other segment reports one row deleted.
            deleted.add(Long.parseLong(uri.getLastPathSegment()));
            return 1;
        }

        @Override
        public String getType(Uri uri) {
            return "image/png";
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    File dir;

    @Before
    public void setUp() {
        images.clear();
        deleted.clear();
        // This is a relative path, resolved against the working directory; mkdirs does nothing if
        // the folder already exists.
        dir = new File("target/import-test");
        dir.mkdirs();
        // Registers Images under the media store authority, so the app's media store queries and
        // deletes reach it.
        Robolectric.setupContentProvider(Images.class, MediaStore.AUTHORITY);
    }

    @After
    public void tearDown() throws Exception {
        // As an @After method, this also runs when a test fails.
        TestState.clear();
    }

    /**
     * Builds 15 rows: a missing or null entry becomes an empty row of dots, and entries past the
     * fifteenth are ignored. Rows are kept as given, so they may carry '*' markers for
     * Screenshots.
     */
    static String[] board(String... placed) {
        String[] rows = new String[15];
        for (int i = 0; i < 15; i++) rows[i] = i < placed.length && placed[i] != null ? placed[i] : "...............";
        return rows;
    }

    /** A board with "house" across and "moth" down, the h of moth marked as unsure. */
    static String[] houseAndMoth() {
        // Rows 6 to 9 give moth down column 6, sharing the o of house in row 7 (columns 5 to 9);
        // the '*' after h in row 9 puts the red marker on that tile.
        return board(null, null, null, null, null, null,
                "......m........",
                ".....house.....",
                "......t........",
                "......h*.......");
    }

    /**
     * Waits until the grid has more children than position, clicks that cell, and lets the UI
     * settle; if the await returns false, the assert fails the test.
     */
    static void pick(final MainActivity activity, int position) throws InterruptedException {
        final RecyclerView grid = (RecyclerView) activity.findViewById(R.id.rvImages);
        assertTrue(await(() -> grid.getChildCount() > position));
        grid.getChildAt(position).performClick();
        settle();
    }

    static String row(char[][] board, int row) {
        StringBuilder out = new StringBuilder();
        // Keeps any char at or above 'A' and writes '.' for anything lower, so an empty square
        // reads as '.' whatever code it holds.
        for (char c : board[row]) out.append(c >= 'A' ? c : '.');
        return out.toString();
    }

    @Test
    public void aTapReadsTheBoardAsksAboutTheUnsureTileAndListsTheWords() throws Exception {
        // older.png is added first, so query lists it second; position 0 is game.png.
        images.add(Screenshots.draw(dir, "older.png", board(), "daliens"));
        images.add(Screenshots.draw(dir, "game.png", houseAndMoth(), "daliens"));
        final MainActivity activity = MainActivityTest.laterStart();
        RecyclerView grid = (RecyclerView) activity.findViewById(R.id.rvImages);
        assertTrue(await(() -> grid.getChildCount() == 2));

        pick(activity, 0);
        assertTrue(await(() -> shows(activity, "Delete Screenshot?")));
        tap(activity, "Keep");
        // Keep must leave the picture on disk.
        assertTrue(new File(dir, "game.png").exists());

        BoardSearchController screen = Ui.boardScreen(activity);
        assertEquals(".....house.....", row(screen.getBoard(), 7));
        assertEquals("......t........", row(screen.getBoard(), 8));
        // Before the check, the marked tile reads as h.
        assertEquals("......h........", row(screen.getBoard(), 9));
        assertEquals("daliens", new String(screen.getRack()));

        // The marked tile is shown for a check; No lets the user pick the right letter.
        assertTrue(shows(activity, "Is this the right letter?"));
        tap(activity, "No");
        assertTrue(activity.findViewById(R.id.btn_z).isShown());
        tap(activity, "R");
        // Choosing R replaces the unsure letter on the board itself.
        assertEquals("......r........", row(screen.getBoard(), 9));

        final RecyclerView results = (RecyclerView) activity.findViewById(R.id.rv_results);
        assertTrue(await(() -> results.getChildCount() > 0
                && activity.findViewById(R.id.section_results_list).getVisibility() == View.VISIBLE));
        // The free version hides the top four of many results; the fifth can be played.
        results.getChildAt(4).performClick();
        settle();
        String word = ((TextView) activity.findViewById(R.id.tv_word)).getText().toString();
        // The word line is uppercase letters, a newline, then the score, for example "HOUSE\n12
        // POINTS".
        assertTrue(word, word.matches("[A-Z]+\\n\\d+ POINTS"));
        assertEquals(View.GONE, activity.findViewById(R.id.section_results_list).getVisibility());

        // The word list button brings the results back; back hides them, then shows the grid.
        activity.findViewById(R.id.btn_word_list).performClick();
        settle();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.section_results_list).getVisibility());
        activity.onBackPressed();
        settle();
        assertEquals(View.GONE, activity.findViewById(R.id.section_results_list).getVisibility());
        // The first back press only hides the list; a second one is needed to return to the
        // gallery.
        activity.onBackPressed();
        settle();
        assertTrue(Ui.galleryShown(activity));
    }

    @Test
    public void theBoardAndResultsComeBackAtTheNextStart() throws Exception {
        // Eight arguments put house in row 7; every other row is empty.
        images.add(Screenshots.draw(dir, "game.png", board(null, null, null, null, null, null, null,
                ".....house....."), "daliens"));
        AppPreferences preferences = AppPreferences.getInstance(RuntimeEnvironment.getApplication());
        preferences.setDeleteOnScan(true);
        // Sets the first run to 3 × 86,400,000 ms = 259,200,000 ms, that is three days before now.
        preferences.setFirstRun(System.currentTimeMillis() - 3 * 86400000L);
        // The activity is built here rather than through MainActivityTest, so the controller is
        // kept and can take it through pause, stop and destroy below.
        ActivityController<MainActivity> running = Robolectric.buildActivity(MainActivity.class).setup();
        final MainActivity activity = running.get();
        settle();
        pick(activity, 0);
        final RecyclerView results = (RecyclerView) activity.findViewById(R.id.rv_results);
        assertTrue(await(() -> results.getChildCount() > 0));
        // Deleting on import is on: the picture is gone without asking.
        assertFalse(shows(activity, "Delete Screenshot?"));
        // The only image is index 0 and so has _ID 1; that _ID is deleted once and no prompt is
        // shown.
        assertEquals(List.of(1L), deleted);
        assertFalse(new File(dir, "game.png").exists());
        results.getChildAt(4).performClick();
        settle();
        final String word = ((TextView) activity.findViewById(R.id.tv_word)).getText().toString();
        // The activity goes through its full teardown before MainActivityTest.start builds a new
        // one.
        running.pause().stop().destroy();
        settle();

        MainActivity next = MainActivityTest.start();
        BoardSearchController screen = Ui.boardScreen(next);
        assertTrue(row(screen.getBoard(), 7).contains("house"));
        assertEquals("daliens", new String(screen.getRack()));
        // The new activity must show the same chosen word text, score included.
        assertEquals(word, ((TextView) next.findViewById(R.id.tv_word)).getText().toString());
        tap(next, "Cancel");
        next.findViewById(R.id.btn_word_list).performClick();
        settle();
        // More than four rows means the list came back beyond the four hidden top results.
        assertTrue(((RecyclerView) next.findViewById(R.id.rv_results)).getChildCount() > 4);
    }

    @Test
    public void aPictureThatIsNoBoardEndsInTheScanErrorWithTheEmailOffer() throws Exception {
        images.add(Screenshots.landscapePhoto(dir, "holiday.png"));
        final MainActivity activity = MainActivityTest.laterStart();
        pick(activity, 0);
        assertTrue(await(() -> shows(activity, "Error Scanning")));
        tap(activity, "Email Image");
        // The started activity is a chooser, and the email intent is wrapped in its EXTRA_INTENT.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        Intent email = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        Uri attached = email.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content", attached.getScheme());
        assertEquals("com.misaren.wordsautocheat.provider", attached.getAuthority());
        // The attachment is a content Uri under the app's provider authority whose path ends with
        // the picture's file name.
        assertTrue(attached.getPath().endsWith("holiday.png"));
        assertTrue(Ui.galleryShown(activity));
    }
}
