/*
 * Runs one screen that turns a picked screenshot into suggested plays. A gallery child controller
 * reports a chosen image through onImageReady, which loads the board and rack from the static
 * target fields. The user then confirms each recognized tile one hint at a time, and a "No" answer
 * routes through the letter picker back into onLetterSelected. After the last tile, runSearchNow
 * waits for the dictionary if needed and starts a GridSolver whose callback fills a sliding
 * results list, and picking a word places it on the board. Board, rack, word text, results and
 * mode are written to board.json on detach and read back on attach.
 */
package com.misaren.wordhelp.about;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.ContentUris;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.bluelinelabs.conductor.Controller;
import com.bluelinelabs.conductor.Router;
import com.bluelinelabs.conductor.RouterTransaction;

import com.misaren.wordhelp.GameMode;
import com.misaren.wordhelp.MainActivity;
import com.misaren.wordhelp.PopupActivity;
import com.misaren.wordhelp.dictionary.DictionaryManager;
import com.misaren.wordhelp.dictionary.Word;
import com.misaren.wordhelp.dictionary.WordLookup;
import com.misaren.wordhelp.results.GridSolver;
import com.misaren.wordhelp.util.AppPreferences;
import com.misaren.wordhelp.util.AppPreferences.TriState;
import com.misaren.wordhelp.util.ConductorGlideLifecycle.ControllerRequestManager;
import com.misaren.wordhelp.util.WordResultsAdapter;
import com.misaren.wordhelp.widget.BoardRackLayout;
import com.misaren.wordhelp.widget.GameBoardView;
import com.misaren.wordhelp.widget.GameRackView;
import com.misaren.wordsautocheat.R;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collection;

import org.json.JSONArray;

/**
 * Controller that combines the board/rack layout and word results into one screen.
 */
@SuppressWarnings({"WeakerAccess", "ResultOfMethodCallIgnored"})
public class BoardSearchController extends Controller implements DeleteScreenshotsController.DeleteListener, GalleryController.GalleryListener, LetterPickerController.LetterListener {

    // View references are looked up in onCreateView. progressBar and resultsSection are
    // null-checked wherever they are used, because some layouts lack them.
    private GameBoardView boardView;
    private GameRackView rackView;
    private BoardRackLayout boardRackLayout;
    private ProgressBar progressBar;
    private RecyclerView resultsList;
    private WordResultsAdapter resultsAdapter;

    private TextView wordText;
    // Set while a thread waits for the dictionary, so repeated searches during loading do not
    // start a second wait thread.
    private boolean dictionaryLoading = false;
    // True when the inflated layout has no Word List button; it also selects the adapter's
    // landscape mode.
    private boolean landscape;
    // True from verification or solver start until the solver finishes or delivers words. The
    // button handlers use it to pick which hint to show.
    private boolean verifying = false;

    private ViewGroup galleryContainer;
    // Set to null in onDestroyView and found again through the child router in onCreateView.
    private GalleryController galleryController;

    private View resultsSection;

    private GridSolver solver;
    // Non-null only when the restored bundle carried the saved keys. Its restored flag makes
    // restoreSearch act at most once.
    private SavedState savedState;

    // Static inputs for verification: startVerification copies targetBoard, targetRack and
    // boardType into the views, and anchorCell holds the [row, column] of the rack tile hint.
    public static GameMode boardType;
    public static char[][] targetBoard;
    public static char[] targetRack;
    public static int[] anchorCell;

    // Pixels of the rack tile image, pixelWidth by pixelHeight. When null, the rack tile check is
    // skipped and verification starts at board tile 0.
    public static int[] pixelColors;
    public static int pixelWidth;
    public static int pixelHeight;

    // One pixel array per board tile, each tileHeight rows tall, so its width is length /
    // tileHeight. columnOffsets[index] is that tile's board column.
    public static int[][] tilePixels;
    public static int[] columnOffsets;
    public static int tileHeight;

    // If either flag is set, the next onAttach skips restoring from board.json and resets both
    // flags to false.
    public static boolean suppressRestore;
    public static boolean restoreDone;
    // When set, onAttach checks purchases and clears it only once one is found.
    public static boolean billingPending;

