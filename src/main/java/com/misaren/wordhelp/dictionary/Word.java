/*
 * Represents one scored placement of a candidate word (its letters, score, line, position,
 * direction and blank data) and carries it as a Parcel or as the space-separated text of toString.
 * Static scorers price letters through WordData.letterValues, plainly or against a row of board
 * cells, and add bonus when firstWord is set. The two pattern scorers also leave the chosen start
 * in the shared matchIndex. compareWords gives the order that sorted collections such as BestWords
 * rely on.
 */
package com.misaren.wordhelp.dictionary;

import android.os.Parcel;
import android.os.Parcelable;

import com.misaren.wordhelp.WordData;

public class Word implements Parcelable, Comparable
{
	public static final Parcelable.Creator<Word> CREATOR = new Parcelable.Creator()
	{
		public Word createFromParcel(Parcel in)
		{
			return new Word(in);
		}

		public Word[] newArray(int size)
		{
			return new Word[size];
		}
	};
	public final char[] letters;
	public final int score;
	public final int line;
	public final int position;
	public final boolean horizontal;
	private final int blanks;
	public final int firstBlank;
	public final int secondBlank;
	/**
	 * Start index in the word of the last match found by scoreFirstMatch or scoreMatchSkipping;
	 * static, so all callers share it, and a call returning -1 leaves the previous value in place.
	 */
	public static int matchIndex = -1;
	/**
	 * Added by every static scorer when firstWord is true; public, static and mutable, so a change
	 * affects all later scoring calls.
	 */
	public static int bonus = 35;

	public Word(char[] letters, int score, int line, int position, boolean horizontal, int blanks, int firstBlank, int secondBlank)
	{
		this.letters = letters;
		this.score = score;
		this.line = line;
		this.position = position;
		this.horizontal = horizontal;
		this.blanks = blanks;
		this.firstBlank = firstBlank;
		this.secondBlank = secondBlank;
	}

	private Word(Parcel in)
	{
		this.letters = (in.readString().toCharArray());
		this.score = in.readInt();
		this.line = in.readInt();
		this.position = in.readInt();
		this.horizontal = (in.readByte()==0);
		this.blanks = in.readInt();
		this.firstBlank = in.readInt();
		this.secondBlank = in.readInt();
	}

	public Word(String word)
	{
		int p1 = word.indexOf(' ');
		int p2 = word.indexOf(' ', p1 + 1);
		int p3 = word.indexOf(' ', p2 + 1);
		int p4 = word.indexOf(' ', p3 + 1);
		int p5 = word.indexOf(' ', p4 + 1);
		int p6 = word.indexOf(' ', p5 + 1);
		int p7 = word.indexOf(' ', p6 + 1);

		this.letters = word.substring(0, p1).toCharArray();
		this.score = Integer.parseInt(word.substring(p1 + 1, p2));
		this.line = Integer.parseInt(word.substring(p2 + 1, p3));
		this.position = Integer.parseInt(word.substring(p3 + 1, p4));
		this.horizontal = Boolean.parseBoolean(word.substring(p4 + 1, p5));
		this.blanks = Integer.parseInt(word.substring(p5 + 1, p6));
		this.firstBlank = Integer.parseInt(word.substring(p6 + 1, p7));
		this.secondBlank = Integer.parseInt(word.substring(p7 + 1));
	}

	/**
	 * Letter values come from WordData.letterValues indexed from 'a', so only lowercase a to z are valid.
	 */
	public static int scoreLetters(char[] word, boolean firstWord)
	{
		int score = 0;
		// The for-each widens each char to its code, so idx - 'a' indexes the table directly; no
		// board multipliers apply here.
		for (int idx : word) score += WordData.letterValues[idx - 'a'];
		return firstWord ? score + bonus : score;
	}

	/**
	 * Same plain sum as scoreLetters, but indices equal to skip1 or skip2 add nothing, so -1 for
	 * both skips none; for cat with skip1 0 only a and t count.
	 */
	public static int scoreLettersSkipping(char[] word, int skip1, int skip2, boolean firstWord)
	{
		int score = 0;
		for (int i = 0; i < word.length; i++)
		{
			if ((i != skip1) && (i != skip2)) score += WordData.letterValues[word[i] - 'a'];
		}
		return firstWord ? score + bonus : score;
	}

