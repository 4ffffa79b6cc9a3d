package com.brivazo.componentizationframework.core.tools;

import android.view.View;
import android.widget.Toast;

import com.bellano.debug.MessageHandler;
import com.brivazo.aspect.PageTrackAspect;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;

/**
 * Click on the current-domain row at the top of the scan dialog.
 */
class LegoTemplateManagerAct$3
  implements View.OnClickListener
{
  private static JoinPoint.StaticPart ajc$tjp_0 = null;
  final LegoTemplateManagerAct this$0;
  final LegoTemplateManagerAct.ListItemView val$currentPageItemView;

  static
  {
    ajc$preClinit();
  }

  private static void ajc$preClinit()
  {
    Factory factory = new Factory("LegoTemplateManagerAct.java", LegoTemplateManagerAct$3.class);
    ajc$tjp_0 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "onClick", "com.brivazo.componentizationframework.core.tools.LegoTemplateManagerAct$3", "android.view.View", "v", "", "void"), 176);
  }

  LegoTemplateManagerAct$3(LegoTemplateManagerAct act, LegoTemplateManagerAct.ListItemView view)
  {
    this$0 = act;
    val$currentPageItemView = view;
  }

  // 原始点击逻辑：选中当前业务域并设置mock链接
  static final void onClick_aroundBody0(LegoTemplateManagerAct$3 listener, View view, JoinPoint joinPoint)
  {
    // Only this row is highlighted. Resetting the index means OK applies no list row unless one is
    // tapped afterwards.
    listener.val$currentPageItemView.setBackgroundColor(listener.this$0.mSelectColor);
    listener.this$0.mSelectBizDomainIndex = -1;
    // The mock is applied right away on tap, using the URL kept from the scan.
    LegoTemplateDataKeeper.getInstance().useMock(listener.this$0.mCurrentBizDomain, listener.this$0.mScanMockUrl);
    MessageHandler.makeText(listener.this$0, "设置mock链接成功", Toast.LENGTH_SHORT).show();
  }
  
  @Override
  public void onClick(View view)
  {
    JoinPoint joinPoint = Factory.makeJP(ajc$tjp_0, this, this, view);
    PageTrackAspect.getInstance().traceViewClick(joinPoint);
    PageTrackAspect.getInstance().aroundWithErrorReport(new LegoTemplateManagerAct$3$AjcClosure1(new Object[] { this, view, joinPoint }).linkClosureAndJoinPoint(69648));
  }
}
