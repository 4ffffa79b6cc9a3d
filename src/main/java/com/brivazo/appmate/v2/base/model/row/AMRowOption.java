/*
 * Models a row that shows one selected string out of a list of options. bindData reads the option
 * list from the row's Bundle into mOptions. A click builds a list page with one entry per option
 * and opens it inside a group page. Picking an entry goes back, stores the chosen string under
 * "selectedOption" and rebinds the view. The class reuses AMRowPage's Bundle lookup, builder and
 * generator field, and update can change only the selected option.
 */
package com.brivazo.appmate.v2.base.model.row;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import com.brivazo.appmate.v2.base.AmCreator;
import com.brivazo.appmate.v2.base.RowProxyFactory;
import com.brivazo.appmate.v2.base.model.page.list.AMListPage;
import com.brivazo.appmate.v2.base.model.page.list.Section;
import com.brivazo.appmate.v2.page.PageManager;

import java.lang.ref.WeakReference;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class AMRowOption extends AMRowPage
{
    public static final String AM_ROW_OPTION = "amrowoption";

    public static final String OPTIONS = "options";
    public static final String SELECTED_OPTION = "selectedOption";
    public static final String GROUP_PAGE = "grouppage";
    public static final String LIST_PAGE_ITEM = "list_page_item";
    public static final String LIST_PAGE = "listpage";

    /**
     * Filled only by bindData and null until then; while it is null a click opens nothing.
     */
    protected ArrayList<String> mOptions;

    public AMRowOption(Bundle bundle)
    {
        super(bundle);
    }

    /**
     * The inherited setters return RowPageBuild, so in a chain call setOptions and
     * setCurrentOption before any of them, or cast back.
     */
    public static class AMRowOptionBuild extends RowPageBuild
    {
        public AMRowOptionBuild setOptions(ArrayList<String> options)
        {
            mBuild.putStringArrayList(OPTIONS, options);
            return this;
        }

        public AMRowOptionBuild setCurrentOption(String option)
        {
            mBuild.putString(SELECTED_OPTION, option);
            return this;
        }
    }

    @Override
    public View genView(Context context)
    {
        if (mViewProxy == null || mViewProxy.get() == null)
        {
            mViewProxy = new WeakReference<>(RowProxyFactory.getInstance().createRowProxy(AM_ROW_OPTION));
        }
        return mViewProxy.get().genView(context);
    }

    @Override
    public void bindData()
    {
        // super.bindData already hands this row to the generator once, before mOptions is read;
        // the second call below lets it see the refreshed options.
        super.bindData();
        mOptions = (ArrayList)getValue(OPTIONS, null);
        if (mViewProxy != null && mViewProxy.get() != null)
        {
            mViewProxy.get().bindData(this);
        }
    }

    @Override
    public List<String> getAttributes()
    {
        // Only the selected option is listed, matching the one key that update accepts.
        return new ArrayList<>(Arrays.asList(SELECTED_OPTION));
    }

    @Override
    public boolean update(String k, Object v)
    {
        // Returns false for every other key and when there is no Bundle; a non-String value for
        // the accepted key fails the cast with ClassCastException.
        if(mBundle != null){
            if(SELECTED_OPTION.equals(k)){
                mBundle.putString(k, (String)v);
                return true;
            }
        }
        return false;
    }

    /**
     * position indexes mOptions as it stood when the list page was built; with options ["A","B"],
     * position 1 stores "B". The list page is left first, then the value is stored and the row
     * view is rebound.
     */
    public void onOptionSelect(int position){
        PageManager.getInstance().goBack();
        update(SELECTED_OPTION, mOptions.get(position));
        if(mViewProxy != null && mViewProxy.get() != null){
            mViewProxy.get().bindData(this);
        }
    }

    @Override
    public void onClickAction(View v)
    {
        if(mOptions != null){
            AMListPage p = null;
            try
            {
                // The page is created reflectively from the "listpage" key; any reflection failure
                // below is only printed, and no page opens.
                p = (AMListPage)AmCreator.createPage(LIST_PAGE, new Bundle());
                Section section = new Section();
                for(int i = 0;i< mOptions.size();i++){
                    // Copied into a final local so each anonymous click handler keeps its own
                    // index.
                    final int position = i;
                    final String option = mOptions.get(i);
                    Bundle row = new AMRowPage.RowPageBuild().setTitle(option).setOnItemClick(new PageItemClick()
                    {
                            @Override
                        public void onClickAction(View v)
                        {
                            onOptionSelect(position);
                        }
                    }).build();
                    section.add(LIST_PAGE_ITEM, row);
                }

                ArrayList pages = new ArrayList<>();
                p.addSection(section);
                // The page name comes from this row's title, or "" when it has none.
                p.setPageName((String)getValue("title",""));
                pages.add(p);
                Bundle bundle = new Bundle();
                // The group page receives its pages as a serializable list, with back navigation
                // enabled.
                bundle.putSerializable("pages", pages);
                bundle.putBoolean("enableGoBack", true);
                PageManager.getInstance().open(GROUP_PAGE, bundle);
            }
            catch (IllegalAccessException e)
            {
                e.printStackTrace();
            }
            catch (InvocationTargetException e)
            {
                e.printStackTrace();
            }
            catch (InstantiationException e)
            {
                e.printStackTrace();
            }
            catch (NoSuchMethodException e)
            {
                e.printStackTrace();
            }
        }
    }
}
