package com.misaren.wordhelp.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v4.content.res.ResourcesCompat;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;

import com.misaren.wordhelp.ColorTheme;
import com.misaren.wordhelp.WordData;
import com.misaren.wordsautocheat.R;

/**
 * Shows the letters of a game rack.
 */
public class GameRackView extends View {
    /**
     * Draws exactly seven cells; rack letters past the seventh are never shown.
     */
    private final TextPaint textPaint;
    private final int maxWidth;
    private char[] rack;
    private int cellSize;

    public GameRackView(Context context) {
        this(context, null);
    }

    public GameRackView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public GameRackView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        textPaint = new TextPaint();
        // Make the maximum width the device's width - a bit of padding.
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        // Leaves 20 dp on each side, e.g. 1080 px wide at density 3 gives 1080 - 120 = 960 px.
        maxWidth = metrics.widthPixels - (int) (20 * 2 * metrics.density);
        // Use black for the letter color in all cases.
        textPaint.setColor(Color.BLACK);
        // All text on the rack is centered.
        textPaint.setTextAlign(Paint.Align.CENTER);
        // All text on the rack uses the Roboto font.
        textPaint.setTypeface(ResourcesCompat.getFont(context, R.font.roboto_regular));
    }

    /**
     * Returns a copy of the letters on the rack, without its empty '_' slots.
     *
     * @return the letters on the rack
     */
    public char[] getRack() {
        // Before the first setRack this returns an empty array instead of null, so callers need no
        // null check.
        if (rack == null) {
            return new char[0];
        }
        return new String(rack).replace("_", "").toCharArray();
    }

    /**
     * Initializes the rack.
     *
     * @param letters the letters that will be displayed on the rack
     */
    public void setRack(char[] letters) {
        // Keeps its own copy, so later changes to the caller's array never reach the drawing
        // without an invalidate; a null array throws.
        rack = letters.clone();
        invalidate();
    }

    /**
     * Clears the rack.
     */
    public void clear() {
        setRack(new char[0]);
    }

    /**
     * The spec modes are ignored and the measured width is always 7 * cellSize, so it can be
     * narrower than offered, e.g. 960 x 200 gives cells of 137 and a size of 959 x 137.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Start with the width we're given, limited to the maximum width...
        int width = Math.min(MeasureSpec.getSize(widthMeasureSpec), maxWidth);
        // ...and the height we're given
        int height = MeasureSpec.getSize(heightMeasureSpec);
        // ...work out how big each cell can be
        cellSize = computeCellSize(width, height);
        // ...the rack is seven square cells wide
        setMeasuredDimension(cellSize * 7, cellSize);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (rack != null) {
            for (int c = 0; c < 7; ++c) {
                int x = c * cellSize;
                int y = 0;
                int cw = cellSize;
                int ch = cellSize;
                // Positions past the end of the rack are drawn as '_' blanks.
                char lc = c < rack.length ? rack[c] : '_';

                String letter = null;
                String value = null;
                int bg;
                // Lowercase letters show their uppercase form plus the WordData.letterValues entry at the
                // letter's index ('a' is 0); uppercase letters show no number, and any other char
                // shows no text.
                if (lc >= 'a' && lc <= 'z') {
                    letter = ("" + lc).toUpperCase();
                    value = "" + WordData.letterValues[lc - 'a'];
                } else if (lc >= 'A' && lc <= 'Z') {
                    letter = "" + lc;
                }

                // Palette entry 8 is used only for '_', padding cells included; every other char
                // uses entry 6.
                if (lc == '_') {
                    // Blank
                    bg = 8;
                } else {
                    bg = 6;
                }
                ColorTheme.palette[bg].draw(canvas, x, y, x + cw, y + ch);

                if (letter != null) {
                    // Bold is set on every pass because the same paint is reused for the smaller
                    // number.
                    textPaint.setFakeBoldText(true);
                    textPaint.setTextSize(cellSize * 3 / 4);
                    // The letter is centered at 2/5 of the cell to leave the upper right for the
                    // number; with a cell of 100 the letter is size 75 at x 40, baseline 80, and
                    // the number is size 33 at x 80, baseline 33.
                    canvas.drawText(letter, x + cellSize * 2 / 5, y + cellSize * 4 / 5, textPaint);
                }

                if (value != null) {
                    int textSize = cellSize / 3;
                    textPaint.setFakeBoldText(false);
                    textPaint.setTextSize(textSize);
                    canvas.drawText(value, x + cellSize * 4 / 5, y + textSize, textPaint);
                }
            }
        }
    }

    /**
     * Calculates the size of each cell on the rack based on the rack's width, and its height.
     *
     * @param width  the  width of the rack
     * @param height the height of the rack
     * @return how wide each cell on the rack is
     */
    public int computeCellSize(int width, int height) {
        // The width is capped again here, so callers outside onMeasure get the same limit; the
        // remainder of the divide by 7 is dropped.
        return Math.min(height, Math.min(width, maxWidth) / 7);
    }
}
