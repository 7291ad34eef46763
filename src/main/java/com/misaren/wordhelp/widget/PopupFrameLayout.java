/*
 * Caps a Conductor change-handler frame layout at 360 by 540 dp, converted to pixels for the
 * current display, and otherwise measures it exactly as the parent class does.
 */
package com.misaren.wordhelp.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;

import com.bluelinelabs.conductor.ChangeHandlerFrameLayout;

public class PopupFrameLayout extends ChangeHandlerFrameLayout {
    final int maxWidth;
    final int maxHeight;

    public PopupFrameLayout(Context context) {
        this(context, null);
    }

    public PopupFrameLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PopupFrameLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        maxWidth = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                360, metrics);
        maxHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                540, metrics);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (MeasureSpec.getSize(widthMeasureSpec) > maxWidth) {
            // An oversized width is forced to EXACTLY the cap, so the popup fills the full 360 dp
            // even when it was only offered AT_MOST.
            widthMeasureSpec = MeasureSpec.makeMeasureSpec(maxWidth, MeasureSpec.EXACTLY);
        }

        if (MeasureSpec.getSize(heightMeasureSpec) > maxHeight) {
            // Height keeps the incoming mode and only has its size lowered, so an AT_MOST height
            // can still wrap shorter content.
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(maxHeight,
                    MeasureSpec.getMode(heightMeasureSpec));
        }

        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
