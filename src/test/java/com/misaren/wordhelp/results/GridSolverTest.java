/*
 * Runs GridSolver on boards built from WordData's layouts and checks every play it returns. solve
 * starts the solver on a copy of the board, collects the words its listener delivers, and reverses
 * them so the highest score comes first. checkPlay then rescores each play on its own: the word
 * must be in the dictionary, fit on the board and not be extended by tiles at either end. It must
 * also place at least one tile, touch the board or the centre square, make only dictionary cross
 * words, and score exactly the sum worked out here. The last test checks Word's ordering directly,
 * with no solver.
 */
package com.misaren.wordhelp.results;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.misaren.wordhelp.TestState;
import com.misaren.wordhelp.Ui;
import com.misaren.wordhelp.WordData;
import com.misaren.wordhelp.dictionary.DictionaryManager;
import com.misaren.wordhelp.dictionary.Word;
import com.misaren.wordhelp.dictionary.WordLookup;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Solves boards as the board screen does (GridSolver started on the main looper, results through
 * its listener) and checks every result against the rules: a dictionary word, placed legally, with
 * its score worked out here from the premium squares and letter values.
 */
@RunWith(RobolectricTestRunner.class)
public class GridSolverTest {

    @After
    public void tearDown() throws Exception {
        TestState.clear();
    }

    @Test
    public void emptyBoardPlaysThroughTheCentreBestFirst() throws Exception {
        char[][] board = emptyBoard(WordData.standardLayout);
        List<Word> words = solve(board, "zap");
        assertEquals("zap", new String(words.get(0).letters));
        // checkPlay below recomputes this 15 from letterValues and the premium codes under the new
        // tiles.
        assertEquals(15, words.get(0).score);
        for (Word word : words) {
            checkPlay(board, word);
        }
    }

    @Test
    public void findsTheFirstWordOfALengthInTheDictionary() throws Exception {
        // "ca" has the lowest anagram key of the two-letter words.
        List<Word> words = solve(emptyBoard(WordData.standardLayout), "ca");
        assertEquals("ca", new String(words.get(0).letters));
    }

    @Test
    public void premiumsCountOnlyUnderNewTilesWithCrossWordsBlanksAndTheBonus() throws Exception {
        char[][] board = emptyBoard(WordData.standardLayout);
        place(board, 7, 4, true, "quote");
        // The uppercase O is a blank played as o, so it scores 0 when the cross-word and main-word
        // sums meet it.
        place(board, 3, 8, false, "jOkes");
        // The '5' in the rack is the blank; a play that uses it has firstBlank set.
        List<Word> words = solve(board, "5etains");
        boolean bonus = false;
        boolean blank = false;
        for (Word word : words) {
            checkPlay(board, word);
            // Seven new tiles means the whole rack was played, which earns the 35-point bonus in
            // checkPlay.
            bonus |= newTiles(board, word) == 7;
            // -1 means no blank was used; any index of 0 or above is the blank's position in the
            // word.
            blank |= word.firstBlank >= 0;
        }
        assertTrue("a play of all seven tiles is found", bonus);
        assertTrue("a play using the blank is found", blank);
    }

    @Test
    public void quickBoardUsesItsOwnSquares() throws Exception {
        char[][] board = emptyBoard(WordData.quickLayout);
        place(board, 5, 3, true, "mix");
        for (Word word : solve(board, "droves")) {
            checkPlay(board, word);
        }
    }

    @Test
    public void theSameWordAcrossAndDownAtOneSpotIsKeptOnceEachInOneOrder() {
        Word across = new Word("zap".toCharArray(), 15, 7, 6, true, 0, -1, -1);
        Word down = new Word("zap".toCharArray(), 15, 7, 6, false, 0, -1, -1);
        // Comparing in either order must give opposite signs, or a TreeSet would not order the two
        // consistently.
        assertEquals(-Integer.signum(across.compareTo(down)), Integer.signum(down.compareTo(across)));
        // The TreeSet relies on compareTo alone: the repeated across play is dropped and down is
        // kept, so size 2 shows that direction separates two otherwise identical words.
        java.util.TreeSet<Word> words = new java.util.TreeSet<>(java.util.Arrays.asList(across, down, across));
        assertEquals(2, words.size());
        assertTrue(words.contains(across) && words.contains(down));
    }

