/*
 * Footer view for a list that switches among a hidden, a loading and an end-of-data display. It
 * inflates a fixed layout and creates the loading and end views lazily, each from a ViewStub the
 * first time its state is entered. The end view can also be supplied through setFooterEndView.
 * Only setState changes what shows, and it returns early when the state is unchanged.
 */
package com.brivazo.uikit.listview.view;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brivazo.resources.R;
import com.brivazo.uikit.listview.ListViewIds;

/**
 * 用于处理"加载更多"这个底部通知栏
 */
public class LoadingFooter extends RelativeLayout {

    /**
     * Starts as null, so the first setState call with any value gets past the unchanged-state
     * check.
     */
    protected State state;

    protected View loadingView;
    protected ProgressBar progressBar;
    protected TextView loadingText;

    /**
     * Either the view inflated from end_viewstub or one set by setFooterEndView; once non-null,
     * TheEnd reuses it instead of inflating the stub.
     */
    protected View endView;

    public enum State {
        /**
         * 正常，默认是隐藏的
         */
        Normal,

        /**
         * 没有更多数据了
         */
        TheEnd,

        /**
         * 正在刷新
         */
        Loading,

        /**
         * 隐藏，直接不显示
         */
        Hide
    }

    public LoadingFooter(Context context) {
        super(context);
        inflate(context, R.layout.loading_footer, this);
    }

    /**
     * 当前的状态
     */
    public State getState() {
        return state;
    }


    /**
     * 设置当前的状态
     */
    public void setState(State status) {
        setState(status, true);
    }

    /**
     * Removes the previous end view if it sits in the loading_view container, then detaches the
     * new view from any old parent, because Android will not add a view that already has one. A
     * null argument is ignored.
     */
    public void setFooterEndView(View view) {
        if (view == null) {
            return;
        }

        LinearLayout loadingEndViewParent = (LinearLayout) findViewById(ListViewIds.ViewIds.loading_view);
        if (endView != null && endView.getParent() == loadingEndViewParent) {
            loadingEndViewParent.removeView(endView);
        }

        if (view.getParent() != null) {
            ViewGroup parentViewGroup = (ViewGroup) view.getParent();
            parentViewGroup.removeView(view);
        }

        loadingEndViewParent.addView(view);
        endView = view;
    }


    /**
     * 设置当前的状态，isSysAdded决定对应的视图是否显示
     */
    public void setState(State status, final boolean isSysAdded) {
        // Setting the same state twice does nothing, so isSysAdded only takes effect when the
        // state actually changes.
        if (state == status) {
            return;
        }

        this.state = status;
        // Shows the container again on every change, undoing the GONE set by Hide.
        findViewById(ListViewIds.ViewIds.loading_view).setVisibility(View.VISIBLE);
        switch (state) {
            case Normal:
                setOnClickListener(null);
                if (loadingView != null) {
                    loadingView.setVisibility(View.GONE);
                }
                if (endView != null) {
                    endView.setVisibility(View.GONE);
                }
                break;

            case TheEnd:
                if (loadingView != null) {
                    loadingView.setVisibility(View.GONE);
                }
                if (endView == null) {
                    ViewStub viewStub = (ViewStub) findViewById(ListViewIds.ViewIds.end_viewstub);
                    endView = viewStub.inflate();
                } else {
                    endView.setVisibility(View.VISIBLE);
                }
                // The final visibility depends only on isSysAdded; false leaves the end view
                // inflated but GONE.
                endView.setVisibility(isSysAdded ? View.VISIBLE : View.GONE);
                break;

            case Loading:
                if (endView != null) {
                    endView.setVisibility(View.GONE);
                }
                if (loadingView == null) {
                    ViewStub viewStub = (ViewStub) findViewById(ListViewIds.ViewIds.loading_viewstub);
                    loadingView = viewStub.inflate();
                    progressBar = (ProgressBar) loadingView.findViewById(ListViewIds.ViewIds.loading_progress);
                    loadingText = (TextView) loadingView.findViewById(ListViewIds.ViewIds.loading_text);
                } else {
                    loadingView.setVisibility(View.VISIBLE);
                }
                loadingView.setVisibility(isSysAdded ? View.VISIBLE : View.GONE);
                // progressBar and loadingText are assigned only in the inflating branch above, so
                // they are non-null whenever loadingView is.
                progressBar.setVisibility(View.VISIBLE);
                loadingText.setText(ListViewIds.StringIds.list_footer_loading);
                break;
            case Hide:
                // Hide collapses the whole container and leaves its children's visibility as it
                // was for the next state.
                LinearLayout loadingEndViewParent = (LinearLayout) findViewById(ListViewIds.ViewIds.loading_view);
                loadingEndViewParent.setVisibility(View.GONE);
                break;
        }
    }
}
