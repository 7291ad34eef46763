/*
 * Shows the bundled licenses HTML asset as a full-screen WebView for the attributions screen.
 */
package com.misaren.wordhelp.about;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.bluelinelabs.conductor.Controller;
import com.misaren.wordsautocheat.R;

public class AttributionsController extends Controller {
    @Override
    protected View onCreateView(LayoutInflater inflater, ViewGroup container) {
        WebView webView = (WebView)inflater.inflate(R.layout.controller_attributions, container, false);
        webView.loadUrl("file:///android_asset/licenses.html");
        // Color 0 is fully transparent, so the container's background shows behind the page.
        webView.setBackgroundColor(0);
        webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        return webView;
    }
}
