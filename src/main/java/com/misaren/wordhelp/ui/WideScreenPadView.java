/*
 * An empty spacer view whose width depends on the screen class: a fifth of the display width on
 * extra-large screens, otherwise 10dp. Each constructor computes the same width, and onMeasure
 * reports it whatever the parent offers.
 */
package com.misaren.wordhelp.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.misaren.wordhelp.SearchActivity;

public class WideScreenPadView extends View
{
	private final int padWidth;
	
	public WideScreenPadView(Context context)
	{
		super(context);

		if(SearchActivity.isXLargeScreen(context))
		{
			// On a 1280px-wide display this gives 256px.
			padWidth = context.getResources().getDisplayMetrics().widthPixels/5; 
		}
		else
		{
			padWidth = (int)(context.getResources().getDisplayMetrics().density * 10);
		}
	}
	
	public WideScreenPadView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		
		if(SearchActivity.isXLargeScreen(context))
		{
			padWidth = context.getResources().getDisplayMetrics().widthPixels/5; 
		}
		else
		{
			padWidth = (int)(context.getResources().getDisplayMetrics().density * 10);
		}
		
	}
	
	public WideScreenPadView(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
		
		if(SearchActivity.isXLargeScreen(context))
		{
			padWidth = context.getResources().getDisplayMetrics().widthPixels/5; 
		}
		else
		{
			padWidth = (int)(context.getResources().getDisplayMetrics().density * 10);
		}
		
	}


	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
	{
		// The parent's specs are ignored entirely, and the height is fixed at 1px.
		setMeasuredDimension(padWidth, 1);
	}

}
