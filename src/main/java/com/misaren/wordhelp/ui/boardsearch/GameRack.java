package com.misaren.wordhelp.ui.boardsearch;

import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;

import com.misaren.wordhelp.CharUtils;

/**
 * A single row of 7 rack tiles laid out left to right.
 */
public class GameRack extends ViewGroup
{
    private int          tileSize;     // Size of one side of a tile in pixels.
    private boolean      layoutPending = false;

    private final int    maxWidth;

    public GameRack(Context context)
    {
        this(context, null);
    }

    public GameRack(Context context, AttributeSet attrs)
    {
        this(context, attrs, 0);
    }

    public GameRack(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);

        // Width is as follows:
        // - Screen width - Pixel padding.
        final Resources resources = context.getResources();
        final DisplayMetrics dMetrics = resources.getDisplayMetrics();
        // Screen width minus 40 dp, e.g. 1080 px at density 2.0 gives 1000.
        maxWidth = dMetrics.widthPixels - (int) (20 * (float) 2 * dMetrics.density);
    }

    /**
     * Get the rack as an array of characters.
     * 
     * @return The rack.
     */
    public char[] getRack()
    {
        // Assumes addTiles created the 7 children.
        char[] result = new char[7];
        int index = 0;
        for (int i = 0; i < 7; ++i)
        {
            LetterTileView view = (LetterTileView) getChildAt(index++);

            // 7 marks a temporary, user-filled tile.
            if (view.getDrawableIndex() == 7)
            {
                result[i] = view.getDefaultChar();
            }
            else
            {
                result[i] = view.getChar();
            }
        }

        return CharUtils.replaceBlanks(result, '!');
    }

    public void addTiles(Context context)
    {
        for (int i = 0; i < 7; ++i)
        {
            LetterTileView tile = new LetterTileView(context);
            tile.setPadding(0, 0, 0, 0);
            // '!' is below 'A', so setChar shows no text on an empty slot.
            final char blankChar = '!';
            tile.setDefaultChar(blankChar);
            tile.setChar(blankChar);
            tile.boardTile = true;
            tile.editable = true;
            // Empty slots use drawable 8; filled slots use 6.
            tile.setImageDrawableIndex(8);

            addView(tile);
        }
    }

    /**
     * Set the rack tiles. They are by default unfilled.
     * 
     * @param tiles
     * The rack characters, '_' for an empty slot.
     */
    public void setRack(char[] tiles)
    {
        for (int i = 0; i < 7; ++i)
        {
            LetterTileView tile = (LetterTileView) getChildAt(i);
            final char blankChar = '!';

            tile.setDefaultChar(blankChar);
            tile.boardTile = true;

            // A shorter array leaves the rest of the slots empty; chars past the seventh are
            // ignored.
            if (i >= tiles.length || tiles[i] == '_')
            {
                tile.setChar(blankChar);
                tile.editable = true;
                tile.setImageDrawableIndex(8);
            }
            else
            {
                tile.setChar(tiles[i]);
                tile.editable = false;
                tile.setImageDrawableIndex(6);
            }
        }
    }

    /**
     * Clear the tiles. Will set all tiles to unfilled.
     */
    public void clearRack()
    {
        char[] chars = new char[7];

        for (int i = 0; i < chars.length; ++i)
        {
            chars[i] = '_';
        }

        setRack(chars);
    }

    @Override
    protected void onMeasure(int widthSpec, int heightSpec)
    {
        // width = screen width - left padding - right padding
        final int maxWidth = this.maxWidth;
        final int measureWidth = Math.min(MeasureSpec.getSize(widthSpec), maxWidth);
        final int measureHeight = MeasureSpec.getSize(heightSpec);

        // The board should be as big as possible, fill into the restriction of
        // the side.
        tileSize = measureWidth / 7;
        // The tile is also limited by the height offered, e.g. width 1000 and height 120 give 142,
        // then 120.
        if (tileSize > measureHeight)
        {
            tileSize = measureHeight;
        }

        int spec = MeasureSpec.makeMeasureSpec(tileSize, MeasureSpec.EXACTLY);
        // Set each of the children to be each tilesize.
        for (int i = 0, childCount = getChildCount(); i < childCount; i++)
        {
            getChildAt(i).measure(spec, spec);
        }

        int finalSize = tileSize * 7;
        // Exactly 7 tiles wide and one tile high.
        setMeasuredDimension(finalSize, tileSize);

        layoutPending = true;
    }

    /**
     * Computes the tile size based on the given dimensions.
     * 
     * @param measuredWidth
     * The measured width from measure spec.
     * @param measuredHeight
     * The measured height from the measure spec.
     * @return The tile size in pixels.
     */
    public int computeTileSize(int measuredWidth, int measuredHeight)
    {
        // Same rule as onMeasure; keep the two in step.
        final int maxWidth = this.maxWidth;
        int size = Math.min(measuredWidth, maxWidth) / 7;
        if (size > measuredHeight)
        {
            size = measuredHeight;
        }

        return size;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right,
            int bottom)
    {
        if (!changed && !layoutPending)
        {
            return;
        }

        layoutPending = false;

        final int size = tileSize;
        // Tiles start at x = 0, not centered.
        int left_ = 0;
        for (int i = 0; i < 7; ++i)
        {
            View view = getChildAt(i);
            int right_ = left_ + size;

            view.layout(left_, 0, right_, size);

            left_ = right_;
        }
    }
}