    private final ControllerRequestManager imageRequests = new ControllerRequestManager(this);

    // Solver callbacks update the board highlight, the progress bar, the status text and the
    // results list.
    private final GridSolver.SolverListener solverCallback = new GridSolver.SolverListener() {

        @Override
        public void onRow(int row, boolean horizontal) {
            // Highlights the board row or column the solver is working on, as given by the
            // horizontal flag.
            boardView.setHighlight(row, horizontal);
        }

        @Override
        public void onStart() {
            // Marks the search as running, so the Define and Word List buttons show a wait hint
            // instead of acting.
            verifying = true;
            if (progressBar != null) {
                progressBar.setVisibility(View.VISIBLE);
            }
            wordText.setText("Searching. Please wait.");
        }

        @Override
        public void onFinish() {
            verifying = false;
            if (progressBar != null) {
                progressBar.setVisibility(View.INVISIBLE);
            }
        }

        @Override
        public void onWords(Collection<Word> results) {
            // The callback can arrive after the view is gone. The null check below keeps it from
            // touching detached views.
            final View view = BoardSearchController.this.getView();

            // Results are dropped when getView() returns null.
            if (view == null) return;

            verifying = false;

            // Clears any previous word and score text, so the Define button will not find "POINTS"
            // until a word is picked.
            wordText.setText(" ");

            if (results != null && results.size() > 0) {
                // Resets the selection to the first item before the new words are attached.
                resultsAdapter.setSelectedPosition(0);
                resultsList.setAdapter(resultsAdapter);
                resultsAdapter.setWords(results);

                if (progressBar != null) {
                    progressBar.setVisibility(View.INVISIBLE);
                }

                showResults(view, true);
            } else {
                // With no words, onFinish hides the progress bar and resets verifying before the
                // dialog offers to return to the gallery.
                onFinish();
                showNoWordsDialog();
            }

        }
    };

    @Override
    protected View onCreateView(LayoutInflater inflater, ViewGroup parent) {
        // Inflates the screen, wires the list and buttons, resets the board and rack, and attaches
        // the gallery as a child controller.
        View view = inflater.inflate(R.layout.controller_board_search, parent, false);

        resultsSection = view.findViewById(R.id.section_results_list);
        boardView = (GameBoardView) view.findViewById(R.id.layout_board);
        rackView = (GameRackView) view.findViewById(R.id.layout_rack);
        boardRackLayout = (BoardRackLayout) view.findViewById(R.id.layout_board_rack);
        progressBar = (ProgressBar) view.findViewById(R.id.pb_progress);
        resultsList = (RecyclerView) view.findViewById(R.id.rv_results);
        wordText = (TextView) view.findViewById(R.id.tv_word);
        galleryContainer = (ViewGroup) view.findViewById(R.id.gallery_container);

        resultsList.setLayoutManager(new LinearLayoutManager(view.getContext()));

        View clearWordButton = view.findViewById(R.id.btn_word_list);
        // The landscape layout has no Word List button, so its absence is what marks landscape
        // mode.
        landscape =  (clearWordButton == null);

        resultsAdapter = new WordResultsAdapter(view.getContext(), landscape, new WordResultsAdapter.OnWordClickListener() {
            @Override
            public void onWordClick(Word word, int position) {
                selectWord(position);
            }
        });

        resultsList.setAdapter(resultsAdapter);

        boardView.reset();
        rackView.clear();

        // The child router keeps its backstack across view recreation. A gallery is created only
        // the first time; afterwards the existing root at index 0 is reused.
        Router childRouter = getChildRouter(galleryContainer);

        if (!childRouter.hasRootController()) {
            galleryController = GalleryController.newInstance(this);

            childRouter.setRoot(RouterTransaction.with(galleryController));
        } else {
            galleryController = (GalleryController) childRouter.getBackstack().get(0).controller();
        }

        // The Define button may be missing from a layout, so its listener is attached only when
        // found.
        View clearButton = view.findViewById(R.id.btn_define);

        if (clearButton != null) {
            clearButton.setOnClickListener(clickListener);
        }

        // Outside landscape the Word List button exists by definition of landscape, so no null
        // check is needed.
        if (!landscape) clearWordButton.setOnClickListener(clickListener);

        return view;
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedState) {
        super.onRestoreInstanceState(savedState);

        // Keeps only bundles written by onSaveInstanceState, detected by the analyzer_view key.
        if (SavedState.hasSavedState(savedState)) {
            this.savedState = new SavedState(savedState);
        }
    }

