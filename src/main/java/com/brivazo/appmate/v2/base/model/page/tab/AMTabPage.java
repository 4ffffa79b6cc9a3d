/*
 * Single-tab page whose options are written into a Bundle by AMTabPageBuilder under the key
 * constants here and passed to the constructor. genView fetches a PageViewGenerator from
 * PageProxyFactory under AM_TAB_PAGE, reusing it while its weak reference still holds it, and
 * stores the produced view weakly as well. getView falls back to AMPage's view once that reference
 * is cleared.
 */
package com.brivazo.appmate.v2.base.model.page.tab;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import com.brivazo.appmate.v2.base.PageProxyFactory;
import com.brivazo.appmate.v2.base.proxy.PageViewGenerator;
import com.brivazo.appmate.v2.base.unit.AMPage;

import java.io.Serializable;
import java.lang.ref.WeakReference;

/**
 * <p>
 * 单tab分页
 * </p>
 */
public class AMTabPage extends AMPage {

    public static final String AM_TAB_PAGE = "amtabpage";
    public static final String ENABLE_GO_BACK = "enableGoBack";
    public static final String RIGHT_TITLE_TEXT = "rightTitle";
    public static final String RIGHT_TITLE_LISTENER = "rightTitleListener";

    public WeakReference<View> mContentView;
    public WeakReference<PageViewGenerator> mPageViewProxy;


    public AMTabPage(Bundle bundle) {
        super(bundle);
    }

    /**
     * Builder断链器，方便构造bundle类型的query
     */
    public static class AMTabPageBuilder {
        public Bundle mBundle;

        public AMTabPageBuilder() {
            mBundle = new Bundle();
        }

        public AMTabPageBuilder enableGoBack(boolean enable) {
            mBundle.putBoolean(ENABLE_GO_BACK, enable);
            return this;
        }

        public AMTabPageBuilder setTabRightText(String rightTitle) {
            mBundle.putString(RIGHT_TITLE_TEXT, rightTitle);
            return this;
        }

        /**
         * putSerializable needs a Serializable value, which is why RightTitleClickListener extends
         * Serializable; state captured by an implementation must be serializable too if the Bundle
         * is ever written out.
         */
        public AMTabPageBuilder setTabRightClickListener(RightTitleClickListener listener){
            mBundle.putSerializable(RIGHT_TITLE_LISTENER, listener);
            return this;
        }

        public Bundle build() {
            return mBundle;
        }

    }

    @Override
    public View genView(Context context) {
        // The weak reference may have been cleared by the garbage collector, so a new proxy is
        // fetched when the old one is gone.
        if (mPageViewProxy == null || mPageViewProxy.get() == null) {
            mPageViewProxy = new WeakReference<PageViewGenerator>(PageProxyFactory.getInstance().createPageProxy(AM_TAB_PAGE));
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


    public interface RightTitleClickListener extends Serializable {
        void onClickAction(final View v);
    }
}
