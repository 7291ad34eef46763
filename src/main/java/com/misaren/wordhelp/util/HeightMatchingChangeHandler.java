/*
 * Fades between controller views, first setting the incoming view's layout height to the outgoing
 * view's measured height, so both use the same height during the change.
 */
package com.misaren.wordhelp.util;

import android.animation.Animator;
import android.view.View;
import android.view.ViewGroup;

import com.bluelinelabs.conductor.changehandler.FadeChangeHandler;

/** A {@link com.bluelinelabs.conductor.ControllerChangeHandler} that sets the destination height to the source height. */
public class HeightMatchingChangeHandler extends FadeChangeHandler {

    @Override
    protected Animator getAnimator(ViewGroup container, View from, View to, boolean isPush, boolean toAddedToContainer) {
        // Skipped when either view is missing or the outgoing one hasn't been measured (height 0);
        // the incoming view must already have layout params.
        if (from != null && to != null && from.getMeasuredHeight() > 0) {
            ViewGroup.LayoutParams params = to.getLayoutParams();
            params.height = from.getMeasuredHeight();
            to.setLayoutParams(params);
        }

        return super.getAnimator(container, from, to, isPush, toAddedToContainer);
    }
}
