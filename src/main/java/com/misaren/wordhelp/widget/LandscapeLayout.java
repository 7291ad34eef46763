/*
 * Splits the layout into two halves side by side. The left half holds the board/rack layout above
 * a fixed-height bottom row, with the word view on the left of that row and the define button on
 * its right. The right half holds the results section at full height. onMeasure stores the layout
 * size and board height in fields that onLayout reuses, so layout relies on a measure pass having
 * run first. A visible gallery container is sized and placed over the whole area.
 */
package com.misaren.wordhelp.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.misaren.wordsautocheat.R;

/**
 * A ViewGroup for displaying the main layout of the app in landscape mode.
 */
public class LandscapeLayout extends ViewGroup {
    /**
     * Pixel sizes are converted once from 80 dp and 105 dp; at density 2 that gives a 160 px row
     * and a 210 px button.
     */
    private final int bottomRowHeight, buttonWidth;
    private BoardRackLayout boardRackLayout;
    private View defineButton;
    private View resultsSection;
    private View wordView;
    private View galleryContainer;
    /**
     * Written by onMeasure and read by onLayout, which does not recompute them from its own
     * bounds.
     */
    private int layoutWidth, layoutHeight, boardHeight;

    public LandscapeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = context.getResources().getDisplayMetrics().density;
        bottomRowHeight = (int) (80 * density);
        buttonWidth = (int) (105 * density);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        defineButton = findViewById(R.id.btn_define);
        wordView = findViewById(R.id.tv_word);
        resultsSection = findViewById(R.id.section_results);
        galleryContainer = findViewById(R.id.gallery_container);
        // Measuring and layout call these views directly, so each of these ids must be present
        // among the inflated children.
        boardRackLayout = (BoardRackLayout) findViewById(R.id.layout_board_rack);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        layoutWidth = MeasureSpec.getSize(widthMeasureSpec);
        layoutHeight = MeasureSpec.getSize(heightMeasureSpec);
        int heightSpec = MeasureSpec.makeMeasureSpec(bottomRowHeight, MeasureSpec.EXACTLY);

        // Define button at the bottom right of the board/rack half.  Word is to the left of
        // that, filling the rest of the bottom row under the board/rack.
        int widthSpec = MeasureSpec.makeMeasureSpec(buttonWidth, MeasureSpec.EXACTLY);
        defineButton.measure(widthSpec, heightSpec);
        // The word view gets half the width less the button, e.g. 1280 px wide with a 210 px
        // button gives 640 - 210 = 430 px.
        wordView.measure(MeasureSpec.makeMeasureSpec(layoutWidth / 2 - buttonWidth, MeasureSpec.EXACTLY), heightSpec);

        // The board takes whatever height is left above the bottom row, e.g. 720 - 160 = 560 px.
        boardHeight = layoutHeight - bottomRowHeight;
        boardRackLayout.measure(MeasureSpec.makeMeasureSpec(layoutWidth / 2,
                        MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(boardHeight, MeasureSpec.EXACTLY));

        resultsSection.measure(MeasureSpec.makeMeasureSpec(layoutWidth / 2,
                        MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(layoutHeight, MeasureSpec.EXACTLY));

        // A gone or invisible gallery is neither measured nor laid out.
        if (galleryContainer.getVisibility() == View.VISIBLE) {
            galleryContainer.measure(MeasureSpec.makeMeasureSpec(layoutWidth, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(layoutHeight, MeasureSpec.EXACTLY));
        }

        setMeasuredDimension(layoutWidth, layoutHeight);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        boardRackLayout.layout(0, 0, layoutWidth / 2, boardHeight);
        resultsSection.layout(layoutWidth / 2, 0, layoutWidth, layoutHeight);

        wordView.layout(0, layoutHeight - bottomRowHeight,
                layoutWidth / 2 - buttonWidth, layoutHeight);
        defineButton.layout(layoutWidth / 2 - buttonWidth, layoutHeight - bottomRowHeight,
                layoutWidth / 2, layoutHeight);
        if (galleryContainer.getVisibility() == View.VISIBLE) {
            galleryContainer.layout(0, 0, layoutWidth, layoutHeight);
        }
    }
}
