package com.misaren.wordhelp.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.misaren.wordhelp.GameMode;
import com.misaren.wordhelp.dictionary.Word;


import org.json.JSONArray;

/**
 * Holds a fixed 15x15 grid of LetterTileView children in row-major order, so the tile at row r,
 * column c is child r * 15 + c. Smaller board types use a centered square of that grid, and the
 * margin tiles around it are hidden.
 */
public class GameBoardView extends ViewGroup
{
    /**
     * Pixels per tile, set in onMeasure.
     */
    private int                 tileSize;
    private GameMode           boardType      = GameMode.STANDARD;
    /**
     * Offsets that centre the grid in this view, set in onMeasure.
     */
    private int                 offsetX;
    private int                 offsetY;
    /**
     * -1 means no highlight.
     */
    private int                 highlightIndex = -1;
    /**
     * True highlights a row, false a column.
     */
    private boolean             highlightRow;

    private final Paint         highlightPaint = new Paint();

    private boolean             layoutPending;
    private int                 boardPixelSize;

    public GameBoardView(Context context)
    {
        this(context, null);
    }

    public GameBoardView(Context context, AttributeSet attrs)
    {
        this(context, attrs, 0);
    }

    public GameBoardView(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);

        // Translucent green (alpha 0x66), so the row or column highlight tints the tiles without
        // hiding their letters.
        highlightPaint.setColor(0x6600FF00);
        highlightPaint.setStyle(Paint.Style.FILL);

