package com.misaren.wordhelp.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.View;

import com.misaren.wordhelp.ColorTheme;
import com.misaren.wordhelp.WordData;

/**
 * A single tile: a background drawable chosen by index, a centered letter and a small score. The
 * board and rack read its drawable index as state: 6 fixed, 7 temporary, 8 empty rack slot.
 */
public class LetterTileView extends View
{
    // Drawable index
    private int       drawableIndex   = -1;

    // Baseline value
    private int       baseline        = -1;
    /**
     * baseline stays -1 (no baseline) unless set, unless bottom alignment is on.
     */
    private boolean   baselineAlignBottom = false;
    private boolean   blank           = false;

    // Letter/Score numbers
    private String    letterString;
    private String    scoreString;
    private char      defaultChar;
    private char      currentChar;

    // Paint
    private final TextPaint textPaint = new TextPaint();
    public boolean          boardTile;
    public boolean          editable  = true;

    /**
     * Simple constructor to use when creating a view from code.
     * 
     * @param context
     * The Context the view is running in, through which it can access the
     * current theme, resources, etc.
     */
    public LetterTileView(Context context)
    {
        super(context);

        // Both constructors set up the paint the same way; keep them in step.
        textPaint.setColor(0xff000000);
        textPaint.setTextAlign(Paint.Align.CENTER);
    }

    /**
     * Constructor that is called when inflating a view from XML. This is called
     * when a view is being constructed from an XML file, supplying attributes
     * that were specified in the XML file. This version uses a default style of
     * 0, so the only attribute values applied are those in the Context's Theme
     * and the given AttributeSet.
     * 
     * <p/>
     * The method onFinishInflate() will be called after all children have been
     * added.
     * 
     * @param context
     * The Context the view is running in, through which it can access the
     * current theme, resources, etc.
     * 
     * @param attrs
     * The attributes of the XML tag that is inflating the view.
     * @see #LetterTileView(Context, AttributeSet, int)
     */
    public LetterTileView(Context context, AttributeSet attrs)
    {
        this(context, attrs, 0);
    }

    /**
     * Perform inflation from XML and apply a class-specific base style. This
     * constructor of View allows subclasses to use their own base style when
     * they are inflating. For example, a Button class's constructor would call
     * this version of the super class constructor and supply
     * <code>R.attr.buttonStyle</code> for <var>defStyle</var>; this allows the
     * theme's button style to modify all of the base view attributes (in
     * particular its background) as well as the Button class's attributes.
     * 
     * @param context
     * The Context the view is running in, through which it can access the
     * current theme, resources, etc.
     * @param attrs
     * The attributes of the XML tag that is inflating the view.
     * @param defStyle
     * The default style to apply to this view. If 0, no style will be applied
     * (beyond what is included in the theme). This may either be an attribute
     * resource, whose value will be retrieved from the current theme, or an
     * explicit style resource.
     * @see #LetterTileView(Context, AttributeSet)
     */
    public LetterTileView(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);

