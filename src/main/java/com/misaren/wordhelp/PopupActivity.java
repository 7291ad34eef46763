/*
 * Stacks popups above the activity's content, each with its own Conductor router inside an
 * inflated popup layout that is added to android.R.id.content. popupStack keeps the popups oldest
 * first, so dismissTopPopup works on the newest one and findControllerByTag searches them all. A
 * popup is removed when its router pops to nothing, or when back cannot be handled inside it. It
 * leaves the stack at once, while its view leaves after a 300 ms fade.
 */
package com.misaren.wordhelp;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.support.v4.view.ViewCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.bluelinelabs.conductor.Conductor;
import com.bluelinelabs.conductor.Controller;
import com.bluelinelabs.conductor.ControllerChangeHandler;
import com.bluelinelabs.conductor.Router;
import com.bluelinelabs.conductor.RouterTransaction;
import com.misaren.wordhelp.about.DialogController;
import com.misaren.wordhelp.util.Pair;
import com.misaren.wordsautocheat.R;

import java.util.ArrayList;
import java.util.List;

public abstract class PopupActivity extends AppCompatActivity {
    /**
     * Static, so ids keep rising across activity instances rather than restarting.
     */
    private static int nextPopupId = 1;

    /**
     * Each pair holds a popup's router and the root view that was added to the content frame.
     */
    private final List<Pair<Router, ViewGroup>> popupStack = new ArrayList<>();

    public DialogController showDialog(String title, String message, boolean showCancel, DialogController.ButtonConfig... buttonConfigs) {
        return showDialog(title, message, showCancel, null, null, buttonConfigs);
    }

    public DialogController showDialog(String title, String message, boolean showCancel,
                                       DialogController.ContentCallback contentCallback, String tag,
                                       DialogController.ButtonConfig... buttonConfigs) {
        // A dialog given no buttons gets a single OK button with no click handler.
        if (buttonConfigs.length == 0) {
            buttonConfigs = new DialogController.ButtonConfig[]{new DialogController.ButtonConfig("OK", null)};
        }
        DialogController dialog = new DialogController(title, message, showCancel, contentCallback, buttonConfigs);
        showController(dialog, true, false, tag);
        return dialog;
    }

    public void showController(Controller controller, boolean useBackground, boolean forceFullHeight) {
        showController(controller, useBackground, forceFullHeight, null);
    }

    public void showController(Controller controller, boolean useBackground, boolean forceFullHeight, String findByTag) {
        FrameLayout container = (FrameLayout) findViewById(android.R.id.content);
        final ViewGroup popup = (ViewGroup) getLayoutInflater().inflate(
                R.layout.layout_popup, container, false);
        final ViewGroup contentViewGroup = (ViewGroup) popup.findViewById(R.id.popupRouterContainer);
        // Each popup's router container gets its own view id from generateRouterId.
        contentViewGroup.setId(generateRouterId());
        ViewGroup.LayoutParams layoutParams = contentViewGroup.getLayoutParams();
        // forceFullHeight stretches the router container to the popup's height; otherwise it wraps
        // its controller's view.
        layoutParams.height = forceFullHeight ? ViewGroup.LayoutParams.MATCH_PARENT : ViewGroup.LayoutParams.WRAP_CONTENT;
        contentViewGroup.setLayoutParams(layoutParams);
        if (useBackground) {
            contentViewGroup.setBackgroundResource(R.drawable.bg_dialog);
        } else {
            ViewCompat.setBackground(contentViewGroup, null);
        }

        container.addView(popup);
        final Pair<Router, ViewGroup> pair = new Pair<>(
                Conductor.attachRouter(this, contentViewGroup, null), popup);
        popupStack.add(pair);
        pair.first.addChangeListener(new ControllerChangeHandler.ControllerChangeListener() {
            @Override
            public void onChangeStarted(Controller to, Controller from, boolean isPush, ViewGroup container, ControllerChangeHandler changeHandler) {
                if (!isPush && to == null) {
                    // nothing left in this popup's router, so remove the popup
                    removePopup(pair);
                }
            }

            @Override
            public void onChangeCompleted(Controller to, Controller from, boolean isPush, ViewGroup container, ControllerChangeHandler changeHandler) {
            }
        });
        // The tag goes on the root transaction so that findControllerByTag can find the
        // controller, as the survey offer check does with its dialog.
        pair.first.setRoot(RouterTransaction.with(controller).tag(findByTag));

        // Fades the popup in from alpha 0 and makes it visible when the fade starts.
        ObjectAnimator animator = ObjectAnimator.ofFloat(popup, View.ALPHA, 0, 1);
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                popup.setVisibility(View.VISIBLE);
            }
        });
        animator.setDuration(300);
        animator.start();
    }

    // Picks a view id for a popup router container, never the main router's id
    private int generateRouterId() {
        // Pre-incremented from 1, so the first id handed out is 2.
        nextPopupId++;
        if (nextPopupId == R.id.routerContainer) {
            nextPopupId++;
        }
        return nextPopupId;
    }

    public boolean dismissTopPopup() {
        if (popupStack.size() > 0) {
            Pair<Router, ViewGroup> pair = popupStack.get(popupStack.size() - 1);
            // The popup's own router pops first, and the whole popup is removed only when it
            // can't. True is returned whenever any popup exists, so callers stop handling back.
            if (!pair.first.handleBack()) {
                removePopup(pair);
            }
            return true;
        }
        return false;
    }

    boolean removePopup(final Pair<Router, ViewGroup> popup) {
        ObjectAnimator animator = ObjectAnimator.ofFloat(popup.second, View.ALPHA, 0);
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                ViewGroup parent = (ViewGroup) popup.second.getParent();
                // Does nothing if the view is already detached by the time the fade ends.
                if (parent != null) {
                    parent.removeView(popup.second);
                }
            }
        });
        animator.setDuration(300);
        animator.start();
        // The popup leaves the stack before the fade ends, so the next back press reaches the
        // popup below straight away.
        popupStack.remove(popup);
        return true;
    }

    public Controller findControllerByTag(String tag) {
        for (Pair<Router, ViewGroup> popup : popupStack) {
            // Popups are searched oldest first; null comes back when no popup holds the tag.
            Controller result = popup.first.getControllerWithTag(tag);
            if (result != null) return result;
        }
        return null;
    }
}
