package com.brivazo.componentizationframework.core.tools;

import android.view.View;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class LegoTemplateManagerAct$3$AjcClosure1
  extends AroundClosure
{
  public LegoTemplateManagerAct$3$AjcClosure1(Object[] args)
  {
    super(args);
  }
  
  @Override
  public Object run(Object[] args)
  {
    Object[] state = this.state;
    LegoTemplateManagerAct$3.onClick_aroundBody0((LegoTemplateManagerAct$3)state[0], (View)state[1], (JoinPoint)state[2]);
    return null;
  }
}
