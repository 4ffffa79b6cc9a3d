/*
 * Builds a row from a DetailTextLayout and fills it from an AMRowDetailText; genView must run
 * before bindData, because bindData writes into the text views that genView caches.
 */
package com.brivazo.appmate.v2.base.model.ui.rowviewimpl;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.brivazo.appmate.v2.base.model.row.AMRowDetailText;
import com.brivazo.appmate.v2.base.proxy.RowViewGenerator;
import com.brivazo.appmate.v2.base.unit.RowUnit;
import com.brivazo.layout.DetailTextLayout;

public class AMRowDetailTextViewImpl implements RowViewGenerator {

    public TextView mTitleTv;
    public TextView mSubTitleTv;
    public View mContentView;

    public String mTitle;
    public String mSubTitle;
    public int mTextColor;


    @Override
    public View genView(Context context) {
        mContentView = new DetailTextLayout(context);
        mTitleTv = ((DetailTextLayout) mContentView).titleTv;
        mSubTitleTv = ((DetailTextLayout) mContentView).subTitleTv;

        return mContentView;
    }

    @Override
    public void bindData(RowUnit AMRowUnit) {
        // The cast is unchecked, so passing any RowUnit that is not an AMRowDetailText throws
        // ClassCastException.
        final AMRowDetailText row = (AMRowDetailText) AMRowUnit;

        mTitle = (String) row.getValue("title", "");
        mSubTitle = (String) row.getValue("detailText", "");
        // An absent textColor gives 0, which as an ARGB colour int is fully transparent text.
        mTextColor = (int) row.getValue("textColor", 0);


        mTitleTv.setText(mTitle);
        mSubTitleTv.setText(mSubTitle);
        // An empty title hides the title view with GONE, so it gives up its space, while the
        // subtitle stays visible either way.
        mTitleTv.setVisibility(TextUtils.isEmpty(mTitle) ? View.GONE : View.VISIBLE);
        mSubTitleTv.setTextColor(mTextColor);

    }

}
