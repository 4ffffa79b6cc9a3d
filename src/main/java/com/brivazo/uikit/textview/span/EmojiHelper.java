package com.brivazo.uikit.textview.span;

import android.content.Context;

import com.brivazo.uikit.textview.ResourceIds;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Pattern;

public class EmojiHelper {

	private static EmojiHelper instance;

	private static String[] phrases;

	private static Map<String, Integer> phraseToIndex;
	private static final int[] indices = {};

	private EmojiHelper(Context context) {
		phrases = context.getResources().getStringArray(
				ResourceIds.PhraseIds.default_emo_phrase);

		phraseToIndex = new HashMap<String, Integer>(phrases.length);

		for (int i = 0; i < phrases.length; i++) {
			phraseToIndex.put(phrases[i], indices[i]);
		}
	}

	public static EmojiHelper getInstance(Context context) {
		if (instance == null) {
			instance = new EmojiHelper(context);
		}
		return instance;
	}

	public String buildPattern() {
		String pattern = "";
		StringBuilder builder = new StringBuilder(phrases.length * 3);
		builder.append('(');

		for (String phrase : phrases) {
			builder.append(Pattern.quote(phrase)).append('|');
		}

		builder.replace(builder.length() - 1, builder.length(), ")");

		pattern = builder.toString();
		return pattern;
	}

	public int indexOf(String phrase) {
		if (phraseToIndex.get(phrase) == null) {
			return -1;
		}
		return phraseToIndex.get(phrase);
	}

}
