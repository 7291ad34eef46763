/*
 * Builds a popup view from values fixed at construction. The title is hidden when empty, then the
 * message, then an optional content area filled by a callback, then one Button per ButtonConfig in
 * array order. A button runs its listener first and then pops this very controller, so the
 * listener still runs while the popup is in the router. handleBack decides whether Back may close
 * the popup.
 */
package com.misaren.wordhelp.about;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.bluelinelabs.conductor.Controller;
import com.misaren.wordsautocheat.R;

/**
 * A popup with a title, a message, optional extra content and a row of buttons. A button runs its
 * listener, if it has one, and then closes the popup. Back closes it only when showCancel is set.
 */
public class DialogController extends Controller {

    /** Fills the content area below the message. */
    public interface ContentCallback {
        void onContentReady(ViewGroup contentView);
    }

    /**
     * listener may be null, and the button then only closes the popup.
     */
    public static class ButtonConfig {
        final String text;
        final View.OnClickListener listener;

        public ButtonConfig(String text, View.OnClickListener listener) {
            this.text = text;
            this.listener = listener;
        }
    }

    private String title;
    private String message;
    /**
     * With the no-arg constructor, the popup has no title, no message and no buttons, and Back can
     * close it.
     */
    private boolean showCancel = true;
    private ContentCallback contentCallback;
    /**
     * The empty-array default lets the button loop in onCreateView run zero times for a popup
     * built with the no-arg constructor.
     */
    private ButtonConfig[] buttonConfigs = new ButtonConfig[0];

    public DialogController() {
    }

    public DialogController(String title, String message, boolean showCancel, ContentCallback contentCallback,
                            ButtonConfig... buttonConfigs) {
        this.title = title;
        this.message = message;
        this.showCancel = showCancel;
        this.contentCallback = contentCallback;
        this.buttonConfigs = buttonConfigs;
    }

    @Override
    protected View onCreateView(LayoutInflater inflater, ViewGroup container) {
        View view = inflater.inflate(R.layout.controller_dialog, container, false);
        TextView titleView = (TextView) view.findViewById(R.id.tvTitle);
        titleView.setText(title);
        // TextUtils.isEmpty is true for both null and "", and in either case the title view is
        // GONE so it takes no space.
        titleView.setVisibility(TextUtils.isEmpty(title) ? View.GONE : View.VISIBLE);
        ((TextView) view.findViewById(R.id.tvMessage)).setText(message);
        if (contentCallback != null) {
            // A fresh layout is inflated on every view creation, so the callback fills a new empty
            // container each time and rows are never added twice.
            contentCallback.onContentReady((ViewGroup) view.findViewById(R.id.layoutContent));
        }
        ViewGroup buttons = (ViewGroup) view.findViewById(R.id.layoutButtons);
        for (final ButtonConfig config : buttonConfigs) {
            Button button = new Button(view.getContext());
            button.setText(config.text);
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (config.listener != null) {
                        config.listener.onClick(v);
                    }
                    // Popping DialogController.this, rather than the top controller, still removes
                    // this popup even if the listener just pushed another controller.
                    getRouter().popController(DialogController.this);
                }
            });
            buttons.addView(button);
        }
        return view;
    }

    @Override
    public boolean handleBack() {
        // Returning true consumes Back and keeps the popup open. Returning false lets the router
        // handle Back, which pops the top controller, here this popup.
        return !showCancel;
    }
}
