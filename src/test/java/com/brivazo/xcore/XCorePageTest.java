/*
 * Robolectric tests load the demo page, and in places a second page, through XCoreFixture and
 * check the native views the bundle builds. They cover view kinds and order, flexbox column and
 * row geometry, template clones and bindings, DOM moves, scrolling, canvas, touches, animation and
 * history. Views, layout and bound text arrive on later looper passes, so each test polls with
 * waitFor before reading geometry. The nine root views of the demo page are addressed by position:
 * 0 title label, 1 row, 2 image, 3 input, 4 list, 5 scroll view, 6 slider, 7 template group and 8
 * badge.
 */
package com.brivazo.xcore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.brivazo.xcore.ui.nodeimpl.image.ImageNodeImpl;
import com.brivazo.xcore.ui.nodeimpl.input.InputNodeImpl;
import com.brivazo.xcore.ui.nodeimpl.label.LabelNodeImpl;
import com.brivazo.xcore.ui.nodeimpl.recycler.PRRecyclerViewNodeImpl;
import com.brivazo.xcore.ui.nodeimpl.scrollview.ScrollViewNodeImpl;
import com.brivazo.xcore.ui.nodeimpl.sliderview.SliderViewNodeImpl;
import com.brivazo.xcore.ui.nodeimpl.view.ViewNodeImpl;
import com.brivazo.xcore.xc.IndexXc;
import com.brivazo.xcore.xc.IndexXcCache;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/**
 * The Robolectric runner gives each test Android classes and a main looper that waitFor advances.
 */
@RunWith(RobolectricTestRunner.class)
public class XCorePageTest {
    private XCoreFixture page;

    @Before
    public void setUp() {
        // A fresh fixture per test means a new activity and XCoreView, so no page state carries
        // over.
        page = new XCoreFixture();
    }

    /**
     * Collects label texts depth-first in child order; a label with zero width is skipped because
     * layout has not placed it.
     */
    private static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        if (view instanceof LabelNodeImpl && view.getWidth() > 0) {
            // String.valueOf turns a label with null text into "null", which laidOut watches for.
            texts.add(String.valueOf(((LabelNodeImpl) view).getText()));
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return texts;
    }

    /**
     * The layout pass has placed every root view and the list's cells (it runs after the views are
     * made), and the cells have their text (it may come after their size).
     */
    private static boolean laidOut(List<View> views) {
        // Starts at index 1 so each view is compared with the one above; a top of 0 below the
        // first view, or any gap or overlap, means the column is not final yet.
        for (int i = 1; i < views.size(); i++) {
            if (views.get(i).getTop() == 0 || views.get(i - 1).getBottom() != views.get(i).getTop()) {
                return false;
            }
        }
        // The row's second child must have a width, which shows the row's children have been laid
        // out too.
        View second = ((ViewGroup) views.get(1)).getChildAt(1);
        // Index 4 is the list: three measured cells with no "null" text mean the bound texts have
        // arrived.
        List<String> cells = texts(views.get(4));
        // Assumes at least five root views; callers check for nine first, and && stops before this
        // runs.
        return second != null && second.getWidth() > 0 && cells.size() == 3 && !cells.contains("null");
    }

