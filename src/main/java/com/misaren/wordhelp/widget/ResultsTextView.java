/*
 * Draws one result row: the letters sit in boxed cells, chosen cells are filled white with black
 * letters, and a number sits at the right edge of the view. Styled attribute index 0 sets the row
 * height, index 1 the number text size and index 2 the letter text size, each defaulting to 30 px.
 * The height also fixes the cell width, the frame lines and the text baselines at construction.
 * onDraw reads the letters array and the number string, so setLetters must run before the first
 * draw.
 */
package com.misaren.wordhelp.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v4.content.res.ResourcesCompat;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.View;

import com.misaren.common.CommonResources;
import com.misaren.wordsautocheat.R;

public class ResultsTextView extends View {

    private final TextPaint numberPaint;
    private final TextPaint letterPaint;
    private final TextPaint highlightPaint;
    private final Paint strokePaint;
    private final int height;
    private char[] letters;
    /**
     * Cell indices to fill; an index outside the letters range matches no cell, so nothing is
     * filled for it.
     */
    private int firstHighlight, secondHighlight;
    private int width, lineBottom, letterBaseline, numberBaseline;
    private String number;
    private int cellWidth;

    public ResultsTextView(Context context) {
        this(context, null);
    }

    public ResultsTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ResultsTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        TypedArray typedArray = context.obtainStyledAttributes(attrs,
                CommonResources.Styleables.ResultsTextView);
        numberPaint = new TextPaint();
        numberPaint.setTextSize(typedArray.getDimension(1, 30));
        numberPaint.setTextAlign(Paint.Align.RIGHT);
        numberPaint.setColor(Color.WHITE);
        numberPaint.setTypeface(ResourcesCompat.getFont(context, R.font.roboto_regular));
        float letterSize = typedArray.getDimension(2, 30);
        letterPaint = new TextPaint();
        letterPaint.setTextSize(letterSize);
        letterPaint.setTextAlign(Paint.Align.CENTER);
        letterPaint.setColor(Color.WHITE);
        letterPaint.setTypeface(ResourcesCompat.getFont(context, R.font.roboto_bold));
        highlightPaint = new TextPaint();
        highlightPaint.setTextSize(letterSize);
        highlightPaint.setTextAlign(Paint.Align.CENTER);
        highlightPaint.setColor(Color.BLACK);
        highlightPaint.setTypeface(ResourcesCompat.getFont(context, R.font.roboto_bold));
        strokePaint = new Paint();
        strokePaint.setColor(Color.WHITE);
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setStrokeWidth(2);
        height = (int) typedArray.getDimension(0, 30);
        typedArray.recycle();

        // Baselines that center the text vertically in the item height.
        numberBaseline = (height - (-(int) numberPaint.ascent() + (int) numberPaint.descent())) / 2
                - (int) numberPaint.ascent();
        // Worked example: with a height of 60, an ascent of -28 and a descent of 7, the baseline
        // is (60 - 35) / 2 + 28 = 40. The int casts truncate the font metrics first.
        letterBaseline = (height - (-(int) letterPaint.ascent() + (int) letterPaint.descent())) / 2
                - (int) letterPaint.ascent();

        // The top frame line is at y = 2 and the bottom at height - 4, which keeps the 2 px
        // strokes inside the row.
        lineBottom = height - 4;
        // Cells are five sixths of the row height, e.g. 60 px gives 50 px cells.
        cellWidth = height * 5 / 6;
    }

    public void setLetters(char[] letters, int first, int second, boolean isBonus, int number) {
        this.letters = new char[letters.length];
        // The copy keeps later changes to the caller's array from changing what is drawn.
        System.arraycopy(letters, 0, this.letters, 0, letters.length);
        if (isBonus) {
            // For words longer than two letters, every letter except the first and last becomes
            // '?', so "cater" is shown as C???R. A two-letter word masks only its second letter,
            // so "ab" is shown as A?.
            if (this.letters.length > 2) {
                for (int i = 1; i < this.letters.length - 1; ++i) {
                    this.letters[i] = '?';
                }
            } else {
                this.letters[1] = '?';
            }
        }
        // Uppercasing runs after masking and leaves '?' as it is.
        for (int i = 0; i < this.letters.length; ++i) {
            this.letters[i] = Character.toUpperCase(this.letters[i]);
        }
        firstHighlight = first;
        secondHighlight = second;
        this.number = Integer.toString(number);
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int mode = MeasureSpec.getMode(widthMeasureSpec);
        // With EXACTLY or AT_MOST the view takes the whole offered width and its own fixed height.
        // With UNSPECIFIED it falls back to the default View measure.
        if (mode == MeasureSpec.EXACTLY || mode == MeasureSpec.AT_MOST) {
            setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), height);
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        if (changed) {
            // width is refreshed only when the bounds change; it is used to right-align the
            // number.
            width = right - left;
            super.onLayout(changed, left, top, right, bottom);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The frame spans only the letter cells, so its right edge is at cellWidth times the
        // letter count, e.g. 5 × 50 = 250 px.
        float right = cellWidth * letters.length;
        canvas.drawLine(0, 2, right, 2, strokePaint);
        canvas.drawLine(0, lineBottom, right, lineBottom, strokePaint);
        canvas.drawLine(right, 2, right, lineBottom, strokePaint);
        for (int curLeft = 0, i = 0; i < letters.length; i++) {
            final int curCenter = curLeft + cellWidth / 2;
            if (i == firstHighlight || i == secondHighlight) {
                // letterPaint is white with the default fill style, so this paints a solid cell.
                // The letter is then drawn in black on top, and the cell gets no left divider
                // line.
                canvas.drawRect(curLeft, 2, curLeft + cellWidth, lineBottom, letterPaint);
                canvas.drawText(letters, i, 1, curCenter, letterBaseline,  highlightPaint);
            } else {
                canvas.drawLine(curLeft, 2, curLeft, lineBottom, strokePaint);
                canvas.drawText(letters, i, 1, curCenter, letterBaseline, letterPaint);
            }
            curLeft += cellWidth;
        }

        // numberPaint is right-aligned, so the number ends exactly at the view's right edge.
        canvas.drawText(number, width, numberBaseline, numberPaint);
    }
}
