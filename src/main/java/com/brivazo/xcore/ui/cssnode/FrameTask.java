/*
 * Timer callback that lays out the body and then flushes the queued operators.
 */
package com.brivazo.xcore.ui.cssnode;

class FrameTask implements Runnable {

    private NodeContext context;

    public FrameTask(NodeContext context) {
        this.context = context;
    }

    @Override
    public void run() {
        context.layoutThenFlush();
    }
}
