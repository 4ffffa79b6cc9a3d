/*
 * Handles the scan button. The click becomes a join point that PageTrackAspect traces, then goes
 * in a ScanClickClosure to aroundWithErrorReport, whose run calls onClickBody. onClickBody starts
 * the scanner for a result, and the answer comes back to LegoTemplateManagerAct.onActivityResult.
 */
package com.brivazo.componentizationframework.core.tools;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.brivazo.aspect.PageTrackAspect;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;

class ScanClickListener
  implements View.OnClickListener
{
  /**
   * Static description of the tracked onClick, built once when the class loads and shared by every
   * click.
   */
  private static JoinPoint.StaticPart clickJoinPoint = null;
  final LegoTemplateManagerAct activity;

  static
  {
    preClinit();
  }

  private static void preClinit()
  {
    Factory factory = new Factory("LegoTemplateManagerAct.java", ScanClickListener.class);
    clickJoinPoint = factory.makeSJP("method-execution", factory.makeMethodSig("1", "onClick", "com.brivazo.componentizationframework.core.tools.LegoTemplateManagerAct$1", "android.view.View", "v", "", "void"), 87);
  }

  ScanClickListener(LegoTemplateManagerAct act)
  {
    activity = act;
  }

  // 原始点击逻辑：打开扫码页面
  static final void onClickBody(ScanClickListener listener, View view, JoinPoint joinPoint)
  {
    // The scanner is reached through an implicit VIEW intent on a custom-scheme URI, with the
    // scanbarcode extra set to true.
    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("mgjclient://scan"));
    intent.putExtra("scanbarcode", true);
    // Request code 1010 must match the check in onActivityResult, or the scan result is ignored.
    listener.activity.startActivityForResult(intent, 1010);
  }
  
  @Override
  public void onClick(View view)
  {
    JoinPoint joinPoint = Factory.makeJP(clickJoinPoint, this, this, view);
    PageTrackAspect.getInstance().traceViewClick(joinPoint);
    PageTrackAspect.getInstance().aroundWithErrorReport(new ScanClickClosure(new Object[] { this, view, joinPoint }).linkClosureAndJoinPoint(69648));
  }
}
