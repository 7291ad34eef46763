/*
 * Finds the highest-scoring plays for a rack on a square board of 15 or 11 lines. It scans every
 * row, then transposes the board and scans the former columns as rows. For each row,
 * buildCandidates first works out which letters each empty tile can take from the word crossing it
 * vertically, and what that cross word scores. The row scan then tries rack subsets around each
 * group of placed letters (searchPrefixed), and on free runs that touch placed letters only from
 * above or below (searchSuffixed), looking each sorted letter set up in the dictionary under a
 * 5-bit packed key; blanks, written '5', are tried as every letter a to z, one or two at a time.
 * Much state is shared in fields (row, col, word, prefix, suffix, key, runCount, minStart, maxEnd)
 * and in the static Word.matchIndex, so the helpers depend on the order scanGrid calls them in.
 * start() runs the work on a worker thread and posts row progress and the final list to the
 * listener through a Handler.
 */
package com.misaren.wordhelp.results;

import android.os.Handler;

import com.misaren.wordhelp.WordData;
import com.misaren.wordhelp.dictionary.DictionaryManager;
import com.misaren.wordhelp.dictionary.Word;
import com.misaren.wordhelp.dictionary.WordLookup;
import com.misaren.wordhelp.util.ArrayUtils;

import java.util.Collection;

/**
 * Holds the board, the rack and all scratch state of one search; plays collect in results across
 * both passes and reach the listener only when the worker has finished both.
 */
public class GridSolver{


    /**
     * Rack sorted by WordLookup.sortLetters; blanks are the char '5', and both buildCandidates
     * (letters[0]) and searchSpelling (charAt(0), charAt(1)) look for them at the front of the
     * sorted rack.
     */
    private final char[] letters;
    /**
     * The same sorted rack as a String; the recursive searches pick rack subsets from it by index.
     */
    private final String letterString;
    /**
     * Lowercased placed letters of the current span in board order; searchPrefixed adds rack
     * letters to it to build the letter set it looks up. It stays null until some placed group
     * passes fitsAt, and a null key after the first pass is what triggers the rack-only search.
     */
    private String key;
    private final WordLookup dictionary;
    /**
     * Per column of the current row, the letters an empty tile may take so that its vertical word
     * is valid. Null means no vertical constraint (a placed tile, or no placed neighbour above or
     * below); an empty array means nothing may go there. Rebuilt by buildCandidates for every row;
     * 15 is the largest line length.
     */
    private final char[][] cellLetters = new char[15][];
    /**
     * Score of the vertical word made by each entry of cellLetters at the same index; the search
     * adds it to a play's score when that letter lands on the tile.
     */
    private final int[][] cellScores = new int[15][];
    /**
     * The same cross-word scores for a letter supplied by a blank; wherever a blank lands, the
     * search subtracts cellScores minus this value.
     */
    private final int[][] cellAltScores = new int[15][];
    /**
     * Best plays found so far, with BestWords holding at most maxresults of them.
     */
    private BestWords results;  //Completed words

    /**
     * Scan cursor; fitsAt, computePrefix, computeSuffix, buildCandidates and the search methods
     * read row and col from here instead of taking them as parameters.
     */
    private int row,col;

    //Positions of the first and last uppercase tiles in word
    private int firstUpper, lastUpper;

    /**
     * True during the horizontal pass; it is stored in every Word and passed to onRow, so each
     * result and each progress report carries the pass it came from.
     */
    private boolean firstPass = true;

    private int wordLength;//length of substring of tiles acted on.
    /**
     * First column of the free run that searchSuffixed fills; candidate positions there are
     * offsets from this column.
     */
    private int wordStart;
    /**
     * nextStart is the column where fitsAt looks for the next placed group after the current
     * suffix. maxEnd and minStart bound the offsets from wordStart at which searchSuffixed may
     * start a candidate. runCount counts the empty tiles the current span offers to rack letters.
     */
    private int nextStart, maxEnd, minStart, minRun, runCount;   //minRun is the least number of empty tiles a word has to cover

    /**
     * word is the current segment, with uppercase letters lowered and empty-tile codes kept as
     * they are; prefix and suffix are the raw empty tiles before and after it that rack letters
     * may fill.
     */
    private char[] word, prefix, suffix;

    /**
     * The board: any char at or above 'A' is a placed letter, anything below is an empty tile, and
     * prefixScore reads '\1' to '\4' as premiums. It is replaced by its transpose for the second
     * pass.
     */
    private char[][] grid;

    private Thread worker;
    /**
     * Carries progress and the final list back to the thread that called start().
     */
    private Handler handler;
    private SolverListener listener;
    private Runnable refresh;   //Reports the current row to the listener

    /**
     * Sorts the rack once here, because the blank checks depend on sorted order. The dictionary
     * reference is read from DictionaryManager.lookup at construction, so a later change to that
     * field does not reach this solver.
     */
    public GridSolver(char[][] grid,final char[] letters, int maxresults, SolverListener listener) {
        this.grid = grid;
        this.letters = WordLookup.sortLetters(letters);
        this.letterString = new String(this.letters);
        this.results = new BestWords(maxresults);
        this.listener = listener;

        // One Runnable is reused for every progress post; it reads row and firstPass when it runs
        // on the handler's thread, not when it is posted.
        refresh  = new Runnable(){
            public void run() {
                GridSolver.this.listener.onRow(row, firstPass);
            }
        };

        this.dictionary = DictionaryManager.lookup;
    }

    //Calls main solving method in a new thread
    public void start() {
        // Called synchronously on the caller's thread, before the worker exists.
        listener.onStart();
        // The no-argument Handler binds to the calling thread's Looper, so start() must be called
        // on a thread that has one, such as the main thread; every listener callback then runs on
        // that thread.
        handler = new Handler();
        worker = new Thread() {
            @Override
            public void run() {
                // Any board whose outer array length is not 11 is scanned as 15 by 15.
                int gridLength = 15;
                if(grid.length == 11) gridLength = 11;

                // Both passes run on the worker thread; results.words is handed over only after
                // solve returns, through the post below.
                solve(gridLength);
                handler.post(new Runnable() {
                    public void run() {
                        listener.onWords(results.words);
                    }
                });
            }
        };
        worker.start();
    }

    /**
     * Runs the row logic twice. Transposing the board lets the vertical pass reuse the row code
     * unchanged, so words from the second pass carry firstPass false and row and column indexes of
     * the transposed board.
     */
    public void solve(int line_length){

        //Horizontal pass (0 degrees)
        scanGrid(line_length);

        //Second pass (vertical)(90 degrees)
        firstPass = false;
        // The field is replaced, not copied back, so after solve grid holds the transposed board.
        grid = transpose(grid,line_length);
        scanGrid(line_length);
    }

