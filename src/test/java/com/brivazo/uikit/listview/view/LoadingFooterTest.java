/*
 * Checks with Robolectric that LoadingFooter.setState switches which child views are visible. One
 * footer is stepped through Loading, TheEnd, Normal and Hide, and a second test shows that Hide
 * followed by Loading brings the spinner back. Each test builds its own activity and footer, so no
 * state carries between them.
 */
package com.brivazo.uikit.listview.view;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.brivazo.uikit.listview.ListViewIds;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LoadingFooterTest {

    @Test
    public void statesShowLoadingThenEndThenNothing() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        LoadingFooter footer = new LoadingFooter(activity);

        footer.setState(LoadingFooter.State.Loading);
        View loading = footer.findViewById(ListViewIds.ViewIds.loading_progress);
        assertEquals(View.VISIBLE, loading.getVisibility());
        // The text is compared with the activity's string resource rather than a literal, so the
        // check holds whatever that resource's value is.
        assertEquals(activity.getString(ListViewIds.StringIds.list_footer_loading),
                ((TextView) footer.findViewById(ListViewIds.ViewIds.loading_text)).getText().toString());

        footer.setState(LoadingFooter.State.TheEnd);
        View loadingView = (View) loading.getParent();
        assertEquals(View.GONE, loadingView.getVisibility());
        // endView is read as a field, which works because the test sits in the same package as
        // LoadingFooter.
        assertEquals(View.VISIBLE, footer.endView.getVisibility());

        footer.setState(LoadingFooter.State.Normal);
        assertEquals(View.GONE, footer.endView.getVisibility());

        footer.setState(LoadingFooter.State.Hide);
        // Hide is checked on the loading_view container, and getState must return the last state
        // set.
        assertEquals(View.GONE, footer.findViewById(ListViewIds.ViewIds.loading_view).getVisibility());
        assertEquals(LoadingFooter.State.Hide, footer.getState());
    }

    @Test
    public void aHiddenFooterShowsLoadingAgain() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        LoadingFooter footer = new LoadingFooter(activity);

        footer.setState(LoadingFooter.State.Hide);
        // Going straight from Hide to Loading must make both the container and the spinner visible
        // again.
        footer.setState(LoadingFooter.State.Loading);
        assertEquals(View.VISIBLE, footer.findViewById(ListViewIds.ViewIds.loading_view).getVisibility());
        assertEquals(View.VISIBLE, footer.findViewById(ListViewIds.ViewIds.loading_progress).getVisibility());
    }
}