    @Override
    protected void onAttach(View view) {
        super.onAttach(view);

        // If any purchase is found, the results adapter is refreshed and the pending flag is
        // cleared. Ads are hidden whenever hasPurchase reports true, even if the flag stays set.
        if (billingPending) {
            boolean removeAds = com.misaren.wordhelp.billing.PurchaseManager.hasPurchase();

            if (com.misaren.wordhelp.billing.PurchaseManager.isAnyPurchased()) {
                billingPending = false;
                resultsAdapter.refresh();
            }

            if (removeAds) {
                ((MainActivity) getActivity()).hideAds();
            }
        }

        // On a normal attach the board is restored from board.json. The gallery slides in with
        // animation only when restoring failed, for example when there is no file or no saved
        // words. The results panel may then be reopened.
        if (!restoreDone && !suppressRestore) {
            showBoardView(restoreState(view.getContext()));
            restoreSearch();
        } else {
            suppressRestore = false;
            restoreDone = false;
        }
    }

    @Override
    protected void onDetach(View view) {
        // Saving happens before the superclass detach, while the views still hold the current
        // board, rack and results.
        saveState(view.getContext());
        super.onDetach(view);
    }

    @Override
    protected void onDestroyView(View view) {
        super.onDestroyView(view);

        galleryController = null;
    }

    @Override
    public void onSaveInstanceState(Bundle out) {
        super.onSaveInstanceState(out);

        // Records whether the gallery was showing and the current orientation, with a timestamp
        // set in the SavedState constructor.
        new SavedState(galleryContainer.getVisibility() == View.VISIBLE, landscape).saveTo(out);
    }

    // Reopens the results list without animation only after an orientation change, and only when
    // the state is at most 10000 ms old. For example, state saved in portrait at time t and
    // restored in landscape at t + 3000 ms qualifies. The gallery is hidden first if it was not
    // showing when saved.
    public void restoreSearch() {
        if (savedState != null && !savedState.restored) {
            savedState.restored = true;

            if ((savedState.landscape != landscape) && savedState.timestamp >= System.currentTimeMillis() - 10000) {
                View view = getView();

                if (view != null) {
                    if (!savedState.analyzerView) hideGallery(false);

                    showResults(view, false);
                }
            }
        }
    }

    public void clearResults() {
        resultsAdapter.refresh();
    }

    public ControllerRequestManager getImageRequests() {
        return imageRequests;
    }

