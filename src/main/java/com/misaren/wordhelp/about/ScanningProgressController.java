/*
 * Shows a fixed scanning layout and consumes every back press by returning true from handleBack,
 * so the user cannot leave this screen with back while it is shown.
 */
package com.misaren.wordhelp.about;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bluelinelabs.conductor.Controller;
import com.misaren.wordsautocheat.R;

public class ScanningProgressController extends Controller {
    /**
     * Fully qualified name, "com.misaren.wordhelp.about.ScanningProgressController".
     */
    public static final String CLASS_NAME = ScanningProgressController.class.getCanonicalName();

    @Override
    protected View onCreateView(LayoutInflater inflater, ViewGroup container) {
        View view = inflater.inflate(R.layout.controller_scanning_progress, container, false);
        return view;
    }

    @Override
    public boolean handleBack() {
        return true;
    }
}
