/*
 * Holds the rendering state built from one CoreContext: the body node, node creator, widget
 * factory, two operator queues and the frame scheduler. On each frame the body is laid out and
 * then the queues are drained. The CSS operator queue is flushed before the implementation queue
 * is executed. The first start flushes before laying out.
 */
package com.brivazo.xcore.ui.cssnode;

import com.brivazo.jscore.thread.HandlerDispatcher;
import com.brivazo.xcore.ui.CoreContext;
import com.brivazo.xcore.ui.NodeCreator;
import com.brivazo.xcore.ui.WidgetFactory;
import com.brivazo.xcore.ui.cssnode.operator.CssOperatorQueue;
import com.brivazo.xcore.ui.nodeimpl.operator.ImplOperatorQueue;

public class NodeContext {
    private CoreContext coreContext;
    protected CSSBodyNode body;
    /**
     * Both queues are built with the shared HandlerDispatcher and the core context's thread,
     * passed to the two constructors in opposite argument order.
     */
    public CssOperatorQueue operators;
    public ImplOperatorQueue operatorQueue;
    private NodeCreator nodeCreator;
    private WidgetFactory widgetFactory;
    private FrameScheduler scheduler;

    public NodeContext(CoreContext coreContext) {
        this.coreContext = coreContext;
        nodeCreator = new NodeCreator(this);
        operators = new CssOperatorQueue(HandlerDispatcher.getInstance(), this.coreContext.getThread());
        operatorQueue = new ImplOperatorQueue(this.coreContext.getThread(), HandlerDispatcher.getInstance());
        this.scheduler = new FrameScheduler(this);
        this.widgetFactory = new WidgetFactory(this);
    }

    public CoreContext getCoreContext() {
        return coreContext;
    }

    public void setBody(CSSBodyNode body) {
        this.body = body;
    }

    public CSSBodyNode getBody() {
        return body;
    }

    public FrameScheduler getScheduler() {
        return scheduler;
    }


    public void layoutThenFlush() {
        layoutBody();
        flushOperators();
    }

    public void flushThenLayout() {
        flushOperators();
        layoutBody();
    }

    public NodeCreator getNodeCreator() {
        return nodeCreator;
    }

    public WidgetFactory getWidgetFactory() {
        return widgetFactory;
    }

    /**
     * setBody must be called before either frame order runs, because body is used here without a
     * null check.
     */
    private void layoutBody() {
        body.layout();
    }

    private void flushOperators() {
        // CSS-side operators are flushed before the implementation operators run.
        operators.flush();
        operatorQueue.execute();
    }
}
