/*
 * Stacks the portrait screen in three parts. The board/rack layout fills the top, and a
 * fixed-height bottom row below it holds the word list button on the left, the define button on
 * the right and the word view between them. The results list is given the full layout size, so it
 * covers the same area as the board and the bottom row. onMeasure stores the layout size and board
 * height in fields that onLayout then uses, so the two must run in that order. A visible gallery
 * container covers everything.
 */
package com.misaren.wordhelp.widget;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.misaren.wordsautocheat.R;

/**
 * A ViewGroup for displaying the main layout of the app in portrait mode.
 */
public class PortraitLayout extends ViewGroup {
    /**
     * Large and extra-large screens get a 70 dp row and 95 dp buttons, and all other sizes get 55
     * dp and 75 dp, each converted to pixels at construction.
     */
    private final int bottomRowHeight, buttonWidth;
    private BoardRackLayout boardRackLayout;
    private View defineButton;
    private View wordListButton;
    private View resultsList;
    private View wordView;
    private View galleryContainer;
    private int layoutWidth, layoutHeight, boardHeight;

    public PortraitLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        Resources resources = context.getResources();
        float density = resources.getDisplayMetrics().density;
        // Masking screenLayout keeps only the size class bits and drops the other flags packed
        // into that field.
        int size = resources.getConfiguration().screenLayout &
                Configuration.SCREENLAYOUT_SIZE_MASK;
        if (size == Configuration.SCREENLAYOUT_SIZE_LARGE ||
                size == Configuration.SCREENLAYOUT_SIZE_XLARGE) {
            bottomRowHeight = (int) (70 * density);
            buttonWidth = (int) (95 * density);
        } else {
            bottomRowHeight = (int) (55 * density);
            buttonWidth = (int) (75 * density);
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        defineButton = findViewById(R.id.btn_define);
        wordListButton = findViewById(R.id.btn_word_list);
        wordView = findViewById(R.id.tv_word);
        resultsList = findViewById(R.id.section_results_list);
        galleryContainer = findViewById(R.id.gallery_container);
        // Measure and layout use each of these views without checks, so every id must be present
        // after inflation.
        boardRackLayout = (BoardRackLayout) findViewById(R.id.layout_board_rack);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        layoutWidth = MeasureSpec.getSize(widthMeasureSpec);
        layoutHeight = MeasureSpec.getSize(heightMeasureSpec);
        int heightSpec = MeasureSpec.makeMeasureSpec(bottomRowHeight, MeasureSpec.EXACTLY);

        // Define button and word list button take up one button width each at the bottom
        // right and bottom left respectively.  Word is in the space between those two buttons.
        int widthSpec = MeasureSpec.makeMeasureSpec(buttonWidth, MeasureSpec.EXACTLY);
        defineButton.measure(widthSpec, heightSpec);
        wordListButton.measure(widthSpec, heightSpec);
        // The word view gets the width left between the two buttons, e.g. 1080 px with 150 px
        // buttons gives 1080 - 300 = 780 px.
        widthSpec = MeasureSpec.makeMeasureSpec(layoutWidth - buttonWidth - buttonWidth,
                MeasureSpec.EXACTLY);
        wordView.measure(widthSpec, heightSpec);

        // The board fills the height above the bottom row, e.g. 1700 - 110 = 1590 px.
        boardHeight = layoutHeight - bottomRowHeight;
        boardRackLayout.measure(MeasureSpec.makeMeasureSpec(layoutWidth, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(boardHeight, MeasureSpec.EXACTLY));
        // The results list is sized to the whole layout rather than to the board area, so it
        // overlaps both the board and the bottom row.
        resultsList.measure(MeasureSpec.makeMeasureSpec(layoutWidth, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(layoutHeight, MeasureSpec.EXACTLY));

        // A gallery that is not visible is skipped in both measuring and layout.
        if (galleryContainer.getVisibility() == View.VISIBLE) {
            galleryContainer.measure(MeasureSpec.makeMeasureSpec(layoutWidth, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(layoutHeight, MeasureSpec.EXACTLY));
        }

        setMeasuredDimension(layoutWidth, layoutHeight);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // Positions come from the fields saved in onMeasure, not from the l, t, r and b arguments.
        boardRackLayout.layout(0, 0, layoutWidth, boardHeight);
        resultsList.layout(0, 0, layoutWidth, layoutHeight);
        wordView.layout(buttonWidth, layoutHeight - bottomRowHeight,
                layoutWidth - buttonWidth, layoutHeight);
        wordListButton.layout(0, layoutHeight - bottomRowHeight, buttonWidth,
                layoutHeight);
        defineButton.layout(layoutWidth - buttonWidth, layoutHeight - bottomRowHeight,
                layoutWidth, layoutHeight);
        if (galleryContainer.getVisibility() == View.VISIBLE) {
            galleryContainer.layout(0, 0, layoutWidth, layoutHeight);
        }
    }
}