    /**
     * Each row is cloned, so placing letters on the board never writes into the shared WordData
     * layout.
     */
    static char[][] emptyBoard(char[][] layout) {
        char[][] board = new char[layout.length][];
        for (int i = 0; i < layout.length; i++) {
            board[i] = layout[i].clone();
        }
        return board;
    }

    /**
     * Across writes along the row and down writes along the column, with no bounds check; a word
     * running past the edge throws ArrayIndexOutOfBoundsException.
     */
    static void place(char[][] board, int row, int col, boolean across, String letters) {
        for (int i = 0; i < letters.length(); i++) {
            board[across ? row : row + i][across ? col + i : col] = letters.charAt(i);
        }
    }

    static List<Word> solve(char[][] board, String rack) throws InterruptedException {
        final WordLookup lookup = DictionaryManager.lookup;
        assertTrue("the dictionary loaded", Ui.await(lookup::isReady));
        final List<Word> results = new ArrayList<>();
        // A one-element array lets the anonymous listener set the flag, since a captured local
        // must be effectively final.
        final boolean[] done = new boolean[1];
        // The solver gets its own copy, so the board that checkPlay reads stays as the test built
        // it.
        char[][] copy = emptyBoard(board);
        new GridSolver(copy, rack.toCharArray(), 160, new GridSolver.SolverListener() {
            @Override
            public void onStart() {
            }

            @Override
            public void onRow(int row, boolean first) {
            }

            @Override
            public void onWords(Collection<Word> words) {
                results.addAll(words);
                done[0] = true;
            }

            @Override
            public void onFinish() {
            }
        }).start();
        assertTrue("the solver finished", Ui.await(() -> done[0]));
        assertFalse("the solver found words", results.isEmpty());
        // The set is ordered lowest first; the app lists it the other way round.
        java.util.Collections.reverse(results);
        // Every score must be no higher than the one before it; equal scores are allowed.
        for (int i = 1; i < results.size(); i++) {
            assertTrue(results.get(i - 1).score >= results.get(i).score);
        }
        return results;
    }

    static boolean filled(char c) {
        // Premium codes and empty squares are below 'A'; letters of either case are tiles.
        return c >= 'A';
    }

    static int newTiles(char[][] board, Word word) {
        int count = 0;
        for (int i = 0; i < word.letters.length; i++) {
            if (!filled(at(board, word, i))) count++;
        }
        return count;
    }

    static char at(char[][] board, Word word, int i) {
        // Across, the word sits on row line starting at column position; down, it sits on column
        // line starting at row position.
        return word.horizontal ? board[word.line][word.position + i] : board[word.position + i][word.line];
    }

