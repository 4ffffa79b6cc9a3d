/*
 * Multi-tab page that keeps its child pages in the group list of a GroupPageView proxy, fetched
 * from PageProxyFactory under AM_GOUP_PAGE, rather than in this object. Both the proxy and its
 * generated view are held through weak references, and genView recreates the proxy when its
 * reference is empty. addPage, removePage, updatePageName, getAMPageByName and pageClose work only
 * while the proxy is reachable and otherwise do nothing or return null. Removed or closed children
 * get pageClose when lazily initialised and releaseUI otherwise.
 */
package com.brivazo.appmate.v2.base.model.page.tab;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.brivazo.appmate.v2.base.PageProxyFactory;
import com.brivazo.appmate.v2.base.proxy.GroupPageView;
import com.brivazo.appmate.v2.base.unit.AMPage;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * <p>
 * 多tab分页
 * </p>
 */
public class AMGroupPage extends AMTabPage {
    public final static String AM_GOUP_PAGE = "amgrouppage";
    public static final String PAGES = "pages";

    /**
     * These hide the same-named fields of AMTabPage; the methods here use these copies.
     */
    public WeakReference<View> mContentView;
    public WeakReference<GroupPageView> mPageViewProxy;

    public AMGroupPage(Bundle mBundle) {
        super(mBundle);
    }

    /**
     * Builder断链器，方便构造bundle类型的query
     */
    public static class AMGroupPageBuilder extends AMTabPage.AMTabPageBuilder {

        /**
         * The inherited builder methods return AMTabPageBuilder, so setPage must come before them
         * in a chain.
         */
        public AMGroupPageBuilder setPage(ArrayList<AMPage> pages){
            mBundle.putSerializable(PAGES,pages);
            return this;
        }

        @Override
        public Bundle build(){
            return  mBundle;
        }
    }

    @Override
    public View genView(Context context) {
        if (mPageViewProxy == null || mPageViewProxy.get() == null) {
            mPageViewProxy = new WeakReference<GroupPageView>((GroupPageView) PageProxyFactory.getInstance().createPageProxy(AM_GOUP_PAGE));
        }
        mContentView = new WeakReference<View>(mPageViewProxy.get().genView(context, this));
        return mContentView.get();
    }

    @Override
    public View getView() {
        if (mContentView != null && mContentView.get() != null) {
            return mContentView.get();
        }
        return super.getView();
    }

    public void addPage(AMPage page) {
        if (page == null || mPageViewProxy == null || mPageViewProxy.get() == null) {
            return;
        }
        GroupPageView pageView = mPageViewProxy.get();
        boolean isExist = false;
        // A page whose name matches an existing child is ignored; otherwise it is appended and the
        // tabs are rebuilt at the current index.
        for (AMPage amPage : pageView.getGroupPages()) {
            if (amPage != null && amPage.getPageName().equals(page.getPageName())) {
                isExist = true;
                break;
            }
        }
        if (!isExist) {
            pageView.getGroupPages().add(page);
            pageView.setupTabWithContent(pageView.getCurrentTabIndex());
        }
    }

    public void removePage(String pageName) {
        if (TextUtils.isEmpty(pageName) || mPageViewProxy == null || mPageViewProxy.get() == null) {
            return;
        }
        GroupPageView pageView = mPageViewProxy.get();
        int removePosition = -1;
        // The loop does not stop at a match, so the last page with that name is chosen.
        for (int i = 0; i < pageView.getGroupPages().size(); i++) {
            if (pageView.getGroupPages().get(i).getPageName().equals(pageName)) {
                removePosition = i;
            }
        }
        if (removePosition != -1) {
            int targetPage = pageView.getCurrentTabIndex();
            // Keeps the selection on the same page where possible: with current tab 2, removing
            // position 1 gives 1 and removing 3 keeps 2; removing the current tab itself moves to
            // the one before, and tab 0 stays 0.
            if (targetPage != 0 && targetPage >= removePosition) {
                targetPage -= 1;
            }
            pageView.setCurrentTabIndex(targetPage);
            AMPage removePage = pageView.getGroupPages().remove(removePosition);
            if (removePage.isLazyInit()) {
                removePage.pageClose();
            } else {
                removePage.releaseUI();
            }
            // With no pages left the title is made INVISIBLE, which hides it but keeps its layout
            // space.
            pageView.setTitleVisibility(pageView.getGroupPages().size() == 0 ? View.INVISIBLE : View.VISIBLE);
            pageView.setupTabWithContent(targetPage);
        }
    }

    public void updatePageName(String pageName, String newName) {
        if(!TextUtils.isEmpty(pageName) && !TextUtils.isEmpty(newName) && mPageViewProxy != null && mPageViewProxy.get() != null){
            mPageViewProxy.get().updatePageTitle(pageName,newName);
        }
    }


    @Override
    public void pageClose() {
        if (mPageViewProxy != null && mPageViewProxy.get() != null) {
            for (AMPage page : mPageViewProxy.get().getGroupPages()) {
                if (page.isLazyInit()) {
                    page.pageClose();
                } else {
                    page.releaseUI();
                }
            }
            mPageViewProxy.get().removeChildPages();
        }
    }

    /**
     * Returns the last page with a matching name, or null.
     */
    public AMPage getAMPageByName(String name){
        AMPage retPage = null;
        if(mPageViewProxy !=null && mPageViewProxy.get() != null){
            List<AMPage> pageList = mPageViewProxy.get().getGroupPages();
            for(int index = 0;index< pageList.size();index++){
                AMPage amPage = pageList.get(index);
                if(amPage != null && amPage.getPageName().equals(name)){
                    retPage = pageList.get(index);
                }
            }
        }
        return retPage;
    }
}
