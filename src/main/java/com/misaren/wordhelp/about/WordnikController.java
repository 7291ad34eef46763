/*
 * Looks up a word's definitions and shows them or an error message. onCreateView binds the views,
 * creates a Handler on the current thread and calls lookUp, which shows the progress panel and
 * starts a background thread running DefinitionLoader. The loader fetches the definitions, joins
 * them into a numbered HTML list and posts the outcome back through the handler. There, either the
 * feed panel with the definition and a link button or the error panel is shown. showOnly keeps at
 * most one of the three panels visible.
 */
package com.misaren.wordhelp.about;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bluelinelabs.conductor.Controller;
import com.misaren.wordhelp.util.DefinitionFetcher;
import com.misaren.wordsautocheat.R;

import java.util.List;

/**
 * Shows the definition of a word as found on Wordnik.
 */
public class WordnikController extends Controller {
    /**
     * Three panels that showOnly switches between.
     */
    private View feedLayout;
    private View errorLayout;
    private View progressLayout;

    private ProgressBar progressBar;
    private TextView loadingView;
    private TextView errorView;

    private TextView attributionView;
    private TextView wordView;
    private TextView definitionView;
    private ImageButton wordnikButton;

    /**
     * Created with no arguments in onCreateView, so it is bound to that thread's Looper and posted
     * runnables run on the thread that created the views.
     */
    private Handler handler;
    private String word;

    public static WordnikController newInstance(String word) {
        Bundle args = new Bundle();
        args.putString("word", word);
        return new WordnikController(args);
    }

    public WordnikController(Bundle args) {
        super(args);

        word = args.getString("word");
    }

    @Override
    protected View onCreateView(LayoutInflater inflater, ViewGroup container) {
        ViewGroup view = (ViewGroup) inflater.inflate(R.layout.controller_wordnik, container, false);
        feedLayout = view.findViewById(R.id.layoutFeed);
        errorLayout = view.findViewById(R.id.layoutError);
        progressLayout = view.findViewById(R.id.layoutProgress);

        errorView = (TextView) errorLayout.findViewById(R.id.tvError);

        attributionView = (TextView) feedLayout.findViewById(R.id.tvAttribution);
        wordView = (TextView) feedLayout.findViewById(R.id.tvWordBeingDefined);
        definitionView = (TextView) feedLayout.findViewById(R.id.tvDefinition);
        wordnikButton = (ImageButton) feedLayout.findViewById(R.id.btnWordnikLink);

        loadingView = (TextView) progressLayout.findViewById(R.id.loadingText);
        progressBar = (ProgressBar) progressLayout.findViewById(R.id.progressBar);

        handler = new Handler();

        lookUp(word);

        return view;
    }

    /**
     * Compares by reference; a view other than the three panels hides all of them.
     */
    void showOnly(View view) {
        progressLayout.setVisibility(progressLayout == view ? View.VISIBLE : View.GONE);
        feedLayout.setVisibility(feedLayout == view ? View.VISIBLE : View.GONE);
        errorLayout.setVisibility(errorLayout == view ? View.VISIBLE : View.GONE);
    }

    void lookUp(final String word) {
        // The word is lowercased and trimmed once, and this form is shown, fetched and used in the
        // link; a null word throws NullPointerException.
        final String lowerWord = word.toLowerCase().trim();
        loadingView.setText("Looking up " + lowerWord + "\u2026");
        showOnly(progressLayout);
        progressBar.setIndeterminate(true);

        // Each lookup starts its own thread, so the fetch runs off the thread that owns the views.
        Thread defineThread = new Thread(new DefinitionLoader(lowerWord));
        defineThread.start();
    }

    void showError(String word) {
        showOnly(errorLayout);
        String errorText = "Sorry, no definition was found for " + word + " on Wordnik (or you don't have a current Internet connection). "
                + errorLayout.getContext().getString(R.string.game_name) + " includes many words that don't appear in the dictionary, but don't worry...it'll still work in your game!";
        errorView.setText(errorText);
    }

    /**
     * Fills the feed views but does not change visibility; the caller shows the feed panel first.
     */
    void showDefinition(final DefinitionResult result) {
        attributionView.setText(result.attribution);
        wordView.setText(result.word);
        definitionView.setText(result.definition, TextView.BufferType.SPANNABLE);
        wordnikButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Uri wordnikUri = Uri.parse("http://www.wordnik.com/words/" + result.word);
                Intent goToWordnikIntent = new Intent(Intent.ACTION_VIEW, wordnikUri);
                getActivity().startActivity(goToWordnikIntent);
            }
        });
    }

    /**
     * Built on the loader thread and handed to the handler; a null result stands for nothing
     * found.
     */
    public static class DefinitionResult {
        String attribution;
        String word;
        Spanned definition;
    }

    /**
     * Convenience class that loads a definition in the background since it needs to access network.
     */
    class DefinitionLoader implements Runnable {
        private final String word;

        public DefinitionLoader(String word) {
            this.word = word;
        }

        @Override
        public void run() {
            // A null list and an empty list both leave fullDefinition empty and lead to the error
            // panel.
            List<DefinitionFetcher.Definition> definitions = DefinitionFetcher.fetchDefinitions(word);
            String fullDefinition = "";
            String attribution = "";
            if (definitions != null) {
                for (int i = 0; i < definitions.size(); i++) {
                    DefinitionFetcher.Definition def = definitions.get(i);
                    // Two definitions give "<p>1. <b>noun</b> …</p><p>2. <b>verb</b> …</p>"; the
                    // number is i + 1 so the list starts at 1.
                    fullDefinition += "<p>" + (i + 1) + ". <b>" + def.partOfSpeech + "</b> " + def.text + "</p>";
                    // Keeps the attribution of the first definition that has one; later
                    // attributions are ignored.
                    if (attribution.equals("") && !TextUtils.isEmpty(def.attributionText)) {
                        attribution = def.attributionText;
                    }
                }
            }

            final DefinitionResult result;
            if (!TextUtils.isEmpty(fullDefinition)) {
                result = new DefinitionResult();
                result.attribution = attribution;
                // The HTML is parsed here, on the loader thread, before posting.
                result.definition = Html.fromHtml(fullDefinition);
                result.word = word;
            } else {
                result = null;
            }

            // Views are touched only inside the posted runnable, which runs on the handler's
            // thread.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (result != null) {
                        showOnly(feedLayout);
                        showDefinition(result);
                    } else {
                        showError(word);
                    }
                }
            });
        }
    }
}