    /** The word fits the board, every word it makes is in the list, and its score is right. */
    static void checkPlay(char[][] board, Word word) {
        String text = new String(word.letters);
        int size = board.length;
        int dr = word.horizontal ? 0 : 1;
        int dc = word.horizontal ? 1 : 0;
        int r0 = word.horizontal ? word.line : word.position;
        int c0 = word.horizontal ? word.position : word.line;
        int n = word.letters.length;
        assertTrue(text + " is a word", DictionaryManager.lookup.isWord(word.letters));
        assertTrue(text + " fits", r0 + dr * (n - 1) < size && c0 + dc * (n - 1) < size);
        // The squares just before and just after the word must be off the board or empty,
        // otherwise the real word would be longer.
        int beforeR = r0 - dr, beforeC = c0 - dc, afterR = r0 + dr * n, afterC = c0 + dc * n;
        assertFalse(text + " has no tile before it", beforeR >= 0 && beforeC >= 0 && filled(board[beforeR][beforeC]));
        assertFalse(text + " has no tile after it", afterR < size && afterC < size && filled(board[afterR][afterC]));

        // Only an empty board lets the centre square count as contact.
        boolean boardEmpty = true;
        for (char[] row : board) for (char c : row) boardEmpty &= !filled(c);
        boolean touches = false;
        int placed = 0;
        int mainScore = 0;
        int wordMultiplier = 1;
        int crossScores = 0;
        for (int i = 0; i < n; i++) {
            int r = r0 + dr * i, c = c0 + dc * i;
            char existing = board[r][c];
            boolean blank = i == word.firstBlank || i == word.secondBlank;
            if (filled(existing)) {
                assertEquals(text + " uses the tile on the board", Character.toLowerCase(existing), word.letters[i]);
                // A tile already on the board adds its plain value with no premium; an uppercase
                // blank adds 0.
                mainScore += existing >= 'a' ? WordData.letterValues[existing - 'a'] : 0;
                touches = true;
                continue;
            }
            placed++;
            int value = blank ? 0 : WordData.letterValues[word.letters[i] - 'a'];
            int premium = existing;
            // Premium codes: 1 doubles the letter, 3 triples it, 2 doubles the word and 4 triples
            // it; any other code counts as 1.
            int letterMultiplier = premium == 1 ? 2 : premium == 3 ? 3 : 1;
            int multiplier = premium == 2 ? 2 : premium == 4 ? 3 : 1;
            mainScore += value * letterMultiplier;
            wordMultiplier *= multiplier;
            // On a 15-square board, size / 2 is 7, so the centre is (7,7).
            if (boardEmpty && r == size / 2 && c == size / 2) touches = true;
            // The word across this new tile, if any
            int start = 0;
            while (inside(r - dc * (start + 1), c - dr * (start + 1), size) && filled(board[r - dc * (start + 1)][c - dr * (start + 1)])) start++;
            // dr and dc are swapped here so the scan runs at right angles to the word. For an
            // across word (dr 0, dc 1) it walks up and down the column of the new tile.
            int end = 0;
            while (inside(r + dc * (end + 1), c + dr * (end + 1), size) && filled(board[r + dc * (end + 1)][c + dr * (end + 1)])) end++;
            if (start + end > 0) {
                touches = true;
                char[] cross = new char[start + end + 1];
                // A cross word starts from the new tile's value with its letter premium; its
                // neighbours add their plain values.
                int crossScore = value * letterMultiplier;
                for (int k = -start; k <= end; k++) {
                    if (k == 0) {
                        cross[start] = word.letters[i];
                        continue;
                    }
                    char t = board[r + dc * k][c + dr * k];
                    cross[start + k] = Character.toLowerCase(t);
                    crossScore += t >= 'a' ? WordData.letterValues[t - 'a'] : 0;
                }
                assertTrue(new String(cross) + " across " + text + " is a word", DictionaryManager.lookup.isWord(cross));
                // Only the new tile's square multiplies the cross word.
                crossScores += crossScore * multiplier;
            }
        }
        assertTrue(text + " places a tile", placed > 0);
        assertTrue(text + " joins the board or crosses the centre", touches);
        // For example, a main sum of 10 on one double-word square with 6 from cross words and all
        // seven tiles placed gives 10 × 2 + 6 + 35 = 61.
        int expected = mainScore * wordMultiplier + crossScores + (placed == 7 ? 35 : 0);
        assertEquals(text + " at " + r0 + "," + c0 + (word.horizontal ? " across" : " down"), expected, word.score);
        assertNotNull(text);
    }

    static boolean inside(int r, int c, int size) {
        return r >= 0 && c >= 0 && r < size && c < size;
    }
}