    /**
     * For each row, rebuilds the cross-word tables and walks the columns. A placed group starts a
     * search over its span and over any later groups it can join; an empty tile that has vertical
     * neighbours but no horizontal ones starts a search over the free run around it.
     */
    private void scanGrid(int line_length){

        this.row = 0;

        for(;row<line_length;row++){

            //Report current row
            handler.post(refresh);

            // Must run before the column walk, since every later step reads cellLetters,
            // cellScores and cellAltScores for this row.
            buildCandidates(line_length);

            this.col = 0;

            for(;col<line_length;col++){

                // Both cases count as placed; case only matters later, for firstUpper and
                // lastUpper.
                if(grid[row][col] >= 'A'){  //Placed letter

                    //Recalculates number of empty tiles on the row
                    runCount = 0;

                    // With start equal to col, fitsAt takes only the consecutive placed letters
                    // from col, sets minRun to 0, and fails when the group is longer than 12.
                    if(!fitsAt(col,line_length)){
                        continue;
                    }

                    // Prefix comes before suffix: computePrefix adds its length to runCount first,
                    // then computeSuffix adds its own and sets nextStart for the loop below.
                    computePrefix();
                    computeSuffix(line_length);

                    // Builds the lookup key from the placed letters of prefix, word and suffix,
                    // all lowered. Empty-tile codes are below 'A' and drop out, so for a lone
                    // group "Cat" the key is "cat".
                    StringBuilder ideal = new StringBuilder();
                    for (char ch : prefix) {
                        if (ch >= 'A') {
                            if (ch<'a') ch+=('a'-'A');
                            ideal.append(ch);
                        }
                    }

                    for (char ch : word) {

                        if (ch >= 'A') {
                            if (ch<'a') ch+=('a'-'A');
                            ideal.append(ch);
                        }
                    }

                    for (char ch : suffix) {
                        if (ch >= 'A') {
                            if (ch<'a') ch+=('a'-'A');
                            ideal.append(ch);
                        }
                    }
                    key = ideal.toString();

                    // Tries every subset of the rack, with and without blanks, against this span.
                    searchSpelling(letterString);

                    //Further letter groups on the row, keeping the same prefix
                    while(nextStart <line_length){

                        // nextStart is the next group's column when the suffix stopped at a placed
                        // letter; otherwise it lies past the tile that blocked the suffix, and
                        // fitsAt walks on to look for a later group.
                        runCount = 0;

                        // Here fitsAt counts the empty tiles between col and the next group into
                        // runCount and minRun. It fails if no placed letter lies ahead or the
                        // joined span is wider than 12, and setting nextStart to line_length ends
                        // the loop.
                        if(!fitsAt(nextStart,line_length)){
                            nextStart = line_length;
                            continue;
                        }

                        computeSuffix(line_length);
                        // runCount was reset above and now holds only the gap tiles and the
                        // suffix; adding prefix.length puts back the room on the left, which is
                        // kept from the first group.
                        runCount +=prefix.length;

                        // word now also holds the gap's empty-tile codes, which the >= 'A' test
                        // drops, so the key is the letters of every joined group in board order.
                        ideal = new StringBuilder();
                        for (char ch : prefix) {
                            if (ch >= 'A') {
                                if (ch<'a') ch+=('a'-'A');
                                ideal.append(ch);
                            }
                        }

                        for (char ch : word) {

                            if (ch >= 'A') {
                                if (ch<'a') ch+=('a'-'A');
                                ideal.append(ch);
                            }
                        }

                        for (char ch : suffix) {
                            if (ch >= 'A') {
                                if (ch<'a') ch+=('a'-'A');
                                ideal.append(ch);
                            }
                        }
                        key = ideal.toString();

                        searchSpelling(letterString);
                    }

                    //Skip the rest of the placed letters
                    while(++col<line_length){
                        // Moves col to the first empty tile after the group; the for loop then
                        // steps past it. That tile borders the group, so it could never pass the
                        // empty-neighbour test below anyway.
                        if(grid[row][col] < 'A') break;
                    }
                }
                else if(cellLetters[col] != null && (col == 0 || grid[row][col-1] < 'A') && (col == line_length-1 || grid[row][col+1] < 'A')){    //Empty tile that forms a word with its column

                    // Reached only for an empty tile with vertical neighbours (cellLetters not
                    // null) and empty tiles on both sides; the two scans below bound the run of
                    // usable empty tiles around it.
                    int word_start = -1;

                    //Find start of the run on the left
                    for(int i = col-1;i>=0;i--){

                        if(grid[row][i] >= 'A'){    //Placed letter, keep one empty tile between
                            // With a placed letter at column 2, word_start is 4, so tile 3 stays
                            // empty and the new word does not touch that letter.
                            word_start = i+2;
                            break;
                        }
                        if(cellLetters[i] != null && cellLetters[i].length == 0) {    //Column run too long to use
                            // cellLetters is also empty when no available letter forms a valid
                            // cross word there, so the run stops next to any tile that nothing can
                            // fill.
                            word_start = i+1;
                            break;
                        }
                    }

                    // No stop was found, so the run reaches the start of the line.
                    if(word_start <0) word_start = 0;

                    int word_end = line_length;

                    //Find end of the run on the right
                    for(int i = col+1;i<line_length;i++){

                        if(grid[row][i] >= 'A'){    //Placed letter, keep one empty tile between
                            // Mirrors the left scan: a placed letter at column 10 ends the run at
                            // 8.
                            word_end = i-2;
                            break;
                        }
                        if(cellLetters[i] != null && cellLetters[i].length == 0){    //Column run too long to use
                            word_end = i-1;
                            break;
                        }
                    }

                    // No stop was found, so the run reaches the end of the line.
                    if(word_end >=line_length) word_end = line_length-1;

                    //A run of only 1 tile is not checked
                    if(word_start < word_end){
                        // word holds the run's raw empty-tile codes, which later reach
                        // scoreMatchAt as this.word. For a run from column 4 to 9 around col 6,
                        // wordLength is 6 and wordStart is 4.
                        wordLength = word_end-word_start+1;
                        wordStart = word_start;
                        word = new char[wordLength];
                        System.arraycopy(grid[row], word_start, word, 0, wordLength);
                        searchSpellingPositions(letterString);
                    }
                }
            }
        }

        //No placed letters were found, so search words from the rack alone.
        if(key == null && firstPass){
            // key is only assigned when a placed tile is met, so this searches the rack alone, in
            // the first pass only.
            searchLength(letterString,grid.length);
        }

        //Row -1 marks the end of the pass
        row = -1;
        // Posts the end marker from the worker, after all of the pass's searches have completed.
        handler.post(refresh);
    }

    //Collects the tiles from col up to the end of the placed letters at or after start,
    //counting the empty tiles crossed on the way.
    private boolean fitsAt(int start, int line_length){
        // Sets minRun and runCount to the empty tiles inside the span, wordLength to the span's
        // width from col, and word to a lowered copy with firstUpper and lastUpper. Returns false
        // when nothing is placed at or after start, or when the span is wider than 12.
        int end = col;
        if(col < start){
            end = col;
            // Walks every tile before start, then any empty tiles at or after it, counting the
            // empty ones. Example: with col 2, start 6 and a placed tile at 7, end stops at 7
            // after counting the empty tiles among 3 to 6.
            while(++end<start || end <line_length && grid[row][end] < 'A'){
                if(grid[row][end] < 'A') runCount++;
            }

            // Nothing placed ahead, so there is no group to join.
            if(end == line_length) return false;
        }

        // Extends end through the consecutive placed letters, leaving it at the first column after
        // the group.
        while(++end<line_length && grid[row][end] >= 'A'){
            if(grid[row][end] < 'A') runCount++;
        }
        // Every empty tile inside the span must be filled by a rack letter, so their count is the
        // fewest rack letters a play here may use.
        this.minRun = runCount;
        // Width from col to end: col 2 and end 9 give wordLength 7.
        this.wordLength = end-col;

        //Too long to consider
        if(wordLength > 12) return false;

        //Build word
        firstUpper = -1; lastUpper = -1;
        // Uppercase letters are lowered in word. firstUpper keeps the first one's index and
        // lastUpper the last later one, so lastUpper stays -1 when there is only one; "aBcD" gives
        // firstUpper 1, lastUpper 3 and word "abcd".
        word = new char[wordLength];
        int upperCount = 0;
        for(int i=0;i<word.length;i++){
            char ch = grid[row][col+i];
            if(ch < 'a' && ch >= 'A'){
                if(upperCount == 0){
                    firstUpper = i;
                    upperCount++;
                }
                else lastUpper = i;
                word[i] = (char)(ch+('a'-'A'));
            }
            else{
                // Lowercase letters and empty-tile codes are copied unchanged.
                word[i] = ch;
            }
        }

        return true;
    }

    /**
     * Takes the empty tiles left of col that rack letters could fill. The scan stops at a placed
     * tile, or at a tile whose cellLetters is empty, and a placed stop leaves one tile free.
     * Example: col 6 with a placed letter at 2 gives start 2, moved to 4, and a prefix of tiles 4
     * and 5.
     */
    private void computePrefix(){

        int start;

        if(col>0){
            start = col;
            while(--start>=0 && grid[row][start] <'A' && (cellLetters[start]==null || cellLetters[start].length>0));

            // If no stop is found the loop leaves start at -1, and adding 1 gives column 0.
            if(start >= 0 && grid[row][start] >= 'A') start += 2;
            else start += 1;

            if(start<col){
                prefix = new char[col-start];
                System.arraycopy(grid[row],start,prefix,0,prefix.length);
                // These tiles are room for rack letters, not required ones, so they raise runCount
                // but not minRun.
                runCount+=prefix.length;
            }
            else prefix = new char[0];
        }
        else prefix = new char[0];


    }

    /**
     * Mirrors computePrefix on the right of the span and records where the next group search
     * begins. Example: for a span on columns 3 to 5 with a placed letter at 9, end stops at 9 and
     * steps back to 8; the suffix is tiles 6 and 7, and nextStart is 9.
     */
    private void computeSuffix(int line_length){

        //Starts at the first tile after the word.
        int end = col+wordLength-1;

        while(++end<line_length && grid[row][end] <'A' && (cellLetters[end]==null || cellLetters[end].length>0));

        // Leaves the tile before a placed stop empty; the last test keeps the step back from
        // making the suffix length negative.
        if(end <line_length && grid[row][end] >= 'A' && end>col+wordLength) end--;

        suffix = new char[end-col-wordLength];
        System.arraycopy(grid[row],col+wordLength,suffix,0,suffix.length);
        runCount +=suffix.length;
        // When the suffix stopped at a blocking empty tile or at the edge, end+1 skips that tile.
        nextStart = end+1;
    }

