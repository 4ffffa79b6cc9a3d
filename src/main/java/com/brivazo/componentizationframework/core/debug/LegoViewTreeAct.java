/*
 * Shows the component tree captured by ComponentAspect in a vertical RecyclerView through
 * ViewTreeAdapter. The adapter gets null when no root was captured or the root was already
 * collected. While this screen is open the floating debug toolbar is hidden; finish shows it again
 * only if it was visible on entry.
 */
package com.brivazo.componentizationframework.core.debug;

import android.app.Activity;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;

import com.brivazo.android.awesome.schedulers.DispatchQueueSchedulers;
import com.brivazo.componentizationframework.core.network.util.JsonUtil;

import java.lang.ref.WeakReference;
import java.util.List;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;

public class LegoViewTreeAct extends Activity {

  private boolean mIsShowToolbar = false;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    ViewTreeAdapter adapter = new ViewTreeAdapter(this);
    WeakReference<ComponentTreeNode> weakReference = ComponentAspect.sCurrentRootNode;
    ComponentTreeNode root = weakReference == null ? null : weakReference.get();
    adapter.setData(root);
    RecyclerView recyclerView = new RecyclerView(this);
    recyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
    recyclerView.setAdapter(adapter);
    setContentView(recyclerView);
    // Visibility must be recorded before hiding, or finish would always see the toolbar as hidden.
    mIsShowToolbar = LogViewManager.getInstance().isToolbarShown();
    LogViewManager.getInstance().hideToolbar();
  }

  @Override
  public void finish() {
    super.finish();
    if (mIsShowToolbar) {
      LogViewManager.getInstance().showToolbar();
    }
  }

  /**
   * Refreshes every node and serializes the tree on the io scheduler, then logs the JSON together
   * with the time both steps took.
   */
  private void getViewTreeJson(final ComponentTreeNode rootNode) {
    Observable.create(new Observable.OnSubscribe<String>() {
      @Override
      public void call(Subscriber<? super String> subscriber) {
        long start = System.currentTimeMillis();
        refreshComponentInfo(rootNode);
        String json = JsonUtil.toJson(rootNode);
        long elapsed = System.currentTimeMillis() - start;
        Log.d("LEGO_VIEW_TREE", "get result use = " + elapsed + "ms, \nresult = " + json);
      }
    }).subscribeOn(DispatchQueueSchedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe();

  }

  /**
   * Walks the tree depth-first, parent before children; a null node or a node with no children
   * ends that branch.
   */
  private void refreshComponentInfo(ComponentTreeNode node) {
    if (node != null) {
      node.refreshComponentInfo();
      List<ComponentTreeNode> nodeList = node.getChildren();
      if (nodeList == null || nodeList.size() <= 0) {
        return;
      }
      for (ComponentTreeNode treeNode : nodeList) {
        refreshComponentInfo(treeNode);
      }
    }
  }
}
