/*
 * Renders a page-style row. genView creates a PageRowLayout and bindView caches its title and
 * subtitle views, then bindData copies values from an AMRowPage onto them and installs the click
 * handler. Subclasses such as the option row call this bindData first and rely on the fields it
 * sets. A click prefers a jump URL, then a click callback, then the row's own action.
 */
package com.brivazo.appmate.v2.base.model.ui.rowviewimpl;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.ixronex.utils.ScreenUtils;
import com.bellano.uri.UriNavigator;
import com.brivazo.appmate.AppmateResources;
import com.brivazo.appmate.v2.base.model.row.AMRowPage;
import com.brivazo.appmate.v2.base.proxy.RowViewGenerator;
import com.brivazo.appmate.v2.base.unit.RowUnit;
import com.brivazo.layout.PageRowLayout;

public class AMRowPageViewImpl implements RowViewGenerator {

    protected String mTitle;
    protected String mSubTitle;
    protected boolean mIndicatedIcon;

    protected AMRowPage.PageItemClick mPageItemClick;
    protected String mUrl;

    public TextView mTitleTv;
    public TextView mSubTitleTv;
    public View mContentView;


    @Override
    public View genView(Context context) {
        final PageRowLayout pageRowLayout = new PageRowLayout(context);

        bindView(pageRowLayout);

        return mContentView;
    }

    /**
     * Public so a caller can attach an existing PageRowLayout; any other view type fails the cast.
     */
    public void bindView(View AMRowUnit) {
        mContentView = AMRowUnit;
        mTitleTv = ((PageRowLayout) mContentView).titleTv;
        mSubTitleTv = ((PageRowLayout) mContentView).subTitleTv;
    }

    @Override
    public void bindData(RowUnit AMRowUnit) {
        final AMRowPage row = (AMRowPage) AMRowUnit;
        mTitle = (String) row.getValue("title", "");
        mSubTitle = (String) row.getValue("subTitle", "");
        mIndicatedIcon = (boolean) row.getValue("indicate", false);
        mPageItemClick = (AMRowPage.PageItemClick) row.getValue("click", null);
        mUrl = (String) row.getValue("jump_url", "");

        // An empty title or subtitle leaves the text already in the view, so a reused view can
        // keep an earlier row's value.
        if (!TextUtils.isEmpty(mTitle)) {
            mTitleTv.setText(mTitle);
        }

        if (!TextUtils.isEmpty(mSubTitle)) {
            mSubTitleTv.setText(mSubTitle);
        }

        // The arrow drawable and its 5dp padding are set only when indicate is true; nothing here
        // clears them otherwise.
        if (mIndicatedIcon) {
            Drawable drawable = mSubTitleTv.getResources().getDrawable(AppmateResources.DrawableRes.appmate_more_indicate);
            mSubTitleTv.setCompoundDrawablesWithIntrinsicBounds(null, null, drawable , null);
            mSubTitleTv.setCompoundDrawablePadding(ScreenUtils.getInstance().dpToPx(5));
        }


        // Precedence is a non-empty jump_url opened through UriNavigator, else the click callback
        // from the row values, else the row's onClickAction. mUrl and mPageItemClick are fields
        // read at click time, while row is captured at bind time.
        mContentView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!TextUtils.isEmpty(mUrl)) {
                    UriNavigator.openUri(mContentView.getContext(), mUrl, null, true);
                } else {
                    if (mPageItemClick != null ) {
                        mPageItemClick.onClickAction(v);
                    } else {
                        row.onClickAction(v);
                    }
                }
            }
        });
    }
}
