package com.misaren.common;

import com.misaren.wordsautocheat.R;

/**
 * Resource ids shared by the app's views.
 */
public final class CommonResources {
    public static final class Styleables {
        /**
         * This is the same array as R.styleable.ResultsTextView, not a copy.
         */
        public static final int[] ResultsTextView = R.styleable.ResultsTextView;
    }
}
