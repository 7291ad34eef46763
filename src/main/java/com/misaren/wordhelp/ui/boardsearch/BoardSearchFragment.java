/*
 * Lets the user pick a screenshot, check the board and rack letters taken from it, then run a
 * board solver and browse the scored words it finds. Public static fields carry the board, rack
 * and pixel data in. restoreBoard copies them onto the views and walks the user through tile
 * checks in showVerifyTile before resetAndSolve starts the search. The board, rack, status text
 * and results are written to board.json on every pause and read back on resume. A SavedState
 * bundle also restores image picker state when the layout changes shortly after a rotation. Solver
 * callbacks, button clicks and the list feed one status TextView, whose text format several
 * handlers depend on.
 */
package com.misaren.wordhelp.ui.boardsearch;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.reporting.crash.Logger;
import com.storage.files.FileLocator;
import com.misaren.dialogs.TransparentDialog;
import com.misaren.billing.Billing;
import com.misaren.wordhelp.AdProvider;
import com.misaren.wordhelp.BaseFragment;
import com.misaren.wordhelp.BoardType;
import com.misaren.wordhelp.CharUtils;
import com.misaren.wordhelp.SearchActivity;
import com.misaren.wordhelp.TileTheme;
import com.misaren.wordhelp.solver.BoardSolver;
import com.misaren.wordhelp.picker.ImagePicker;
import com.misaren.wordhelp.dictionary.Dictionaries;
import com.misaren.wordhelp.dictionary.Dictionary;
import com.misaren.wordhelp.dictionary.Word;
import com.misaren.wordhelp.ui.TextStyler;
import com.misaren.wordhelp.ui.WordListAdapter;
import com.misaren.wordsautocheat.R;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.Task;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collection;

import org.json.JSONArray;

public class BoardSearchFragment extends BaseFragment {

    /**
     * onResume checks both flags together: if either is set, both are cleared and the board.json
     * load and saved-state restore are skipped for that one resume.
     */
    public static boolean skipNextRestore = false;
    public static boolean skipNextLoad = false;

    /**
     * Cleared only once Billing.isReady() holds, so the results refresh is retried on each later
     * resume until billing is ready.
     */
    public static boolean billingChanged;

    public static BoardType boardType;
    /**
     * restoreBoard copies these onto the board and rack. Letters may be upper or lower case, and
     * the tile-correction path keeps whichever case a tile already has.
     */
    public static char[][] boardLetters;
    public static char[] rackLetters;
    /**
     * Row and column pair for the full-screen check, turned into a child index as row * 15 +
     * column. On 11-row boards showVerifyTile adds 2 to both entries of this shared array itself.
     */
    public static int[] verifyCell;
    /**
     * Each entry is one RGB strip rowHeight pixels tall, with width derived as length / rowHeight.
     * Strips are checked in order, and entry i pairs with verifyColumns[i].
     */
    public static int[][] pixelRows;
    public static int[] verifyColumns;
    /**
     * Full-screen image of pixelWidth by pixelHeight. When non-null, the checks start with the
     * full-screen tile before any row strip.
     */
    public static int[] pixels;
    public static int rowHeight;
    public static int pixelWidth;
    public static int pixelHeight;

    private GameBoard gameBoard;
    private GameRack rack;

    private DragLayout dragLayer;
    private BoardSolver solver;
    private WordListAdapter resultsAdapter;
    private SavedState savedState;
    /**
     * Set when the layout has no word list button. It is stored in SavedState as "landscape" so a
     * restore can tell whether the layout kind changed.
     */
    private boolean wordListMissing;
    private View verifyView;
    private ImagePicker imagePicker;
    private ProgressBar progressBar;

    TextView statusText;

    /**
     * Guards startSolve so only one dictionary-wait thread runs at a time.
     */
    private boolean dictionaryLoading = false;
    /**
     * While true, the word list and define buttons show "please verify" toasts instead of results.
     */
    private boolean searching = false;

    private ListView resultsList;
    private View resultsSection;

    @Override
    public View onCreateView(
            final LayoutInflater inflater,
            final ViewGroup container,
            final Bundle savedInstanceState
    ) {
        // Kept as the application context, which the background threads and listeners here use
        // instead of the activity.
        appContext = inflater.getContext().getApplicationContext();
        setupViews(inflater, container);
        return rootView;
    }

    @Override
    public void onActivityCreated(final Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // A bundle counts as saved state only when it holds the "selection_view" key written by
        // SavedState.saveTo.
        if (SavedState.hasSavedState(savedInstanceState)) {
            savedState = new SavedState(savedInstanceState);
        }
    }

