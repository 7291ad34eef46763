/*
 * Gives the frame equal padding on the left and right and equal padding on the top and bottom. The
 * padding is chosen once at construction from the screen size in dp, and small screens get tighter
 * padding.
 */
package com.misaren.wordhelp.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.widget.FrameLayout;

public class PopupFrameLayoutBackground extends FrameLayout {
    public PopupFrameLayoutBackground(Context context) {
        this(context, null);
    }

    public PopupFrameLayoutBackground(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PopupFrameLayoutBackground(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        float horizontalPadding;
        float verticalPadding;
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        // A screen counts as small when its height is at most 480 dp or its width at most 320 dp.
        // For example, 720x1280 px at density 2 is 360x640 dp, so it gets 24 dp and 36 dp.
        if (metrics.heightPixels / metrics.density <= 480
                || metrics.widthPixels / metrics.density <= 320) {
            horizontalPadding = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16,
                    metrics);
            verticalPadding = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12, metrics);
        } else {
            horizontalPadding = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 24,
                    metrics);
            verticalPadding = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 36, metrics);
        }
        // The float pixel values are truncated to ints here.
        setPadding((int) horizontalPadding, (int) verticalPadding,
                (int) horizontalPadding, (int) verticalPadding);
    }
}
