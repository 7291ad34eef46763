/*
 * A horizontal bar of buttons that draws its own dividers at the right edges of the launch,
 * language and tile-counts buttons. setDividerDrawable keeps the drawable and its width instead of
 * handing it to LinearLayout, and onDraw paints the dividers. The three button fields are filled
 * in onFinishInflate. That must happen before drawing or setTileCountsVisible, since both
 * dereference them.
 */
package com.misaren.wordhelp.ui;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.LinearLayout;

import com.misaren.wordsautocheat.R;

public class MockActionBar extends LinearLayout
{
        private Drawable divider;
        /**
         * The intrinsic width of the current divider, or 0 when there is none; it is also used as
         * the bar's right padding.
         */
        private int dividerWidth;

        private View languageButton;
        private View tileCountsButton;
        private View launchButton;

        /**
         * The vertical inset of each divider from the top and bottom padding: 12dp, which is 24px
         * at density 2.
         */
        private int dividerPadding;
        
        public MockActionBar(Context context, AttributeSet attrs)
        {
                super(context, attrs);
                setOrientation(HORIZONTAL);

                final Resources res = context.getResources();
                final Drawable divider = res.getDrawable(R.drawable.abs__list_divider_holo_dark);
                // This call sets dividerWidth, so it must come before setPadding below reads it.
                setDividerDrawable(divider);

                final DisplayMetrics metrics = res.getDisplayMetrics();
                dividerPadding = (int) (12 * metrics.density);
                
                //add padding on the right of the bar so that its instance of divider
                //can be draw on the right side of the bar
                setPadding(0, 0, dividerWidth, 0);
        }

        @Override
        protected void onFinishInflate()
        {
                super.onFinishInflate();
                languageButton = findViewById(R.id.btn_language);
                tileCountsButton = findViewById(R.id.btn_tile_counts);
                launchButton = findViewById(R.id.btn_launch_wwf);
        }

        public void setTileCountsVisible(boolean visible)
        {
                // GONE rather than INVISIBLE, so the button takes no space and drawDividers skips
                // its divider.
                tileCountsButton.setVisibility(visible ? View.VISIBLE : View.GONE);
        }

        @Override
        public void setDividerDrawable(Drawable divider)
        {
                // The same drawable again is ignored, avoiding a needless layout pass.
                if (divider == this.divider)
                {
                        return;
                }

                this.divider = divider;

                if (divider != null)
                {
                        dividerWidth = divider.getIntrinsicWidth();

                }
                else
                {
                        dividerWidth = 0;
                }

                // Turning off willNotDraw is what makes onDraw run on this layout when a divider
                // exists.
                setWillNotDraw(divider == null);
                requestLayout();
        }

        void drawDividers(Canvas canvas)
        {
                drawDividerAt(canvas, launchButton.getRight());
                
                drawDividerAt(canvas, languageButton.getRight());
                
                if(tileCountsButton.getVisibility() != View.GONE)
                {
                        drawDividerAt(canvas, tileCountsButton.getRight());	
                }

        }
        
        void drawDividerAt(Canvas canvas, final int left){
                final int top = getPaddingTop() + dividerPadding;
                // With height 100, no padding and a 24px inset, the divider spans y 24 to 76.
                final int bottom = getHeight() - getPaddingBottom() - dividerPadding;
                final int right = left + dividerWidth;

                divider.setBounds(left, top, right, bottom);
                divider.draw(canvas);
        }

        @Override
        protected void onDraw(Canvas canvas)
        {
                // drawDividers dereferences the divider, hence the null check.
                if (divider != null)
                {
                        drawDividers(canvas);
                }

                super.onDraw(canvas);
        }
}
