/*
 * Widens a horizontal LinearLayout to at least 48dp when its parent doesn't fix the width.
 * onMeasure lets LinearLayout measure normally, then measures once more at an exact width if the
 * first result fell short.
 */
package com.misaren.wordhelp.ui;

import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

public class ActionMenuItemView extends LinearLayout {

    /**
     * 48dp in pixels, computed once from the display density; at density 2 it is 96.
     */
    private final int minWidth;

    public ActionMenuItemView(Context context) {
        this(context, null);
    }

    public ActionMenuItemView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ActionMenuItemView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs);
        final Resources res = context.getResources();
        minWidth = (int) (48 * res.getDisplayMetrics().density);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        final int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        final int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        final int oldMeasuredWidth = getMeasuredWidth();
        // Under AT_MOST the floor is capped by the size offered, so with a 96px floor and AT_MOST
        // 80 the target is 80; under UNSPECIFIED it is the full floor.
        final int targetWidth = widthMode == MeasureSpec.AT_MOST ? Math.min(widthSize, minWidth) : minWidth;

        if (widthMode != MeasureSpec.EXACTLY && minWidth > 0 && oldMeasuredWidth < targetWidth) {
            // Remeasure at exactly the minimum width.
            super.onMeasure(MeasureSpec.makeMeasureSpec(targetWidth, MeasureSpec.EXACTLY),
                    heightMeasureSpec);
        }
    }
}