    private void setupViews(LayoutInflater inflater, ViewGroup container) {

        rootView = (ViewGroup) inflater.inflate(
                R.layout.layout_board_search,
                container,
                false
        );
        super.setupBase();

        resultsSection = rootView.findViewById(R.id.section_results_list);

        gameBoard = (GameBoard) rootView.findViewById(R.id.layout_board);
        dragLayer = (DragLayout) rootView.findViewById(R.id.drag_layer);

        // Tiles are created before anything reads or loads the board.
        gameBoard.addTiles(appContext, TileTheme.current);

        progressBar = (ProgressBar) rootView.findViewById(R.id.pb_progress);

        resultsList = (ListView) rootView.findViewById(R.id.lv_results);
        // The results list is optional in the layout; the adapter and click listener are only
        // wired when it exists.
        if (resultsList != null) {
            resultsAdapter = new BoardWordListAdapter(appContext);
            resultsList.setOnItemClickListener(resultClickListener);
            resultsList.setAdapter(resultsAdapter);
        }

        rack = (GameRack) rootView.findViewById(R.id.layout_rack);
        rack.addTiles(appContext);

        statusText = (TextView) rootView.findViewById(R.id.tv_word);
        TextStyler.applyTypeface(statusText);

        View viewDefine = rootView.findViewById(R.id.btn_define);
        if (viewDefine != null) {
            viewDefine.setOnClickListener(buttonListener);
            TextStyler.applyTypeface((TextView) viewDefine.findViewById(R.id.tv_define));
        }

        final View viewWordList = rootView.findViewById(R.id.btn_word_list);
        // A missing button is recorded rather than treated as an error, because SavedState uses it
        // to detect a layout switch.
        wordListMissing = viewWordList == null;
        if (!wordListMissing) {
            viewWordList.setOnClickListener(buttonListener);
            TextStyler.applyTypeface((TextView) viewWordList.findViewById(R.id.tv_word_list));
        }

    }