    @Test
    public void bundleBuildsNativeViewsLaidOutByFlexbox() throws Exception {
        page.load("demo");
        // No geometry is read until all nine root views exist and the layout is complete.
        XCoreFixture.waitFor(() -> page.rootViews().size() == 9 && laidOut(page.rootViews()));
        List<View> views = page.rootViews();
        // The expected class at each root position, from the title label at 0 to the badge at 8.
        Class<?>[] kinds = {LabelNodeImpl.class, ViewNodeImpl.class, ImageNodeImpl.class, InputNodeImpl.class,
                PRRecyclerViewNodeImpl.class, ScrollViewNodeImpl.class, SliderViewNodeImpl.class,
                ViewNodeImpl.class, ViewNodeImpl.class};
        for (int i = 0; i < kinds.length; i++) {
            assertTrue(i + ": " + views.get(i), kinds[i].isInstance(views.get(i)));
        }
        assertEquals("Hello XCore", ((LabelNodeImpl) views.get(0)).getText().toString());
        // column: each view starts where the one above ends
        for (int i = 1; i < views.size(); i++) {
            assertEquals(views.get(i - 1).getBottom(), views.get(i).getTop());
        }
        // row with padding 10 + 10: flex 1 and flex 2 share the rest
        ViewGroup row = (ViewGroup) views.get(1);
        // Example: a row 320 px wide leaves 300 inside; flex 1 gets 300 / 3 = 100 and flex 2 gets
        // the remaining 200, so any rounding lands on the second child.
        int inner = row.getWidth() - 20;
        // The first child starts just after the left padding of 10.
        assertEquals(10, row.getChildAt(0).getLeft());
        assertEquals(inner / 3, row.getChildAt(0).getWidth());
        assertEquals(inner - inner / 3, row.getChildAt(1).getWidth());
        assertEquals(40, views.get(2).getWidth());
        assertEquals("Ann", ((InputNodeImpl) views.get(3)).getText().toString());
        assertEquals("[one, two, three]", texts(views.get(4)).toString());
        // The slider's adapter holds three pages.
        assertEquals(3, ((SliderViewNodeImpl) views.get(6)).getAdapter().getCount());
        // The image's drawable arrives after a separate fetch, so it is waited for last.
        XCoreFixture.waitFor(() -> ((ImageNodeImpl) views.get(2)).getDrawable() != null);
    }

    @Test
    public void templateRepeatsForEachItemAndKeepsOneBranch() throws Exception {
        page.load("demo");
        // The template group is expected to repeat two items and keep the "many fruits" branch.
        XCoreFixture.waitFor(() -> page.rootViews().size() == 9
                && texts(page.rootViews().get(7)).toString().equals("[apple, pear, many fruits]"));

        // cloneNode(1, data) clones deeply with a data object; a single fruit should give fig and
        // the "few fruits" branch instead.
        page.js("root.appendChild(template.cloneNode(1, {fruits: [{name: 'fig'}]}))");
        XCoreFixture.waitFor(() -> page.rootViews().size() == 10);
        // The appended clone becomes the tenth root view, at index 9.
        assertEquals("[fig, few fruits]", texts(page.rootViews().get(9)).toString());
    }

    @Test
    public void templateBindsANameWithAnUnderscore() throws Exception {
        page.load("demo");
        // Builds a view whose label text is bound to {{user_name}}, then appends a deep clone made
        // with data holding that name.
        page.js("var card = document.createElement('view'); var who = document.createElement('label');"
                + " who.setAttribute('text', '{{user_name}}'); who.setStyle({height: 20});"
                + " card.appendChild(who); root.appendChild(card.cloneNode(1, {user_name: 'Zoe'}))");
        // The clone must show exactly one label text, the bound value Zoe.
        XCoreFixture.waitFor(() -> page.rootViews().size() == 10
                && texts(page.rootViews().get(9)).equals(java.util.Collections.singletonList("Zoe")));
    }

    @Test
    public void largeNumberPropertyKeepsItsDigits() throws Exception {
        page.load("demo");
        // 3000000000 is above the int maximum of 2147483647, so passing through an int would wrap;
        // the expected text keeps all ten digits and has no decimal point.
        assertEquals("3000000000", page.js("title.stamp = 3000000000; title.stamp"));
    }

    @Test
    public void replaceStateMovesTheLocation() throws Exception {
        page.load("demo");
        String url = page.server.pageUrl("demo");
        // replaceState to the same URL plus a fragment must change location.href to the page URL
        // ending in #part.
        page.js("history.replaceState(null, '', location.href + '#part')");
        assertEquals(url + "#part", page.js("location.href"));
    }

    @Test
    public void aClonedInputShowsItsTemplatesValue() throws Exception {
        page.load("demo");
        XCoreFixture.waitFor(() -> page.rootViews().size() == 9);
        // cloneNode(0, {}) makes a shallow copy with empty data; the copy must still show the
        // input's text Ann and its hint.
        page.js("root.appendChild(input.cloneNode(0, {}))");
        XCoreFixture.waitFor(() -> page.rootViews().size() == 10);
        InputNodeImpl copy = (InputNodeImpl) page.rootViews().get(9);
        assertEquals("Ann", copy.getText().toString());
        assertEquals("Your name", String.valueOf(copy.getHint()));
    }

