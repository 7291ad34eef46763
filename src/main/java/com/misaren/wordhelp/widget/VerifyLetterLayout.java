/*
 * Compacts a title and yes/no button layout once. This happens on the first layout pass in which
 * the view's top lies above its parent's top, that is, when t is negative. The size of that
 * overflow in dp sets the title padding and the button height, and in every compacted case the
 * title text is set to 14 dp. The adjusted flag stops this from repeating on later passes.
 */
package com.misaren.wordhelp.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.misaren.wordsautocheat.R;

public class VerifyLetterLayout extends LinearLayout {
    private TextView titleView;
    private Button yesButton, noButton;
    private boolean adjusted;

    public VerifyLetterLayout(Context context) {
        super(context);
    }

    public VerifyLetterLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public VerifyLetterLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        titleView = (TextView) findViewById(R.id.tvTitle);
        yesButton = (Button) findViewById(R.id.btnYes);
        noButton = (Button) findViewById(R.id.btnNo);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        // Changing the layout params below requests another layout, and the adjusted flag keeps
        // that pass from shrinking the views again.
        if (!adjusted && titleView != null && t < 0) {
            adjusted = true;
            // The layout starts above its parent's top; shrink it to fit
            DisplayMetrics metrics = getResources().getDisplayMetrics();
            // The overflow is converted to dp and truncated, e.g. t = -90 at density 2 gives 45.
            int overflow = (int) (-t / metrics.density);
            int horizontalPadding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8,
                    metrics);
            int verticalPadding;
            // Above 28 dp of overflow the title loses its vertical padding; otherwise it keeps 4
            // dp.
            if (overflow > 28) {
                verticalPadding = 0;
            } else {
                verticalPadding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4,
                        metrics);
            }
            // Button height in dp steps down as the overflow grows: 45 gives 32, 38 gives 36, 25
            // gives 40, and 22 or less keeps 44.
            int height = 44;
            if (overflow > 40) {
                height = 32;
            } else if (overflow > 36) {
                height = 36;
            } else if (overflow > 22) {
                height = 40;
            }
            titleView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
            titleView.setPadding(horizontalPadding, verticalPadding, horizontalPadding,
                    verticalPadding);
            height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, height, metrics);
            yesButton.setMinHeight(height);
            noButton.setMinHeight(height);
            // Removing the top and bottom padding lets the button text fit within the reduced
            // height.
            yesButton.setPadding(yesButton.getPaddingLeft(), 0, yesButton.getPaddingRight(), 0);
            noButton.setPadding(noButton.getPaddingLeft(), 0, noButton.getPaddingRight(), 0);
            // This resolves to LinearLayout.LayoutParams, so the cast requires the buttons' direct
            // parent to be a LinearLayout.
            LayoutParams params = (LayoutParams) yesButton.getLayoutParams();
            params.height = height;
            yesButton.setLayoutParams(params);
            params = (LayoutParams) noButton.getLayoutParams();
            params.height = height;
            noButton.setLayoutParams(params);
        }
    }
}
