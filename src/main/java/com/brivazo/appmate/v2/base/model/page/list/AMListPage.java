/*
 * Holds a list page's data as an ordered list of Sections of rows and lets callers edit it while a
 * list view proxy, fetched from PageProxyFactory under AM_LIST_PAGE, renders it. genView creates
 * the proxy on first use and hands it the section list; each later edit changes mSection and then
 * asks the proxy to refresh. Row positions passed to updateItem are flat across all sections and
 * resolved through SectionHelper. releaseUI drops the proxy and view but keeps the sections, so
 * the next genView builds a fresh proxy over the same data.
 */
package com.brivazo.appmate.v2.base.model.page.list;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import com.brivazo.appmate.v2.base.PageProxyFactory;
import com.brivazo.appmate.v2.base.proxy.ListPageView;
import com.brivazo.appmate.v2.base.unit.AMPage;
import com.brivazo.appmate.v2.base.unit.RowUnit;

import java.util.ArrayList;
import java.util.List;

/**
 * <p>
 * list page，按section分区域展示
 * </p>
 */
public class AMListPage extends AMPage {

    public final static String AM_LIST_PAGE = "amlistpage";
    public final static String ENABLE_DIVER = "enable_dive";

    public List<Section> mSection = new ArrayList<Section>();

    /**
     * initSection runs from this constructor, so a subclass override runs before the subclass's
     * own field initializers.
     */
    public AMListPage(Bundle bundle) {
        super(bundle);
        initSection();
    }

    public void initSection() {
    }

    /**
     * Builder断链器，方便构造bundle类型的query
     */
    public static class AMListPageBuilder {
        public Bundle mBundle;

        public AMListPageBuilder() {
            mBundle = new Bundle();
        }

        /**
         * 是否显示divider
         *
         * @param enable true显示divider
         * @return AMListPageBuilder 链式
         */
        public AMListPageBuilder enableDive(boolean enable) {
            mBundle.putBoolean(ENABLE_DIVER, enable);
            return this;
        }


        public Bundle build() {
            return mBundle;
        }


    }

    /**
     * 批量添加Section
     *
     * @param section
     */
    public void addSectionList(List<Section> section) {
        mSection.addAll(section);
        // Refreshes only once a view exists; the other edit methods check the proxy instead.
        if (mContentView != null) {
            mViewProxy.notifyDataChange();
        }
    }

    /**
     * 添加一个Section, 构造单section，多section时需要拆解区域
     *
     * @param section
     */
    public void addSection(Section section) {
        mSection.add(section);
        if (mContentView != null) {
            mViewProxy.notifyDataChange();
        }
    }

    public View mContentView;
    public ListPageView mViewProxy;

    @Override
    public View genView(Context mContext) {
        // initAdapter runs only when the proxy is created; later calls reuse the proxy and only
        // regenerate the view.
        if (mViewProxy == null) {
            mViewProxy = (ListPageView) PageProxyFactory.getInstance().createPageProxy(AM_LIST_PAGE);
            mViewProxy.initAdapter(mSection);
        }
        mContentView = mViewProxy.genView(mContext, this);
        return mContentView;
    }

    @Override
    public View getView() {
        return mContentView;
    }

    /**
     * 删除一个section
     *
     * @param section
     */
    public void removeSection(Section section) {
        // Section does not override equals, so only that same instance is removed.
        mSection.remove(section);
        notifyItemDataChange();
    }


    protected void notifyItemDataChange() {
        if(mViewProxy != null){
            mViewProxy.notifyDataChange();
        }
    }

    /**
     * 删除所有section
     */
    public void removeAll() {
        mSection.clear();
        notifyItemDataChange();
    }

    /**
     * 更新某个Row的内容，由此可以实现某条数据的更新
     *
     * @param index 在所有section中的row位置
     */
    public void updateItem(int index, Bundle bundle) {
        // Example: with sections of 3 and 2 rows, index 4 resolves to row 1 of the second section,
        // and every key of the bundle is then written to that row. The proxy is notified even when
        // no row matched.
        RowUnit rowUnit = SectionHelper.getRowFromSectionList(mSection,index);
        if(rowUnit != null && bundle != null){
            for(String key : bundle.keySet()){
                rowUnit.update(key,bundle.get(key));
            }
        }
        if (mViewProxy != null) {
            mViewProxy.notifyItemChange(index);
        }
    }


    public void updateItem(int index,String key,Object object){
        RowUnit rowUnit = SectionHelper.getRowFromSectionList(mSection,index);
        if(rowUnit != null){
            rowUnit.update(key,object);
        }
        if (mViewProxy != null) {
            mViewProxy.notifyItemChange(index);
        }
    }


    /**
     * 添加一个逻辑无关的rowUnit,插入最后一个section的最后一个row
     */
    public void appendRowToLastSection(String rowUnit,Bundle bundle){
        // An empty page gets a new Section first so get(size - 1) has an element.
        if(mSection.size() == 0){
            mSection.add(new Section());
        }
        mSection.get(mSection.size() - 1).add(rowUnit,bundle);
        notifyItemDataChange();
    }

    @Override
    public void releaseUI() {
        mViewProxy = null;
        mContentView = null;
    }
}