	/**
	 * Pattern cells below 'a' mean: 0 plain, 1 doubles the letter, 3 triples it, 2 doubles the word
	 * and 4 triples it. Cells from 'a' up are fixed letters that must match. Returns -1 when exp
	 * fits at no start from minIndex to maxIndex.
	 */
	public static int scoreFirstMatch(char[] word, char[] exp, int skip1, int skip2, char[] lp, char[] rp,
	                                  int minIndex, int maxIndex,
	                                  boolean firstWord)
	{
		// score holds the plain value of every letter passed before the current start, so a match
		// at i begins from the letters left of it; dc collects the word multipliers.
		int score = 0;
		int dc = 1;
		// A start is tried only where word[i] equals exp[0], so if the first cell is a multiplier
		// code no start matches and the result is -1.
		char first = exp[0];
		char cc;
		int i = 0;

		boolean found = false;

		while (i <= maxIndex)
		{
			while (i <= maxIndex && (word[i] != first || i < minIndex))
			{
				score += WordData.letterValues[word[i++] - 'a'];
			}
			if (i <= maxIndex)
			{
				// Once the pattern runs past the end of word every later start would too, so the
				// search stops with -1.
				if (exp.length + i > word.length) return -1;
				int j = i;
				int es = score;
				int k = 0;

				dc = 1;
				while (j < i + exp.length)
				{
					cc = word[j];
					char cp = exp[k];
					if (cp < 'a')
					{
						if (cp == 1)
						{
							es += WordData.letterValues[cc - 'a'] * 2;
						}
						else if (cp == 3)
						{
							es += WordData.letterValues[cc - 'a'] * 3;
						}
						else if (cp == 2)
						{
							es += WordData.letterValues[cc - 'a'];
							dc *= 2;
						}
						else if (cp == 4)
						{
							es += WordData.letterValues[cc - 'a'];
							dc *= 3;
						}
						else if (cp == 0)
						{
							es += WordData.letterValues[cc - 'a'];
						}
					}
					else if (cp == cc)
					{
						// Here skip1 and skip2 index exp, not word: a matching fixed letter at
						// those cells still fits but adds nothing.
						if (k != skip1 && k != skip2) es += WordData.letterValues[cp - 'a'];
					}
					else
					{
						// j of -2 makes the full-match test below fail; word[i] joins the plain
						// running score since the next start tried lies beyond it.
						j = -2;
						score += WordData.letterValues[word[i] - 'a'];
						break;
					}
					j++;
					k++;
				}
				if (j == i + exp.length)
				{
					// The letter just after the matched span takes the letter multiplier of the
					// pattern's last cell: doubled for 1, tripled for 3, otherwise plain; later
					// letters count plainly.
					if (j < word.length)
					{
						char cp = exp[k - 1];
						cc = word[j];
						if (cp == 1)
						{
							es += (WordData.letterValues[cc - 'a'] * 2);
						}
						else if (cp == 3)
						{
							es += (WordData.letterValues[cc - 'a'] * 3);
						}
						else
						{
							es += WordData.letterValues[cc - 'a'];
						}
						j++;
					}

					while (j < word.length)
					{
						cc = word[j];
						es += WordData.letterValues[cc - 'a'];
						j++;
					}
					if (lp.length > 0)
					{
						// lp[m] covers word[i - lp.length + m], so its last cell sits just left of
						// the match, and cells before index 0 are ignored. Those letters were
						// already counted plainly, so code 1 adds the value once more for a double
						// and code 3 twice more for a triple.
						for (k = lp.length - 1; k >= 0; k--)
						{
							cc = lp[(lp.length - k - 1)];
							int g = i - k - 1;
							if (g >= 0)
							{
								if (cc == 1)
								{
									es += WordData.letterValues[word[g] - 'a'];
								}
								else if (cc == 3)
								{
									es += (WordData.letterValues[word[g] - 'a'] * 2);
								}
								else if (cc == 2)
								{
									dc *= 2;
								}
								else if (cc == 4)
								{
									dc *= 3;
								}
							}
						}
					}
					if (rp.length > 0)
					{
						// rp[g] covers word[i + exp.length + g], with the same add-on rule as lp,
						// stopping at the end of word.
						k = exp.length + i;
						int g = 0;
						while (g < rp.length && k < word.length)
						{
							cc = rp[g];
							char cp = word[k];
							if (cc == 1)
							{
								es += WordData.letterValues[cp - 'a'];
							}
							else if (cc == 3)
							{
								es += (WordData.letterValues[cp - 'a'] * 2);
							}
							else if (cc == 2)
							{
								dc *= 2;
							}
							else if (cc == 4)
							{
								dc *= 3;
							}
							g++;
							k++;
						}
					}
					matchIndex = i;
					// Word multipliers from the match and both side patterns scale the whole sum,
					// letters outside the match included.
					score = es * dc;
					found = true;
					break;
				}

				i++;
			}
		}

		return found ? firstWord ? score + bonus : score : -1;
	}

