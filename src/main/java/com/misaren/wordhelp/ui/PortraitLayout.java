/*
 * Lays out the portrait screen. The drag layer fills the top, and a bottom row holds the word-list
 * button on the left, the word text in the middle and the define button on the right. The results
 * list, and the image picker when visible, cover the whole view. Row height and button width
 * depend on the screen size class. onMeasure stores width, height and dragLayerHeight for
 * onLayout, and a child whose id the switch doesn't name is neither measured nor placed.
 */
package com.misaren.wordhelp.ui;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.misaren.wordhelp.ui.boardsearch.DragLayout;
import com.misaren.wordsautocheat.R;

public class PortraitLayout extends ViewGroup
{
    private int width;
    private int height;
    private int dragLayerHeight;
    private final int rowHeight;
    private final int buttonWidth;
    

    public PortraitLayout(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        
        final Resources res = context.getResources();
        final float density = res.getDisplayMetrics().density;
        
        // Masks screenLayout down to its size bits so they can be compared with the LARGE and
        // XLARGE constants.
        final int size = res.getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
        final boolean largeOrXLargeScreen = size == Configuration.SCREENLAYOUT_SIZE_LARGE || size == Configuration.SCREENLAYOUT_SIZE_XLARGE;

        if(largeOrXLargeScreen)
        {
        	rowHeight = (int)(70 * density);
        	buttonWidth = (int)(95 * density);
        }
        else
        {
        	// Smaller screens use a 55dp row and 75dp buttons; at density 2 that is 110px and
        	// 150px.
        	rowHeight = (int)(55 * density);
        	buttonWidth = (int)(75 * density);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        width = MeasureSpec.getSize(widthMeasureSpec);
        height = MeasureSpec.getSize(heightMeasureSpec);

        final int rowHeightMS = MeasureSpec.makeMeasureSpec(rowHeight, MeasureSpec.EXACTLY);
        final int buttonWidthMS = MeasureSpec.makeMeasureSpec(buttonWidth, MeasureSpec.EXACTLY);
        
        findViewById(R.id.btn_define).measure(buttonWidthMS, rowHeightMS);
        
        findViewById(R.id.btn_word_list).measure(buttonWidthMS, rowHeightMS);

        // The word text gets what the two buttons leave: at 720px wide with 150px buttons it is
        // 720-300=420px.
        findViewById(R.id.tv_word).measure(
        		MeasureSpec.makeMeasureSpec(width-buttonWidth-buttonWidth, MeasureSpec.EXACTLY), 
        		rowHeightMS);
        
        ((DragLayout)findViewById(R.id.drag_layer)).measure(
        		MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), 
        		MeasureSpec.makeMeasureSpec((dragLayerHeight=height-rowHeight), MeasureSpec.EXACTLY));
        
        // The results list is measured to the whole view, so it overlaps the drag layer and bottom
        // row rather than sharing space with them.
        findViewById(R.id.section_results_list).measure(
        		MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), 
        		MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
        
        final View imgView = findViewById(R.id.image_picker);
        // The image picker may be absent from the hierarchy and is only measured when VISIBLE,
        // matching the check in onLayout.
        if(imgView != null && imgView.getVisibility() == View.VISIBLE){
        	imgView.measure(
        			MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), 
        			MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
        }
        
        setMeasuredDimension(width, height);
    }
    
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b)
    {
        final int w = width;
        final int h = height;

        final int childCount = getChildCount();

        for (int i = 0; i < childCount; i++)
        {
            final View child = getChildAt(i);
            
            switch(child.getId())
            {
	            case R.id.section_results_list:
	            	child.layout(0, 0, w, h);
	            	break;
	            	
	            case R.id.drag_layer:
	            	// dragLayerHeight plus rowHeight equals h, so the drag layer ends exactly
	            	// where the bottom row begins.
	            	child.layout(0, 0, w, dragLayerHeight);
	            	break;
	            	
	            case R.id.btn_define:
	            	child.layout(w-buttonWidth, h-rowHeight, w, h);
	            	break;
	            	
	            case R.id.btn_word_list:
	            	child.layout(0, h-rowHeight, buttonWidth, h);
	            	break;
	            	
	            case R.id.btn_help:
	            	child.layout(0, dragLayerHeight+rowHeight, w/3, h);
	            	break;
	            	
	            case R.id.tv_word:
	            	child.layout(buttonWidth, h-rowHeight, w-buttonWidth, h);
	            	break;
	            	
	            case R.id.image_picker:
	            	// An image picker that is not VISIBLE keeps its old position.
	            	if(child.getVisibility() == VISIBLE)
	            	{
		            	child.layout(0, 0, w, h);
	            	}
	            	break;

            };
        }
    }
}
