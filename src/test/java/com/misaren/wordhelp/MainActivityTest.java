/*
 * Starts MainActivity under Robolectric and drives it through its views, popups, preference file
 * and shadows, asserting on what the user would see. The static helpers start the app as a first
 * or later start, put letters on the board, open the overflow menu and pick items, calling settle
 * after each action so posted work finishes before the checks. Each test follows one flow: the
 * intro, the rating prompt, the language switch, tile counts, landscape results, board layout,
 * launching the game, the overflow menu, and the order in which Back closes things.
 */
package com.misaren.wordhelp;

import static com.misaren.wordhelp.Ui.settle;
import static com.misaren.wordhelp.Ui.shows;
import static com.misaren.wordhelp.Ui.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.ColorDrawable;
import android.support.v7.widget.RecyclerView;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.misaren.wordhelp.billing.BillingActivity;
import com.misaren.wordhelp.billing.PurchaseManager;
import com.misaren.wordhelp.dictionary.DictionaryManager;
import com.misaren.wordhelp.dictionary.Word;
import com.misaren.wordhelp.dictionary.WordLookup;
import com.misaren.wordhelp.util.AppPreferences;
import com.misaren.wordhelp.widget.AdContainer;
import com.misaren.wordhelp.widget.GameBoardView;
import com.misaren.wordhelp.widget.GameRackView;
import com.misaren.wordsautocheat.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowPopupMenu;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * Runs after every test, whether it passed or failed.
     */
    @After
    public void tearDown() throws Exception {
        TestState.clear();
    }

    static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** A start after the first one: the intro has been seen. */
    public static MainActivity laterStart() {
        // Setting the first run three days back (3 × 86400000 ms) makes the app treat this as a
        // later start, so the intro is not shown; start() alone behaves as a first start.
        AppPreferences.getInstance(app()).setFirstRun(System.currentTimeMillis() - 3 * 86400000L);
        return start();
    }

    public static MainActivity start() {
        // setup takes the activity through create, start, resume and becoming visible; settle then
        // runs the work those steps posted.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        settle();
        return activity;
    }

    /** Puts letters on the rack and board as an import would, and leaves the picture grid. */
    static void showBoard(MainActivity activity, String rack, char[][] board) {
        // The letters go straight into the rack and board views, without a scan.
        View view = Ui.boardScreen(activity).getView();
        ((GameRackView) view.findViewById(R.id.layout_rack)).setRack(rack.toCharArray());
        ((GameBoardView) view.findViewById(R.id.layout_board)).setBoard(board, GameMode.STANDARD);
        // Once the board view is shown, the gallery offers Cancel, and tapping it leaves the
        // gallery for the board.
        Ui.boardScreen(activity).showBoardView(true);
        settle();
        tap(activity, "Cancel");
    }

    static PopupMenu openMenu(MainActivity activity) {
        // The popup comes from the overflow button's click, and ShadowPopupMenu returns the last
        // popup shown.
        activity.findViewById(R.id.btnOverflow).performClick();
        return ShadowPopupMenu.getLatestPopupMenu();
    }

    static void choose(PopupMenu menu, int id) {
        // Calls the menu's item-click listener directly, as a tap on that item would.
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().findItem(id));
        settle();
    }

    @Test
    public void firstStartShowsTheBoardScreenWithTheIntroThatStepsToDone() {
        // With storage access granted, the intro skips its permission step, as checked below.
        shadowOf(app()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        MainActivity activity = start();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.toolbarBackground).getVisibility());
        assertTrue(activity.findViewById(R.id.adviewBg) instanceof AdContainer);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.adviewBg).getVisibility());
        GameBoardView board = (GameBoardView) activity.findViewById(R.id.layout_board);
        // The board holds 15 × 15 = 225 tiles.
        assertEquals(225, board.getChildCount());
        // On a fresh board every cell is below 'A', which the tests treat as empty.
        for (char[] row : board.getBoard()) for (char c : row) assertTrue(c < 'A');
        assertEquals(0, ((GameRackView) activity.findViewById(R.id.layout_rack)).getRack().length);
        assertTrue(Ui.galleryShown(activity));

        assertTrue(shows(activity, "Welcome to Words Auto Cheat"));
        tap(activity, "NEXT");
        assertTrue(shows(activity, "Step 1: Take a Screenshot"));
        // Back returns to the welcome step, which goes on again.
        activity.onBackPressed();
        settle();
        assertTrue(shows(activity, "Welcome to Words Auto Cheat"));
        tap(activity, "NEXT");
        assertTrue(shows(activity, "Step 1: Take a Screenshot"));
        tap(activity, "NEXT");
        // Storage access is granted, so the permission step is skipped.
        assertTrue(shows(activity, "Step 2: Import your Screenshot"));
        tap(activity, "NEXT");
        assertTrue(shows(activity, "That's It!"));
        tap(activity, "DONE");
        assertFalse(shows(activity, "That's It!"));
        assertFalse(shows(activity, "Welcome"));
    }

    @Test
    public void laterStartWithThePromptDueAsksForARating() {
        Context context = app();
        // A stored feedback_count of 5 makes the rating prompt due on this start, as the assertion
        // below shows.
        context.getSharedPreferences("com.misaren.wordsautocheat", Context.MODE_PRIVATE).edit().putInt("feedback_count", 5).commit();
        MainActivity activity = laterStart();
        assertFalse(shows(activity, "Welcome"));
        assertTrue(shows(activity, "would you mind taking a moment to rate it?"));
        tap(activity, "Later");
        assertFalse(shows(activity, "rate it?"));
        // The default of true means Later passes whether the flag is still true or was never
        // written; only a stored false would fail.
        assertTrue(context.getSharedPreferences("com.misaren.wordsautocheat", Context.MODE_PRIVATE).getBoolean("feedback_nag", true));

        // Six starts later it asks again; Never turns it off for good.
        context.getSharedPreferences("com.misaren.wordsautocheat", Context.MODE_PRIVATE).edit().putInt("feedback_count", 5).commit();
        activity = start();
        tap(activity, "No Thanks");
        // Because the default is true, this passes only if No Thanks stored feedback_nag as false.
        assertFalse(context.getSharedPreferences("com.misaren.wordsautocheat", Context.MODE_PRIVATE).getBoolean("feedback_nag", true));

        context.getSharedPreferences("com.misaren.wordsautocheat", Context.MODE_PRIVATE).edit().putInt("feedback_count", 5).commit();
        activity = start();
        // The count is due again, but the stored false keeps the prompt from showing.
        assertFalse(shows(activity, "rate it?"));
    }

    @Test
    public void rateNowOpensTheStoreAndStopsAsking() {
        app().getSharedPreferences("com.misaren.wordsautocheat", Context.MODE_PRIVATE).edit().putInt("feedback_count", 5).commit();
        MainActivity activity = laterStart();
        tap(activity, "Rate Now");
        Intent store = shadowOf(activity).getNextStartedActivity();
        // The store link is built from the app's own package name.
        assertEquals("market://details?id=com.misaren.wordsautocheat", store.getDataString());
        assertFalse(app().getSharedPreferences("com.misaren.wordsautocheat", Context.MODE_PRIVATE).getBoolean("feedback_nag", true));
    }

    @Test
    public void languageButtonSwitchesTheDictionaryAndClearsTheBoard() {
        MainActivity activity = laterStart();
        // A new char[15][15] holds only '\0', so the board is empty except for the letter in the
        // middle.
        char[][] letters = new char[15][15];
        letters[7][7] = 'a';
        showBoard(activity, "abc", letters);
        TextView label = (TextView) activity.findViewById(R.id.tvLanguage);
        assertEquals("US", label.getText().toString());

        activity.findViewById(R.id.btnLanguage).performClick();
        settle();
        assertTrue(shows(activity, "US English"));
        assertTrue(shows(activity, "UK English"));
        tap(activity, "UK English");
        // Choosing UK English changes the active dictionary, the label and its flag, closes the
        // list, and empties both the rack and the board.
        assertEquals(WordLookup.Language.EN_UK, DictionaryManager.currentLanguage);
        assertEquals("UK", label.getText().toString());
        // The drawable on the label's left side must have been created from flag_uk.
        assertEquals(R.drawable.flag_uk, shadowOf(label.getCompoundDrawables()[0]).getCreatedFromResId());
        assertFalse(shows(activity, "UK English"));
        assertEquals(0, Ui.boardScreen(activity).getRack().length);
        assertTrue(Ui.boardScreen(activity).getBoard()[7][7] < 'A');

        // The button again closes the list.
        activity.findViewById(R.id.btnLanguage).performClick();
        settle();
        assertTrue(shows(activity, "US English"));
        activity.findViewById(R.id.btnLanguage).performClick();
        settle();
        assertFalse(shows(activity, "US English"));
    }

    @Test
    public void tileCountsAreTheBagLessTheBoardAndRackNeverBelowZero() {
        MainActivity activity = laterStart();
        char[][] letters = new char[15][15];
        // Letters on the board and the rack are taken off the bag's counts; z sits on both and
        // must show x0, not a negative count.
        letters[7][6] = 'z';
        letters[7][7] = 'E';
        letters[7][8] = 'e';
        showBoard(activity, "zqe5", letters);
        activity.findViewById(R.id.btnTileCounts).performClick();
        settle();
        View counts = activity.findViewById(R.id.tv_e).getRootView();
        assertEquals("x0", text(activity, R.id.tv_z));
        View z = activity.findViewById(R.id.tv_z);
        ViewGroup row = (ViewGroup) z.getParent();
        // Each count sits right after its letter label in the same row, so the view before tv_z
        // must read "Z".
        assertEquals("Z", ((TextView) row.getChildAt(row.indexOfChild(z) - 1)).getText().toString());
        assertEquals("x0", text(activity, R.id.tv_q));
        assertEquals("x11", text(activity, R.id.tv_e));
        assertEquals("x0", text(activity, R.id.tv_blank));
        assertEquals("x9", text(activity, R.id.tv_a));
        assertNotNull(counts);

        activity.findViewById(R.id.btnTileCounts).performClick();
        settle();
        // A second click closes the counts, and their views leave the hierarchy.
        assertNull(activity.findViewById(R.id.tv_e));

        // Straight from the language list to the counts
        activity.findViewById(R.id.btnLanguage).performClick();
        settle();
        activity.findViewById(R.id.btnTileCounts).performClick();
        settle();
        // With the language list open, one click on the counts button shows the counts.
        assertTrue(activity.findViewById(R.id.tv_e).isShown());
    }

    @Test
    @Config(qualifiers = "land")
    public void inLandscapeTheChosenResultIsMarkedAndTheWordRowIsMeasured() throws Exception {
        MainActivity activity = laterStart();
        RecyclerView results = Ui.search(activity, new char[15][15], "zap");
        // 0xFFFF0000 is opaque red, marking the first result row as the chosen one.
        assertEquals(0xFFFF0000, ((ColorDrawable) results.getChildAt(0).getBackground()).getColor());
        TextView word = (TextView) activity.findViewById(R.id.tv_word);
        // The word row must be laid out at exactly the width it measured.
        assertEquals(word.getWidth(), word.getMeasuredWidth());
    }

    @Test
    public void theBoardFitsItsTilesInAnOblongSpaceAndHiddenTilesHoldNoTemporaryLetters() {
        MainActivity activity = laterStart();
        GameBoardView board = (GameBoardView) activity.findViewById(R.id.layout_board);
        // The space is taller than it is wide, 450 by 600; the last tile (index 224) must still
        // end within the board's height.
        board.measure(View.MeasureSpec.makeMeasureSpec(450, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY));
        board.layout(0, 0, board.getMeasuredWidth(), board.getMeasuredHeight());
        assertTrue(board.getChildAt(224).getBottom() <= board.getHeight());

        // The placed word leaves temporary letters. After switching to an 11 × 11 quick board,
        // clearTemporary(true) must leave none packed, even for tiles the smaller board hides.
        board.placeWord(new Word("zap".toCharArray(), 0, 0, 0, true, 0, -1, -1));
        board.setBoard(new char[11][11], GameMode.QUICK);
        board.clearTemporary(true);
        assertEquals(0, board.getTemporaryLetterPacked().length());
    }

    static String text(MainActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    static void installGame(String packageName) {
        // Registering a launcher intent for the package is enough for the package manager to
        // report the game as installed.
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(packageName);
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = packageName;
        info.activityInfo.name = packageName + ".Main";
        shadowOf(app().getPackageManager()).addResolveInfoForIntent(launch, info);
    }

    @Test
    public void gameButtonPostsTheReturnNotificationAndStartsTheNewestGameInstalled() {
        // Both packages are installed; the started activity must belong to the second one.
        installGame("com.zynga.words");
        installGame("com.zynga.wwf2.free");
        MainActivity activity = laterStart();
        activity.findViewById(R.id.btnLaunchWWF).performClick();
        settle();
        NotificationManager notifications = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
        // Exactly one notification must be posted before the game starts.
        assertEquals(1, shadowOf(notifications).getAllNotifications().size());
        Intent started = shadowOf(activity).getNextStartedActivity();
        // The intent may name a component or just a package, and this check accepts either.
        assertEquals("com.zynga.wwf2.free", started.getComponent() != null ? started.getComponent().getPackageName() : started.getPackage());
        assertFalse(shows(activity, "An error occurred while starting"));
    }

    @Test
    public void gameButtonWithNoGameInstalledShowsTheError() {
        // No game package is registered here, so the launch fails and shows the error popup.
        MainActivity activity = laterStart();
        activity.findViewById(R.id.btnLaunchWWF).performClick();
        settle();
        assertTrue(shows(activity, "An error occurred while starting Words With Friends"));
        tap(activity, "OK");
        assertFalse(shows(activity, "An error occurred"));
    }

    @Test
    public void overflowMenuUpgradesTogglesDeletionAndOpensHelpAndAbout() {
        MainActivity activity = laterStart();
        PopupMenu menu = openMenu(activity);
        assertNotNull(menu.getMenu().findItem(R.id.upgrade));
        choose(menu, R.id.upgrade);
        // The upgrade item must start BillingActivity.
        assertEquals(new ComponentName(activity, BillingActivity.class), shadowOf(activity).getNextStartedActivity().getComponent());

        menu = openMenu(activity);
        // Delete-on-import starts unchecked; each pick toggles the stored TriState, first to TRUE
        // and then to FALSE, and the checkmark follows on the next open.
        assertFalse(menu.getMenu().findItem(R.id.delete_on_import).isChecked());
        choose(menu, R.id.delete_on_import);
        assertEquals(AppPreferences.TriState.TRUE, AppPreferences.getInstance(activity).getDeleteOnScan());
        menu = openMenu(activity);
        assertTrue(menu.getMenu().findItem(R.id.delete_on_import).isChecked());
        choose(menu, R.id.delete_on_import);
        assertEquals(AppPreferences.TriState.FALSE, AppPreferences.getInstance(activity).getDeleteOnScan());

        choose(openMenu(activity), R.id.help);
        assertTrue(shows(activity, "Welcome to Words Auto Cheat"));
        // Back closes the intro opened from Help.
        activity.onBackPressed();
        settle();
        assertFalse(shows(activity, "Welcome to Words Auto Cheat"));

        choose(openMenu(activity), R.id.about);
        assertTrue(shows(activity, "Attributions"));

        // After a purchase, the next menu opened has no upgrade item.
        PurchaseManager.setPurchased(true);
        Menu items = openMenu(activity).getMenu();
        assertNull(items.findItem(R.id.upgrade));
    }

    @Test
    public void backClosesThePopoverThenThePopupThenTheScreenThenTheActivity() {
        MainActivity activity = laterStart();
        showBoard(activity, "abc", new char[15][15]);
        choose(openMenu(activity), R.id.about);
        activity.findViewById(R.id.btnLanguage).performClick();
        settle();
        assertTrue(shows(activity, "UK English"));

        // The first Back closes only the language list and leaves the About popup open.
        activity.onBackPressed();
        settle();
        assertFalse(shows(activity, "UK English"));
        assertTrue(shows(activity, "Attributions"));

        // The second Back closes About and leaves the board showing instead of the gallery.
        activity.onBackPressed();
        settle();
        assertFalse(shows(activity, "Attributions"));
        assertFalse(Ui.galleryShown(activity));

        // From the board, Back returns to the gallery instead of finishing.
        activity.onBackPressed();
        settle();
        assertTrue(Ui.galleryShown(activity));
        assertFalse(activity.isFinishing());

        // With the gallery showing, Back finishes the activity.
        activity.onBackPressed();
        settle();
        assertTrue(activity.isFinishing());
    }
}
