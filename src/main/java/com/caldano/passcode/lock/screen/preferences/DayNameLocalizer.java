/*
 * Turns arbitrary text into a lowercase slug. slugify first decomposes to NFD and strips combining
 * accents. collapseHyphens then maps each character through the replacements table, drops repeated
 * hyphens and trims a trailing one, and the result is lowercased. Null input returns null, and
 * input that reduces to nothing is returned unchanged.
 */
package com.caldano.passcode.lock.screen.preferences;

import android.annotation.SuppressLint;

import java.text.Normalizer;
import java.util.HashMap;
import java.util.regex.Pattern;

public class DayNameLocalizer {
	public static final String SEPARATOR = String.valueOf ('-');
	/**
	 * Keys are single-character strings, because collapseHyphens looks up one character at a time.
	 */
	private static final HashMap replacements = new HashMap ();
	static {
		replacements.put (".", "");
		replacements.put ("\"", "");
		replacements.put ("'", "");
		replacements.put ("]", SEPARATOR);
		replacements.put ("[", SEPARATOR);
		replacements.put (")", SEPARATOR);
		replacements.put ("(", SEPARATOR);
		replacements.put ("=", SEPARATOR);
		replacements.put ("!", SEPARATOR);
		replacements.put ("/", SEPARATOR);
		replacements.put ("\\", SEPARATOR);
		replacements.put ("&", SEPARATOR);
		replacements.put (",", SEPARATOR);
		replacements.put ("?", SEPARATOR);
		replacements.put ("\u00b0", SEPARATOR);
		replacements.put ("|", SEPARATOR);
		replacements.put ("<", SEPARATOR);
		replacements.put (">", SEPARATOR);
		replacements.put (";", SEPARATOR);
		replacements.put (":", SEPARATOR);
		replacements.put ("_", SEPARATOR);
		replacements.put ("#", SEPARATOR);
		replacements.put ("~", SEPARATOR);
		replacements.put ("+", SEPARATOR);
		replacements.put ("*", SEPARATOR);
		// These letters have no NFD decomposition, so they survive stripDiacritics and are mapped
		// by hand here.
		replacements.put ("\u0141", "l");
		replacements.put ("\u0142", "l");
		replacements.put ("\u00df", "ss");
		replacements.put ("\u00e6", "ae");
		replacements.put ("\u00f8", "o");
		replacements.put ("\u00a9", "c");
		replacements.put ("\u00d0", "d");
		replacements.put ("\u00f0", "d");
		replacements.put ("\u0110", "d");
		replacements.put ("\u0111", "d");
		replacements.put ("\u0189", "d");
		replacements.put ("\u0256", "d");
		replacements.put ("\u00de", "th");
		replacements.put ("\u00fe", "th");
	}
	
	// Pattern for combining diacritical marks
	public static final Pattern diacriticPattern = Pattern.compile("\\p{InCombiningDiacriticalMarks}+");

	public static String slugify(String input) {
		String result = input;
		if (input == null) {
			result = null;
		} else {
			// Accents are stripped before the table lookup, so "é" has already become "e" when it
			// reaches the table.
			String afterReplacements = collapseHyphens(stripDiacritics(input));
			if (afterReplacements.length() != 0) {
				result = afterReplacements.toLowerCase();
			}
		}
		return result;
	}

	private static String collapseHyphens(String input) {
		StringBuffer result = new StringBuffer();
		String lastChar = null;
		String replacement = null;
		for (int i = 0; i < input.length(); i++) {
			replacement = input.substring(i, i + 1);
			replacement = (String) replacements.get(replacement);
			if (replacement == null) {
				replacement = input.substring(i, i + 1);
			}
			// A separator right after a separator is dropped, e.g. "a,,b" becomes "a-b". A leading
			// separator is kept.
			if (SEPARATOR.equals(lastChar) && SEPARATOR.equals(replacement)) {
				replacement = "";
			} else {
				lastChar = replacement;
			}
			result.append(replacement);
		}
		// Runs of hyphens have already been collapsed, so removing one character clears the whole
		// trailing run.
		if (result.length() > 0 && '-' == (result.charAt(result.length() - 1))) {
			result.deleteCharAt(result.length() - 1);
		}
		return result.toString();
	}
	
	@SuppressLint("NewApi")
	private static String stripDiacritics(String input) {
		// NFD splits e.g. "é" into "e" plus a combining acute accent, which the pattern then
		// removes.
		input = Normalizer.normalize(input, Normalizer.Form.NFD);
		return diacriticPattern.matcher(input).replaceAll("");
	}
}
