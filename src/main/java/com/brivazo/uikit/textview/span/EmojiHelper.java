/*
 * Maps emoji phrases from a string resource to drawable ids and builds a regex that matches any of
 * them. The first getInstance call reads the phrase array and pairs entry i with drawableIds[i];
 * buildPattern and getDrawableId then work from that static table.
 */
package com.brivazo.uikit.textview.span;

import android.content.Context;

import com.brivazo.uikit.textview.ResourceIds;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Pattern;

public class EmojiHelper {

	private static EmojiHelper instance;

	private static String[] phrases;

	private static Map<String, Integer> phraseToDrawableId;
	/**
	 * Indexed by phrase position, so the order here must stay e0, e1, e2 up to e45.
	 */
	private static final int[] drawableIds = {
			ResourceIds.EmojiIds.im_e0, ResourceIds.EmojiIds.im_e1, ResourceIds.EmojiIds.im_e2, ResourceIds.EmojiIds.im_e3, ResourceIds.EmojiIds.im_e4,
			ResourceIds.EmojiIds.im_e5, ResourceIds.EmojiIds.im_e6, ResourceIds.EmojiIds.im_e7, ResourceIds.EmojiIds.im_e8, ResourceIds.EmojiIds.im_e9,
			ResourceIds.EmojiIds.im_e10, ResourceIds.EmojiIds.im_e11, ResourceIds.EmojiIds.im_e12, ResourceIds.EmojiIds.im_e13, ResourceIds.EmojiIds.im_e14,
			ResourceIds.EmojiIds.im_e15, ResourceIds.EmojiIds.im_e16, ResourceIds.EmojiIds.im_e17, ResourceIds.EmojiIds.im_e18, ResourceIds.EmojiIds.im_e19,
			ResourceIds.EmojiIds.im_e20, ResourceIds.EmojiIds.im_e21, ResourceIds.EmojiIds.im_e22, ResourceIds.EmojiIds.im_e23, ResourceIds.EmojiIds.im_e24,
			ResourceIds.EmojiIds.im_e25, ResourceIds.EmojiIds.im_e26, ResourceIds.EmojiIds.im_e27, ResourceIds.EmojiIds.im_e28, ResourceIds.EmojiIds.im_e29,
			ResourceIds.EmojiIds.im_e30, ResourceIds.EmojiIds.im_e31, ResourceIds.EmojiIds.im_e32, ResourceIds.EmojiIds.im_e33, ResourceIds.EmojiIds.im_e34,
			ResourceIds.EmojiIds.im_e35, ResourceIds.EmojiIds.im_e36, ResourceIds.EmojiIds.im_e37, ResourceIds.EmojiIds.im_e38, ResourceIds.EmojiIds.im_e39,
			ResourceIds.EmojiIds.im_e40, ResourceIds.EmojiIds.im_e41, ResourceIds.EmojiIds.im_e42, ResourceIds.EmojiIds.im_e43, ResourceIds.EmojiIds.im_e44,
			ResourceIds.EmojiIds.im_e45
	};

	/**
	 * Phrases and the map are static, so the first context passed in decides their content for
	 * later calls.
	 */
	private EmojiHelper(Context context) {
		phrases = context.getResources().getStringArray(
				ResourceIds.PhraseIds.default_emo_phrase);

		phraseToDrawableId = new HashMap<String, Integer>(phrases.length);

		for (int i = 0; i < phrases.length; i++) {
			phraseToDrawableId.put(phrases[i], drawableIds[i]);
		}
	}

	public static EmojiHelper getInstance(Context context) {
		if (instance == null) {
			instance = new EmojiHelper(context);
		}
		return instance;
	}

	/**
	 * Joins the quoted phrases with "|" inside one group: phrases "[smile]" and "[cry]" give
	 * "(\Q[smile]\E|\Q[cry]\E)", so brackets and other regex characters match literally.
	 */
	public String buildPattern() {
		StringBuilder builder = new StringBuilder(phrases.length * 3);
		builder.append('(');

		for (String phrase : phrases) {
			builder.append(Pattern.quote(phrase)).append('|');
		}

		// Swaps the trailing "|" for the closing parenthesis.
		builder.replace(builder.length() - 1, builder.length(), ")");

		return builder.toString();
	}

	/**
	 * Returns -1 for a phrase that is not in the table.
	 */
	public int getDrawableId(String phrase) {
		if (phraseToDrawableId.get(phrase) == null) {
			return -1;
		}
		return phraseToDrawableId.get(phrase);
	}

}
