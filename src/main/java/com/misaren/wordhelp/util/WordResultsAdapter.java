/*
 * Shows a list of Word results in a RecyclerView, one row per word, and passes row taps to a
 * listener with the word and its position. Words are sorted in descending natural order when set,
 * and can be turned into one ';'-separated string and rebuilt from it. Each row gets a highlight
 * flag from shouldHighlight, which depends on list size and on a premium flag shared by every
 * instance, and an optional red background marks the selected position.
 */
package com.misaren.wordhelp.util;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.misaren.wordhelp.billing.PurchaseManager;
import com.misaren.wordhelp.dictionary.Word;
import com.misaren.wordhelp.widget.ResultsTextView;
import com.misaren.wordsautocheat.R;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.StringTokenizer;

public class WordResultsAdapter extends RecyclerView.Adapter<WordResultsAdapter.ResultViewHolder> {
	private final boolean highlightSelection;
	private final LayoutInflater inflater;
	private final ArrayList<Word> words;
	private final OnWordClickListener listener;
	/**
	 * Static, so the value from the newest constructor or from setPremium applies to all adapters;
	 * refresh rebinds the rows after it changes.
	 */
	private static boolean premium;
	/**
	 * Starts at 0, so with highlightSelection the first row shows as selected until
	 * setSelectedPosition is called.
	 */
	private int selectedPosition;

	public interface OnWordClickListener {
		void onWordClick(Word word, int position);
	}

	public static class ResultViewHolder extends RecyclerView.ViewHolder {
		final ResultsTextView textView;

		public ResultViewHolder(View itemView) {
			super(itemView);
			textView = (ResultsTextView) itemView.findViewById(R.id.tv_word);
		}
	}

	public WordResultsAdapter(Context context, boolean highlightSelection, OnWordClickListener listener) {
		inflater = LayoutInflater.from(context);
		words = new ArrayList<>();
		this.highlightSelection = highlightSelection;
		this.listener = listener;
		premium = PurchaseManager.isAnyPurchased();
	}

	public ResultViewHolder createResultHolder(ViewGroup parent, int viewType) {
		return new ResultViewHolder(inflater.inflate(R.layout.row_word_result, parent, false));
	}

	public void bindResult(ResultViewHolder holder, final int position) {
		final Word word = words.get(position);
		holder.textView.setLetters(word.letters, word.firstBlank, word.secondBlank, shouldHighlight(position), word.score);
		if (highlightSelection) {
			if (position == selectedPosition) {
				holder.itemView.setBackgroundColor(Color.RED);
			} else {
				holder.itemView.setBackgroundColor(Color.TRANSPARENT);
			}
		}
		// The click reports the position captured when this row was bound.
		holder.itemView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				listener.onWordClick(word, position);
			}
		});
	}

	@Override
	public int getItemCount() {
		return words.size();
	}

	public void setWords(Collection<Word> words) {
		this.words.clear();
		this.words.addAll(words);
		// reverseOrder relies on Word's own ordering, so rows run from the greatest word down.
		Collections.sort(this.words, Collections.reverseOrder());
		notifyDataSetChanged();
	}

	public void setSelectedPosition(int position) {
		int previousSelection = selectedPosition;
		selectedPosition = position;
		// Both the old and the new row are rebound so the red background moves; when they are the
		// same row it is simply rebound twice.
		notifyItemChanged(previousSelection);
		notifyItemChanged(selectedPosition);
	}

	public Word getWord(int position) {
		return words.get(position);
	}

	/**
	 * Each word's toString is followed by ';', so the format needs toString never to contain ';'
	 * and the Word(String) constructor to read it back.
	 */
	public String serialize() {
		StringBuilder res = new StringBuilder();
		for (Word word : words) {
			res.append(word.toString());
			res.append(';');
		}
		return res.toString();
	}

	/**
	 * StringTokenizer skips empty tokens, so an empty string gives an empty list. Words are not
	 * re-sorted; they keep the order serialize wrote, which setWords had already sorted.
	 */
	public void restoreWords(String result) {
		words.clear();
		StringTokenizer st = new StringTokenizer(result, ";");
		while (st.hasMoreTokens()) {
			String wordStr = st.nextToken();
			words.add(new Word(wordStr));
		}
		notifyDataSetChanged();
	}

	public static void setPremium(boolean premium) {
		WordResultsAdapter.premium = premium;
	}

	public void clear() {
		words.clear();
		notifyDataSetChanged();
	}

	/**
	 * Shows the rows again, for when the premium state changed.
	 */
	public void refresh() {
		notifyDataSetChanged();
	}

	public int getWordCount() {
		return words.size();
	}

	@Override
	public void onBindViewHolder(ResultViewHolder holder, int position) {
		bindResult(holder, position);
	}

	@Override
	public ResultViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		return createResultHolder(parent, viewType);
	}

	/**
	 * For non-premium users the top rows are flagged: with 10 words the first 4, with 5 the first
	 * 2, with 3 words 3/2 = 1 row, and with 1 word none. Premium flags nothing.
	 */
	public boolean shouldHighlight(int position) {
		if (words.size() >= 7) {
			return position < 4 && !premium;
		}
		if (words.size() >= 4) {
			return position < 2 && !premium;
		}
		if (words.size() >= 2) {
			return position < words.size() / 2 && !premium;
		}
		return false;
	}
}