	/**
	 * Works like scoreFirstMatch, but skip1 and skip2 index word while scip1 and scip2 index exp.
	 * A letter at a skipped word index adds no value, cannot start a match and cannot stand for a
	 * fixed letter cell, yet any word multiplier over it still applies.
	 */
	public static int scoreMatchSkipping(char[] word, int skip1, int skip2, char[] exp, int scip1, int scip2, char[] lp, char[] rp,
	                                     int minIndex, int maxIndex,
	                                     boolean firstWord)
	{
		int score = 0;
		int dc = 1;
		char first = exp[0];
		char cc;
		int i = 0;

		boolean found = false;

		while (i <= maxIndex)
		{
			while (i <= maxIndex && (word[i] != first || i == skip1 || i == skip2 || i < minIndex))
			{
				if (i != skip1 && i != skip2) score += WordData.letterValues[word[i] - 'a'];
				i++;
			}
			if (i <= maxIndex)
			{
				if (exp.length + i > word.length) return -1;
				int j = i;
				int es = score;
				int k = 0;

				dc = 1;
				while (j < i + exp.length)
				{
					cc = word[j];
					char cp = exp[k];
					if (cp < 'a')
					{
						// A skipped letter under a multiplier cell adds no value but keeps its
						// word multiplier, so on cell 2 it still doubles the total.
						if ((j == skip1) || (j == skip2))
						{
							if (cp == 2) dc *= 2;
							else if (cp == 4) dc *= 3;
						}
						else if (cp == 1)
						{
							es += WordData.letterValues[cc - 'a'] * 2;
						}
						else if (cp == 3)
						{
							es += WordData.letterValues[cc - 'a'] * 3;
						}
						else if (cp == 2)
						{
							es += WordData.letterValues[cc - 'a'];
							dc *= 2;
						}
						else if (cp == 4)
						{
							es += WordData.letterValues[cc - 'a'];
							dc *= 3;
						}
						else if (cp == 0)
						{
							es += WordData.letterValues[cc - 'a'];
						}
					}
					else if (cp == cc && j != skip1 && j != skip2)
					{
						if (k != scip1 && k != scip2) es += WordData.letterValues[cp - 'a'];
					}
					else
					{
						j = -2;
						score += WordData.letterValues[word[i] - 'a'];
						break;
					}
					j++;
					k++;
				}
				if (j == i + exp.length)
				{
					if (j < word.length)
					{
						char cp = exp[(k - 1)];
						if (j != skip1 && j != skip2)
						{
							cc = word[j];
							if (cp == 1)
							{
								es += (WordData.letterValues[cc - 'a'] * 2);
							}
							else if (cp == 3)
							{
								es += (WordData.letterValues[cc - 'a'] * 3);
							}
							else
							{
								es += WordData.letterValues[cc - 'a'];
							}
						}
						j++;
					}

					while (j < word.length)
					{
						cc = word[j];
						if (j != skip1 && j != skip2) es += WordData.letterValues[cc - 'a'];
						j++;
					}
					if (lp.length > 0)
					{
						for (k = lp.length - 1; k >= 0; k--)
						{
							int g = i - k - 1;
							if (g >= 0)
							{
								cc = lp[(lp.length - k - 1)];
								if (g != skip1 && g != skip2)
								{
									// g is reused to hold the letter code once the skip test is
									// done.
									g = word[g];
									if (cc == 1)
									{
										es += WordData.letterValues[g - 'a'];
									}
									else if (cc == 3)
									{
										es += (WordData.letterValues[g - 'a'] * 2);
									}
								}
								// Word multipliers from lp and rp apply whether or not the letter
								// under them is skipped.
								if (cc == 2)
								{
									dc *= 2;
								}
								else if (cc == 4)
								{
									dc *= 3;
								}
							}
						}
					}
					if (rp.length > 0)
					{
						k = exp.length + i;
						int g = 0;
						while (g < rp.length && k < word.length)
						{
							cc = rp[g];
							int s = word[k];
							if (k != skip1 && k != skip2)
							{
								if (cc == 1)
								{
									es += WordData.letterValues[s - 'a'];
								}
								else if (cc == 3)
								{
									es += (WordData.letterValues[s - 'a'] * 2);
								}
							}
							if (cc == 2)
							{
								dc *= 2;
							}
							else if (cc == 4)
							{
								dc *= 3;
							}
							g++;
							k++;
						}
					}
					matchIndex = i;
					score = es * dc;
					found = true;
					break;
				}

				i++;
			}
		}

		return found ? firstWord ? score + bonus : score : -1;
	}

