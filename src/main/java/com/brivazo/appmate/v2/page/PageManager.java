/*
 * Runs the floating debug panel. A lazily created singleton, once init receives a Context,
 * registers page and row modules, builds the FloatWindow container and pushes a root group page
 * holding the Debug page. Pages opened later are pushed onto a stack kept as two parallel lists,
 * pages and pageViews, with currentPage and currentView pointing at the top. pushPage swaps the
 * container's content view, and goBack pops back to the previous entry without ever removing the
 * root. Page instances are reused from the base PageManager when it already holds one under that
 * name, else created through AmCreator.
 */
package com.brivazo.appmate.v2.page;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.brivazo.appmate.v2.base.AmCreator;
import com.brivazo.appmate.v2.base.PageProxyFactory;
import com.brivazo.appmate.v2.base.RowProxyFactory;
import com.brivazo.appmate.v2.base.cache.ModuleRegistrar;
import com.brivazo.appmate.v2.base.model.ui.AMViewProxyFactory;
import com.brivazo.appmate.v2.base.model.page.tab.AMGroupPage;
import com.brivazo.appmate.v2.base.unit.AMPage;
import com.brivazo.appmate.v2.floating.FloatWindow;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;

/**
 * 参考 {@link com.brivazo.appmate.v2.base.PageManager}
 */
public class PageManager {

    /**
     * close sets this to null, so the next getInstance builds a new manager.
     */
    private static PageManager instance;

    /**
     * Created in init and destroyed in close; every page view is shown inside it.
     */
    private FloatWindow container;

    /**
     * Top of the stack, kept in step with the last entries of pages and pageViews.
     */
    private AMPage currentPage;
    private View currentView;

    /**
     * Parallel stacks: pageViews at index i holds the view generated for pages at index i, and
     * index 0 is the root group page.
     */
    private ArrayList<AMPage> pages;
    private ArrayList<View> pageViews;

    /**
     * Set by init and cleared by close; most methods treat a non-null value as the initialized
     * flag.
     */
    private Context context;

    public static PageManager getInstance() {
        if (instance == null) {
            instance = new PageManager();
        }
        return instance;
    }

    private PageManager() {

    }

    /**
     * Stops the service with this action, limited to this app's package; does nothing before init.
     */
    public void stopService(){
        if(context!=null) {
            Intent intent = new Intent();
            intent.setAction("com.brivazo.appmate.materserver");
            intent.setPackage(context.getPackageName());
            context.stopService(intent);
        }
    }

    /**
     * Closes every stacked page, clears the views, releases the base PageManager and destroys the
     * window, then discards the singleton so later calls start fresh.
     */
    public void close() {
        if (context != null) {
            for (AMPage page : pages) {
                page.pageClose();
            }
            pageViews.clear();
            com.brivazo.appmate.v2.base.PageManager.release();
            container.destroy();
        }
        instance = null;
        context = null;
    }


    /**
     * Setup runs only while context is null, so a second call with another Context is ignored.
     * Modules and view factories are registered before context and the container are set. context
     * must be set before openPage below, which returns early while it is null.
     */
    public void init(Context context) {
        if (this.context == null) {
            ModuleRegistrar.getInstance().registerPages();
            ModuleRegistrar.getInstance().registerRows();
            AMViewProxyFactory viewFactory = new AMViewProxyFactory();
            PageProxyFactory.getInstance().setViewFactory(viewFactory);
            RowProxyFactory.getInstance().setViewFactory(viewFactory);
            this.context = context;
            container = new FloatWindow(this.context);
            pages = new ArrayList<>();
            // 第一个和container的页面保持相同
            pageViews = new ArrayList<>();

            String[] pageArray = {
                    "Debug",
            };

            // Shadows the pages field; this Bundle carries the created page list under "pages" for
            // the group page.
            Bundle pages = new Bundle();
            pages.putSerializable("pages", createPages(pageArray));
            // Becomes the root at index 0 of the stack, which goBack never removes and the methods
            // ending in 2 act on.
            openPage("grouppage", pages, "root");
        }

    }


    /**
     * Adds a tab to the root group page; ignored before init or when the root is not an
     * AMGroupPage.
     */
    public void addPage2(AMPage page) {
        if (context != null && pages.size() > 0) {
            AMPage topic = pages.get(0);
            if (topic instanceof AMGroupPage) {
                ((AMGroupPage) topic).addPage(page);
            }

        }
    }

    /**
     * Same guards as addPage2, removing the root group's tab registered under path.
     */
    public void removePage2(String path) {
        if (context != null && pages.size() > 0) {
            AMPage topic = pages.get(0);
            if (topic instanceof AMGroupPage) {
                ((AMGroupPage) topic).removePage(path);
            }

        }
    }

    /**
     * 更新第二层，二层tab变化要用
     *
     * @param oldName 之前的pageName
     * @param newName 现在要改成的名字
     */
    public void updatePageName2(String oldName, String newName) {

        if (context != null && pages.size() > 0) {
            AMPage topic = pages.get(0);
            if (topic instanceof AMGroupPage) {
                ((AMGroupPage) topic).updatePageName(oldName, newName);
            }
        }
    }

