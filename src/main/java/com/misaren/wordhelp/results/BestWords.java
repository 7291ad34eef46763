/*
 * Keeps up to capacity of the best Words in a TreeSet ordered by compareWords, so first() is the
 * lowest entry kept.
 */
package com.misaren.wordhelp.results;

import com.misaren.wordhelp.dictionary.Word;

import java.util.TreeSet;

public class BestWords
{
	private final int capacity;
	private int minScore = Integer.MAX_VALUE;

	public final TreeSet<Word> words = new TreeSet<Word>();

	public BestWords(int capacity)
	{
		this.capacity = capacity;
	}

	public void add(Word word)
	{
		if (words.size() < capacity)
		{
			words.add(word);
			if (word.score<minScore) minScore=word.score;
		}
		else
		{
			// Once full, only a strictly higher score displaces the lowest entry; ties are
			// rejected, and a capacity of 0 keeps nothing.
			if (word.score>minScore&&!words.contains(word))
			{
				words.remove(words.first());
				words.add(word);
				minScore = words.first().score;
			}
		}
	}
}