    /**
     * Starts searching for words on the current board and rack, loading the dictionary first
     * if it is not ready yet.
     */
    private void startSearch() {
        final View view = getView();
        if (view == null) return;

        // Starts or checks dictionary loading; readiness is tested through
        // DictionaryManager.lookup below.
        DictionaryManager.ensureLoaded(view.getContext().getApplicationContext());

        // An empty rack ends the search with a dialog before any solver is built.
        String rackWord = new String(rackView.getRack());

        if (rackWord.length() == 0) {
            ((PopupActivity) getActivity()).showDialog("No rack letters",
                    "It appears this game is already over, or that you've already dragged your tiles onto the board.", true);
            return;
        }

        char[][] board = boardView.getBoard();
        char[] rack = rackWord.toCharArray();

        // The solver is built before the dictionary check, so the deferred runSearch can start it
        // once loading ends.
        solver = new GridSolver(board, rack, 160, solverCallback);

        final WordLookup lookup = DictionaryManager.lookup;
        if (!lookup.isReady()) {
            if (!dictionaryLoading) {
                dictionaryLoading = true;
                if (progressBar != null) {
                    progressBar.setVisibility(View.VISIBLE);
                }
                wordText.setText("Loading dictionary...");

                // The Handler is bound to the calling main thread, so the posted runnables update
                // views on the UI thread.
                final Handler handler = new Handler();
                Thread loadWaitThread = new Thread() {

                    public void run() {
                        // The loop exits once loading stops, either finished or failed.
                        while (lookup.loading && !lookup.loadFailed) {
                        }

                        if (lookup.loadFailed) {
                            handler.post(new Runnable() {
                                public void run() {
                                    showBoardView(true);
                                    dictionaryLoading = false;
                                    solverCallback.onFinish();

                                    Toast.makeText(view.getContext(), "Could not load dictionary. Is your device low on memory?",
                                            Toast.LENGTH_LONG).show();
                                }
                            });
                        } else {
                            // After a successful load, the thread polls every 10 ms until the
                            // lookup reports ready, then hands off to the main thread.
                            while (!lookup.isReady()) {
                                try {
                                    sleep(10);
                                } catch (Exception e) {
                                }
                            }

                            handler.post(new Runnable() {
                                public void run() {
                                    dictionaryLoading = false;
                                    // The loading flag is cleared before the search, so a later
                                    // startSearch can wait again if needed.
                                    runSearch();
                                }
                            });
                        }
                    }
                };
                loadWaitThread.start();
            }
        } else {
            runSearch();
        }
    }

    /**
     * Starts the word search; results arrive through the solver callback.
     */
    private void runSearch() {
        // Uses the solver that startSearch built; calling this before startSearch would find
        // solver unset.
        solver.start();
    }