    /**
     * Names that fail to instantiate or return null are skipped, so the result can be shorter than
     * the input, or empty.
     */
    private ArrayList<AMPage> createPages(String[] pageArray) {
        ArrayList<AMPage> result = new ArrayList<>();
        for (String pageName : pageArray) {
            try {
                AMPage page = AmCreator.createPage(pageName, new Bundle());
                if (page != null) {
                    result.add(page);
                }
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
        return result;
    }

    /**
     * 关闭整个view容器
     */
    public boolean canGoBack() {
        // Once initialized, returns whatever the container's toggleUp reports; before init it
        // returns false.
        boolean result = false;
        if (context != null) {
           return container.toggleUp();
        }
        return result;
    }

    /**
     * Pops the top page only while more than the root remains; root plus two pages becomes root
     * plus one. The old view leaves the container before the page is closed or has its UI
     * released, depending on isLazyInit. The new top is shown from its stored view, or from
     * getView when that entry is null.
     */
    public void goBack() {
        // 只能返回子页面，不能返回主页面
        if (context != null && pages.size() > 1) {
            // 先去掉栈顶页面
            pages.remove(pages.size() - 1);
            pageViews.remove(pageViews.size() - 1);
            // 移除当前view，这时候用的还是老的历史栈
            container.removeContentView(currentView);
            if (currentPage.isLazyInit()) {
                currentPage.pageClose();
            } else {
                currentPage.releaseUI();
            }
            // 倒第二个替换成topic
            AMPage topPage = pages.get(pages.size() - 1);
            View topView = null;
            if (pageViews.get(pageViews.size() - 1) != null) {
                topView = pageViews.get(pageViews.size() - 1);
            } else {
                topView = topPage.getView();
            }
            container.addContentView(topView);
            currentPage = topPage;
            currentView = topView;
        }
    }

    /**
     * 打开模块
     *
     * @param webpath
     * @param bundle
     */
    public void open(String webpath, Bundle bundle) {
        // Prefers a page the base PageManager already holds under webpath, otherwise creates one
        // with the bundle. If creation throws, the error is printed and nothing is pushed; a null
        // page is ignored by pushPage.
        if (context != null) {
            AMPage newPage = null;
            try {
                if (com.brivazo.appmate.v2.base.PageManager.getInstance().getPage(webpath) != null) {
                    newPage = com.brivazo.appmate.v2.base.PageManager.getInstance().getPage(webpath);
                } else {
                    newPage = AmCreator.createPage(webpath, bundle);
                }
                pushPage(newPage);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * False while no container has been created.
     */
    public boolean isVisible() {
        if(container!=null){
            return container.isUp();
        }
        return false;
    }

    /**
     * Wraps the single page in a new group page with going back enabled and opens it through the
     * current singleton. The page is looked up or created even before init, but open then does
     * nothing.
     */
    public void openGroupPage(String className, Bundle bundle) {
        AMPage newPage = null;
        try {
            if (com.brivazo.appmate.v2.base.PageManager.getInstance().getPage(className) != null) {
                newPage = com.brivazo.appmate.v2.base.PageManager.getInstance().getPage(className);
            } else {
                newPage = AmCreator.createPage(className, bundle);
            }
            ArrayList<AMPage> pages = new ArrayList<>();
            pages.add(newPage);
            getInstance().open("grouppage", new AMGroupPage.AMGroupPageBuilder().setPage(pages)
                    .enableGoBack(true).build());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The old view is removed before the new one is added, and both stacks grow together so goBack
     * can pop them in step.
     */
    protected void pushPage(AMPage page) {
        if (page != null) {
            pages.add(page);
            View pageview = page.genView(context);
            currentPage = page;
            container.removeContentView(currentView);
            container.addContentView(pageview);
            currentView = pageview;
            pageViews.add(currentView);
        }
    }

    /**
     * 一般用于topic传来个webPath{不需要自己维护的webpath}，做二层页面
     *
     * @param className 类名
     * @param bundle
     * @param pageName  这个页面的名字
     */
    public void openPage(String className, Bundle bundle, String pageName) {
        // Same lookup as open, but also names the page before pushing it. Any exception, including
        // one from setPageName, is printed and the push is skipped.
        if (context != null) {
            try {
                AMPage newPage = null;
                if (com.brivazo.appmate.v2.base.PageManager.getInstance().getPage(className) != null) {
                    newPage = com.brivazo.appmate.v2.base.PageManager.getInstance().getPage(className);
                } else {
                    newPage = AmCreator.createPage(className, bundle);
                }
                newPage.setPageName(pageName);
                pushPage(newPage);
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }

    /**
     * Gives the floating window focus back on resume; like onPause, it acts only after init.
     */
    public void onResume() {

        if (context != null) {
            container.enableFocus();
        }

    }

    public void onPause() {

        if (context != null) {
            container.disableFocus();
        }

    }

}