    @Override
    public void onResume() {
        // The picker is built once, on the first resume, using the activity's inflater; later
        // resumes reuse it.
        if (imagePicker == null) {
            imagePicker = new ImagePicker(rootView, appContext, getActivity().getLayoutInflater(),
                    new ImagePicker.ImagePickerCallback() {
                @Override
                public Activity getHostActivity() {
                    return getActivity();
                }

                @Override
                public void onImagePicked(final boolean deleteOriginal, final String mediaId, final String path) {

                    // A new image invalidates the old search, so the status, results and results
                    // panel are cleared before the board is rebuilt.
                    statusText.setText("");
                    resultsAdapter.clear();
                    if (resultsSection != null) resultsSection.setVisibility(View.GONE);
                    loadImages(true);

                    // Copies the static board data onto the views and starts tile verification, or
                    // solves straight away if there is no pixel data.
                    restoreBoard();

                    // Created on the main thread so the delete step below runs back on it after
                    // the background work ends.
                    final Handler handler = new Handler();
                    new Thread() {
                        @Override
                        public void run() {

                            // Runs off the main thread because it may copy the image file. The
                            // copy completes before this returns, so deleting the original
                            // afterwards cannot cut it short.
                            uploadScreenshot(path);

                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    // The original is removed in two steps: first its MediaStore
                                    // row by id, then the file at the path. A failure of the
                                    // second step is ignored.
                                    if (deleteOriginal) {
                                        try {
                                            appContext.getContentResolver().delete(
                                                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                                                    "_id=?", new String[] { mediaId }
                                            );
                                        } catch (Exception e) {
                                            Logger.logException(e);
                                        }
                                        try {
                                            FileLocator.getFile(path).delete();
                                        } catch (Exception e) {
                                        }
                                    }
                                }
                            });
                        }
                    }.start();
                }

                @Override
                public void onRefresh() {
                    loadImages(true);
                }
            });
            rootView.addView(imagePicker.getLayout());
        }

        if (billingChanged) {
            // Premium users get the ad banner hidden whether or not billing is ready yet.
            final boolean show_store_link = Billing.isPremium();
            if (Billing.isReady()) {
                BoardSearchFragment.billingChanged = false;
                resultsAdapter.notifyDataSetChanged();
            }
            if (show_store_link) ((SearchActivity) getActivity()).hideAdBanner();
        }

        if (skipNextLoad || skipNextRestore) {
            skipNextRestore = false;
            skipNextLoad = false;
        } else {
            // The picker is shown with animation only when loadBoardState restored a board that
            // had results; the height argument is 0 here.
            showImagePicker(loadBoardState(), 0);
            restoreSavedState();
        }

        super.onResume();

    }

    @Override
    public void onPause() {

        // Saving on every pause is what lets onResume rebuild the board from board.json.
        saveBoardState();

        super.onPause();
    }

    @Override
    public void onSaveInstanceState(Bundle outBundle) {
        super.onSaveInstanceState(outBundle);
        // A fresh SavedState captures the picker's current view and the current time;
        // restoreSavedState compares that time against a 10-second window.
        new SavedState(imagePicker, wordListMissing).saveTo(outBundle);
    }

    public void restoreSavedState() {
        // The restored flag makes a saved bundle apply at most once, though onResume may call this
        // many times.
        if (savedState != null && !savedState.restored) {
            savedState.restored = true;
            // Restores only when the layout kind changed and the state is recent. For example,
            // saved at t with wordListMissing true, it applies at a resume before t + 10000 ms
            // where wordListMissing is false.
            if (savedState.landscape != wordListMissing &&
                    savedState.timestamp >= System.currentTimeMillis() - 10000) {
                // In the analyzer view, the "all photos" mode and selected image are reapplied;
                // otherwise the picker just reloads its images without animation.
                if (savedState.analyzerView) {
                    if (savedState.allPhotos) imagePicker.showAllPhotos();
                    if (savedState.selectionView && savedState.imageFilename != null) {
                        imagePicker.selectImage(savedState.imageFilename, savedState.imageId);
                    }
                } else {
                    loadImages(false);
                }
                showResults(false);
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Drops the background and button bitmaps so their memory can be reclaimed, then asks for
        // a garbage collection.
        rootView.setBackgroundDrawable(null);
        final ImageView imgWordList = (ImageView) rootView.findViewById(R.id.img_word_list);
        if (imgWordList != null) imgWordList.setImageBitmap(null);
        final ImageView imgDefine = (ImageView) rootView.findViewById(R.id.img_define);
        imgDefine.setImageBitmap(null);
        System.gc();
    }

    // Counts row words missing from the dictionary, stopping once two are found.
    private int countUnknownWords(char[][] board) {
        // Scans each row for runs of letters; a run ends at a non-letter or at the row's last
        // cell.
        int count = 0;
        for (int y = 0; y < board.length; y++) {
            int start = -1;
            char[] row = board[y];
            for (int x = 0; x < row.length; x++) {
                final boolean letter = row[x] >= 'a' && row[x] <= 'z' || row[x] >= 'A' && row[x] <= 'Z';
                if (letter && start == -1) start = x;
                final boolean endOfRow = x == row.length - 1;
                if ((endOfRow || !letter) && start != -1) {
                    // When the run reaches the row's end on a letter, x is moved past it so the
                    // last letter is copied. For row "CAT", x goes from 2 to 3, giving a word of
                    // length 3; the loop then exits.
                    if (letter) x++;
                    char[] word = new char[x - start];
                    for (int i = start; i < x; i++) {
                        // Upper case letters are shifted by 32 to lower case before the lookup, so
                        // "CAT" is checked as "cat".
                        if (row[i] < 'a') {
                            word[i - start] = (char) (row[i] + ' ');
                        } else {
                            word[i - start] = row[i];
                        }
                    }
                    // Single letters are skipped, so row "ab.c" checks only "ab". The early return
                    // at two is all uploadScreenshot needs.
                    if (word.length > 1 && !Dictionaries.active.contains(word)) {
                        count++;
                        if (count >= 2) return count;
                    }
                    start = -1;
                }
            }
        }
        return count;
    }

    private void deleteFile(File file) {
        try {
            file.delete();
        } catch (Exception e) {
        }
    }

    /**
     * Copies in 1 KB chunks until read returns 0 or -1; both streams are closed in finally, even
     * when the copy throws.
     */
    private void copyFile(File sourceFile, File destFile) throws IOException {

        InputStream in = null;
        OutputStream out = null;

        try {

            in = new FileInputStream(sourceFile);
            out = new FileOutputStream(destFile);

            byte[] buffer = new byte[1024];
            int len;
            while ((len = in.read(buffer)) > 0) {
                out.write(buffer, 0, len);
            }

        } finally {
            in.close();
            out.close();
        }

    }

    public void refreshResults() {
        resultsAdapter.notifyDataSetChanged();
    }

    public View getPickerView() {
        return imagePicker.getContentView();
    }

    private void startSolve() {

        // Dictionary loading is started before validation so it can run while the rack is checked.
        Dictionaries.load(appContext);

        // Checks the rack in order: it must be non-empty, hold only a-z and '5', and have at most
        // two '5' characters, each counted as a blank. For example, "ab55c" passes, "a555" gets
        // the too-many-blanks alert, and "Ab" fails the pattern.
        String r = new String(rack.getRack());
        if (r.length() == 0) {
            new AlertDialog.Builder(getActivity())
                    .setTitle("No rack letters")
                    .setMessage(
                            "It appears this game is already over, or that you've already dragged " +
                                    "your tiles onto the board."
                    )
                    .setPositiveButton("OK", null).show();
            return;
        }
        if (!r.matches("[a-z5]*")) {
            new AlertDialog.Builder(getActivity())
                    .setTitle(R.string.alert_invalid_rack_title)
                    .setMessage(getString(R.string.alert_invalid_rack))
                    .setPositiveButton("OK", null).show();
            return;
        }
        int numBlanks = CharUtils.count(r.toCharArray(), '5');
        if (numBlanks > 2) {
            String blanks = getString(R.string.alert_too_many_blanks, getString(R.string.game_name));
            new AlertDialog.Builder(getActivity())
                    .setTitle(R.string.alert_blanks_title)
                    .setMessage(blanks)
                    .setPositiveButton("OK", null).show();
            return;
        }

        char[][] letters = gameBoard.getBoard();
        // The solver is built before the dictionary check so that runSolver, whether called now or
        // after the wait thread finishes, has one to run.
        solver = new BoardSolver(
                letters, r.toCharArray(), 160, solverListener
        );

        // Board and rack are attached to crash reports as strings; any failure while building them
        // is ignored so solving still goes on.
        try {
            String board = boardToString(letters);
            Logger.setString("bs_board", board);
            Logger.setString("bs_rack", r + " (" + describeRack(r) + ")");
        } catch (Exception e) {
        }

        final Dictionary dictionary = Dictionaries.active;
        // With the dictionary not loaded yet, one background thread waits for it and then posts
        // back to the main thread. A second tap while it waits starts nothing.
        if (!dictionary.isLoaded()) {
            if (!dictionaryLoading) {
                dictionaryLoading = true;
                if (progressBar != null) progressBar.setVisibility(View.VISIBLE);
                statusText.setText("Loading dictionary...");
                final Handler handler = new Handler();
                new Thread() {
                    @Override
                    public void run() {
                        // Wait until loading either finishes or fails.
                        while (dictionary.loading && !dictionary.failed) ;
                        if (dictionary.failed) {
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    // On failure the picker is brought back, the guard is cleared
                                    // and onSearchStopped hides the progress bar before the toast.
                                    showImagePicker(true, rootView.getMeasuredHeight());
                                    dictionaryLoading = false;
                                    solverListener.onSearchStopped();
                                    Toast.makeText(
                                            appContext,
                                            "Could not load dictionary. Is your device low on memory?",
                                            Toast.LENGTH_LONG
                                    ).show();
                                }
                            });
                        } else {
                            // Polls every 10 ms until the dictionary reports loaded, then runs the
                            // solver on the main thread.
                            while (!dictionary.isLoaded()) {
                                try {
                                    Thread.sleep(10);
                                } catch (Exception e) {
                                }
                            }
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    dictionaryLoading = false;
                                    runSolver();
                                }
                            });
                        }
                    }
                }.start();
            }
        } else {
            runSolver();
        }

    }

    private void runSolver() {
        solver.solve();
    }

    /**
     * Solver callbacks that update the board highlight, progress bar, status text and results list
     * directly.
     */
    private final BoardSolver.SolverListener solverListener = new BoardSolver.SolverListener() {

        @Override
        public void onRowHighlight(int row, boolean on) {
            gameBoard.setHighlight(row, on);
        }

        @Override
        public void onSearchStarted() {
            searching = true;
            if (progressBar != null) progressBar.setVisibility(View.VISIBLE);
            statusText.setText("Searching. Please wait.");
        }

        @Override
        public void onSearchStopped() {
            searching = false;
            if (progressBar != null) progressBar.setVisibility(View.INVISIBLE);
        }

        @Override
        public void onResults(Collection<Word> words) {

            searching = false;
            // A single space marks "results available", so the word list button's non-empty status
            // test passes after a successful search.
            statusText.setText(" ");

            // Non-empty results reattach the adapter, jump to the top and slide the panel in. Null
            // or empty results stop the search and show the no-words dialog instead.
            if (words != null && words.size() > 0) {
                resultsList.setAdapter(resultsAdapter);
                resultsList.setSelection(0);
                resultsAdapter.setWords(words);
                if (progressBar != null) progressBar.setVisibility(View.INVISIBLE);
                showResults(true);
            } else {
                onSearchStopped();
                showNoWordsDialog();
            }

        }

    };

    @SuppressWarnings("StringConcatenationMissingWhitespace")
    private final View.OnClickListener buttonListener = new View.OnClickListener() {

        @Override
        @SuppressWarnings({"deprecation", "CyclomaticComplexMethod", "LongMethod"})
        public void onClick(View v) {

            final int id = v.getId();
            // Results are shown only when the status is non-empty and results exist. During a
            // search a toast asks for verification first; otherwise the no-words dialog appears.
            if (id == R.id.btn_word_list) {
                if (statusText.getText().toString().length() > 0 && resultsAdapter.getCount() > 0) {
                    showResults(true);
                } else if (searching) {
                    Toast.makeText(
                            appContext, "Please verify your board before checking the word list",
                            Toast.LENGTH_SHORT
                    ).show();
                } else {
                    showNoWordsDialog();
                }
            } else if (id == R.id.btn_define) {

                // After a pick, the status reads like "QUIZ\n32 POINTS" (set by onResultSelected).
                // The first line lowercased, "quiz", goes to the definition dialog.
                String text = statusText.getText().toString();
                if (text.contains("POINTS") && resultsAdapter.getCount() > 0) {
                    text = text.substring(0, statusText.getText().toString().indexOf('\n'));
                    text = text.toLowerCase();
                    final TransparentDialog dialog = new TransparentDialog(
                            getActivity(), R.style.Theme_Transparent
                    );
                    dialog.setWord(text);
                    dialog.show();
                } else if (searching) {
                    Toast.makeText(
                            appContext, "Please verify your board and select a word",
                            Toast.LENGTH_SHORT
                    ).show();
                } else if (resultsAdapter.getCount() == 0) {
                    showNoWordsDialog();
                } else {
                    Toast.makeText(
                            appContext, "Please select a word from the list first", Toast.LENGTH_LONG
                    ).show();
                }
            }

        }
    };

    /**
     * The panel is set GONE only when the slide-out ends, so the animation stays visible while it
     * plays.
     */
    private final Animation.AnimationListener hideResultsListener = new Animation.AnimationListener() {

        @Override
        public void onAnimationEnd(Animation animation) {
            resultsSection.setVisibility(View.GONE);
        }

        @Override
        public void onAnimationRepeat(Animation animation) {
        }

        @Override
        public void onAnimationStart(Animation animation) {
        }

    };

    private final AdapterView.OnItemClickListener resultClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            onResultSelected(position);
        }
    };

    /**
     * Hidden positions hand off to the activity's dialog. Otherwise the word is placed on the
     * board and the status is set to the "WORD\nN POINTS" form the define button parses.
     */
    void onResultSelected(int position) {
        if (resultsAdapter.isHidden(position)) {
            ((SearchActivity) getActivity()).showHiddenResultDialog();
        } else {
            final Word word = resultsAdapter.getWord(position);
            gameBoard.placeWord(word);
            statusText.setText(new String(word.letters).toUpperCase() + "\n" + word.points + " POINTS");
            hideResults();
        }
    }

    private void saveBoardState() {

        // Array slots are fixed: 0 board string, 1 packed temporary letters, 2 rack, 3 status
        // text, 4 serialized results, 5 board type key. loadBoardState reads the same indices, so
        // both must change together.
        final JSONArray a = new JSONArray();
        a.put(boardToString(gameBoard.getBoard()));
        a.put(gameBoard.getTemporaryLetterPacked());
        a.put(new String(rack.getRack()));
        a.put(statusText.getText().toString());
        a.put(resultsAdapter.serialize());
        a.put(gameBoard.getBoardType().key);

        OutputStream out = null;
        try {
            // Mode 0 is private and replaces the file. JSONArray.toString emits one line, with
            // newlines in the status escaped, which loadBoardState relies on by reading a single
            // line.
            out = new BufferedOutputStream(appContext.openFileOutput("board.json", 0));
            out.write(a.toString().getBytes());
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                //noinspection ConstantConditions
                out.flush();
                out.close();
            } catch (Exception e) {
            }
        }

    }

    private boolean loadBoardState() {

        boolean result = false;
        BufferedReader reader = null;

        try {

            reader = new BufferedReader(new InputStreamReader(appContext.openFileInput("board.json")));
            final String json = reader.readLine();
            final JSONArray a = new JSONArray(json);

            // Results are read first; the board and rack are applied only when there is at least
            // one result, and only then does this return true.
            resultsAdapter.deserialize(a.getString(4));

            if (resultsAdapter.getCount() <= 0) {
                statusText.setText("");
            } else {

                // optString(5) yields an empty string when the array has no slot 5, so a file
                // without a board type key still loads.
                gameBoard.loadBoard(a.getString(0), BoardType.fromKey(a.optString(5)));
                gameBoard.setTemporaryLettersFromPacked(a.getJSONArray(1));
                rack.setRack(a.getString(2).toCharArray());
                statusText.setText(a.getString(3));
                result = true;

            }

        } catch (Exception e) {
            // Any failure, including no saved file, leaves the result false and onResume continues
            // normally.
            e.printStackTrace();
        } finally {
            try {
                //noinspection ConstantConditions
                reader.close();
            } catch (Exception e) {
            }
        }

        return result;
    }

    private static String boardToString(char[][] board) {
        // Each row's characters are followed by ';', so the board {{'a','b'},{'c','d'}} becomes
        // "ab;cd;".
        final StringBuilder b = new StringBuilder();
        for (char[] row : board) {
            for (char c : row) b.append(c);
            b.append(";");
        }
        return b.toString();
    }

    private void restoreBoard() {
        // Marked as searching so the buttons show "please verify" toasts while the tile checks
        // run.
        searching = true;
        removeVerifyView();
        gameBoard.setBoard(BoardSearchFragment.boardLetters, BoardSearchFragment.boardType);
        rack.setRack(BoardSearchFragment.rackLetters);
        // Verification starts with the full-screen tile if pixels exist, else with the first row
        // strip; with neither, the board is solved at once.
        if (BoardSearchFragment.pixels != null) {
            showVerifyTile(true, 0);
        } else if (BoardSearchFragment.pixelRows != null && BoardSearchFragment.pixelRows.length > 0) {
            showVerifyTile(false, 0);
        } else {
            resetAndSolve();
        }
    }

    /**
     * Holds the picker state, the layout flag and a timestamp across a configuration change, under
     * fixed bundle keys.
     */
    private static class SavedState {

        public boolean selectionView;
        public String imageFilename;
        public String imageId;
        public boolean allPhotos;
        public boolean analyzerView;
        public boolean landscape;
        public boolean restored;
        public long timestamp;

        public SavedState(ImagePicker imagePicker, boolean landscape) {
            // With no picker, its fields stay false or null and only the layout flag and time are
            // set.
            if (imagePicker != null) {
                this.selectionView = imagePicker.isSelectionView();
                this.imageFilename = imagePicker.getImageFilename();
                this.imageId = imagePicker.getImageId();
                this.allPhotos = imagePicker.isShowingAllPhotos();
                this.analyzerView = imagePicker.isAnalyzerView();
            }
            this.landscape = landscape;
            this.timestamp = System.currentTimeMillis();
        }

        public SavedState(Bundle bundle) {
            restoreFrom(bundle);
        }

        public void saveTo(Bundle outBundle) {
            outBundle.putBoolean("selection_view", selectionView);
            outBundle.putString("image_filename", imageFilename);
            outBundle.putString("image_id", imageId);
            outBundle.putBoolean("all_photos", allPhotos);
            outBundle.putBoolean("analyzer_view", analyzerView);
            outBundle.putBoolean("landscape", landscape);
            outBundle.putLong("timestamp", timestamp);
        }

        public void restoreFrom(Bundle bundle) {
            selectionView = bundle.getBoolean("selection_view");
            imageFilename = bundle.getString("image_filename");
            imageId = bundle.getString("image_id");
            allPhotos = bundle.getBoolean("all_photos");
            analyzerView = bundle.getBoolean("analyzer_view");
            landscape = bundle.getBoolean("landscape");
            timestamp = bundle.getLong("timestamp");
        }

        public static boolean hasSavedState(Bundle savedInstanceState) {
            return savedInstanceState != null && savedInstanceState.containsKey("selection_view");
        }

    }

    // Uploads a PNG screenshot at most once a day when the recognized board has unknown words.
    private void uploadScreenshot(String path) {

        // Uploads only when uploads are allowed, the file exists, is under 10,000,000 bytes and
        // ends in ".png" in any case, and the last upload was over 86,400,000 ms ago. For
        // "/x/Shot.PNG" the extension is "png"; a path with no dot gets "" and is skipped.
        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(appContext);

        final File file = new File(path);
        String extension = "";
        final int idx = path.lastIndexOf('.');
        if (idx > 0) {
            extension = path.substring(idx + 1).toLowerCase();
        }
        if (AdProvider.isUploadAllowed() && file.exists() && file.length() < 10 * 1000 * 1000 &&
                "png".equals(extension) && prefs.getLong("lastUpRep", 0) < System.currentTimeMillis() - 86400000) {

            char[][] board = gameBoard.getBoard();

            // Rows are counted first, and columns (via the transposed board) only if fewer than
            // two were found. One unknown word in a row plus one in a column reaches the
            // threshold.
            int unknownWords = countUnknownWords(board);
            if (unknownWords < 2) {
                unknownWords += countUnknownWords(BoardSolver.transpose(board, board.length));
            }

            if (unknownWords >= 2) {

                // The time is recorded before the upload starts, so a failed upload still blocks
                // another for a day.
                prefs.edit().putLong("lastUpRep", System.currentTimeMillis()).apply();
                // The image is copied into app storage and uploaded under the original file name.
                // The copy is deleted beforehand and again once the upload fails or completes.
                final File screenshot = new File(
                        appContext.getFilesDir().getAbsoluteFile() + "/screenshot.png"
                );
                deleteFile(screenshot);

                try {

                    copyFile(file, screenshot);

                    com.google.firebase.storage.FirebaseStorage.getInstance("gs://bucket.example")
                            .getReference()
                            .child(file.getName())
                            .putFile(Uri.fromFile(screenshot))
                            .addOnFailureListener(new OnFailureListener() {
                                @Override
                                public void onFailure(Exception e) {
                                    Logger.logException(e);
                                    deleteFile(screenshot);
                                }
                            })
                            .addOnCompleteListener(new OnCompleteListener<com.google.firebase.storage.UploadTask.TaskSnapshot>() {
                                @Override
                                public void onComplete(
                                        Task<com.google.firebase.storage.UploadTask.TaskSnapshot> task
                                ) {
                                    deleteFile(screenshot);
                                }
                            });


                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

    }

    private void showVerifyTile(final boolean fullScreen, final int index) {

        // Only one check view is shown at a time, so any previous one is removed first.
        if (verifyView != null) {
            try {
                dragLayer.removeView(verifyView);
            } catch (Exception e) {
            }
        }

        verifyView = LayoutInflater.from(appContext).inflate(R.layout.verify_letter, dragLayer, false);

        final Bitmap b;
        // The full-screen bitmap uses pixelWidth by pixelHeight. A strip's width is derived from
        // its length, so 1200 pixels with rowHeight 40 gives a strip 30 wide.
        if (fullScreen) {
            b = Bitmap.createBitmap(
                    BoardSearchFragment.pixels, BoardSearchFragment.pixelWidth, BoardSearchFragment.pixelHeight,
                    Bitmap.Config.RGB_565
            );
        } else {
            b = Bitmap.createBitmap(
                    BoardSearchFragment.pixelRows[index], BoardSearchFragment.pixelRows[index].length / BoardSearchFragment.rowHeight,
                    BoardSearchFragment.rowHeight, Bitmap.Config.RGB_565
            );
        }

        final ImageView img = (ImageView) verifyView.findViewById(R.id.img_tile);
        // The up arrow is shown only for the full-screen tile when verifyCell[0] is below 9; every
        // other case shows the down arrow.
        if (fullScreen && BoardSearchFragment.verifyCell[0] < 9) {
            ImageView imgUp = (ImageView) verifyView.findViewById(R.id.img_arrow_up);
            imgUp.setImageResource(R.drawable.arrow_up);
            imgUp.setVisibility(View.VISIBLE);
            ImageView imgDown = (ImageView) verifyView.findViewById(R.id.img_arrow_down);
            imgDown.setImageBitmap(null);
            imgDown.setVisibility(View.GONE);
        } else {
            ImageView imgUp = (ImageView) verifyView.findViewById(R.id.img_arrow_up);
            imgUp.setImageBitmap(null);
            imgUp.setVisibility(View.GONE);
            ImageView imgDown = (ImageView) verifyView.findViewById(R.id.img_arrow_down);
            imgDown.setImageResource(R.drawable.arrow_down);
            imgDown.setVisibility(View.VISIBLE);
        }
        img.setImageBitmap(b);

        // Confirming frees the bitmap and view, then moves on: full-screen goes to strip 0, and
        // each strip goes to the next. With three strips the order is full, 0, 1, 2, then
        // resetAndSolve.
        verifyView.findViewById(R.id.btn_yes).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((ImageView) verifyView.findViewById(R.id.img_tile)).setImageBitmap(null);
                ((ImageView) verifyView.findViewById(R.id.img_arrow_up)).setImageBitmap(null);
                b.recycle();
                dragLayer.removeView(verifyView);
                verifyView = null;
                if (BoardSearchFragment.pixelRows != null && BoardSearchFragment.pixelRows.length > 0) {
                    if (fullScreen) {
                        showVerifyTile(false, 0);
                    } else {
                        if (index < BoardSearchFragment.pixelRows.length - 1) {
                            showVerifyTile(false, index + 1);
                        } else {
                            resetAndSolve();
                        }
                    }
                } else {
                    resetAndSolve();
                }
            }
        });
        verifyView.findViewById(R.id.btn_no).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((ImageView) verifyView.findViewById(R.id.img_tile)).setImageBitmap(null);
                ((ImageView) verifyView.findViewById(R.id.img_arrow_up)).setImageBitmap(null);
                b.recycle();
                dragLayer.removeView(verifyView);
                verifyView = null;
                // Rejecting opens a letter picker; the chosen letter is written into the matching
                // tile, then the same next-step chain as confirming runs.
                new LetterPickerDialog(getActivity(), "Select Correct Letter", new LetterPickerDialog.LetterCallback() {
                    @Override
                    public void onLetterSelected(char letter) {
                        final LetterTileView view;
                        if (fullScreen) {
                            // The full-screen tile's child index uses verifyCell, which on 11-row
                            // boards already has the +2 shift applied when this view was shown.
                            view = (LetterTileView) gameBoard.getChildAt(
                                    BoardSearchFragment.verifyCell[0] * 15 + BoardSearchFragment.verifyCell[1]
                            );
                        } else {
                            view = (LetterTileView) gameBoard.getChildAt(
                                    210 + BoardSearchFragment.verifyColumns[index]
                            );
                        }
                        // The tile keeps its existing case: if its current char is at or above
                        // 'a', 32 is added to the picked letter, the distance from 'A' to 'a'.
                        if (view.getChar() >= 'a') {
                            view.setChar((char) (letter + ' '));
                        } else {
                            view.setChar(letter);
                        }
                        view.invalidate();
                        if (BoardSearchFragment.pixelRows != null && BoardSearchFragment.pixelRows.length > 0) {
                            if (fullScreen) {
                                showVerifyTile(false, 0);
                            } else {
                                if (index < BoardSearchFragment.pixelRows.length - 1) {
                                    showVerifyTile(false, index + 1);
                                } else {
                                    resetAndSolve();
                                }
                            } 
                        } else {
                            resetAndSolve();
                        }
                    }
                }).show();
            }
        });

        // The view is tagged with a row/column pair before it is added to the drag layer. Strips
        // use row 14 with their column, and both values gain 2 on an 11-row board.
        int[] arr;
        if (fullScreen) {
            arr = BoardSearchFragment.verifyCell;
        } else {
            arr = new int[] { 14, verifyColumns[index] };
        }
        if (BoardSearchFragment.boardLetters.length == 11) {
            arr[0] += 2;
            arr[1] += 2;
        }
        verifyView.setTag(arr);
        dragLayer.addView(verifyView);
    }

    void resetAndSolve() {
        removeVerifyView();
        // The bonus is set before every solve, then startSolve reads the board before temporary
        // letters are cleared.
        Word.bingoBonus = 35;
        startSolve();
        gameBoard.clearTemporaryLetters(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.main_menu, menu);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        // Premium users do not get the upgrade item.
        if (Billing.isPremium()) menu.removeItem(R.id.upgrade);
    }

    @Override
    @SuppressWarnings("TypeMayBeWeakened")
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                showImagePicker(true, rootView.getMeasuredHeight()); 
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onBackPressed() {
        return handleBack(false);
    }

    /**
     * Each step runs only if no earlier step handled back, unless force is set. The order is:
     * close the selection, close the viewer, and, when the rack has letters, hide visible results
     * and reopen the picker. Returns true if any step acted.
     */
    public boolean handleBack(boolean force) {

        boolean result = false;
        if (imagePicker != null && imagePicker.isAnalyzerView()) {
            result = imagePicker.closeSelection();
        }
        if ((!result || force) && imagePicker != null && imagePicker.isAnalyzerView()
                && imagePicker.closeViewer()) {
            result = true;
        }
        if ((!result || force) && rack.getRack() != null && rack.getRack().length > 0) {
            if (resultsSection != null && resultsSection.getVisibility() == View.VISIBLE) {
                if (hideResults()) result = true;
            }
            if ((!result || force) && imagePicker != null && !imagePicker.isAnalyzerView()) {
                if (showImagePicker(true, rootView.getMeasuredHeight())) result = true;
            }
        }

        return result;
    }

    public boolean showImagePicker(boolean animate, int viewHeight) {
        // Permission counts as granted when the check returns 0, the platform's PERMISSION_GRANTED
        // value.
        final boolean read = android.support.v4.content.b.checkSelfPermission(getActivity(),
                "android.permission.READ_EXTERNAL_STORAGE") == 0;
        return imagePicker.show(read, animate, viewHeight, this);
    }

    public void loadImages(boolean animate) {
        imagePicker.reload(animate, rootView.getMeasuredHeight(), this);
    }

    public void clearBoard() {
        gameBoard.resetToStandard();
        rack.clearRack();
        statusText.setText("");
        resultsAdapter.setWords(new ArrayList<Word>());
        // Deleting board.json means the next resume finds no saved board and leaves the cleared
        // state in place.
        appContext.deleteFile("board.json");
    }

    void showResults(boolean animate) {
        // Animated, the panel slides up from one view height below over 300 ms. With no results,
        // the no-words dialog appears only on the animated path; otherwise nothing happens.
        if (resultsAdapter.getCount() > 0) {
            if (resultsSection != null) {
                if (animate) {
                    final Animation a = new TranslateAnimation(0, 0, rootView.getMeasuredHeight(), 0);
                    a.setDuration(300);
                    a.setInterpolator(new AccelerateInterpolator(1.0f));
                    resultsSection.setVisibility(View.VISIBLE);
                    resultsSection.startAnimation(a);
                } else {
                    resultsSection.setVisibility(View.VISIBLE);
                }
            }
        } else if (animate) {
            showNoWordsDialog();
        }
    }

    /**
     * Slides the panel down over 300 ms and relies on hideResultsListener to hide it at the end.
     * Returns true once the animation starts; returns false when there is no panel or starting it
     * throws.
     */
    public boolean hideResults() {
        if (resultsSection != null) {
            try {
                final Animation a = new TranslateAnimation(0, 0, 0, rootView.getMeasuredHeight());
                a.setAnimationListener(hideResultsListener);
                a.setDuration(300);
                a.setInterpolator(new AccelerateInterpolator(1.0f));
                resultsSection.startAnimation(a);
                resultsSection.findViewById(R.id.section_results_list).setVisibility(View.GONE);
                return true;
            } catch (Exception e) {
            }
        }

        return false;
    }

    private void removeVerifyView() {
        if (verifyView != null) {
            try {
                dragLayer.removeView(verifyView);
            } catch (Exception e) {
            }
        }
    }

    public void showBoardDialog() {
        new BoardDialog(getActivity(), rack.getRack(), gameBoard.getBoard()).show();
    }

    void showNoWordsDialog() {
        // Not cancelable, so the user must press OK, which returns to the image picker.
        new AlertDialog.Builder(getActivity())
                .setTitle("No words found")
                .setMessage("There are no playable words for this rack and board")
                .setPositiveButton(
                        "OK", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(final DialogInterface dialog, final int which) {
                                showImagePicker(true, rootView.getMeasuredHeight());
                            }
                        }
                )
                .setCancelable(false)
                .show();
    }

}