    /**
     * View.OnClickListener for the "Define" and "Word List" buttons.
     */
    private final View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.btn_define: {
                    // After a selection, the text has the form "WORD\nN POINTS". For "QUIZ\n28
                    // POINTS", the part before the first newline is lowercased to "quiz" and
                    // passed to the definition screen.
                    String text = wordText.getText().toString();

                    if (text.contains("POINTS") && resultsAdapter.getWordCount() > 0) {
                        //Retrieves only the word played. Removes the score and new lines left.
                        text = text.substring(0, wordText.getText().toString().indexOf('\n')).toLowerCase();
                        ((MainActivity) getActivity()).showController(WordnikController.newInstance(text), true, true);
                    } else if (verifying) {
                        Toast.makeText(v.getContext(), "Please verify your board and select a word", Toast.LENGTH_SHORT).show();
                    } else if (resultsAdapter.getWordCount() == 0) {
                        showNoWordsDialog();
                    } else {
                        Toast.makeText(v.getContext(), "Please select a word from the list first", Toast.LENGTH_LONG).show();

                    }

                    break;
                }
                case R.id.btn_word_list: {
                    // Reopens the list only when status text and words both exist. Otherwise it
                    // shows a wait hint during verification, or the no-words dialog.
                    if (wordText.getText().toString().length() > 0 && resultsAdapter.getWordCount() > 0) {
                        showResults(getView(), true);
                    } else if (verifying) {
                        Toast.makeText(v.getContext(), "Please verify your board before checking the word list", Toast.LENGTH_SHORT).show();
                    } else {
                        showNoWordsDialog();
                    }
                    break;
                }
            }
        }
    };

    // Places the tapped word on the board, shows its text and score, and slides the list away.
    // When the adapter asks for highlighting at this position, the activity handles the tap
    // instead and nothing else changes.
    void selectWord(int position) {
        if (resultsAdapter.shouldHighlight(position)) {
            ((MainActivity) getActivity()).onWordClick();
            return;
        }

        Word selectedWord = resultsAdapter.getWord(position);

        // Play the selected word on the board and display its word and score
        boardView.placeWord(selectedWord);
        // This "WORD\nN POINTS" format is what the Define handler and restoreState depend on.
        wordText.setText(new String(selectedWord.letters).toUpperCase() + "\n" + selectedWord.score + " POINTS");

        if (getView() != null) {
            hideResults(getView());
        }

        // The selection is updated last, after the board and text reflect the chosen word.
        resultsAdapter.setSelectedPosition(position);
    }

    // Writes six values in a fixed order: board, packed temporary letters, rack, status text,
    // serialized results, mode name. restoreState reads them back by the same indices, so the
    // order must stay in step. Failures are only printed.
    private void saveState(Context context) {
        final JSONArray array = new JSONArray();

        array.put(boardToString(boardView.getBoard()));
        array.put(boardView.getTemporaryLetterPacked());
        array.put(new String(rackView.getRack()));
        array.put(wordText.getText().toString());
        array.put(resultsAdapter.serialize());
        array.put(boardView.getBoardType().modeName);

        OutputStream out = null;
        try {
            // MODE_PRIVATE replaces any earlier board.json with this array.
            out = new BufferedOutputStream(context.openFileOutput("board.json", Context.MODE_PRIVATE));
            out.write(array.toString().getBytes());
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (out != null) {
                try {
                    out.flush();
                    out.close();
                } catch (Exception e) {
                }
            }
        }
    }

    // Returns true only when the saved word list is non-empty. Only then are board, temporary
    // letters, rack and text loaded. A missing file or bad JSON is printed and gives false.
    private boolean restoreState(Context context) {
        BufferedReader reader = null;
        boolean success = false;

        try {
            reader = new BufferedReader(new InputStreamReader(context.openFileInput("board.json")));

            // One line is enough, since the compact JSON escapes any newline inside the status
            // text.
            String json = reader.readLine();

            JSONArray array = new JSONArray(json);

            // The results are restored first, because their count decides whether the rest of the
            // saved screen is used.
            resultsAdapter.restoreWords(array.getString(4));

            if (resultsAdapter.getWordCount() > 0) {
                // optString gives an empty string instead of throwing when the mode entry is
                // absent.
                boardView.loadBoard(array.getString(0), GameMode.fromName(array.optString(5)));
                boardView.setTemporaryLettersFromPacked(array.getJSONArray(1));
                rackView.setRack(array.getString(2).toCharArray());

                wordText.setText(array.getString(3));

                success = true;
            } else {
                wordText.setText("");
            }

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (Exception e) {
                }
            }
        }

        return success;
    }

    // Flattens the board row by row, ending each row with ';'. A board of rows "ab" and "cd"
    // becomes "ab;cd;".
    private static String boardToString(char[][] board) {
        StringBuilder builder = new StringBuilder();

        for (char[] row : board) {
            for (char ch : row) {
                builder.append(ch);
            }

            builder.append(";");
        }

        return builder.toString();
    }

    // Loads the recognized board and rack, then checks the rack tile first when its pixels exist.
    // Otherwise it starts with board tile 0, or searches at once when there are no tiles to check.
    private void startVerification() {
        verifying = true;

        clearVerifyViews();

        boardView.setBoard(targetBoard, boardType);
        rackView.setRack(targetRack);

        if (pixelColors != null) {
            showVerifyTile(true, 0);
        } else {
            if (tilePixels != null && tilePixels.length > 0) {
                showVerifyTile(false, 0);
            } else {
                runSearchNow();
            }
        }
    }

    // Shows one recognized tile image as a hint over the board with Yes and No buttons. Yes moves
    // to the next tile or to the search. No opens the letter picker, which resumes the chain
    // through onLetterSelected.
    private void showVerifyTile(final boolean rack, final int index) {
        final View parentView = getView();

        if (parentView == null) return;

        boardRackLayout.hideHint();

        final View child = LayoutInflater.from(parentView.getContext())
                .inflate(R.layout.view_verify_letter, boardRackLayout, false);

        final Bitmap tile;

        if (rack) {
            tile = Bitmap.createBitmap(pixelColors, pixelWidth, pixelHeight, Bitmap.Config.RGB_565);
        } else {
            // Width comes from the array length: 600 pixels with tileHeight 20 give a 30 by 20
            // bitmap.
            tile = Bitmap.createBitmap(tilePixels[index], tilePixels[index].length / tileHeight, tileHeight, Bitmap.Config.RGB_565);
        }

        ((ImageView) child.findViewById(R.id.imgTile)).setImageBitmap(tile);

        child.findViewById(R.id.btnYes).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The bitmap is recycled on either answer, since the hint that showed it is
                // removed.
                tile.recycle();

                boardRackLayout.hideHint();

                // Order after the rack tile: board tiles 0 through tilePixels.length - 1, then the
                // search.
                if (tilePixels != null && tilePixels.length > 0) {
                    if (rack) {
                        showVerifyTile(false, 0);
                    } else if (index < tilePixels.length - 1) {
                        showVerifyTile(false, index + 1);
                    } else {
                        runSearchNow();
                    }
                } else {
                    runSearchNow();
                }
            }
        });

        child.findViewById(R.id.btnNo).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tile.recycle();

                boardRackLayout.hideHint();

                ((MainActivity) getActivity()).showController(LetterPickerController.newInstance(rack, index, BoardSearchController.this),
                        true, false);
            }
        });

        // The rack tile is shown at anchorCell. Board tiles sit in row size - 1 at
        // columnOffsets[index].
        int row = rack ? anchorCell[0] : (boardType.size - 1);
        // The layout grid is 15 cells wide. Smaller boards are centred, so the hint moves by (15 -
        // size) / 2 on both axes; an 11-cell board moves it by 2.
        int col = rack ? anchorCell[1] : columnOffsets[index];

        if (targetBoard.length < 15) {
            int offset = (15 - targetBoard.length) / 2;
            row += offset;
            col += offset;
        }

        boardRackLayout.showHint(child, row, col);
    }

    void runSearchNow() {
        // Removes any hint, sets the word bonus, starts the search, then clears temporary letters
        // from the board.
        clearVerifyViews();

        Word.bonus = 35;
        startSearch();
        boardView.clearTemporary(true);
    }

    @Override
    public void onImageReady(long imageId, final String filePath) {
        final View view = getView();

        if (view == null) return;

        wordText.setText("");
        resultsAdapter.clear();
        if (resultsSection != null) {
            resultsSection.setVisibility(View.GONE);
        }

        hideGallery(true);
        startVerification();

        // The thread only posts back to this Handler, so the preference read and any delete or
        // dialog run on the main thread after verification has started.
        final Handler handler = new Handler();

        new Thread() {
            public void run() {
                handler.post(new Runnable() {
                    public void run() {
                        TriState deleteImages = AppPreferences.getInstance(view.getContext()).getDeleteOnScan();

                        // TRUE deletes at once, UNDEFINED asks, and any other value keeps the
                        // image.
                        if (deleteImages == TriState.TRUE) {
                            deleteImage(view.getContext(), filePath, imageId);
                        } else if (deleteImages == TriState.UNDEFINED) {
                            showImageDialog(filePath, imageId);
                        }
                    }
                });
            }
        }.start();
    }

    void showImageDialog(String filePath, long imageId) {
        MainActivity activity = (MainActivity) getActivity();

        if (activity != null) {
            activity.showController(DeleteScreenshotsController.newInstance(filePath, imageId, this),
                    true, false);
        }
    }

    // Removes the MediaStore entry by id and then the file by path. Each step has its own try, so
    // a failure in the first still attempts the second, and errors are ignored.
    void deleteImage(Context context, String filePath, long imageId) {
        try {
            Uri uri = ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, imageId);
            context.getContentResolver().delete(uri, null, null);
        } catch (Exception e) {
        }

        try {
            File file = new File(filePath);
            file.delete();
        } catch (Exception e) {
        }
    }

    @Override
    public void onCancelled() {
        // The gallery's cancel slides it away with animation and reveals the board.
        hideGallery(true);
    }

    @Override
    public void onLetterSelected(char letter, boolean rack, int index) {
        if (rack) {
            if (boardView.getBoard()[anchorCell[0]][anchorCell[1]] >= 'a') {
                boardView.setLetter(anchorCell[0], anchorCell[1], (char) (letter + 32));
            } else {
                boardView.setLetter(anchorCell[0], anchorCell[1], letter);
            }
        } else {
            if (boardView.getBoard()[boardView.getBoardType().size - 1][columnOffsets[index]] >= 'a') {
                boardView.setLetter(boardView.getBoardType().size - 1, columnOffsets[index], (char) (letter + 32));
            } else {
                boardView.setLetter(boardView.getBoardType().size - 1, columnOffsets[index], letter);
            }
        }

        boardView.invalidate();

        // Continues the same tile order as the Yes button: next board tile, or the search after
        // the last one.
        if (tilePixels != null && tilePixels.length > 0) {
            if (rack) {
                showVerifyTile(false, 0);
            } else if (index < tilePixels.length - 1) {
                showVerifyTile(false, index + 1);
            } else {
                runSearchNow();
            }
        } else {
            runSearchNow();
        }
    }

    @Override
    public void onDeleteChosen(final String filePath, final long imageId, boolean delete) {
        if (delete && getActivity() != null) {
            deleteImage(getActivity(), filePath, imageId);
        }
    }

    @Override
    public boolean handleBack() {
        // Back first closes the results list. Otherwise it brings up the gallery, animated only
        // when the rack has letters. It returns false when neither changed anything, leaving back
        // to the router.
        return hideResults(getView()) || showBoardView(getRack().length > 0);
    }

    // Slides the gallery up from the bottom over 300 ms and fades the toolbar background out. The
    // board fades out after a 200 ms delay. Returns true only when it started this animation, that
    // is when the gallery was not already visible.
    public boolean showBoardView(boolean animate) {
        final View view = getView();
        final MainActivity activity = (MainActivity) getActivity();

        if (view == null || activity == null) return false;

        hideResults(view);
        activity.getTileCountsButton().setVisibility(View.GONE);

        // The gallery's cancel button is shown only when called with animation.
        galleryController.setCancelVisible(animate);

        if (galleryContainer.getVisibility() != View.VISIBLE) {
            if (galleryController.needsRefresh()) {
                galleryController.refresh(view.getContext());
            }

            Animator hideGallery = ObjectAnimator.ofFloat(galleryContainer,
                    View.TRANSLATION_Y, view.getMeasuredHeight(), 0).setDuration(300);
            Animator showButtons = ObjectAnimator.ofFloat(activity.getToolbarBackground(), View.ALPHA, 0).setDuration(300);
            Animator hideBoard = ObjectAnimator.ofFloat(boardView, View.ALPHA, 0);
            hideBoard.setStartDelay(200);
            // setDuration returns the same animator, so hideBoard2 is hideBoard with its delay and
            // 100 ms duration.
            Animator hideBoard2 = hideBoard.setDuration(100);

            AnimatorSet set = new AnimatorSet();
            set.playTogether(hideGallery, showButtons, hideBoard2);

            set.setInterpolator(new AccelerateDecelerateInterpolator());
            set.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationStart(Animator animation) {
                    galleryContainer.setVisibility(View.VISIBLE);
                }
            });
            set.start();

            return true;
        } else {
            return false;
        }
    }

    // Without animation, the gallery disappears and the toolbar becomes opaque at once. With
    // animation, it acts only if the gallery is visible, sliding it down by its own height while
    // the toolbar and board fade back in.
    private void hideGallery(boolean animate) {
        MainActivity activity = (MainActivity) getActivity();

        if (activity == null) return;

        activity.getTileCountsButton().setVisibility(View.VISIBLE);

        if (!animate) {
            galleryContainer.setVisibility(View.GONE);
            activity.getToolbarBackground().setAlpha(1);
        } else if (galleryContainer.getVisibility() == View.VISIBLE) {
            Animator hideGallery = ObjectAnimator.ofFloat(galleryContainer,
                    View.TRANSLATION_Y, galleryContainer.getMeasuredHeight()).setDuration(300);
            Animator hideButtons = ObjectAnimator.ofFloat(activity.getToolbarBackground(), View.ALPHA, 1).setDuration(300);
            Animator showBoard = ObjectAnimator.ofFloat(boardView, View.ALPHA, 1).setDuration(100);

            AnimatorSet set = new AnimatorSet();
            set.playTogether(hideGallery, hideButtons, showBoard);

            set.setInterpolator(new AccelerateDecelerateInterpolator());
            set.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    // Visibility turns to GONE only after the slide ends, so the gallery stays on
                    // screen while moving.
                    galleryContainer.setVisibility(View.GONE);
                }
            });
            set.start();
        }
    }

    // Deleting board.json means the next attach finds nothing to restore and brings the gallery
    // forward.
    public void clearBoard(Context context) {
        boardView.reset();
        rackView.clear();
        wordText.setText("");
        resultsAdapter.setWords(new ArrayList<Word>());

        context.deleteFile("board.json");
    }

    // With words, the panel slides up from the bottom or appears at once. Without words, only an
    // animated call shows the no-words dialog, so a silent restore stays quiet.
    void showResults(final View parentView, boolean animate) {
        if (resultsAdapter.getWordCount() > 0) {
            if (resultsSection != null) {
                if (animate) {
                    Animator showResults = ObjectAnimator.ofFloat(resultsSection,
                            View.TRANSLATION_Y, parentView.getMeasuredHeight(), 0);
                    showResults.setDuration(300);
                    showResults.setInterpolator(new AccelerateDecelerateInterpolator());
                    showResults.addListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationStart(Animator animation) {
                            resultsSection.setVisibility(View.VISIBLE);
                        }
                    });
                    showResults.start();
                } else {
                    resultsSection.setVisibility(View.VISIBLE);
                }
            }
        } else if (animate) {
            showNoWordsDialog();
        }
    }

    // Slides the panel down and sets it to GONE at the end. Returns true only when the panel was
    // visible, which lets handleBack consume the press.
    public boolean hideResults(View view) {
        if (resultsSection != null && resultsSection.getVisibility() == View.VISIBLE) {
            Animator hideResults = ObjectAnimator.ofFloat(resultsSection, View.TRANSLATION_Y, view.getMeasuredHeight());
            hideResults.setDuration(300);
            hideResults.setInterpolator(new AccelerateDecelerateInterpolator());
            hideResults.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    resultsSection.setVisibility(View.GONE);
                }
            });
            hideResults.start();

            return true;
        } else {
            return false;
        }
    }

    // Verification views are the single hint in boardRackLayout, so clearing means hiding that
    // hint.
    private void clearVerifyViews() {
        boardRackLayout.hideHint();
    }

    // The dialog's OK button returns to the gallery so another screenshot can be picked.
    void showNoWordsDialog() {
        ((PopupActivity) getActivity()).showDialog("No words found", "There are no playable words for this rack and board",
                false, new DialogController.ButtonConfig("OK", new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        showBoardView(true);
                    }
                }));
    }

    public char[] getRack() {
        return rackView.getRack();
    }

    public char[][] getBoard() {
        return boardView.getBoard();
    }

    // Only analyzerView, landscape and timestamp go into the bundle. restored lives in memory only
    // and starts false after restoreFrom.
    private static class SavedState {
        public boolean analyzerView;
        public boolean landscape;
        public boolean restored;
        public long timestamp;

        public SavedState(boolean analyzerView, boolean landscape) {
            this.analyzerView = analyzerView;
            this.landscape = landscape;

            this.timestamp = System.currentTimeMillis();
        }

        public SavedState(Bundle bundle) {
            restoreFrom(bundle);
        }

        public void saveTo(Bundle bundle) {
            bundle.putBoolean("analyzer_view", analyzerView);
            bundle.putBoolean("landscape", landscape);
            bundle.putLong("timestamp", timestamp);
        }

        public void restoreFrom(Bundle bundle) {
            analyzerView = bundle.getBoolean("analyzer_view");
            landscape = bundle.getBoolean("landscape");
            timestamp = bundle.getLong("timestamp");
        }

        /**
         * A bundle counts as saved state only if it holds the analyzer_view key that saveTo
         * writes.
         */
        public static boolean hasSavedState(Bundle bundle) {
            return bundle != null && bundle.containsKey("analyzer_view");
        }
    }
}
