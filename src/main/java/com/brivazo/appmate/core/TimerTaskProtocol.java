package com.brivazo.appmate.core;

/** A sampling task that AppMateManager's timer runs every timeInterval seconds. */
public abstract class TimerTaskProtocol {

    protected int timeInterval = 1;

    abstract void execute();
}
