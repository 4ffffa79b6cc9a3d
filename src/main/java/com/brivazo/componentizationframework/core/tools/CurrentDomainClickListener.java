/*
 * Handles a click on the current-domain row in the domain-picking dialog. The click becomes an
 * AspectJ join point that PageTrackAspect traces. It is then wrapped in a
 * CurrentDomainClickClosure and handed to aroundWithErrorReport, and the closure's run calls
 * onClickBody. onClickBody highlights the row, clears the list selection and applies the scanned
 * mock URL to the activity's current domain at once, without waiting for the dialog's confirm
 * button.
 */
package com.brivazo.componentizationframework.core.tools;

import android.view.View;
import android.widget.Toast;

import com.bellano.debug.MessageHandler;
import com.brivazo.aspect.PageTrackAspect;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;

class CurrentDomainClickListener
  implements View.OnClickListener
{
  /**
   * Static description of the tracked onClick, built once when the class loads and reused for
   * every click's join point.
   */
  private static JoinPoint.StaticPart clickJoinPoint = null;
  final LegoTemplateManagerAct activity;
  final LegoTemplateManagerAct.ListItemView currentPageItemView;

  static
  {
    preClinit();
  }

  private static void preClinit()
  {
    Factory factory = new Factory("LegoTemplateManagerAct.java", CurrentDomainClickListener.class);
    clickJoinPoint = factory.makeSJP("method-execution", factory.makeMethodSig("1", "onClick", "com.brivazo.componentizationframework.core.tools.LegoTemplateManagerAct$3", "android.view.View", "v", "", "void"), 176);
  }

  CurrentDomainClickListener(LegoTemplateManagerAct act, LegoTemplateManagerAct.ListItemView view)
  {
    activity = act;
    currentPageItemView = view;
  }

  // 原始点击逻辑：选中当前业务域并设置mock链接
  static final void onClickBody(CurrentDomainClickListener listener, View view, JoinPoint joinPoint)
  {
    listener.currentPageItemView.setBackgroundColor(listener.activity.mSelectColor);
    // Index -1 means no list row is chosen, so the dialog's confirm button skips its own useMock
    // call and only closes.
    listener.activity.mSelectBizDomainIndex = -1;
    LegoTemplateDataKeeper.getInstance().useMock(listener.activity.mCurrentBizDomain, listener.activity.mScanMockUrl);
    MessageHandler.makeText(listener.activity, "设置mock链接成功", Toast.LENGTH_SHORT).show();
  }
  
  @Override
  public void onClick(View view)
  {
    JoinPoint joinPoint = Factory.makeJP(clickJoinPoint, this, this, view);
    PageTrackAspect.getInstance().traceViewClick(joinPoint);
    PageTrackAspect.getInstance().aroundWithErrorReport(new CurrentDomainClickClosure(new Object[] { this, view, joinPoint }).linkClosureAndJoinPoint(69648));
  }
}
