/*
 * Starts the frame loop: it flushes and lays out once, then has the core timer run a FrameTask at
 * interval 17.
 */
package com.brivazo.xcore.ui.cssnode;

public class FrameScheduler {
    private NodeContext context;

    private FrameTask task;

    public FrameScheduler(NodeContext context) {
        this.context = context;
    }

    public void start() {
        context.flushThenLayout();
        task = new FrameTask(context);
        context.getCoreContext().getTimer().setInterval(17, task);
    }
}
