package com.brivazo.appmate.v2.base.model.ui.pageviewimpl;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.brivazo.appmate.AppmateResources;
import com.brivazo.appmate.v2.base.model.page.list.Section;
import com.brivazo.appmate.v2.base.model.page.list.SectionHelper;
import com.brivazo.appmate.v2.base.proxy.ListPageView;
import com.brivazo.appmate.v2.base.unit.AMPage;
import com.brivazo.appmate.v2.base.unit.RowUnit;

import java.util.List;

/**
 * The view of a list page: the rows of all its sections, one under the other, in a scroll view
 * (list_page_ly). Each row makes its own view and binds its data into it.
 */
public class AMListPageViewImpl implements ListPageView {

    private List<Section> sections;
    private LinearLayout rowsLayout;

    @Override
    public void initAdapter(List<Section> sections) {
        this.sections = sections;
    }

    @Override
    public View genView(Context context, AMPage amPage) {
        View view = LayoutInflater.from(context).inflate(AppmateResources.LayoutRes.list_page_ly, null);
        rowsLayout = (LinearLayout) view.findViewById(AppmateResources.IdRes.list_page);
        notifyDataChange();
        return view;
    }

    @Override
    public void notifyDataChange() {
        if (rowsLayout == null) {
            return;
        }
        rowsLayout.removeAllViews();
        for (int i = 0; i < SectionHelper.getSectionListSize(sections); i++) {
            RowUnit row = SectionHelper.getRowFromSectionList(sections, i);
            // a row whose id nothing registered stands as null in its section
            if (row != null) {
                rowsLayout.addView(row.genView(rowsLayout.getContext()));
                row.bindData();
            }
        }
    }

    @Override
    public void notifyItemChange(int pos) {
        RowUnit row = SectionHelper.getRowFromSectionList(sections, pos);
        if (row != null) {
            row.bindData();
        }
    }
}