        textPaint.setColor(0xff000000);
        textPaint.setTextAlign(Paint.Align.CENTER);
    }
    
    /**
     * Sets the default character of this view. The default character is the
     * character used to draw this view when this view is not used by the user
     * to place characters.
     * 
     * @param defaultChar
     * The default character for this view.
     */
    public void setDefaultChar(char defaultChar)
    {
        this.defaultChar = defaultChar;

        // Setting the default also replaces the current char.
        setChar(defaultChar);
    }
    
    /**
     * Get the default character of this view.
     * @see #setDefaultChar(char)
     */
    public char getDefaultChar()
    {
        return defaultChar;
    }
    
    /**
     * Sets the text paint color.
     * 
     * @param color
     * The text paint color.
     */
    public void setTextPaintColor(int color)
    {
        textPaint.setColor(color);
    }

    /**
     * Set the character on the tile, which is shown to the user in place of its
     * default.
     * 
     * @param c
     * A character from a-z (shown with its score), A-Z (shown without a
     * score), or any other character for a tile without text.
     */
    public void setChar(final char c)
    {
        currentChar = c;
        // A lowercase letter is shown in uppercase with its score from WordData.letterValues[c - 'a'],
        // e.g. 'c' reads index 2.
        if (c >= 'a' && c <= 'z')
        {
            setLetterString((c + "").toUpperCase());
            setScoreString(WordData.letterValues[c - 'a'] + "");
        }
        else if (c >= 'A' && c <= 'Z')
        {
            setLetterString(c + "");
            setScoreString("");
        }
        else
        {
            setLetterString("");
            setScoreString("");
        }
    }
    
    public char getChar()
    {
        return currentChar;
    }

    /**
     * Get the drawable index. This changes when a letter is placed into the tile.
     * @return The drawable index of this tile.
     */
    public int getDrawableIndex()
    {
        return drawableIndex;
    }
    
    /**
     * Set the drawable index. This changes the background drawable of this
     * view.
     * 
     * @param index
     * The index.
     */
    public void setImageDrawableIndex(int index)
    {
        // GameBoardView reads this index back to tell fixed, temporary and empty tiles
        // apart.
        drawableIndex = index;

        invalidate();
    }
    
    @Override
    public int[] onCreateDrawableState(int extraSpace)
    {
        final int[] state = super.onCreateDrawableState(extraSpace);

        return state;
    }

    @Override
    protected boolean onSetAlpha(int alpha)
    {
        // Returning false leaves alpha handling to the framework.
        return false;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        // Takes the spec sizes whatever the mode; the board and rack always pass EXACTLY one tile
        // size.
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        setMeasuredDimension(width, height);
    }
    
    /**
     * Set the letter string to be displayed.
     * @param letterString The string.
     */
    public void setLetterString(String letterString)
    {
        this.letterString = letterString;
    }
    
    public void setScoreString(String scoreString)
    {
        this.scoreString = scoreString;
    }

    @Override
    protected void onDraw(Canvas canvas)
    {
        super.onDraw(canvas);

        // Don't draw if there's no state.
        if (drawableIndex == -1)
        {
            return;
        }

        if(blank)
        {
            // A blank tile is a solid green square with no drawable or text.
            canvas.drawARGB(255, 0, 255, 0);
        }
        else
        {
            // Must be a valid index into ColorTheme.palette; -1 returned above.
            ColorTheme.palette[drawableIndex].draw(canvas, 0, 0, getWidth(), getHeight());
            
            // Draw the text centered at the bottom left corner.
            int width = getWidth();
            // Everything scales from the width, so the tile is assumed square. Integer math: width
            // 80 gives text size 60 with the letter at (32, 64); the score is size 26 at (64, 26).
            float textSize = width * 3 / 4;
    
            textPaint.setFakeBoldText(true);
            textPaint.setTextSize(textSize);
            canvas.drawText(letterString, width * 2 / 5, width * 4 / 5, textPaint);
    
            // Draw the smaller score text to the upper right corner.
            textSize = width * 1 / 3;
            textPaint.setTextSize(textSize);
            textPaint.setFakeBoldText(false);
            canvas.drawText(scoreString, width * 4 / 5, width * 1 / 3, textPaint);
        }
    }

    @Override
    public int getBaseline()
    {
        return baselineAlignBottom ? getMeasuredHeight() : baseline;
    }
    
    public void setBaseline(int baseline)
    {
        if (this.baseline != baseline)
        {
            this.baseline = baseline;

            // A new baseline can move this view in a baseline-aligned parent, hence the new layout
            // pass.
            requestLayout();
        }
    }

    public void setBaselineAlignBottom(boolean baselineAlignBottom)
    {
        if (this.baselineAlignBottom != baselineAlignBottom)
        {
            this.baselineAlignBottom = baselineAlignBottom;

            requestLayout();
        }
    }

    public boolean getBaselineAlignBottom()
    {
        return baselineAlignBottom;
    }
}
