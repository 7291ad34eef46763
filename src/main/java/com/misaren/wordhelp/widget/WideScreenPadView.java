/*
 * Acts as a blank spacer. It always measures to a fixed width and 1 px height, whatever its parent
 * offers. The width is set in each constructor by the same rule: a fifth of the display width when
 * MainActivity.isXLargeScreen returns true, otherwise ten times the integer part of the density.
 */
package com.misaren.wordhelp.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.misaren.wordhelp.MainActivity;

public class WideScreenPadView extends View {
    private final int padWidth;

    public WideScreenPadView(Context context) {
        super(context);
        if (MainActivity.isXLargeScreen(context)) {
            padWidth = context.getResources().getDisplayMetrics().widthPixels / 5;
        } else {
            // The density is cast to int before multiplying, so density 1.5 gives 10 px and
            // density 2.75 gives 20 px.
            padWidth = (int) context.getResources().getDisplayMetrics().density * 10;
        }
    }

    public WideScreenPadView(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (MainActivity.isXLargeScreen(context)) {
            padWidth = context.getResources().getDisplayMetrics().widthPixels / 5;
        } else {
            padWidth = (int) context.getResources().getDisplayMetrics().density * 10;
        }
    }

    public WideScreenPadView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        if (MainActivity.isXLargeScreen(context)) {
            padWidth = context.getResources().getDisplayMetrics().widthPixels / 5;
        } else {
            padWidth = (int) context.getResources().getDisplayMetrics().density * 10;
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Both measure specs are ignored, so a parent's limits never change this size.
        setMeasuredDimension(padWidth, 1);
    }
}