    /**
     * For each column of the current row, finds the vertical run of placed letters through that
     * tile, and records which letters make it a valid word and what each one scores. The row
     * search can then check cross words by table lookup instead of querying the dictionary for
     * every tile.
     */
    public void buildCandidates(int line_length) {

        for (int column=0;column<line_length;column++) {

            if(grid[row][column] >= 'A'){
                cellLetters[column] = null;
                cellScores[column] = null;
                cellAltScores[column] = null;
                continue;
            }

            //Find start and end row of the vertical run of placed letters through this tile.
            int start_row = row;
            // The two scans overshoot by one row each way, and the ++ and -- below correct that.
            int end_row = row;
            while(--start_row>=0 && grid[start_row][column] >= 'A');
            while(++end_row<line_length && grid[end_row][column] >= 'A');
            start_row++;
            end_row--;
            int run_length = end_row-start_row+1;
            // Only the tile itself, so there is no cross word and no constraint.
            if (run_length==1) {
                cellLetters[column]=null;
                cellScores[column]=null;
                cellAltScores[column]=null;
                continue;
            }

            // Longer runs are not looked up; the else branch marks the tile as unfillable.
            if (run_length<=12) {
                char[] legalLetters = new char[0];
                int[] candidateCosts = new int[0];
                // runleft is the lowered run used for the dictionary check. runAll keeps the
                // original case, so the scorers count only lowercase letters, and uppercase tiles
                // add nothing to the cross score.
                char[] runleft = new char[run_length];
                char[] runAll = new char[run_length];
                for (int i=0;i<run_length;i++) {
                    char ch = grid[start_row+i][column];
                    runAll[i] = ch;
                    if(ch >= 'A' && ch < 'a') runleft[i] = (char)(ch+('a'-'A'));
                    else runleft[i] = ch;
                }


                // Index of this row's tile within the run: 2 when the run starts two rows above.
                int filledIndex = row-start_row;

                //Blank tile
                if (letters[0]=='5') {

                    // A blank can stand for any letter, so all of a to z are tried. Letters also
                    // on the rack get a normal score and a blank score; the others get the blank
                    // score only.
                    int[] altScores = new int[0];
                    for (char j='a'; j <= 'z'; j++) {
                        runleft[filledIndex]=j;
                        if (dictionary.isWord(runleft)) {//Valid cross word.

                            boolean flag = false;
                            for(char ch:letters){
                                if(ch==j){
                                    flag=true;
                                    break;
                                }
                            }

                            runAll[filledIndex]=j;

                            if(flag){
                                candidateCosts=ArrayUtils.appendInt(candidateCosts,prefixScore(runAll,column,filledIndex));
                                //score when the letter is played with a blank
                                altScores=ArrayUtils.appendInt(altScores,suffixScore(runAll,column,filledIndex));
                            }
                            else{
                                // Only the blank can supply j here, so the normal and blank tables
                                // hold the same score.
                                int sc = suffixScore(runAll,column,filledIndex);
                                candidateCosts=ArrayUtils.appendInt(candidateCosts,sc);
                                altScores=ArrayUtils.appendInt(altScores,sc);
                            }



                            legalLetters=ArrayUtils.appendChar(legalLetters, j);
                        }
                    }
                    cellAltScores[column] = altScores;
                }
                else {
                    // Without a blank only rack letters are tried; a rack letter held twice is
                    // listed twice, with equal scores, and the lookups take the first match.
                    for (char ch : letters) {
                        runleft[filledIndex]=ch;
                        if (dictionary.isWord(runleft)) {//Valid cross word.


                            legalLetters=ArrayUtils.appendChar(legalLetters, ch);
                            runAll[filledIndex]=ch;
                            candidateCosts=ArrayUtils.appendInt(candidateCosts,prefixScore(runAll,column,filledIndex));
                        }
                    }
                    // No blank is on the rack, so one array serves both tables, and every
                    // cellScores minus cellAltScores difference is zero.
                    cellAltScores[column] = candidateCosts;
                }
                cellLetters[column] = legalLetters;
                cellScores[column] = candidateCosts;
            }
            else {
                // An empty list makes the row search reject any letter here, and stops the run
                // scans in scanGrid, computePrefix and computeSuffix at this tile.
                cellLetters[column] = new char[0];
                cellScores[column] = new int[0];
            }
        }
    }

    //Leading 5s are blanks; the search is run once for every number of blanks used.
    void searchSpelling(String elementName) {
        // Blanks are removed from the rack and passed as a leading "5" or "55" in the prefix, so
        // searchPrefixed knows from wildcards how many leading chars to replace; runs with fewer
        // blanks follow. Rack "5aet" runs searchPrefixed("5", "aet", 1), then ("", "aet", 0).
        if (elementName.length()==0 || elementName.charAt(0)!='5') {
            searchPrefixed("",elementName,0);
        }
        else{
            if (elementName.length()>1 && elementName.charAt(1)=='5') {
                elementName=elementName.substring(2);
                searchPrefixed("55",elementName,2);
                searchPrefixed("5",elementName,1);
                searchPrefixed("",elementName,0);
            }
            else {
                elementName = elementName.substring(1);
                searchPrefixed("5",elementName,1);
                searchPrefixed("",elementName,0);
            }
        }
    }

    //If Input String starts with 5, then it needs to be switched to alphabet.
    void searchSpellingPositions(String elementName) {
        // Sets minStart and maxEnd for a candidate of the starting length L (0, 1 or 2 blank
        // markers) before searchSuffixed grows it. The start offset must lie between
        // col-wordStart-L+1 and col-wordStart so the word covers col, and at most word.length-L so
        // it stays inside the run.
        if (elementName.length()==0 || elementName.charAt(0)!='5') {  //No blanks
            maxEnd = col-wordStart;
            if(maxEnd  > word.length) maxEnd = word.length;

            minStart = col-wordStart+1 < 0 ? 0 : col-wordStart+1;
            searchSuffixed("",elementName,0);
        }
        else{
            if (elementName.length()>1 && elementName.charAt(1)=='5') {
                elementName=elementName.substring(2);
                // Two blanks: the "55" start is already a two-letter candidate, so its bounds use
                // L 2. With wordStart 3, col 5 and a run of 6, the offsets run from 1 to 2.
                maxEnd = col-wordStart;
                if(maxEnd + 2 > word.length) maxEnd = word.length-2;

                minStart = col-wordStart-1 < 0 ? 0 : col-wordStart-1;
                searchSuffixed("55",elementName,2);
                maxEnd = col-wordStart;
                if(maxEnd + 1 > word.length) maxEnd = word.length-1;

                minStart = col-wordStart < 0 ? 0 : col-wordStart;
                searchSuffixed("5",elementName,1);
                maxEnd = col-wordStart;
                if(maxEnd  > word.length) maxEnd = word.length;

                minStart = col-wordStart+1 < 0 ? 0 : col-wordStart+1;
                searchSuffixed("",elementName,0);
            }
            else {
                elementName = elementName.substring(1);
                maxEnd = col-wordStart;
                if(maxEnd + 1 > word.length) maxEnd = word.length-1;

                minStart = col-wordStart < 0 ? 0 : col-wordStart;
                searchSuffixed("5", elementName, 1);
                maxEnd = col-wordStart;
                if(maxEnd  > word.length) maxEnd = word.length;

                minStart = col-wordStart+1 < 0 ? 0 : col-wordStart+1;
                searchSuffixed("", elementName, 0);
            }
        }
    }

