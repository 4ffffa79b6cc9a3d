package com.brivazo.componentizationframework.core.tools;

import android.view.View;

import com.brivazo.aspect.PageTrackAspect;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;

/**
 * Tap on a list row in the scan dialog. Only one row is selected at a time.
 */
class LegoTemplateManagerAct$4$1
  implements View.OnClickListener
{
  private static JoinPoint.StaticPart ajc$tjp_0 = null;
  final LegoTemplateManagerAct$4 this$1;
  final LegoTemplateManagerAct.ListItemHolder val$holder;

  static
  {
    ajc$preClinit();
  }

  private static void ajc$preClinit()
  {
    Factory factory = new Factory("LegoTemplateManagerAct.java", LegoTemplateManagerAct$4$1.class);
    ajc$tjp_0 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "onClick", "com.brivazo.componentizationframework.core.tools.LegoTemplateManagerAct$4$1", "android.view.View", "v", "", "void"), 203);
  }

  LegoTemplateManagerAct$4$1(LegoTemplateManagerAct$4 adapter, LegoTemplateManagerAct.ListItemHolder holder)
  {
    this$1 = adapter;
    val$holder = holder;
  }

  // 原始点击逻辑：刷新旧的选中项，再选中并刷新被点击的项
  static final void onClick_aroundBody0(LegoTemplateManagerAct$4$1 listener, View view, JoinPoint joinPoint)
  {
    // The old row is redrawn only if its index is in range, so -1 or an index past the size is
    // skipped.
    if (listener.this$1.this$0.mSelectBizDomainIndex >= 0
        && listener.this$1.this$0.mSelectBizDomainIndex < LegoTemplateDataKeeper.getInstance().size()) {
      listener.this$1.notifyItemChanged(listener.this$1.this$0.mSelectBizDomainIndex);
    }
    // The position is read at tap time. The OK button later uses this index.
    listener.this$1.this$0.mSelectBizDomainIndex = listener.val$holder.getAdapterPosition();
    listener.this$1.notifyItemChanged(listener.this$1.this$0.mSelectBizDomainIndex);
  }
  
  @Override
  public void onClick(View view)
  {
    JoinPoint joinPoint = Factory.makeJP(ajc$tjp_0, this, this, view);
    PageTrackAspect.getInstance().traceViewClick(joinPoint);
    // The array order must match what the closure's run() casts.
    PageTrackAspect.getInstance().aroundWithErrorReport(new LegoTemplateManagerAct$4$1$AjcClosure1(new Object[] { this, view, joinPoint }).linkClosureAndJoinPoint(69648));
  }
}