    @Test
    public void insertBeforeMovesAnEarlierChildJustBeforeTheLaterOne() throws Exception {
        page.load("demo");
        XCoreFixture.waitFor(() -> page.rootViews().size() == 9);
        // title sits at 0 and badge at 8; removing title moves badge up to 7, so title lands at 7
        // and badge ends at 8.
        page.js("root.insertBefore(title, badge)");
        // Index 0 stops being a label once the move has reached the native views.
        XCoreFixture.waitFor(() -> !(page.rootViews().get(0) instanceof LabelNodeImpl));
        assertTrue(page.rootViews().get(7) instanceof LabelNodeImpl);
        assertEquals("Hello XCore", ((LabelNodeImpl) page.rootViews().get(7)).getText().toString());
    }

    @Test
    public void indexComesFromTheCacheWhenThere() throws Exception {
        // The server has no such page, so only the index cached below can make this load work.
        String url = page.server.pageUrl("not-on-server");
        IndexXc index = new IndexXc();
        // The second page's script URL is built by replacing the page file part of its pageUrl.
        index.setJsbundle(page.server.pageUrl("second").replace("second.html?_xcore=1", "second.js"));
        IndexXcCache.getInstance().put(url, index);
        page.view.loadBundleUrl(url);
        // The view's first child is the body group; its text appears once second.js has built its
        // views.
        XCoreFixture.waitFor(() -> page.view.getChildAt(0) instanceof ViewGroup
                && texts(page.view.getChildAt(0)).contains("Second page"));
    }

    @Test
    public void scrollTopFromThePageScrollsThatManyDp() throws Exception {
        page.load("demo");
        // Waits until the scroll view at index 5 has a height, since before layout there is
        // nothing to scroll.
        XCoreFixture.waitFor(() -> page.rootViews().size() == 9 && page.rootViews().get(5).getHeight() > 0);
        View scroll = page.rootViews().get(5);
        page.js("scroll.scrollTop = 20");
        XCoreFixture.waitFor(() -> scroll.getScrollY() != 0);
        // 20 from the page is in dp; the expected pixels are 20 × density rounded to nearest, for
        // example with density 2.625: 52.5 + 0.5 = 53.
        assertEquals((int) (20 * scroll.getResources().getDisplayMetrics().density + 0.5f), scroll.getScrollY());
    }

    @Test
    public void scrollTopOfContentShorterThanTheViewStaysAtZero() throws Exception {
        page.load("demo");
        // A scroll view 60 tall whose only content is 20 tall.
        page.js("var low = document.createElement('scrollview'); low.setStyle({height: 60, flexDirection: 'column'});"
                + " var short = document.createElement('view'); short.setStyle({height: 20}); low.appendChild(short);"
                + " root.appendChild(low)");
        // offsetHeight reads 60 once the new scroll view is laid out.
        XCoreFixture.waitFor(() -> js("low.offsetHeight").equals("60"));
        page.js("low.scrollTop = 20");
        // Content 20 tall inside a view 60 tall leaves no scroll range, so scrollTop reads back 0.
        assertEquals("0", page.js("low.scrollTop"));
    }

    @Test
    public void canvasIsDrawnAgainAfterAnAppendedUpdate() throws Exception {
        page.load("demo");
        // A 40 × 40 canvas appended as the tenth root view.
        page.js("var pad = document.createElement('xcanvas'); pad.setStyle({width: 40, height: 40}); root.appendChild(pad)");
        XCoreFixture.waitFor(() -> page.rootViews().size() == 10 && page.rootViews().get(9).getWidth() > 0);
        View pad = page.rootViews().get(9);
        int width = pad.getWidth();
        // The first fill is rendered and the second is added with appendUpdate; the idle below
        // lets drawing run before the resize.
        page.js("var pen = pad.getContext('2d'); pen.setFillStyle('#ff0000'); pen.fillRect(0, 0, 10, 10); pen.render();"
                + " pen.setFillStyle('#0000ff'); pen.fillRect(10, 0, 10, 10); pen.appendUpdate()");
        XCoreFixture.idle(100);
        // a new size draws every command so far again
        page.js("pad.setStyle({width: 60})");
        // Waits until the new width is laid out at 3/2 of the old one, since the style went from
        // 40 to 60.
        XCoreFixture.waitFor(() -> pad.getWidth() == width * 3 / 2);
    }

