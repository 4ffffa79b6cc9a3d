/*
 * Verifies that EmojiHelper maps a phrase from the default phrase array to the emoji drawable of
 * the same index, and returns -1 for text it does not know.
 */
package com.brivazo.uikit.textview.span;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.brivazo.uikit.textview.ResourceIds;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class EmojiHelperTest {

    @Test
    public void eachPhraseMapsToItsEmojiDrawable() {
        Context context = RuntimeEnvironment.getApplication();
        String[] phrases = context.getResources().getStringArray(ResourceIds.PhraseIds.default_emo_phrase);
        EmojiHelper helper = EmojiHelper.getInstance(context);

        // Checking indices 0 and 45 ties the order of the phrase array to the numbering of the
        // emoji drawables.
        assertEquals(ResourceIds.EmojiIds.im_e0, helper.getDrawableId(phrases[0]));
        assertEquals(ResourceIds.EmojiIds.im_e45, helper.getDrawableId(phrases[45]));
        assertEquals(-1, helper.getDrawableId("no such phrase"));
    }
}
