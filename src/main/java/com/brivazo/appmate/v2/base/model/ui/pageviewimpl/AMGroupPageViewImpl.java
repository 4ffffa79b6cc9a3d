/*
 * Builds a tabbed page from the group page's bundle. The child pages are read once, on the first
 * genView. Each later genView inflates a fresh layout and rebuilds the tabs and content for the
 * remembered index. setupTabWithContent is the single place that redraws: it rebuilds every tab,
 * colours the selected one and places the selected page's view in the content frame. Renaming or
 * removing pages takes effect through that same call.
 */
package com.brivazo.appmate.v2.base.model.ui.pageviewimpl;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brivazo.appmate.AppmateResources;
import com.brivazo.appmate.v2.base.model.page.tab.AMGroupPage;
import com.brivazo.appmate.v2.base.model.page.tab.AMTabPage;
import com.brivazo.appmate.v2.base.proxy.GroupPageView;
import com.brivazo.appmate.v2.base.unit.AMPage;
import com.brivazo.appmate.v2.page.PageManager;

import java.util.ArrayList;
import java.util.List;

/**
 * The view of a group page (tab_page_ly): a title bar with a back button (when the page's bundle
 * enables going back) and one tab per child page, named by the page; below it the selected
 * page's view. The child pages come from the bundle's "pages".
 */
public class AMGroupPageViewImpl implements GroupPageView {

    /**
     * Background colour of the selected tab, behind its white text.
     */
    private static final int SELECTED_COLOR = Color.parseColor("#3F6FB5");

    private List<AMPage> pages;
    private int currentIndex;
    private View titleBar;
    private LinearLayout titles;
    private FrameLayout content;

    @Override
    public View genView(Context context, AMPage amPage) {
        // Only the first genView reads the bundle. Later calls keep the list, including any
        // renames or removals made since.
        if (pages == null) {
            pages = new ArrayList<>();
            Bundle bundle = amPage.mBundle;
            Object given = bundle == null ? null : bundle.getSerializable(AMGroupPage.PAGES);
            // When "pages" is missing or not a List, the group starts with no tabs.
            if (given instanceof List) {
                pages.addAll((List<AMPage>) given);
            }
        }
        View view = LayoutInflater.from(context).inflate(AppmateResources.LayoutRes.tab_page_ly, null);
        titles = (LinearLayout) view.findViewById(AppmateResources.IdRes.title_grid);
        // The title bar is taken to be the back button's parent, which setTitleVisibility shows or
        // hides as a whole.
        titleBar = (View) view.findViewById(AppmateResources.IdRes.iv_back).getParent();
        content = (FrameLayout) view.findViewById(AppmateResources.IdRes.page_content);
        View back = view.findViewById(AppmateResources.IdRes.iv_back);
        // Without a bundle, or without the flag, going back defaults to false and the back button
        // is hidden.
        boolean goBack = amPage.mBundle != null && amPage.mBundle.getBoolean(AMTabPage.ENABLE_GO_BACK);
        back.setVisibility(goBack ? View.VISIBLE : View.GONE);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PageManager.getInstance().goBack();
            }
        });
        // Rebuilding with the remembered index keeps the selected tab when the view is generated
        // again.
        setupTabWithContent(currentIndex);
        return view;
    }

    @Override
    public List<AMPage> getGroupPages() {
        return pages;
    }

    @Override
    public void updatePageTitle(String pageId, String newTitle) {
        for (AMPage page : pages) {
            // A page is renamed when its current name equals pageId, so a second rename must pass
            // the new name.
            if (page.getPageName().equals(pageId)) {
                page.setPageName(newTitle);
            }
        }
        setupTabWithContent(currentIndex);
    }

    @Override
    public void removeChildPages() {
        pages.clear();
        // With the list empty, no tabs are built and the content frame stays blank.
        setupTabWithContent(0);
    }

    @Override
    public void setTitleVisibility(int visibility) {
        titleBar.setVisibility(visibility);
    }

    @Override
    public void setupTabWithContent(int index) {
        // Before the first genView there are no views to fill, so the call returns without even
        // storing the index.
        if (titles == null) {
            return;
        }
        currentIndex = index;
        titles.removeAllViews();
        for (int i = 0; i < pages.size(); i++) {
            final int tab = i;
            TextView title = new TextView(titles.getContext());
            title.setText(pages.get(i).getPageName());
            title.setGravity(Gravity.CENTER);
            title.setPadding(24, 0, 24, 0);
            // For pages A, B and C with index 1, B is white on the selected colour, while A and C
            // are dark gray on a transparent background.
            title.setTextColor(i == index ? Color.WHITE : Color.DKGRAY);
            title.setBackgroundColor(i == index ? SELECTED_COLOR : Color.TRANSPARENT);
            title.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    setupTabWithContent(tab);
                }
            });
            titles.addView(title, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
        content.removeAllViews();
        // An index outside the list leaves the content frame empty rather than failing.
        if (index >= 0 && index < pages.size()) {
            AMPage page = pages.get(index);
            // A page's existing view is reused, and only a page without one generates it.
            View pageView = page.getView() != null ? page.getView() : page.genView(content.getContext());
            if (pageView != null) {
                // A View can have only one parent, and addView throws for a child that still has
                // one. The reused view is therefore detached first.
                if (pageView.getParent() != null) {
                    ((ViewGroup) pageView.getParent()).removeView(pageView);
                }
                content.addView(pageView);
            }
        }
    }

    @Override
    public void setCurrentTabIndex(int index) {
        // This only stores the index. The next genView or updatePageTitle shows it.
        currentIndex = index;
    }

    @Override
    public int getCurrentTabIndex() {
        return currentIndex;
    }
}