    /** A touch the way Android delivers it: through the activity's window. */
    private void touch(View target, int action, long down) {
        // Window coordinates of the target's top-left; 5 px are added so the touch lands inside
        // it.
        int[] at = new int[2];
        target.getLocationInWindow(at);
        // DOWN and UP are given the same down time so they form one gesture; meta state 0 means no
        // modifier keys.
        MotionEvent event = MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, at[0] + 5, at[1] + 5, 0);
        // Dispatching from the decor view goes through the window's normal hit testing, as a real
        // touch does.
        page.activity.getWindow().getDecorView().dispatchTouchEvent(event);
        // The event goes back to the MotionEvent pool once it has been dispatched.
        event.recycle();
    }

    @Test
    public void touchesAndScrollsReachThePageHandlers() throws Exception {
        page.load("demo");
        XCoreFixture.waitFor(() -> page.rootViews().size() == 9);
        // Both events share this down time.
        long down = SystemClock.uptimeMillis();
        touch(page.rootViews().get(0), MotionEvent.ACTION_DOWN, down);
        touch(page.rootViews().get(0), MotionEvent.ACTION_UP, down);
        // The page is expected to record touchstart, touchend and then tap, in that order.
        XCoreFixture.waitFor(() -> js("events.touches.join()").equals("touchstart,touchend,tap"));

        // A scroll made on the native view must reach the page's scroll handler and its scrollTop.
        page.rootViews().get(5).scrollTo(0, 50);
        XCoreFixture.waitFor(() -> js("events.scrollTop").equals("50"));
        assertEquals("50", page.js("scroll.scrollTop"));
    }

    @Test
    public void animateChangesTheStyleOverTime() throws Exception {
        page.load("demo");
        XCoreFixture.waitFor(() -> page.rootViews().size() == 9);
        // The badge is the last root view, at index 8.
        View badge = page.rootViews().get(8);
        page.js("fade()");
        // Just after fade() returns, alpha is still 1 and finished is false, because the animation
        // runs on looper time.
        assertEquals(1f, badge.getAlpha(), 0.01f);
        assertEquals("false", page.js("events.finished"));
        XCoreFixture.waitFor(() -> js("events.finished").equals("true"));
        // The end state set by fade: alpha 0.2 and translationX 30.
        assertEquals(0.2f, badge.getAlpha(), 0.01f);
        assertEquals(30f, badge.getTranslationX(), 0.01f);
    }

    @Test
    public void backGoesToThePreviousPage() throws Exception {
        page.load("demo");
        // The first page has no history to go back to.
        assertFalse(page.view.canGoBack());
        // Assigning a relative URL to location.href navigates the view to the second page.
        page.js("location.href = 'second.html?_xcore=1'");
        // The second page shows exactly one label, "Second page".
        XCoreFixture.waitFor(() -> texts(page.view.getChildAt(0)).equals(java.util.Collections.singletonList("Second page")));
        assertTrue(page.view.canGoBack());
        assertTrue(page.js("location.href").endsWith("/xcore/second.html?_xcore=1"));

        // Going back rebuilds the demo page with its nine root views and makes going forward
        // possible.
        page.view.goBack();
        XCoreFixture.waitFor(() -> page.rootViews().size() == 9);
        assertFalse(page.view.canGoBack());
        assertTrue(page.view.canGoForward());
    }

    /**
     * Same rethrow wrapper as in the engine tests, for use inside waitFor lambdas.
     */
    private String js(String script) {
        try {
            return page.js(script);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }
}
