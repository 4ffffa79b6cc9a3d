package com.brivazo.componentizationframework.core.tools;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.brivazo.aspect.PageTrackAspect;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;

/**
 * Scan button listener. Each click is traced first, then the body runs inside the error-reporting
 * wrapper.
 */
class LegoTemplateManagerAct$1
  implements View.OnClickListener
{
  /**
   * Built once in the static block, before any click can happen.
   */
  private static JoinPoint.StaticPart ajc$tjp_0 = null;
  final LegoTemplateManagerAct this$0;

  static
  {
    ajc$preClinit();
  }

  private static void ajc$preClinit()
  {
    Factory factory = new Factory("LegoTemplateManagerAct.java", LegoTemplateManagerAct$1.class);
    ajc$tjp_0 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "onClick", "com.brivazo.componentizationframework.core.tools.LegoTemplateManagerAct$1", "android.view.View", "v", "", "void"), 87);
  }

  LegoTemplateManagerAct$1(LegoTemplateManagerAct act)
  {
    this$0 = act;
  }

  // 原始点击逻辑：打开扫码页面
  static final void onClick_aroundBody0(LegoTemplateManagerAct$1 listener, View view, JoinPoint joinPoint)
  {
    // Request code 1010 must stay equal to the value checked in onActivityResult.
    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("mgjclient://scan"));
    intent.putExtra("scanbarcode", true);
    listener.this$0.startActivityForResult(intent, 1010);
  }
  
  @Override
  public void onClick(View view)
  {
    // The click is traced before the body runs.
    JoinPoint joinPoint = Factory.makeJP(ajc$tjp_0, this, this, view);
    PageTrackAspect.getInstance().traceViewClick(joinPoint);
    // The array order must match what the closure's run() casts.
    PageTrackAspect.getInstance().aroundWithErrorReport(new LegoTemplateManagerAct$1$AjcClosure1(new Object[] { this, view, joinPoint }).linkClosureAndJoinPoint(69648));
  }
}