        // Creates all 225 tiles once. Every other method indexes these children by row * 15 + col.
        addTiles(context, GameMode.STANDARD.layout);
    }

    /**
     * Sets the letter at a row and column of the current board, which sits centered in the grid.
     */
    public void setLetter(int row, int col, char c)
    {
        // row and col are relative to the board type. On a quick board, (0, 0) is child 32.
        // Nothing checks the range.
        int offset = (15 - boardType.size) / 2;
        ((LetterTileView) getChildAt((row + offset) * 15 + col + offset)).setChar(c);
    }

    /**
     * Return the board as array of characters, using the predefined letters on
     * the tile and not the currently filled in letters.
     * 
     * @return The board, where "\0" is no letter was filled and the uppercase
     * letter is a letter.
     */
    public char[][] getBoard()
    {
        char[][] result = new char[boardType.size][boardType.size];

        // Starts at the first tile of the centered square: offset rows of 15 plus offset columns
        // is offset * 16. Size 15 gives 0; size 11 gives 16 * 4 / 2 = 32, which is row 2, column
        // 2.
        int index = 16 * (15 - boardType.size) / 2;

        for (int i = 0; i < result.length; ++i)
        {
            // The result is square, so result.length also bounds the columns.
            for (int j = 0; j < result.length; ++j)
            {
                LetterTileView view = (LetterTileView) getChildAt(index++);

                // 7 marks a temporary, user-filled tile.
                if (view.getDrawableIndex() == 7)
                {
                    // Temporary tiles report their default char, so the result holds only fixed
                    // letters and empty squares.
                    result[i][j] = view.getDefaultChar();
                }
                else
                {
                    result[i][j] = view.getChar();
                }
            }

            // Skips the right margin of this row and the left margin of the next, e.g. 4 tiles for
            // size 11.
            index += 15 - boardType.size;
        }

        return result;
    }

    public GameMode getBoardType()
    {
        return boardType;
    }

    /**
     * Set the board from a string, filling it in with letters. Characters at
     * or above 'A' are letters already on the board, the others are empty
     * squares. Each row is followed by one separator character.
     * 
     * @param boardString
     * The board string.
     * @param type
     * Null to guess the type from the length of the string.
     */
    public void loadBoard(String boardString, GameMode type)
    {
        // Each row is followed by one separator, so a standard board is 15 * 16 = 240 chars and a
        // quick board is 11 * 12 = 132.
        char[] s = boardString.toCharArray();

        // Only the two exact lengths are recognised.
        if (type == null)
        {
            if (s.length == 15 * 16)
            {
                type = GameMode.STANDARD;
            }
            else if (s.length == 11 * 12)
            {
                type = GameMode.QUICK;
            }
        }

        // With no type given and any other length, the board is left unchanged.
        if (type == null)
        {
            return;
        }

        // Set before filling, because the loops below read boardType.layout.
        boardType = type;

        int index = 0;
        // With an explicit type, a shorter string throws ArrayIndexOutOfBoundsException partway,
        // after earlier tiles have already changed.
        if (type == GameMode.STANDARD)
        {
            int tile = 0;
            for (int i = 0; i < 15; ++i)
            {
                for (int j = 0; j < 15; ++j)
                {
                    char c = s[index++];
                    LetterTileView view = (LetterTileView) getChildAt(tile);
                    // Makes margin tiles visible again in case a quick board hid them.
                    view.setVisibility(VISIBLE);

                    // Any char at or above 'A' counts as a fixed letter. It becomes non-editable,
                    // so placeWord and setTemporaryLettersFromPacked leave it alone.
                    if (c >= 'A')
                    {
                        view.editable = false;
                        view.setChar(c);
                        // Drawable 6 marks a fixed letter.
                        view.setImageDrawableIndex(6);
                    }
                    else
                    {
                        view.editable = true;
                        view.setChar(view.getDefaultChar());
                        // Empty squares get back the layout value, which doubles as the drawable
                        // index.
                        view.setImageDrawableIndex(boardType.layout[i][j]);
                    }

                    ++tile;
                }
                // Steps over the separator that ends each row.
                ++index;
            }
        }
        else
        {
            // Inner tiles are never hidden by any method here, so only margin tiles need a
            // visibility change.
            int tile = 0;
            for (int i = 0; i < 15; ++i)
            {
                for (int j = 0; j < 15; ++j)
                {
                    LetterTileView view = (LetterTileView) getChildAt(tile);
                    // The quick board uses rows and columns 2 to 12 (11x11), so its layout is read
                    // at [i - 2][j - 2].
                    if (i > 1 && i < 13 && j > 1 && j < 13)
                    {
                        char c = s[index++];

                        if (c >= 'A')
                        {
                            view.editable = false;
                            view.setChar(c);
                            view.setImageDrawableIndex(6);
                        }
                        else
                        {
                            view.editable = true;
                            view.setChar(view.getDefaultChar());
                            view.setImageDrawableIndex(boardType.layout[i - 2][j - 2]);
                        }
                    }
                    else
                    {
                        view.editable = true;
                        view.setChar(view.getDefaultChar());
                        // Margin tiles get their standard layout drawable, so they look right when
                        // a later standard board shows them again.
                        view.setImageDrawableIndex(GameMode.STANDARD.layout[i][j]);
                        // Margin tiles are reset to their default and hidden, so nothing earlier
                        // stays on them.
                        view.setVisibility(GONE);
                    }

                    ++tile;
                }
                // Only rows that read chars are followed by a separator in the string.
                if (i > 1 && i < 13)
                {
                    ++index;
                }
            }
        }
    }

    /**
     * Set the board from a matrix of chars. This will use the layout value if
     * the character is '_' or below 'A', and place the letter otherwise.
     *
     * @param board
     * The board.
     * @param type
     * The type of the board, for getting layout and size.
     */
    public void setBoard(char[][] board, GameMode type)
    {
        boardType = type;

        char[][] layout = type.layout;
        // The board and layout are indexed relative to the board type: 0 for size 15, 2 for size
        // 11.
        int offset = (15 - type.size) / 2;

        int index = 0;
        for (int row = 0; row < 15; ++row)
        {
            for (int col = 0; col < 15; ++col)
            {
                LetterTileView view = (LetterTileView) getChildAt(index++);

                // Rows and columns 2 to 12 form the 11x11 square that every board type uses.
                if (row > 1 && row < 13 && col > 1 && col < 13)
                {
                    // Inner tiles are used by every board type.
                }
                else if (type == GameMode.STANDARD)
                {
                    // Outer tiles are only shown for the standard board.
                    view.setVisibility(VISIBLE);
                }
                else
                {
                    view.setVisibility(View.GONE);
                    // Same reason as in loadBoard: hidden tiles keep a standard drawable for when
                    // they are shown again.
                    view.setImageDrawableIndex(GameMode.STANDARD.layout[row][col]);
                    continue;
                }

                // For a quick board, grid row 2 reads board[0].
                char c = board[row - offset][col - offset];

                // reset passes the layout itself as the board, so every layout cell
                // below 'A' comes out as an empty square.
                if (c == '_' || c < 'A')
                {
                    view.editable = true;
                    // Layout cells are below 'A', so setChar shows no text, and the cell value
                    // doubles as the drawable index.
                    view.setChar(layout[row - offset][col - offset]);
                    view.setImageDrawableIndex(layout[row - offset][col - offset]);
                }
                else
                {
                    view.editable = false;
                    view.setChar(c);
                    view.setImageDrawableIndex(6);
                }
            }
        }
    }

    /**
     * Resets the board to a standard layout, all tiles blank.
     */
    public void reset()
    {
        // Passing the layout as its own board leaves every square empty and editable, and makes
        // the margin tiles visible.
        setBoard(GameMode.STANDARD.layout, GameMode.STANDARD);
    }

    /**
     * position is an absolute grid row or column from 0 to 14, so a quick board's first line is 2.
     * Pass -1 to clear.
     */
    public void setHighlight(int position, boolean horizontal)
    {
        highlightIndex = position;
        highlightRow = horizontal;
        invalidate();
    }

    /**
     * Clear the temporary letters from the board, restoring the default
     * tiles.
     * 
     * @param update
     * If the board should be invalidated.
     */
    public void clearTemporary(boolean update)
    {
        char[][] layout = boardType.layout;
        // For an 11-row layout this is 2, matching the offset used when placing words.
        int offset = (15 - layout.length) / 2;

        int index = 0;
        for (int row = 0; row < 15; ++row)
        {
            for (int col = 0; col < 15; ++col)
            {
                LetterTileView view = (LetterTileView) getChildAt(index++);
                // Only temporary tiles are touched; fixed letters and empty squares keep their
                // state.
                if (view.getDrawableIndex() == 7)
                {
                    view.editable = true;
                    view.setChar(view.getDefaultChar());

                    // Hidden margin tiles have no layout cell (row - offset would be out of
                    // range), so only visible tiles get their drawable back.
                    if (view.getVisibility() == VISIBLE)
                    {
                        view.setImageDrawableIndex(layout[row - offset][col - offset]);
                    }
                }
            }
        }

        if (update)
        {
            invalidate();
        }
    }

    /**
     * Place the temporary word on the board. This will overwrite any previous
     * placed temporary tiles. The letters are expected in lowercase; the blank
     * positions are shown in uppercase.
     * 
     * @param word
     * The word to place, starting at its location, and horizontal if
     * indicated.
     */
    public void placeWord(Word word)
    {
        // No redraw here, because this method ends with an invalidate.
        clearTemporary(false);

        // line is the row of a horizontal word and the column of a vertical one; position is where
        // the word starts along that line.
        int row = word.horizontal ? word.line : word.position;
        int col = word.horizontal ? word.position : word.line;

        // correct the col/row for the edges of the board
        int offset = (15 - boardType.size) / 2;
        // Word coordinates are relative to the board type, e.g. on a quick board line 0 is grid
        // row 2.
        row += offset;
        col += offset;
        int inc_row = word.horizontal ? 0 : 1;
        int inc_col = word.horizontal ? 1 : 0;

        char c;
        for (int i = 0; i < word.letters.length; ++i, row += inc_row, col += inc_col)
        {
            c = word.letters[i];
            LetterTileView view = (LetterTileView) getChildAt(row * 15 + col);

            // Tiles already holding a fixed letter are skipped, but the loop still steps, so
            // letter i stays aligned with square i.
            if (view.editable)
            {
                view.editable = false;

                // Blank letters are turned to uppercase, e.g. 'q' becomes 'Q', so setChar shows
                // them without a score.
                if (word.firstBlank == i || word.secondBlank == i)
                {
                    c = (char) (c - 'a' + 'A');
                }

                view.setChar(c);
                // Drawable 7 marks a temporary tile. getBoard, clearTemporary and
                // getTemporaryLetterPacked look for it.
                view.setImageDrawableIndex(7);
            }
        }

        invalidate();
    }

    /**
     * Gets the temporary letters that the user has placed in this board, as a
     * packed JSONArray. This is in the format [char, row, col, char, row,
     * col...], all numbers
     * 
     * @return The above string.
     */
    public JSONArray getTemporaryLetterPacked()
    {
        JSONArray word = new JSONArray();
        int index = 0;
        for (int i = 0; i < 15; ++i)
        {
            for (int j = 0; j < 15; ++j)
            {
                LetterTileView view = (LetterTileView) getChildAt(index++);

                if (view.getDrawableIndex() == 7)
                {
                    // getChar() is a char and widens to put(int), so the letter is stored as its
                    // code, e.g. 'a' as 97. Row and column are absolute grid positions from 0 to
                    // 14.
                    word.put(view.getChar()).put(i).put(j);
                }
            }
        }

        return word;
    }

    /**
     * Fill in temporary letters in the board from a packed format. See
     * {@link #getTemporaryLetterPacked()}.
     * 
     * @param word
     * The above.
     */
    public void setTemporaryLettersFromPacked(JSONArray word)
    {
        // A trailing incomplete triple is ignored. Temporary letters already on the board are not
        // cleared first.
        for (int index = 0; index < word.length() / 3; index++)
        {
            try
            {
                int packIndex = index * 3;
                // Row and column are absolute grid positions, as written by
                // getTemporaryLetterPacked, so no board offset is added.
                LetterTileView view =
                        (LetterTileView) getChildAt(15 * word.getInt(packIndex + 1) + word.getInt(packIndex + 2));

                // Fixed tiles are never overwritten by a packed entry.
                if (view.editable)
                {
                    view.editable = false;
                    // The letter is stored as its char code and is cast back here.
                    view.setChar((char) word.getInt(packIndex));
                    view.setImageDrawableIndex(7);
                }
            }
            catch (Exception e)
            {
                // A bad entry (not a number, or outside the grid, where getChildAt gives null)
                // stops the loop. Entries placed before it stay.
                break;
            }
        }
    }

    /**
     * Adds the tiles to the view group. Assumes a square.
     * 
     * @param context
     *            The context to use.
     * @param layout
     *            The layout to use.
     */
    public void addTiles(Context context, char[][] layout)
    {
        // Must run once with a 15x15 layout before the other methods, which all assume 225
        // children.
        for (int i = 0; i < 15; ++i)
        {
            for (int j = 0; j < 15; ++j)
            {
                LetterTileView tile = new LetterTileView(context);
                tile.setPadding(0, 0, 0, 0);
                tile.boardTile = true;
                tile.editable = true;
                char c = layout[i][j];
                // Also sets the current char, so a new tile starts showing its layout value.
                tile.setDefaultChar(c);

                // Start setting all of the tiles.
                if (i == 7 && j == 7)
                {
                    // The center square always gets drawable 5, whatever its layout value.
                    tile.setImageDrawableIndex(5);
                }
                else
                {
                    // Any other layout value leaves the drawable index at -1, so the tile draws
                    // nothing.
                    switch (c)
                    {
                    // Layout values 0 to 4 map to drawables 0 to 4.
                    case '\0':
                        tile.setImageDrawableIndex(0);
                        break;
                    case 1:
                        tile.setImageDrawableIndex(1);
                        break;
                    case 2:
                        tile.setImageDrawableIndex(2);
                        break;
                    case 3:
                        tile.setImageDrawableIndex(3);
                        break;
                    case 4:
                        tile.setImageDrawableIndex(4);
                        break;
                    }
                }

                // The order of adding defines the row-major child index.
                addView(tile);
            }
        }
    }

    @Override
    protected void onMeasure(int widthSpec, int heightSpec)
    {
        final int measureWidth = MeasureSpec.getSize(widthSpec);
        final int measureHeight = MeasureSpec.getSize(heightSpec);

        // The board should be as big as possible, fill into the restriction of
        // the side.
        int size = computeBoardSize(measureWidth, measureHeight);
        // Centers the grid in the space offered. computeBoardSize keeps it square and a multiple
        // of 15, e.g. 1000 x 1500 gives 990.
        offsetY = (measureHeight - size) / 2;
        offsetX = (measureWidth - size) / 2;

        // The size is a multiple of 15, so tiles fill it exactly and boardPixelSize equals size.
        tileSize = size / 15;
        boardPixelSize = tileSize * 15;
        int spec = MeasureSpec.makeMeasureSpec(tileSize, MeasureSpec.EXACTLY);

        // Set each of the children to be each tilesize.
        int index = 0;
        for (int i = 0; i < 15; ++i)
        {
            for (int j = 0; j < 15; ++j)
            {
                // Hidden margin tiles are measured and laid out too, so child indexes stay fixed.
                getChildAt(index++).measure(spec, spec);
            }
        }

        // The view takes all the space offered; the grid is placed inside it through offsetX and
        // offsetY.
        setMeasuredDimension(measureWidth, measureHeight);

        // Forces the next onLayout to place the tiles again even when the bounds did not change,
        // since tileSize may have.
        layoutPending = true;
    }

    /**
     * Compute the size of the game board.
     * 
     * @param measureWidth
     * The measured width.
     * @param measureHeight
     * The measured height.
     * @return The board size, a multiple of 15.
     */
    public static int computeBoardSize(int measureWidth, int measureHeight)
    {
        final int size = measureWidth < measureHeight ? measureWidth : measureHeight;
        // Rounds down to whole tiles, e.g. 1000 gives 990.
        return ((size / 15) * 15);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right,
            int bottom)
    {
        // Skips re-placing the 225 tiles when neither the bounds nor the tile size changed.
        if (!changed && !layoutPending)
        {
            return;
        }

        layoutPending = false;

        final int size = tileSize;

        int top_ = offsetY;
        int index = 0;
        for (int i = 0; i < 15; ++i)
        {
            // Tiles are placed edge to edge: each row's bottom is the next row's top, and each
            // tile's right edge is the next tile's left.
            int bottom_ = top_ + size;
            int left_ = offsetX;

            for (int j = 0; j < 15; ++j)
            {
                View view = getChildAt(index++);
                int right_ = left_ + size;

                view.layout(left_, top_, right_, bottom_);

                left_ = right_;
            }
            top_ = bottom_;
        }
    }

    @Override
    protected void dispatchDraw(Canvas canvas)
    {
        // The highlight is drawn after the children so it covers them.
        super.dispatchDraw(canvas);

        // highlightIndex is a grid row or column from 0 to 14; -1 means no highlight. E.g.
        // tileSize 72 and row 3 cover y from 216 to 288, plus offsetY.
        if (highlightIndex >= 0)
        {
            // Draw a rectangle to cover the current column or row.
            if (highlightRow)
            {
                // A row highlight spans the whole grid width, margins included.
                canvas.drawRect(offsetX, (highlightIndex) * tileSize + offsetY,
                        boardPixelSize + offsetX, (highlightIndex + 1)
                                * tileSize + offsetY, highlightPaint);
            }
            else
            {
                canvas.drawRect((highlightIndex) * tileSize + offsetX, offsetY,
                        (highlightIndex + 1) * tileSize + offsetX, boardPixelSize
                                + offsetY, highlightPaint);
            }
        }
    }
}
