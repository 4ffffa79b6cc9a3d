/*
 * Handles a click on a row of the domain-picking list. The click becomes a join point that
 * PageTrackAspect traces, then goes in a DomainPickClickClosure to aroundWithErrorReport, whose
 * run calls onClickBody. onClickBody stores the clicked position as the activity's selection,
 * which the dialog's confirm button later reads.
 */
package com.brivazo.componentizationframework.core.tools;

import android.view.View;

import com.brivazo.aspect.PageTrackAspect;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;

class DomainPickClickListener
  implements View.OnClickListener
{
  private static JoinPoint.StaticPart clickJoinPoint = null;
  final DomainPickAdapter adapter;
  final LegoTemplateManagerAct.ListItemHolder holder;

  static
  {
    preClinit();
  }

  private static void preClinit()
  {
    Factory factory = new Factory("LegoTemplateManagerAct.java", DomainPickClickListener.class);
    clickJoinPoint = factory.makeSJP("method-execution", factory.makeMethodSig("1", "onClick", "com.brivazo.componentizationframework.core.tools.LegoTemplateManagerAct$4$1", "android.view.View", "v", "", "void"), 203);
  }

  DomainPickClickListener(DomainPickAdapter adapter, LegoTemplateManagerAct.ListItemHolder holder)
  {
    this.adapter = adapter;
    this.holder = holder;
  }

  // 原始点击逻辑：刷新旧的选中项，再选中并刷新被点击的项
  static final void onClickBody(DomainPickClickListener listener, View view, JoinPoint joinPoint)
  {
    // The old index is bounds-checked because it may be -1 when nothing is chosen yet. Refreshing
    // it lets DomainPickAdapter repaint the old row in the unselected color.
    if (listener.adapter.activity.mSelectBizDomainIndex >= 0
        && listener.adapter.activity.mSelectBizDomainIndex < LegoTemplateDataKeeper.getInstance().size()) {
      listener.adapter.notifyItemChanged(listener.adapter.activity.mSelectBizDomainIndex);
    }
    // The position is read at click time, so it matches the row the holder shows now. Example:
    // with row 2 selected, clicking row 5 rebinds rows 2 and 5.
    listener.adapter.activity.mSelectBizDomainIndex = listener.holder.getAdapterPosition();
    listener.adapter.notifyItemChanged(listener.adapter.activity.mSelectBizDomainIndex);
  }
  
  @Override
  public void onClick(View view)
  {
    JoinPoint joinPoint = Factory.makeJP(clickJoinPoint, this, this, view);
    PageTrackAspect.getInstance().traceViewClick(joinPoint);
    PageTrackAspect.getInstance().aroundWithErrorReport(new DomainPickClickClosure(new Object[] { this, view, joinPoint }).linkClosureAndJoinPoint(69648));
  }
}