    /**
     * Recursively grows prefix from the rack letters in rack order, trying each choice of rack
     * positions once. For each non-empty choice it looks up those letters plus key as a sorted
     * set; each dictionary word found is placed so that word lands on its board columns, checked
     * against cross words, and scored.
     */
    void searchPrefixed(String prefix, String elementName, int wildcards) {

        if(prefix.length() > 0) {

            boolean allTiles = false;   //Bonus for using up all 7 tiles.
            // Blank markers count too, so a play of 7 rack tiles that includes blanks qualifies.
            if(prefix.length() == 7) allTiles = true;

            // w is the full letter set of a candidate: the chosen rack letters plus the placed
            // letters in key.
            String w = prefix+key;

            //Final match can not be more than 12 characters, and the rack letters used must fit the empty tiles.
            if (w.length() <= 12 && prefix.length() <= runCount && prefix.length() >= minRun) {

                // These locals shadow the fields and bound the index in the candidate where the
                // segment word begins. It can be no more than the room in prefix, and at least the
                // candidate letters that cannot fit in the room in suffix. Example: a 7-letter w
                // over a 3-tile segment, with prefix 2 and suffix 3, gives maxEnd min(6, 2, 4) = 2
                // and minStart 4 - 3 = 1.
                int maxEnd = w.length()-1;
                if (this.prefix.length < maxEnd)
                    maxEnd = this.prefix.length;

                if((w.length() - word.length) < maxEnd)
                    maxEnd = w.length() - word.length;

                int minStart = (w.length() - word.length) - this.suffix.length;
                // If the suffix room is too small, the range collapses to the single index maxEnd.
                if (minStart>maxEnd)
                    minStart=maxEnd;

                if(wildcards == 0) {
                    // The dictionary is keyed on the sorted letters packed by encodeLetters
                    // together with their count. Long.MIN_VALUE means no word, a positive value is
                    // one packed word, and other values are negated indexes into a list of words
                    // sharing these letters.
                    char[] chars = WordLookup.sortLetters(w.toCharArray());
                    long value = dictionary.valueFor(encodeLetters(chars), chars.length);

                    if(value != Long.MIN_VALUE) {
                        if(value > 0) {
                            char[] word = decodeLetters(value);
                            // After each scoring call the static Word.matchIndex is read as the
                            // segment's index in the candidate; it must be read before the next
                            // call, which replaces it.
                            int score = Word.scoreFirstMatch(word, this.word, firstUpper, lastUpper, this.prefix, this.suffix, minStart, maxEnd, allTiles);

                            //Loop is necessary for somethings like "asses" which have 2 duplicate first
                            //letters
                            while (score > 0) {
                                // Board column of the candidate's first letter: the segment starts
                                // at col, matchIndex letters into the candidate.
                                int n = col-Word.matchIndex;
                                boolean consistent = true;
                                // Each letter that lands on a constrained tile must be in that
                                // tile's cellLetters, and its cross-word score is added. Placed
                                // tiles and tiles with no vertical neighbour have null entries and
                                // pass without a check.
                                for (int i=0;i<word.length;i++) {
                                    if (cellLetters[n]!=null) {
                                        consistent=false;
                                        for (int cl = 0; cl < cellLetters[n].length; cl++)
                                            if (cellLetters[n][cl]==word[i]) {
                                                consistent=true;
                                                score+=cellScores[n][cl]*1;
                                                break;
                                            }
                                        if (!consistent) break;
                                    }
                                    n++;
                                }
                                if (consistent) {
                                    // After the position come the pass flag, a blank count of 0,
                                    // and -1 for both blank indexes.
                                    Word wo = new Word(word, score, row, col-Word.matchIndex, firstPass, 0, -1, -1);
                                    results.add(wo);
                                }

                                // Resumes one index past the last match, so a segment that fits
                                // the candidate at several places yields one play for each.
                                score = Word.scoreFirstMatch(word, this.word, firstUpper, lastUpper, this.prefix, this.suffix, Word.matchIndex+1, maxEnd, allTiles);
                            }
                        }
                        else {  //Several words for these letters
                            // Negating the value gives the list index; every word in the list gets
                            // the same placement and cross-word checks as a single word.
                            long[] words = dictionary.multiValuesAt(-(int) value);
                            for(long val:words) {
                                char[] word = decodeLetters(val);
                                int score = Word.scoreFirstMatch(word, this.word, firstUpper, lastUpper, this.prefix, this.suffix, minStart, maxEnd, allTiles);

                                while (score > 0) {

                                    int n = col-Word.matchIndex;
                                    boolean consistent = true;

                                    for (int i=0;i<word.length;i++) {
                                        if (cellLetters[n]!=null) {
                                            consistent=false;
                                            for (int cl = 0; cl < cellLetters[n].length; cl++) {
                                                if (cellLetters[n][cl]==word[i]) {
                                                    consistent=true;
                                                    score+=cellScores[n][cl]*1;
                                                    break;
                                                }
                                            }
                                            if (!consistent) break;
                                        }
                                        n++;
                                    }
                                    if (consistent) {

                                        Word wo = new Word(word, score, row, col-Word.matchIndex, firstPass, 0, -1, -1);
                                        results.add(wo);
                                    }

                                    score = Word.scoreFirstMatch(word, this.word, firstUpper, lastUpper, this.prefix, this.suffix, Word.matchIndex+1, maxEnd, allTiles);
                                }
                            }
                        }
                    }
                }
                else if(wildcards == 1) {
                    // The leading '5' of w is replaced by each letter in turn. The lookup uses a
                    // sorted copy, so chars keeps the blank at index 0 for the next letter.
                    char[] chars = w.toCharArray();

                    for (char c = 'a'; c <= 'z'; c++) {
                        chars[0] = c;
                        char[] prefixSorted = WordLookup.sortedCopy(chars);
                        long value = dictionary.valueFor(encodeLetters(prefixSorted), prefixSorted.length);

                        // No word for this letter set, so the next letter for the blank is tried.
                        if (value == Long.MIN_VALUE) continue;
                        else if (value > 0) {
                            char[] word = decodeLetters(value);


                            //Start matching at last character.
                            for (int matchStart = word.length - 1; matchStart >= 0; matchStart--) {
                                // Every index holding the blank's letter is tried as the blank's
                                // place, so in a word with two equal letters both choices are
                                // scored as separate plays.
                                if (word[matchStart] == c) {

                                    // matchStart is the blank's index in the candidate; the -1
                                    // means there is no second blank.
                                    int score = Word.scoreMatchSkipping(word, matchStart, -1, this.word, firstUpper, lastUpper, this.prefix, this.suffix, minStart, maxEnd, allTiles);

                                    //Loop is necessary for words like "asses" which have 2 duplicate first "s" letters
                                    //and obviously "daddy" which has second "d" at nth position.

                                    while (score > 0) {

                                        int n = col-Word.matchIndex;
                                        boolean consistent = true;
                                        for (int i=0;i<word.length;i++) {
                                            if (cellLetters[n]!=null) {
                                                consistent=false;
                                                for (int cl = 0; cl < cellLetters[n].length; cl++) {
                                                    if (cellLetters[n][cl]==word[i]) {
                                                        consistent=true;
                                                        score+=cellScores[n][cl]*1;
                                                        break;
                                                    }
                                                }
                                                if (!consistent) break;
                                            }
                                            n++;
                                        }
                                        if (consistent) {

                                            //The blank's cross word is scored without the letter value.
                                            int realScore = score;
                                            // Board column of the blank: the candidate's start
                                            // plus matchStart. Example: cross scores 10 and 8 for
                                            // c here lower realScore by 2.
                                            int ind = col-Word.matchIndex+matchStart;
                                            if (cellLetters[ind]!=null) {
                                                for (int cl = 0; cl < cellLetters[ind].length; cl++)
                                                    if (cellLetters[ind][cl]==c) {
                                                        realScore-=(cellScores[ind][cl]-cellAltScores[ind][cl]);
                                                        break;
                                                    }
                                            }

                                            // A blank count of 1, with matchStart as its index in
                                            // the word.
                                            Word wo = new Word(word, realScore, row, col-Word.matchIndex, firstPass, 1, matchStart, -1);

                                            results.add(wo);
                                        }

                                        score = Word.scoreMatchSkipping(word, matchStart, -1, this.word, firstUpper, lastUpper, this.prefix, this.suffix, Word.matchIndex+1, maxEnd, allTiles);


                                    }
                                }
                            }
                        }
                        else {  //Several words for these letters
                            // Same handling for each word that shares this letter set.
                            long[] words = dictionary.multiValuesAt(-(int) value);
                            for(long val:words) {
                                char[] word = decodeLetters(val);
                                //Start matching at last character.
                                for (int matchStart = word.length - 1; matchStart >= 0; matchStart--) {
                                    if (word[matchStart] == c) {

                                        int score = Word.scoreMatchSkipping(word, matchStart, -1, this.word, firstUpper, lastUpper, this.prefix, this.suffix, minStart, maxEnd, allTiles);

                                        while (score > 0) {

                                            int n = col-Word.matchIndex;
                                            boolean consistent = true;
                                            for (int i=0;i<word.length;i++) {
                                                if (cellLetters[n]!=null) {
                                                    consistent=false;
                                                    for (int cl = 0; cl < cellLetters[n].length; cl++) {
                                                        if (cellLetters[n][cl]==word[i]) {
                                                            consistent=true;
                                                            score+=cellScores[n][cl]*1;
                                                            break;
                                                        }
                                                    }
                                                    if (!consistent) break;
                                                }
                                                n++;
                                            }
                                            if (consistent) {
                                                //The blank's cross word is scored without the letter value.
                                                int realScore = score;
                                                int ind = col-Word.matchIndex+matchStart;
                                                if (cellLetters[ind]!=null) {
                                                    for (int cl = 0; cl < cellLetters[ind].length; cl++)
                                                        if (cellLetters[ind][cl]==c) {
                                                            realScore-=(cellScores[ind][cl]-cellAltScores[ind][cl]);
                                                            break;
                                                        }
                                                }
                                                Word wo = new Word(word, realScore, row, col-Word.matchIndex, firstPass, 1, matchStart, -1);

                                                results.add(wo);
                                            }

                                            score = Word.scoreMatchSkipping(word, matchStart, -1, this.word, firstUpper, lastUpper, this.prefix, this.suffix, Word.matchIndex+1, maxEnd, allTiles);


                                        }
                                    }
                                }
                            }
                        }

                    }
                }
                else {
                    // Both leading '5's are replaced. Pairs with d below c are not tried, because
                    // their sorted letter set was already tried as (d, c).
                    char[] chars = w.toCharArray();
                    for (char c = 'a'; c <= 'z'; c++) {
                        chars[0] = c;
                        for (char d = c; d <= 'z'; d++) {
                            chars[1] = d;

                            char[] prefixSorted = WordLookup.sortedCopy(chars);
                            long value = dictionary.valueFor(encodeLetters(prefixSorted), prefixSorted.length);

                            if (value == Long.MIN_VALUE) continue;
                            else if (value > 0) {
                                char[] word = decodeLetters(value);

                                // indexOfSubarray looks for the segment as a contiguous run of the
                                // candidate; in searchPrefixed only the two-blank case makes this
                                // check.
                                if(ArrayUtils.indexOfSubarray(word,this.word) < 0){
                                    continue;   //The placed letters are not in the candidate.
                                }

                                //Start matching at last character.
                                for (int matchStart = word.length - 1; matchStart >= 0; matchStart--) {
                                    // The two blanks take distinct indexes, one holding c and the
                                    // other d; when c equals d, both orders of each pair of
                                    // matching indexes are tried.
                                    if (word[matchStart] == c) {

                                        for (int matchAlt = word.length - 1; matchAlt >= 0; matchAlt--) {
                                            if (word[matchAlt] == d && matchAlt != matchStart) {

                                                int score = Word.scoreMatchSkipping(word, matchStart, matchAlt, this.word, firstUpper, lastUpper, this.prefix, this.suffix, minStart, maxEnd, allTiles);

                                                while (score > 0) {
                                                    int n = col-Word.matchIndex;
                                                    boolean consistent = true;
                                                    for (int i=0;i<word.length;i++) {
                                                        if (cellLetters[n]!=null) {
                                                            consistent=false;
                                                            for (int cl = 0; cl < cellLetters[n].length; cl++) {
                                                                if (cellLetters[n][cl]==word[i]) {
                                                                    consistent=true;
                                                                    score+=cellScores[n][cl]*1;
                                                                    break;
                                                                }
                                                            }
                                                            if (!consistent) break;
                                                        }
                                                        n++;
                                                    }
                                                    if (consistent) {


                                                        // inc1 and inc2 turn the cross scores at the two
                                                        // blank tiles into their blank versions, as in the
                                                        // one-blank case.
                                                        int inc1=0, inc2=0;
                                                        int ind = col-Word.matchIndex+matchStart;
                                                        if (cellLetters[ind]!=null) {
                                                            for (int cl = 0; cl < cellLetters[ind].length; cl++)
                                                                if (cellLetters[ind][cl]==c) {
                                                                    inc1=cellScores[ind][cl]-cellAltScores[ind][cl];
                                                                    break;
                                                                }
                                                        }
                                                        ind = col-Word.matchIndex+matchAlt;
                                                        if (cellLetters[ind]!=null) {
                                                            for (int cl = 0; cl < cellLetters[ind].length; cl++)
                                                                if (cellLetters[ind][cl]==d) {
                                                                    inc2=cellScores[ind][cl]-cellAltScores[ind][cl];
                                                                    break;
                                                                }
                                                        }
                                                        score=score-inc1-inc2;
                                                        // A blank count of 2, with both blank indexes in the
                                                        // word.
                                                        Word wo = new Word(word, score, row, col-Word.matchIndex, firstPass, 2, matchStart, matchAlt);

                                                        results.add(wo);

                                                    }
                                                    // Next placement of the segment for the same pair of
                                                    // blank indexes.
                                                    score = Word.scoreMatchSkipping(word, matchStart, matchAlt, this.word, firstUpper, lastUpper, this.prefix, this.suffix, Word.matchIndex+1, maxEnd, allTiles);
                                                }
                                            }
                                        }
                                    }
                                }

                            }
                            else {  //Several words for these letters
                                // Each listed word goes through the same segment test, blank-index
                                // pairing and cross-word correction.
                                long[] words = dictionary.multiValuesAt(-(int) value);
                                for(long val:words) {
                                    char[] word = decodeLetters(val);

                                    if(ArrayUtils.indexOfSubarray(word,this.word) < 0){
                                        continue;   //The placed letters are not in the candidate.
                                    }
                                    //Start matching at last character.
                                    for (int matchStart = word.length - 1; matchStart >= 0; matchStart--) {
                                        if (word[matchStart] == c) {
                                            for (int matchAlt = word.length - 1; matchAlt >= 0; matchAlt--) {
                                                if (word[matchAlt] == d && matchAlt != matchStart) {

                                                    int score = Word.scoreMatchSkipping(word, matchStart, matchAlt, this.word, firstUpper, lastUpper, this.prefix, this.suffix, minStart, maxEnd,allTiles);

                                                    while (score > 0) {
                                                        int n = col-Word.matchIndex;
                                                        boolean consistent = true;
                                                        for (int i=0;i<word.length;i++) {
                                                            if (cellLetters[n]!=null) {
                                                                consistent=false;
                                                                for (int cl = 0; cl < cellLetters[n].length; cl++) {
                                                                    if (cellLetters[n][cl]==word[i]) {
                                                                        consistent=true;
                                                                        score+=cellScores[n][cl]*1;
                                                                        break;
                                                                    }
                                                                }
                                                                if (!consistent) break;
                                                            }
                                                            n++;
                                                        }
                                                        if (consistent) {


                                                            //The blanks' cross words are scored without the letter values.
                                                            int inc1=0, inc2=0;
                                                            int ind = col-Word.matchIndex+matchStart;
                                                            if (cellLetters[ind]!=null) {
                                                                for (int cl = 0; cl < cellLetters[ind].length; cl++)
                                                                    if (cellLetters[ind][cl]==c) {
                                                                        inc1=cellScores[ind][cl]-cellAltScores[ind][cl];
                                                                        break;
                                                                    }
                                                            }
                                                            ind = col-Word.matchIndex+matchAlt;
                                                            if (cellLetters[ind]!=null) {
                                                                for (int cl = 0; cl < cellLetters[ind].length; cl++)
                                                                    if (cellLetters[ind][cl]==d) {
                                                                        inc2=cellScores[ind][cl]-cellAltScores[ind][cl];
                                                                        break;
                                                                    }
                                                            }

                                                            score=score-inc1-inc2;
                                                            Word wo = new Word(word, score, row, col-Word.matchIndex, firstPass, 2, matchStart, matchAlt);
                                                            results.add(wo);
                                                        }

                                                        score = Word.scoreMatchSkipping(word, matchStart, matchAlt, this.word, firstUpper, lastUpper, this.prefix, this.suffix, Word.matchIndex+1, maxEnd,allTiles);
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }

                            }
                        }
                    }
                }
            }
        }

        //Go to next prefix.
        //elementName holds the letters not yet taken.
        for (int i=0;i<elementName.length();i++) {
            // Each call takes one more rack letter from after position i, so a choice of positions
            // is never built twice in different orders.
            searchPrefixed(prefix+elementName.charAt(i), elementName.substring(i+1), wildcards);
        }
    }

    //Words built only from rack letters placed on the current empty run.
    void searchSuffixed(String suffix, String input, int wildcards) {

        // Single letters are never looked up, but the loop below still grows them into longer
        // candidates. The caller must already have set minStart and maxEnd for this suffix length.
        if(suffix.length() > 1){

            boolean allTiles = false;   //Bonus for using up all 7 tiles.
            // Blank markers count here as well.
            if(suffix.length() == 7) allTiles = true;

            if(wildcards == 0) {
                // Same packed-key lookup as in searchPrefixed, on the suffix letters alone, since
                // every tile of the run is empty.
                char[] chars = WordLookup.sortLetters(suffix.toCharArray());
                long value = dictionary.valueFor(encodeLetters(chars), chars.length);

                if(value != Long.MIN_VALUE) {
                    if(value > 0) {
                        char[] word = decodeLetters(value);

                        // Every allowed offset gives its own play if all its cross words fit.
                        for (int wordPos = minStart;wordPos<=maxEnd;wordPos++) {

                            boolean consistent = true;
                            int s=0;

                            for (int i=0;i<word.length;i++) {
                                int n=wordStart+wordPos+i;  //Current position to fill in candidate letter in.
                                // All tiles in the run are empty, so unlike searchPrefixed every
                                // letter's cross score lands in s.
                                if (cellLetters[n]!=null) {
                                    consistent=false;
                                    for (int cl = 0; cl < cellLetters[n].length; cl++)
                                        if (word[i]==cellLetters[n][cl]) {
                                            consistent=true;
                                            s+=cellScores[n][cl]*1;
                                            break;
                                        }
                                    if (!consistent) break;
                                }
                            }
                            if (consistent) {
                                // scoreMatchAt gets the run's empty-tile codes as this.word, the
                                // offset, and -1 for both blank indexes; the cross-word total s is
                                // added on top.
                                int score = Word.scoreMatchAt(word, -1, -1, this.word, wordPos, allTiles) + s;
                                // Board column of the first letter: the run start plus the offset.
                                Word wo = new Word(word, score, row, wordStart+wordPos, firstPass, 0, -1, -1);
                                results.add(wo);
                            }
                        }

                    }
                    else {  //Several words for these letters
                        // Each word sharing the letter set is tried at every allowed offset.
                        long[] words = dictionary.multiValuesAt(-(int) value);
                        for(long val:words) {
                            char[] word = decodeLetters(val);

                            for (int wordPos = minStart;wordPos<=maxEnd;wordPos++) {
                                boolean consistent=true;
                                int s=0;

                                for (int i=0;i<word.length;i++) {
                                    int n=wordStart+wordPos+i;
                                    if (cellLetters[n]!=null) {
                                        consistent=false;
                                        for (int cl = 0; cl < cellLetters[n].length; cl++)
                                            if (word[i]==cellLetters[n][cl]) {
                                                consistent=true;
                                                s+=cellScores[n][cl]*((!consistent)?1:1);
                                                break;
                                            }
                                        if (!consistent) break;
                                    }
                                }
                                if (consistent) {
                                    int score = Word.scoreMatchAt(word, -1, -1, this.word, wordPos, allTiles) + s;
                                    Word wo = new Word(word, score, row, wordStart+wordPos, firstPass, 0, -1, -1);
                                    results.add(wo);
                                }
                            }
                        }
                    }
                }
            }
            else if(wildcards == 1) {

                // Only chars[0] is replaced, so the sorted copy is what gets encoded, while chars
                // keeps the blank at the front.
                char[] chars = suffix.toCharArray();

                for (char c = 'a'; c <= 'z'; c++) {
                    chars[0] = c;

                    //Sorted for dict search
                    char[] suffixSorted = WordLookup.sortedCopy(chars);
                    long value = dictionary.valueFor(encodeLetters(suffixSorted), suffixSorted.length);

                    if (value == Long.MIN_VALUE){
                        continue;
                    }
                    else if (value > 0) {
                        char[] word = decodeLetters(value);

                        // In blank mode buildCandidates lists every valid letter a to z, so the
                        // blank's letter can pass the cross check even when it is not on the rack.
                        for (int wordPos = minStart;wordPos<=maxEnd;wordPos++) {

                            boolean consistent=true;
                            int score=0;

                            for (int i=0;i<word.length;i++) {
                                int n=wordStart+wordPos+i;
                                if (cellLetters[n]!=null) {
                                    consistent=false;
                                    for (int cl = 0; cl < cellLetters[n].length; cl++)
                                        if (word[i]==cellLetters[n][cl]) {
                                            consistent=true;
                                            score+=cellScores[n][cl]*1;
                                            break;
                                        }
                                    if (!consistent) break;
                                }
                            }

                            // The cross-word total is computed once per offset, then each index
                            // holding c is tried as the blank's place.
                            if (consistent) {

                                for (int matchStart = word.length - 1; matchStart >= 0; matchStart--) {
                                    if (word[matchStart] == c) {

                                        int n = wordStart+wordPos+matchStart;

                                        int s=0;
                                        if (cellLetters[n]!=null) {
                                            for (int cl = 0; cl < cellLetters[n].length; cl++)
                                                if (cellLetters[n][cl]==c) {
                                                    //counteracts the score of the cell which is already in "score"
                                                    s=cellScores[n][cl]-cellAltScores[n][cl];
                                                    break;
                                                }
                                        }
                                        // Cross total, plus the word's own score with the blank at
                                        // matchStart, minus the blank correction at that tile.
                                        int finalscore = score+Word.scoreMatchAt(word, matchStart, -1, this.word, wordPos, allTiles)-s;
                                        Word wo = new Word(word, finalscore, row, wordStart+wordPos, firstPass, 1, matchStart, -1);

                                        results.add(wo);

                                    }

                                }

                            }
                        }


                    }
                    else {  //Several words for these letters
                        // Each listed word is tried at every offset, with every index holding c as
                        // the blank.
                        long[] words = dictionary.multiValuesAt(-(int) value);
                        for(long val:words) {
                            char[] word = decodeLetters(val);
                            for (int wordPos = minStart;wordPos<=maxEnd;wordPos++) {
                                boolean consistent=true;
                                int score=0;
                                for (int i=0;i<word.length;i++) {
                                    int n=wordStart+wordPos+i;
                                    if (cellLetters[n]!=null) {
                                        consistent=false;
                                        for (int cl = 0; cl < cellLetters[n].length; cl++)
                                            if (word[i]==cellLetters[n][cl]) {
                                                consistent=true;
                                                score+=cellScores[n][cl]*1;
                                                break;
                                            }
                                        if (!consistent) break;
                                    }
                                }
                                if (consistent) {
                                    for (int matchStart = word.length - 1; matchStart >= 0; matchStart--) {
                                        if (word[matchStart] == c) {

                                            int n = wordStart+wordPos+matchStart;

                                            int s=0;
                                            if (cellLetters[n]!=null) {
                                                for (int cl = 0; cl < cellLetters[n].length; cl++)
                                                    if (cellLetters[n][cl]==c) {
                                                        //counteracts the score of the cell which is already in "score"
                                                        s=cellScores[n][cl]-cellAltScores[n][cl];
                                                        break;
                                                    }
                                            }
                                            int finalscore = score+Word.scoreMatchAt(word, matchStart, -1, this.word, wordPos, allTiles)-s;
                                            Word wo = new Word(word, finalscore, row, wordStart+wordPos, firstPass, 1, matchStart, -1);
                                            results.add(wo);
                                        }
                                    }
                                }
                            }
                        }



                    }
                }
            }
            else {
                // Both blank markers are replaced; d again starts at c.
                char[] chars = suffix.toCharArray();

                for (char c = 'a'; c <= 'z'; c++) {
                    chars[0] = c;
                    for (char d = c; d <= 'z'; d++) {
                        chars[1] = d;

                        char[] suffixSorted = WordLookup.sortedCopy(chars);
                        long value = dictionary.valueFor(encodeLetters(suffixSorted), suffixSorted.length);

                        if (value == Long.MIN_VALUE) continue;
                        else if (value > 0) {
                            char[] word = decodeLetters(value);


                            for (int wordPos = minStart;wordPos<=maxEnd;wordPos++) {

                                boolean consistent=true;
                                int s=0;
                                for (int i=0;i<word.length;i++) {
                                    int n=wordStart+wordPos+i;
                                    if (cellLetters[n]!=null) {
                                        consistent=false;
                                        for (int cl = 0; cl < cellLetters[n].length; cl++)
                                            if (word[i]==cellLetters[n][cl]) {
                                                consistent=true;
                                                s+=cellScores[n][cl]*1;
                                                break;
                                            }
                                        if (!consistent) break;
                                    }
                                }
                                if (consistent) {

                                    // inc1 is found once for each index of c, before the inner
                                    // loop; each distinct index of d then adds its own inc2.
                                    for (int matchStart = word.length - 1; matchStart >= 0; matchStart--) {
                                        if (word[matchStart] == c) {

                                            int n = wordStart+wordPos+matchStart;

                                            int inc1=0;
                                            if (cellLetters[n]!=null) {
                                                for (int cl = 0; cl < cellLetters[n].length; cl++)
                                                    if (cellLetters[n][cl]==c) {
                                                        //counteracts the score of the cell which is already in "s"
                                                        inc1=cellScores[n][cl]-cellAltScores[n][cl];
                                                        break;
                                                    }
                                            }

                                            for (int matchAlt = word.length - 1; matchAlt >= 0; matchAlt--) {
                                                if (word[matchAlt] == d && matchAlt != matchStart) {

                                                    n = wordStart+wordPos+matchAlt;

                                                    int inc2=0;
                                                    if (cellLetters[n]!=null) {
                                                        for (int cl = 0; cl < cellLetters[n].length; cl++)
                                                            if (cellLetters[n][cl]==d) {
                                                                inc2=cellScores[n][cl]-cellAltScores[n][cl];
                                                                break;
                                                            }
                                                    }

                                                    // Word score with both blank indexes, plus the cross
                                                    // total, minus both blank corrections.
                                                    int realScore = s+Word.scoreMatchAt(word, matchStart, matchAlt,this.word,wordPos,allTiles);

                                                    realScore-=inc1;
                                                    realScore-=inc2;

                                                    Word wo = new Word(word, realScore, row, wordStart+wordPos, firstPass, 2, matchStart, matchAlt);

                                                    results.add(wo);

                                                }

                                            }

                                        }

                                    }

                                }
                            }

                        }
                        else {  //Several words for these letters
                            // Same two-blank handling for each word in the list.
                            long[] words = dictionary.multiValuesAt(-(int) value);
                            for(long val:words) {
                                char[] word = decodeLetters(val);
                                for (int wordPos = minStart;wordPos<=maxEnd;wordPos++) {
                                    boolean consistent=true;
                                    int s=0;
                                    for (int i=0;i<word.length;i++) {
                                        int n=wordStart+wordPos+i;
                                        if (cellLetters[n]!=null) {
                                            consistent=false;
                                            for (int cl = 0; cl < cellLetters[n].length; cl++)
                                                if (word[i]==cellLetters[n][cl]) {
                                                    consistent=true;
                                                    s+=cellScores[n][cl]*1;
                                                    break;
                                                }
                                            if (!consistent) break;
                                        }
                                    }
                                    if (consistent) {

                                        for (int matchStart = word.length - 1; matchStart >= 0; matchStart--) {
                                            if (word[matchStart] == c) {

                                                int n = wordStart+wordPos+matchStart;

                                                int inc1=0;
                                                if (cellLetters[n]!=null) {
                                                    for (int cl = 0; cl < cellLetters[n].length; cl++)
                                                        if (cellLetters[n][cl]==c) {
                                                            //counteracts the score of the cell which is already in "s"
                                                            inc1=cellScores[n][cl]-cellAltScores[n][cl];
                                                            break;
                                                        }
                                                }

                                                for (int matchAlt = word.length - 1; matchAlt >= 0; matchAlt--) {
                                                    if (word[matchAlt] == d && matchAlt != matchStart) {

                                                        n = wordStart+wordPos+matchAlt;

                                                        int inc2=0;
                                                        if (cellLetters[n]!=null) {
                                                            for (int cl = 0; cl < cellLetters[n].length; cl++)
                                                                if (cellLetters[n][cl]==d) {
                                                                    inc2=cellScores[n][cl]-cellAltScores[n][cl];
                                                                    break;
                                                                }
                                                        }

                                                        int realScore = s+Word.scoreMatchAt(word, matchStart,matchAlt,this.word,wordPos,allTiles);
                                                        realScore-=inc1;
                                                        realScore-=inc2;

                                                        Word wo = new Word(word, realScore, row, wordStart+wordPos, firstPass, 2, matchStart, matchAlt);
                                                        results.add(wo);

                                                    }

                                                }

                                            }

                                        }

                                    }
                                }
                            }
                        }
                    }
                }
            }

        }


        //Next suffix.
        for (int i=0;i<input.length();i++) {

            // A suffix as long as the run cannot grow, so every remaining letter is skipped; this
            // bounds the recursion depth by the run length.
            if(suffix.length() + 1 > word.length) continue;

            // Bounds for the next call, whose candidate has L+1 letters, L being the current
            // suffix length: start no later than col and no later than word.length-L-1, and no
            // earlier than col-wordStart-L. With wordStart 3, col 5, a run of 6 and L 2, maxEnd is
            // 2 and minStart is 0.
            maxEnd = col-wordStart;
            if(maxEnd + suffix.length() + 1 > word.length) maxEnd = word.length-suffix.length()-1;

            minStart = col-wordStart-suffix.length()-1+1 < 0 ? 0 : col-wordStart-suffix.length()-1+1;

            // The fields are reset on every iteration, because the deeper call overwrites them for
            // its own longer suffixes.
            searchSuffixed(suffix+input.charAt(i), input.substring(i+1), wildcards);
        }
    }

    //Searches words made only from the rack, placed around the middle of the board.
    void searchLength(String elementName,int line_length) {
        // The middle row is line_length/2, 7 on a 15 board, and every play found here is
        // horizontal.
        searchFull("", elementName,line_length,line_length/2);
    }

    /**
     * Recursively enumerates rack subsets, in which each '5' is a blank. A subset is looked up
     * directly, with one blank tried as a to z, or with two blanks tried as every unordered letter
     * pair. Each word found is scored from its letters alone and placed on current_row.
     */
    void searchFull(String prefix, String elementName,int line_length,int current_row) {
        boolean allTiles = false;
        if(prefix.length() == 7) allTiles = true;

        // Blank markers stay inside the subset here, unlike in searchSpelling, so their positions
        // are found each time.
        int[] wildcardindex = ArrayUtils.indicesOf(prefix,'5');

        // A null result is handled like a subset without blanks.
        if(wildcardindex == null || wildcardindex.length == 0){
            char[] chars = WordLookup.sortLetters(prefix.toCharArray());
            long value = dictionary.valueFor(encodeLetters(chars), chars.length);

            if(value != Long.MIN_VALUE) {
                if(value > 0) {
                    char[] word = decodeLetters(value);
                    // scoreLetters works from the letters alone, with no board premiums; the steps
                    // below scale it by word length.
                    int score = Word.scoreLetters(word,allTiles);

                    //Bonus for using all tiles
                    if(word.length == 7){
                        // A 7-letter word doubles everything but 35: a score of 60 becomes (60 -
                        // 35) * 2 + 35 = 85.
                        score-=35;
                        score*=2;
                        score+=35;
                    }
                    else if(word.length >= 5){
                        // Five- and six-letter words are doubled; shorter ones keep the base
                        // score.
                        score*=2;
                    }

                    // Column min(line_length - length, current_row) keeps the word on the board:
                    // on a 15 board a 7-letter word starts at 7, an 11-letter one at 4.
                    Word w = new Word(word, score,current_row,Math.min(line_length-word.length,current_row),true, 0, -1,-1);
                    results.add(w);
                }
                else {  //Several words for these letters
                    long[] words = dictionary.multiValuesAt(-(int) value);
                    for(long val:words) {
                        char[] word = decodeLetters(val);
                        int score = Word.scoreLetters(word,allTiles);

                        //Bonus for using all tiles
                        if(word.length == 7){
                            score-=35;
                            score*=2;
                            score+=35;
                        }
                        else if(word.length >= 5){
                            score*=2;
                        }

                        Word w = new Word(word, score,current_row,Math.min(line_length-word.length,current_row),true, 0, -1,-1);
                        results.add(w);
                    }
                }
            }
        }
        else if(wildcardindex.length == 1){
            char[] prefixChars = prefix.toCharArray();
            int index = wildcardindex[0];

            //Try every possibility for char
            for (char ch = 'a'; ch <= 'z'; ch++) {
                // index is the blank's position in the subset; the candidate letter replaces it
                // before sorting.
                prefixChars[index] = ch;
                char[] prefixSorted = WordLookup.sortedCopy(prefixChars);
                long val = dictionary.valueFor(encodeLetters(prefixSorted), prefixSorted.length);

                if (val == Long.MIN_VALUE) continue;
                else if (val > 0) {
                    char[] word = decodeLetters(val);
                    // Each position in the word holding the blank's letter is scored as the
                    // blank's place.
                    for (int matchStart = word.length - 1; matchStart >= 0; matchStart--) {
                        if (word[matchStart] == ch) {

                            // The letter at matchStart is left out of the score, as it comes from
                            // the blank.
                            int score = Word.scoreLettersSkipping(word, matchStart, -1, allTiles);

                            //Bonus for using all tiles
                            if(word.length == 7){
                                score-=35;
                                score*=2;
                                score+=35;
                            }
                            else if(word.length >= 5){
                                score*=2;
                            }

                            Word wo = new Word(word, score, current_row, Math.min((line_length - word.length), current_row), true, 1, matchStart, -1);
                            results.add(wo);
                        }
                    }
                }
                else {  //Several words for these letters
                    long[] words = dictionary.multiValuesAt(-(int) val);
                    for(long value:words) {
                        char[] word = decodeLetters(value);
                        for (int matchStart = word.length - 1; matchStart >= 0; matchStart--) {
                            if (word[matchStart] == ch) {

                                int score = Word.scoreLettersSkipping(word, matchStart, -1, allTiles);

                                //Bonus for using all tiles
                                if(word.length == 7){
                                    score-=35;
                                    score*=2;
                                    score+=35;
                                }
                                else if(word.length >= 5){
                                    score*=2;
                                }

                                Word wo = new Word(word, score, current_row, Math.min((line_length - word.length), current_row), true, 1, matchStart, -1);
                                results.add(wo);
                            }
                        }
                    }
                }
            }
        }
        else{
            // Only the first two blank markers are replaced; the pairs run as in searchPrefixed.
            char[] prefixChars = prefix.toCharArray();
            int index1 = wildcardindex[0];
            int index2 = wildcardindex[1];

            //Try every possibility for first char
            for (char c = 'a'; c <= 'z'; c++) {
                prefixChars[index1] = c;

                //And second char; d starts at c, as the sorted key is the same for (c, d) and (d, c)
                for (char d = c; d <= 'z'; d++) {
                    prefixChars[index2] = d;


                    char[] prefixSorted = WordLookup.sortedCopy(prefixChars);
                    long value = dictionary.valueFor(encodeLetters(prefixSorted), prefixSorted.length);

                    if (value == Long.MIN_VALUE) continue;
                    else if (value > 0) {
                        char[] word = decodeLetters(value);

                        //Start matching at last character.
                        for (int matchStart = word.length - 1; matchStart >= 0; matchStart--) {
                            if (word[matchStart] == c) {

                                for (int matchAlt = word.length - 1; matchAlt >= 0; matchAlt--) {
                                    if (word[matchAlt] == d && matchAlt != matchStart) {

                                        // Both blank indexes are left out of the letter score.
                                        int score = Word.scoreLettersSkipping(word, matchStart, matchAlt, allTiles);

                                        //Bonus for using all tiles
                                        if(word.length == 7){
                                            score-=35;
                                            score*=2;
                                            score+=35;
                                        }
                                        else if(word.length >= 5){
                                            score*=2;
                                        }

                                        Word wo = new Word(word, score, current_row, Math.min((line_length - word.length), current_row), true, 2, matchStart, matchAlt);
                                        results.add(wo);
                                    }
                                }

                            }

                        }

                    }
                    else{
                        // Each word in the list gets the same pairing of blank indexes.
                        long[] values = dictionary.multiValuesAt(-(int) value);
                        for(long val:values) {
                            char[] word = decodeLetters(val);

                            //Start matching at last character.
                            for (int matchStart = word.length - 1; matchStart >= 0; matchStart--) {
                                if (word[matchStart] == c) {

                                    for (int matchAlt = word.length - 1; matchAlt >= 0; matchAlt--) {
                                        if (word[matchAlt] == d && matchAlt != matchStart) {

                                            int score = Word.scoreLettersSkipping(word, matchStart, matchAlt, allTiles);

                                            //Bonus for using all tiles
                                            if(word.length == 7){
                                                score-=35;
                                                score*=2;
                                                score+=35;
                                            }
                                            else if(word.length >= 5){
                                                score*=2;
                                            }

                                            Word wo = new Word(word, score, current_row, Math.min((line_length - word.length), current_row), true, 2, matchStart, matchAlt);
                                            results.add(wo);
                                        }
                                    }

                                }

                            }

                        }


                    }
                }
            }
        }


        //Go to next prefix.
        //elementName holds the letters not yet taken.
        for (int i=0;i<elementName.length();i++) {

            searchFull(prefix+elementName.charAt(i), elementName.substring(i+1),line_length,current_row);

        }
    }

    //Packs the letters into 5 bits each, relative to '_' (95).
    public static long encodeLetters(char[] word) {
        // Letter i fills bits 5i to 5i+4, first letter lowest. 'a' packs to 2 and 'z' to 27, so 0
        // stays free as the end marker, and 12 letters fit in 60 bits; "ab" packs to 2 + (3 << 5)
        // = 98.
        long value = 0;
        for(int i = 0,s=0; i < word.length; i++,s+=5) {
            value|=(long)(word[i]-95)<<s;
        }
        return value;
    }

    /**
     * Reverses encodeLetters: reads 5-bit groups from the low end until a zero group or 12
     * letters, and returns only the letters read.
     */
    public static char[] decodeLetters(long value) {

        char[] result = new char[12];

        int c, i;
        for(i=0;i<12;i++) {
            //0 decodes to the end marker "_" (=95)
            c = (int)((value >> i * 5) & 31L) + 95;

            // A zero group ends the word; a packed 12-letter word has none and ends at the loop
            // limit.
            if(c == '_') break;

            result[i] = (char) c;
        }

        // Trims the 12-char buffer to the letters actually decoded.
        char[] word = new char[i];
        System.arraycopy(result, 0, word, 0, i);

        return word;
    }

    /**
     * Scores the vertical word for a rack letter at index lastFilledRow. It sums the lowercase
     * letters, then applies the premium of this row's tile: '\1' adds the new letter's value once
     * more, '\3' twice more, '\2' doubles the total and '\4' triples it. Example: a total of 5
     * with a new letter worth 2 gives 7 on '\1' and 10 on '\2'.
     */
    private int prefixScore(char[] word,int column,int lastFilledRow){
        int result=0;
        for(int i=0,n=word.length;i<n;i++){
            // Uppercase letters sort below 'a' and add nothing.
            if(word[i] >= 'a') result+=WordData.letterValues[word[i]-'a'];
        }
        // grid still holds the empty tile's premium code here, because runAll is a separate array.
        switch(grid[row][column]){
            case '\1': result+=WordData.letterValues[word[lastFilledRow]-'a'];
                break;
            case '\2': result*=2;
                break;
            case '\3': result+=2*WordData.letterValues[word[lastFilledRow]-'a'];
                break;
            case '\4': result*=3;
                break;
        }
        return result;
    }

    /**
     * Scores the same vertical word when the new letter is a blank: its value is taken out, so
     * only the word premiums '\2' and '\4' change the result. A total of 5 with a new letter worth
     * 2 on '\2' gives (5 - 2) * 2 = 6.
     */
    private int suffixScore(char[] word,int column,int lastFilledRow){
        int result=0;
        for(int i=0,n=word.length;i<n;i++){
            if(word[i] >= 'a') result+=WordData.letterValues[word[i]-'a'];
        }
        result-=WordData.letterValues[word[lastFilledRow]-'a'];
        switch(grid[row][column]){
            case '\2': result*=2;
                break;
            case '\4': result*=3;
                break;
        }
        return result;
    }

    /**
     * Builds a new len by len array with rows and columns swapped; the input needs at least len
     * rows, each with at least len entries.
     */
    public static char[][] transpose(char[][] array,int len){
        char[][] result=new char[len][len];
        for(int i=0;i<len;i++){
            for(int j=0;j<len;j++){
                result[i][j]=array[j][i];
            }
        }
        return result;
    }

    //Callbacks for the solver to communicate with UI
    public interface SolverListener{
        /**
         * Called on the thread that calls start(), before the worker begins.
         */
        public void onStart();
        /**
         * row is -1 once a pass has finished; first is true during the horizontal pass.
         */
        public void onRow(int row,boolean first);
        /**
         * Delivered once, after both passes, with the collection held by results.
         */
        public void onWords(Collection<Word> words);
        public void onFinish();
    }
}
