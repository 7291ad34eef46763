package com.misaren.wordhelp.ui.boardsearch;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.View;

import com.misaren.common.resources.StyleableIds;
import com.misaren.wordhelp.ui.TextStyler;

/**
 * Draws a word as a row of boxed letter cells, with its score right-aligned at the view's right
 * edge.
 */
public class ResultsTextView extends View
{
    private int              highlightFirst;
    private int              highlightSecond;
    
    private int              viewWidth;
    private final int        viewHeight;

    // Text used in result string.
    private char[]           letters;
    private String           text;

    private TextPaint        letterPaint;
    private TextPaint        scorePaint;
    private TextPaint        highlightPaint;
    private Paint            linePaint;

    // Precomputed drawing positions.
    private int              scoreBaseline;
    private int              letterBaseline;
    private int              lineBottom;
    private int              cellWidth;

    public ResultsTextView(Context context)
    {
        this(context, null);
    }

    public ResultsTextView(Context context, AttributeSet attrs)
    {
        this(context, attrs, 0);
    }

    public ResultsTextView(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
        // Attribute 0 is the view height, 1 the score text size, 2 the letter text size; each
        // defaults to 30 px.
        final TypedArray array = context.obtainStyledAttributes(attrs, StyleableIds.ResultsTextView);

        // Get the paint for scoring
        scorePaint = new TextPaint();
        float scoreSize = array.getDimension(1, 30);
        scorePaint.setTextSize(scoreSize);
        scorePaint.setTextAlign(Paint.Align.RIGHT);
        scorePaint.setColor(0xFFFFFFFF);
        TextStyler.applyScoreStyle(scorePaint, context);

        // Letter paint.
        float letterSize = array.getDimension(2, 30);
        letterPaint = new TextPaint();
        letterPaint.setTextSize(letterSize);
        letterPaint.setTextAlign(Paint.Align.CENTER);
        letterPaint.setColor(0xFFFFFFFF);
        TextStyler.applyLetterStyle(letterPaint, context);

        // And the highlight
        highlightPaint = new TextPaint();
        highlightPaint.setTextSize(letterSize);
        highlightPaint.setTextAlign(Paint.Align.CENTER);
        highlightPaint.setColor(0xff000000);
        TextStyler.applyLetterStyle(highlightPaint, context);

        // And the line paint.
        linePaint = new Paint();
        linePaint.setColor(0xFFFFFFFF);
        linePaint.setStyle(Paint.Style.STROKE);
        linePaint.setStrokeWidth(2);

        // And the view height
        viewHeight = (int) array.getDimension(0, 30);

        // Every attribute must be read before recycling.
        array.recycle();

        // Center the text vertically: half of the space left over by the text
        // height, shifted down by the ascent.
        scoreBaseline = (viewHeight - (-(int) scorePaint.ascent() + (int) scorePaint.descent())) / 2 - (int) scorePaint.ascent();
        letterBaseline = (viewHeight - (-(int) letterPaint.ascent() + (int) letterPaint.descent())) / 2 - (int) letterPaint.ascent();
        
        // Lines run at y = 2 and y = height - 4, inside the view for the 2 px stroke.
        lineBottom = viewHeight - 4;

        // Cells are narrower than they are tall, e.g. height 60 gives 50.
        cellWidth = viewHeight * 5 / 6;
    }

    /**
     * Set the content for the view. The string is displayed centered in each
     * view, with the score alongside it. The letters at index first and second
     * are given a background around them.
     * 
     * @param letters_
     * The characters to show.
     * @param first
     * The first character to have a background on it.
     * @param second
     * The second character to have a background on it.
     * @param mask
     * If there are more than two letters, mask the inner letters.
     * @param value
     * The value, displayed aligned to the right, at the top.
     */
    public void setContent(char[] letters_, int first, int second, boolean mask,
            int value)
    {
        // Copy the letters over
        letters = new char[letters_.length];
        // Works on a copy, so masking and uppercasing never change the caller's array.
        System.arraycopy(letters_, 0, letters, 0, letters_.length);
        if (mask)
        {
            // Mask the length of the letters.
            if (letters.length > 2)
            {
                // Mask letters 1 to length - 1.
                for (int i = 1; i < letters.length - 1; ++i)
                {
                    // E.g. "quiz" is shown as "Q??Z".
                    letters[i] = '?';
                }
            }
            else
            {
                // Two letters: only the second is masked.
                letters[1] = '?';
            }
        }

        // Set all the letters to uppercase.
        for (int i = 0; i < letters.length; ++i)
        {
            // Runs after masking; '?' is unchanged.
            letters[i] = Character.toUpperCase(letters[i]);
        }

        // Set the highlight, then invalidate to cause redraw.
        highlightFirst = first;
        // Indexes into letters; a value outside 0 to length - 1 highlights nothing.
        highlightSecond = second;

        // Setup the score for display.
        text = Integer.toString(value);

        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        // Takes the full width offered; the height is always viewHeight, whatever the height spec.
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);

        // Ensure that width is match parent and it can finish measuring
        if (widthMode == MeasureSpec.EXACTLY
                || widthMode == MeasureSpec.AT_MOST)
        {
            setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec),
                    viewHeight);
        }
        else
        {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right,
            int bottom)
    {
        if (changed)
        {
            // Kept for the score, which is drawn right-aligned at this x.
            viewWidth = right - left;

            super.onLayout(changed, left, top, right, bottom);
        }
    }

    @Override
    protected void onDraw(Canvas canvas)
    {
        final int cellWidth = this.cellWidth;
        final char[] letters = this.letters;

        // Draw the horizontal lines first
        float lineRight = cellWidth * letters.length;
        // Lines span only the letter cells: cellWidth times the letter count.
        canvas.drawLine(0, 2, lineRight, 2, linePaint);
        canvas.drawLine(0, lineBottom, lineRight, lineBottom, linePaint);

        // Draw the vertical for the right most one.
        canvas.drawLine(lineRight, 2, lineRight, lineBottom, linePaint);

        // Draw each cell separately.
        int offset = 0;
        for (int i = 0; i < letters.length; ++i)
        {
            int centerX = offset + cellWidth / 2;
            TextPaint paint = letterPaint;
            
            // A highlighted cell is filled with the white letter paint and its letter drawn in
            // black, which inverts it. The fill also replaces the cell's left line.
            if (i == highlightFirst || i == highlightSecond)
            {
                // Draw a rect and then draw the text with the highlight paint.
                canvas.drawRect(offset, 2, offset + cellWidth, lineBottom, letterPaint);
                paint = highlightPaint;
            }
            else
            {
                // Draw the lines otherwise.
                canvas.drawLine(offset, 2, offset, lineBottom, linePaint);
            }

            // Draw the text.
            canvas.drawText(letters, i, 1, centerX, letterBaseline, paint);

            offset += cellWidth;
        }

        // Draw the score to the right side.
        canvas.drawText(text, viewWidth, scoreBaseline, scorePaint);
    }
}
