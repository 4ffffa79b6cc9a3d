/*
 * Carries the current-domain click's listener, view and join point, so that the aspect's around
 * advice can run CurrentDomainClickListener.onClickBody through run().
 */
package com.brivazo.componentizationframework.core.tools;

import android.view.View;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class CurrentDomainClickClosure
  extends AroundClosure
{
  public CurrentDomainClickClosure(Object[] args)
  {
    super(args);
  }
  
  @Override
  public Object run(Object[] args)
  {
    Object[] state = this.state;
    // The casts follow the array order built in onClick.
    CurrentDomainClickListener.onClickBody((CurrentDomainClickListener)state[0], (View)state[1], (JoinPoint)state[2]);
    return null;
  }
}