	/**
	 * Scores word laid onto exp from index with no search, or -1 when it would run past exp. Only
	 * cells 0 to 4 add value, so a fixed letter cell adds nothing. With c worth 3 and a and t
	 * worth 1, cat on cells 0, 1, 2 scores (3 + 1*2 + 1) * 2 = 12, or 47 with firstWord.
	 */
	public static int scoreMatchAt(char[] word, int skip1, int skip2, char[] exp, int index, boolean firstWord)
	{
		if (word.length + index > exp.length) return -1;

		int score = 0;
		int dc = 1;
		int i = 0;

		while (i < word.length)
		{
			char cc = word[i];
			char cp = exp[index];
			if ((i == skip1) || (i == skip2))
			{
				if (cp == 2)
				{
					dc *= 2;
				}
				else if (cp == 4)
				{
					dc *= 3;
				}
			}
			else if (cp == 1)
			{
				score += WordData.letterValues[cc - 'a'] * 2;
			}
			else if (cp == 3)
			{
				score += WordData.letterValues[cc - 'a'] * 3;
			}
			else if (cp == 2)
			{
				score += WordData.letterValues[cc - 'a'];
				dc *= 2;
			}
			else if (cp == 4)
			{
				score += WordData.letterValues[cc - 'a'];
				dc *= 3;
			}
			else if (cp == 0)
			{
				score += WordData.letterValues[cc - 'a'];
			}

			i++;
			index++;
		}

		score *= dc;
		return firstWord ? score + bonus : score;
	}

	public int compareTo(Object another)
	{
		return compareWords((Word) another);
	}

	/**
	 * Orders by score. On equal score, fewer blanks compare greater, then line, position
	 * and horizontal decide, then spelling. A result of 0 makes a TreeSet treat the two words as one.
	 */
	public int compareWords(Word other)
	{
		if (this.score>other.score) return 1;
		if (other.score>this.score) return -1;
		// Equal scores with 0 blanks here and 1 there give fd 1, so this word ranks higher.
		int fd = other.blanks-this.blanks;
		if (fd>0) return 1;
		if (fd<0) return -1;
		if (other.line>this.line) return -1;
		if (other.line<this.line) return 1;
		if (other.position>this.position) return -1;
		if (other.position<this.position) return 1;
		// Horizontal words compare greater than vertical ones at the same line and position.
		if (other.horizontal!=this.horizontal) return other.horizontal ? -1 : 1;
		return new String(letters).compareTo(new String(other.letters));
	}

	public int describeContents()
	{
		return 0;
	}

	public String toString()
	{
		// Word(String) parses this exact format back, so field order and separators must stay in
		// step.
		return new String(this.letters) + " " + this.score + " " + this.line + " " + this.position + " " + this.horizontal + " " + this.blanks + " " + this.firstBlank + " " + this.secondBlank;
	}

	/**
	 * Field order must match Word(Parcel), and horizontal is written as 0 for true.
	 */
	public void writeToParcel(Parcel p, int i)
	{
		p.writeString(new String(this.letters));
		p.writeInt(this.score);
		p.writeInt(this.line);
		p.writeInt(this.position);
		p.writeByte((byte) (this.horizontal ? 0 : 1));
		p.writeInt(this.blanks);
		p.writeInt(this.firstBlank);
		p.writeInt(this.secondBlank);
	}
}
