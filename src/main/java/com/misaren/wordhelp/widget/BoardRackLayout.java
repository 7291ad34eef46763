/*
 * Stacks a square game board above a tile rack, centred on both axes, and can add a floating hint
 * popup that points at one board tile. onMeasure picks the board and rack sizes and stores them in
 * boardSize and rackSize. onLayout reads those to compute the margins, so each layout depends on
 * the last measure. showHint and hideHint keep at most one hint child, tagged with the tile's row
 * and column, which onLayout turns into the popup position.
 */
package com.misaren.wordhelp.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.misaren.wordhelp.MainActivity;
import com.misaren.wordsautocheat.R;

public class BoardRackLayout extends ViewGroup
{
    private int width;
    private int height;
    
    /**
     * The board's width and height in pixels from the last measure with a nonzero size; both
     * entries hold the same value for the square board.
     */
    private final int[] boardSize = new int[2];
    /**
     * The rack's width in pixels, seven tiles wide, and its height, one tile.
     */
    private final int[] rackSize = new int[2];
    
    private final float density;
    /**
     * Horizontal room withheld from the first rack sizing: 110dp on extra-large screens, otherwise
     * 60dp.
     */
    private final int rackMargin;
    private View hint;
    
    public BoardRackLayout(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        
        density = context.getResources().getDisplayMetrics().density;
        
        rackMargin = (int)((MainActivity.isXLargeScreen(context)?110:60) * density);
    }
    
    /**
     * Shows the verify-letter popup next to the board tile at row and col of the 15x15 grid.
     */
    public void showHint(View child, int row, int col)
    {
        // Removing any earlier hint first keeps only one popup at a time.
        hideHint();
        child.setTag(new int[] { row, col });
        hint = child;
        addView(child);
    }

    public void hideHint()
    {
        if (hint != null)
        {
            removeView(hint);
            hint = null;
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        width = MeasureSpec.getSize(widthMeasureSpec);
        height = MeasureSpec.getSize(heightMeasureSpec);
                
        // A zero dimension skips sizing, leaving boardSize and rackSize at their last values,
        // which are zero before the first real measure.
        if(height > 0 && width > 0)
        {
			final GameRackView rack = ((GameRackView)findViewById(R.id.layout_rack));
			final View gameBoard = findViewById(R.id.layout_board);
			
			int tileSizeRack = rack.computeCellSize(width - rackMargin, width/8);
			int tileSizeBoard = GameBoardView.computeBoardSize(width, height-tileSizeRack);
			
			// grow the board until the rack is no wider than 90% of it
			while((tileSizeRack*7) > (9*tileSizeBoard)/10)
			{
				// Each pass grows the board by 15px and resizes the rack from the height left
				// over. With a 50px rack tile the rack is 350px, and a 400px board allows 360px,
				// so the loop stops.
				tileSizeBoard += 15;
				tileSizeRack = rack.computeCellSize(width, height-tileSizeBoard);
			}
			
			final int rackWidth = tileSizeRack * 7;
			
        	rack.measure(
        			MeasureSpec.makeMeasureSpec(rackWidth, MeasureSpec.EXACTLY),
        			MeasureSpec.makeMeasureSpec(tileSizeRack, MeasureSpec.EXACTLY));
        	
        	gameBoard.measure(
            		MeasureSpec.makeMeasureSpec(tileSizeBoard, MeasureSpec.EXACTLY),
            		MeasureSpec.makeMeasureSpec(tileSizeBoard, MeasureSpec.EXACTLY));
        	
	         boardSize[0] = tileSizeBoard;
	         boardSize[1] = tileSizeBoard;
	        
	        rackSize[0] = rackWidth;
	        rackSize[1] = tileSizeRack;
	        
         }

        setMeasuredDimension(width, height);
    }
    
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b)
    {
        final int childCount = getChildCount();
        
        // Splits the spare height evenly above the board and below the rack. With height 1000,
        // board 600 and rack 80, spaceTB is 160 and begin, the rack's top, is 760.
        final int spaceTB = (height-boardSize[1]-rackSize[1])/2;
        
        final int spaceViewLR = (width - rackSize[0])/2;
        
        final int spaceViewLRb = (width - boardSize[0])/2;
        
        final int begin = spaceTB+boardSize[1];

        for (int i = 0; i < childCount; i++)
        {
            final View child = getChildAt(i);

            switch(child.getId())
            {

            case R.id.verify_letter:
            	int triggeringTile[] = (int[])child.getTag();
            	// Board tiles are children in row-major order, 15 per row, so row 2, column 3 is
            	// child 33.
            	final View tile = ((ViewGroup)findViewById(R.id.layout_board)).getChildAt(15*triggeringTile[0]+triggeringTile[1]);
            	final ImageView imgViewUp = (ImageView)child.findViewById(R.id.img_arrow_up);
            	final ImageView imgViewDown = (ImageView)child.findViewById(R.id.img_arrow_down);
            	
            	if(imgViewUp.getVisibility() == View.VISIBLE)	//show imageview up
            	{
            		RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams)imgViewUp.getLayoutParams();
            		// Centres the arrow on the tile: the tile's centre in board coordinates, plus
            		// the board's left offset, less 20dp.
            		layoutParams.leftMargin = tile.getWidth()/2+tile.getLeft()-(int)(20*density)+spaceViewLRb;
            		imgViewUp.setLayoutParams(layoutParams);
            		
            		// A height spec of 0 is UNSPECIFIED, so the popup takes the height its content
            		// wants.
            		child.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), 
            				0);

            		int padding = tile.getBottom();
            		// The popup goes below the tile, its top no higher than spaceViewLRb in board
            		// coordinates, and is then shifted down by the board's top gap.
            		if(padding < spaceViewLRb) padding = spaceViewLRb;
            		
            		child.layout(0, padding+spaceTB,
            				width, height);
            	}
            	else
            	{
            		RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams)imgViewDown.getLayoutParams();
            		layoutParams.leftMargin = tile.getWidth()/2+tile.getLeft()-(int)(20*density)+spaceViewLRb;
            		imgViewDown.setLayoutParams(layoutParams);
            		
            		child.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), 
            				0);
            		
            		int padding = tile.getTop();
            		// The popup goes above the tile: its bottom is clamped to begin and shifted by
            		// spaceTB, and its measured height then sets the top.
            		if(padding > begin) padding = begin;
            		
            		padding += spaceTB;
            		        		
            		child.layout(0, padding-child.getMeasuredHeight(),
            				width, padding);
            	}
            	
            	break;
            	
            case R.id.layout_rack:
            	child.layout(spaceViewLR, begin, spaceViewLR+rackSize[0], begin+rackSize[1]);
            	break;
            	
            case R.id.layout_board:
            	child.layout(spaceViewLRb, spaceTB, spaceViewLRb+boardSize[0], begin);
            	break;
            	
        	// Any other child is measured to and placed over the whole view.
        	default:
        		
        		child.measure(
	            		MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
	                    MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));

            	child.layout(0, 0, width, height);
            }
        }
    }
}
