/*
 * Splits the screen into halves for landscape: the left half holds the drag layer above a bottom
 * row of word text and define button, and the right half holds the results section. onMeasure
 * records the size and sizes the fixed children. onLayout reuses width, height and dragLayerHeight
 * from it, so it relies on onMeasure having run first. Children with other ids are stretched over
 * the whole view.
 */
package com.misaren.wordhelp.ui;

import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.misaren.wordhelp.ui.boardsearch.DragLayout;
import com.misaren.wordsautocheat.R;

public class LandscapeLayout extends ViewGroup
{
    private int width;
    private int height;
    private int dragLayerHeight;
    
    private final int rowHeight;
    private final int buttonWidth;

    public LandscapeLayout(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        
        final Resources res = context.getResources();
        final float density = res.getDisplayMetrics().density;
        
        // The bottom row is 80dp tall and the define button 105dp wide; at density 2 these are
        // 160px and 210px.
        rowHeight = (int)(80 * density);
        buttonWidth = (int)(105 * density);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        width = MeasureSpec.getSize(widthMeasureSpec);
        height = MeasureSpec.getSize(heightMeasureSpec);

        final int rowHeightMS = MeasureSpec.makeMeasureSpec(rowHeight, MeasureSpec.EXACTLY);
        final int buttonWidthMS = MeasureSpec.makeMeasureSpec(buttonWidth, MeasureSpec.EXACTLY);
        
        findViewById(R.id.btn_define).measure(buttonWidthMS, rowHeightMS);
        
        // The word text fills the left half minus the button: with width 1280 and a 210px button
        // it gets 640-210=430px.
        findViewById(R.id.tv_word).measure(
        		MeasureSpec.makeMeasureSpec(width/2-buttonWidth, MeasureSpec.EXACTLY),
        		rowHeightMS);
        
        ((DragLayout)findViewById(R.id.drag_layer)).measure(
        		MeasureSpec.makeMeasureSpec(width/2, MeasureSpec.EXACTLY), 
        		MeasureSpec.makeMeasureSpec((dragLayerHeight=height-rowHeight), MeasureSpec.EXACTLY));
        
        // Sizes are taken from the specs whatever their mode, so the view always claims the full
        // space offered.
        setMeasuredDimension(width, height);
    }
    
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b)
    {
        final int w = width;
        final int h = height;

        final int childCount = getChildCount();
        
        final int halfWidth = w / 2;

        for (int i = 0; i < childCount; i++)
        {
            final View child = getChildAt(i);

            switch(child.getId())
            {
            // The results section is measured here rather than in onMeasure, to the right half at
            // full height, and is then placed on that half.
            case R.id.section_results:
            	child.measure(
            			MeasureSpec.makeMeasureSpec((w/2), MeasureSpec.EXACTLY),
            			MeasureSpec.makeMeasureSpec(h, MeasureSpec.EXACTLY));
            	
            	child.layout(halfWidth, 0, w, h);
            	
            	break;
            	
            case R.id.drag_layer:
            	child.layout(0, 0, halfWidth, dragLayerHeight);
            	break;
            	
            case R.id.btn_define:
            	// The define button sits at the bottom right of the left half, and the word text
            	// lies to its left from x 0.
            	child.layout(halfWidth-buttonWidth, h-rowHeight, halfWidth, h);
            	break;
            	
            case R.id.tv_word:
            	child.layout(0, h-rowHeight, halfWidth-buttonWidth, h);
            	break;
            	
        	// Any other child is measured and placed to cover the whole view.
        	default:
        		child.measure(
	            		MeasureSpec.makeMeasureSpec(w, MeasureSpec.EXACTLY),
	                    MeasureSpec.makeMeasureSpec(h, MeasureSpec.EXACTLY));

	            child.layout(0, 0, w, h);
            	
            }
        }
    }
}
