/*
 * Checks that MGTextView.setMGText turns a link, an @mention, a #topic# and an emoji phrase into
 * spans. It also checks that clicking a span starts an activity only when a screen of the app
 * accepts that page's URL.
 */
package com.brivazo.uikit.textview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.text.style.ImageSpan;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MGTextViewTest {

    @Test
    public void linksMentionsTopicsAndEmojiBecomeSpansAndLinksOpenTheirPage() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // a screen of this app that takes http links
        ComponentName web = new ComponentName(activity.getPackageName(), "com.example.Web");
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataScheme("http");
        // The component is registered first and the filter attached to it, so that an http VIEW
        // intent resolves to that component.
        shadowOf(activity.getPackageManager()).addActivityIfNotPresent(web);
        shadowOf(activity.getPackageManager()).addIntentFilterForActivity(web, filter);

        MGTextView view = new MGTextView(activity);
        view.setMGText("see http://h5.shopapp.example/a?id=1 by @ann on #shoes# [e1]");
        Spanned text = (Spanned) view.getText();
        // The indices below rely on the spans coming back in text order: link, mention, topic.
        ClickableSpan[] clickable = text.getSpans(0, text.length(), ClickableSpan.class);
        assertEquals(3, clickable.length);
        assertEquals(MGTextView.LinkSpan.class, clickable[0].getClass());
        assertEquals("http://h5.shopapp.example/a?id=1",
                text.subSequence(text.getSpanStart(clickable[0]), text.getSpanEnd(clickable[0])).toString());
        assertEquals(MGTextView.MentionSpan.class, clickable[1].getClass());
        assertEquals(MGTextView.TopicSpan.class, clickable[2].getClass());
        // The emoji phrase becomes an ImageSpan, which is not clickable and so is not counted
        // among the three.
        assertEquals(1, text.getSpans(0, text.length(), ImageSpan.class).length);

        // onClick is given the text view itself, and the intent it starts is read back from the
        // shadow activity.
        clickable[0].onClick(view);
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals("com.example.Web", opened.getComponent().getClassName());
        assertEquals("http://h5.shopapp.example/a?id=1", opened.getDataString());

        // a page no screen of the app takes opens nothing
        clickable[1].onClick(view);
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}
