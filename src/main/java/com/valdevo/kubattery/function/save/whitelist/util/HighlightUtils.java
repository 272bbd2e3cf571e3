/*
 * Matches whitespace-separated words case-insensitively, for filtering and highlighting list text.
 * Both methods trim their inputs, split the keywords the same way and search the upper-cased
 * source word by word. Each search after the first starts at the index where the previous word was
 * found. containsAllWords reports whether every word was found, and highlightMatches returns the
 * text with bold, colored spans over each found word. A source equal to the keywords, ignoring
 * case, counts as a full match.
 */
package com.valdevo.kubattery.function.save.whitelist.util;

import android.graphics.Typeface;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;

import java.util.regex.Pattern;

public class HighlightUtils {
	/**
	 * Palette indexed by keyword position. It has a single entry, so every highlighted word gets
	 * the same color.
	 */
	private static final int[] COLORS = new int[]{-7575308};

	/**
	 * Clamps the index into COLORS: zero or negative gives the first entry, past the end gives the
	 * last. With one color, group 3 gives COLORS[0].
	 */
	private static int pickColor(int group) {
		return group >= COLORS.length ? COLORS[(COLORS.length) - 1] : (group <= 0 ? COLORS[0] : COLORS[group]);
	}

	/**
	 * Empty source gives false. Empty keywords, or keywords equal to the source ignoring case,
	 * give true.
	 */
	public static boolean containsAllWords(String source, String words) {
		boolean containsText = false;
		if (!TextUtils.isEmpty(source)) {
			if (!TextUtils.isEmpty(words)&&!source.equalsIgnoreCase(words)) {
				source = source.trim();
				words = words.trim();
				String[] split = Pattern.compile("([\\s]+)").split(words);
				int lastIndex = -1;
				for (String word : split) {
					String upperCaseSource = source.toUpperCase();
					String upperCaseWord = word.toUpperCase();
					if (lastIndex == -1) {
						lastIndex = upperCaseSource.indexOf(upperCaseWord);
					} else {
						// The search starts at the previous match's start rather than its end, so
						// later words may overlap earlier ones. With source "abc" and words "ab
						// b", "AB" is found at 0, then "B" at 1, so the result is true.
						lastIndex = upperCaseSource.indexOf(upperCaseWord, lastIndex);
					}
					if (lastIndex == -1) {
						return false;
					}
				}
				return true;
			} else {
				containsText = true;
			}
		}
		return containsText;
	}

	/**
	 * Empty text returns an empty string, and empty keywords return the text untouched. If any
	 * word is missing, all spans are cleared and the plain trimmed text is returned, so a partial
	 * match shows no highlight.
	 */
	public static CharSequence highlightMatches(String crudeCharSequence, String highlightKeywords) {
		CharSequence cs = crudeCharSequence;
		if (TextUtils.isEmpty(crudeCharSequence)) {
			cs = ("");
		} else if (!TextUtils.isEmpty(highlightKeywords)) {
			crudeCharSequence = crudeCharSequence.trim();
			highlightKeywords = highlightKeywords.trim();
			if (!crudeCharSequence.equalsIgnoreCase(highlightKeywords)) {
				String[] split = Pattern.compile("([\\s]+)").split(highlightKeywords);
				SpannableStringBuilder ssb = new SpannableStringBuilder(crudeCharSequence);
				cs = ssb;
				int lastIndex = -1;
				for (int i = 0; i < split.length; i++) {
					String word = split[i];
					String csUpper = crudeCharSequence.toUpperCase();
					String wordUpper = word.toUpperCase();
					if (lastIndex == -1) {
						lastIndex = csUpper.indexOf(wordUpper);
					} else {
						lastIndex = csUpper.indexOf(wordUpper, lastIndex);
					}
					if (lastIndex == -1) {
						ssb.clearSpans();
						return cs;
					}
					ssb.setSpan(new StyleSpan(Typeface.BOLD), lastIndex, lastIndex + word.length(), Spannable
							.SPAN_INCLUSIVE_INCLUSIVE);
					ssb.setSpan(new ForegroundColorSpan(pickColor(i)), lastIndex, lastIndex + word.length(),
							Spannable.SPAN_INCLUSIVE_INCLUSIVE);
				}
			} else {
				SpannableString ss = new SpannableString(crudeCharSequence);
				cs = ss;
				ss.setSpan(new StyleSpan(Typeface.BOLD), 0, crudeCharSequence.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
				ss.setSpan(new ForegroundColorSpan(pickColor(0)), 0, crudeCharSequence.length(), Spannable
						.SPAN_INCLUSIVE_EXCLUSIVE);
			}
		}
		return cs;
	}
}
