/*
 * Shows a title and subtitle in a TwoTextLayout, both in one colour taken from the row, and opens
 * a detail page on click. The click builds a list page holding two detail-text rows with the title
 * and subtitle, makes it the only page of a group page, and opens that through PageManager.
 * genView must run before bindData, which writes into the cached text views.
 */
package com.brivazo.appmate.v2.base.model.ui.rowviewimpl;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.brivazo.appmate.v2.base.AmCreator;
import com.brivazo.appmate.v2.base.model.page.list.AMListPage;
import com.brivazo.appmate.v2.base.model.page.list.Section;
import com.brivazo.appmate.v2.base.model.page.tab.AMGroupPage;
import com.brivazo.appmate.v2.base.model.row.AMRowDetailText;
import com.brivazo.appmate.v2.base.model.row.AMRowTwoText;
import com.brivazo.appmate.v2.base.proxy.RowViewGenerator;
import com.brivazo.appmate.v2.base.unit.AMPage;
import com.brivazo.appmate.v2.base.unit.RowUnit;
import com.brivazo.appmate.v2.page.PageManager;
import com.brivazo.layout.TwoTextLayout;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;

public class AMRowTwoTextViewImpl implements RowViewGenerator {

    public TextView mTitleTv;
    public TextView mSubTitleTv;
    public View mContentView;

    public String mTitle;
    public String mSubTitle;
    public int mTextColor;


    @Override
    public View genView(Context context) {
        mContentView = new TwoTextLayout(context);
        mTitleTv = ((TwoTextLayout) mContentView).titleTv;
        mSubTitleTv = ((TwoTextLayout) mContentView).subTitleTv;

        return mContentView;
    }

    @Override
    public void bindData(RowUnit AMRowUnit) {
        final AMRowTwoText row = (AMRowTwoText) AMRowUnit;

        mTitle = (String) row.getValue("title", "");
        mSubTitle = (String) row.getValue("subTitle", "");
        // A missing textColor gives 0, a fully transparent colour, and it is applied to both
        // views.
        mTextColor = (int) row.getValue("textColor", 0);


        mTitleTv.setText(mTitle);
        // INVISIBLE, unlike GONE in the detail-text row, keeps an empty view's space so the other
        // text does not shift.
        mTitleTv.setVisibility(TextUtils.isEmpty(mTitle) ? View.INVISIBLE : View.VISIBLE);
        mSubTitleTv.setText(mSubTitle);
        mSubTitleTv.setVisibility(TextUtils.isEmpty(mSubTitle) ? View.INVISIBLE : View.VISIBLE);
        mTitleTv.setTextColor(mTextColor);
        mSubTitleTv.setTextColor(mTextColor);
        // The listener reads mTitle, mSubTitle and mTextColor when clicked, so the detail page
        // shows the values from the latest bindData on this view.
        mContentView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // The calls in this block can throw the checked reflection exceptions caught
                    // below; each is only printed, so on failure no page opens.
                    AMListPage amListPage = (AMListPage)AmCreator.createPage(
                            "listpage", new AMListPage.AMListPageBuilder().enableDive(false).build());

                    // 利用现有的AMGroupPage容器来承载该页
                    final ArrayList<AMPage> pageList = new ArrayList<>();
                    pageList.add(amListPage);
                    // Both rows use the logdetailitem type; the first carries the title and the
                    // second the subtitle, each under a fixed label and in the row's text colour.
                    amListPage.addSection(
                            new Section()
                                    .add("logdetailitem", new AMRowDetailText.AMRowLogDetailBuild()
                                            .setTitle("Title:")
                                            .setSubTitle(mTitle)
                                            .setSubTextColor(mTextColor)
                                            .build())
                                    .add("logdetailitem", new AMRowDetailText.AMRowLogDetailBuild()
                                            .setTitle("Detail:")
                                            .setSubTitle(mSubTitle)
                                            .setSubTextColor(mTextColor)
                                            .build())
                    );
                    amListPage.setPageName("LogDetail");

                    // The group page gets the single-page list and has going back enabled.
                    PageManager.getInstance().open("grouppage", new AMGroupPage.AMGroupPageBuilder()
                            .setPage(pageList)
                            .enableGoBack(true)
                            .build());
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                } catch (InvocationTargetException e) {
                    e.printStackTrace();
                } catch (InstantiationException e) {
                    e.printStackTrace();
                } catch (NoSuchMethodException e) {
                    e.printStackTrace();
                }
            }
        });
    }

}
