/*
 * Closure holding the listener, clicked view and join point in state slots 0 to 2. Its run ignores
 * its own arguments and forwards these three to ScanClickListener.onClickBody.
 */
package com.brivazo.componentizationframework.core.tools;

import android.view.View;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class ScanClickClosure
  extends AroundClosure
{
  public ScanClickClosure(Object[] args)
  {
    super(args);
  }
  
  @Override
  public Object run(Object[] args)
  {
    Object[] state = this.state;
    ScanClickListener.onClickBody((ScanClickListener)state[0], (View)state[1], (JoinPoint)state[2]);
    return null;
  }
}
