/*
 * Backs a pager node: it creates the pager view, keeps the list of page shadow nodes that the
 * adapter reads, and turns page and scroll callbacks into "change" events and coordinator scrolls.
 * Page scrolls and additions come in through operators in doAction. The loop flag is read from the
 * node's attributes both when the node is bound and when the LOOPER attribute is set, and it is
 * then pushed into the view.
 */
package com.brivazo.xcore.ui.nodeimpl.viewpager;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

import com.brivazo.xcore.ui.CoreContext;
import com.brivazo.xcore.ui.shadow.ShadowNode;
import com.brivazo.xcore.ui.cssnode.CSSViewPagerNode;
import com.brivazo.xcore.ui.cssnode.operator.Operator;
import com.brivazo.xcore.ui.nodeimpl.IContainerNodeImpl;
import com.brivazo.xcore.ui.nodeimpl.INodeImpl;
import com.brivazo.xcore.ui.nodeimpl.delegate.IView;
import com.brivazo.xcore.ui.nodeimpl.delegate.ViewDelegate;
import com.brivazo.xcore.ui.nodeimpl.sliderview.SliderViewEvent;
import com.brivazo.xcore.ui.nodeimpl.view.ViewNodeImplProxy;

import java.util.ArrayList;

public class ViewPageImplProxy extends ViewNodeImplProxy<ViewPagerNodeImpl, ViewDelegate> {

    /**
     * Pages in display order; the adapter's count and instantiateItem read this list directly, so
     * its index is the real page index.
     */
    public ArrayList<ShadowNode> mPagers = new ArrayList<ShadowNode>();
    /**
     * Holds the last listener registered, so that removeEventListener can take that same instance
     * off the view.
     */
    public ViewPager.OnPageChangeListener mPageChangeListener;
    public boolean mIsLoop;
    public static final String CHANGE_EVENT = "change";

    public ViewPageImplProxy(CoreContext context, ShadowNode node) {
        super(context, node);
    }

    @Override
    protected ViewDelegate createViewDelegate(View view) {
        return new ViewDelegate<>((IView) view, this);
    }

    @Override
    protected ViewPagerNodeImpl createView(CoreContext context) {
        return new ViewPagerNodeImpl(context.getContext(), this);
    }

    @Override
    public void addEventListener(String event) {
        if(CHANGE_EVENT.equals(event)){
            setOnPageChangeListener();
        }
    }

    @Override
    public void removeEventListener(String event) {
       if (CHANGE_EVENT.equals(event) && mPageChangeListener != null) {
            mViewImpl.removeOnPageChangeListener(mPageChangeListener);
        }
    }

    @Override
    public ShadowNode getShadowNode() {
        return super.getShadowNode();
    }

    private void setOnPageChangeListener() {
        mPageChangeListener = new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int position) {
                // The adapter position may be past the page count when looping, so it is folded to
                // a real index first: with 3 pages, position 4 is reported as 1.
                mShadowNode.dispatchEvent(CHANGE_EVENT,
                        new SliderViewEvent(CHANGE_EVENT, mViewImpl.getRealPos(position)));
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // Content width excludes padding; for example, width 300, position 2 and 50 px of
                // offset give 2*300+50 = 650, passed as the second coordinate.
                final int width = mViewImpl.getMeasuredWidth() - mViewImpl.getPaddingLeft() - mViewImpl.getPaddingRight();
                int y = position*width+positionOffsetPixels;
                dispatchCoordinatorScroll(0, y);
            }

        };

        mViewImpl.addOnPageChangeListener(mPageChangeListener);
    }

    @Override
    public void doAction(Operator operator, Object... args) {
        super.doAction(operator, args);
        // Moves by the distance between the requested real page and the current real page, keeping
        // the adapter offset: with 3 pages, current item 7 (real 1) and page 2, the target is
        // 7+2-1 = 8, whose real position is 2.
        if(operator == CSSViewPagerNode.OperatorType.SCROLL2PAGE){
            Integer page = (Integer) args[0];
            int currentItem = mViewImpl.getCurrentItem();
            int realPos = mViewImpl.getRealPos(currentItem);
            int toPage = currentItem+page - realPos;
            mViewImpl.setCurrentItem(toPage);
        }

        if (operator == CSSViewPagerNode.OperatorType.ADDPAGE) {
            final ShadowNode childNode = (ShadowNode) args[0];
            addPage(childNode);
        }
    }

    /**
     * The page is stored even before the view exists; updatePages only notifies an adapter that is
     * already set.
     */
    public void addPage(ShadowNode pager) {
        mPagers.add(pager);
        if (mViewImpl != null) {
            mViewImpl.updatePages();
        }
    }

    /**
     * Attach and detach are forwarded to the shadow node as argument updates named "attachPage"
     * and "detachPage", carrying the page index.
     */
    public void attachPage(int position) {
        getShadowNode().updateArguments("attachPage", new Object[]{position});
    }

    public void detachPage(int position) {
        getShadowNode().updateArguments("detachPage", new Object[]{position});
    }

    public ArrayList<ShadowNode> getPagers() {
        return mPagers;
    }

    @Override
    public boolean attachAt(ShadowNode child, int index) {
        // Creates the child's node impl on demand; the index is not used, and the view is appended
        // at the end.
        INodeImpl node = child.getNodeImpl() == null ? child.createNodeImpl() : child.getNodeImpl();
        View view = node.getView();
        ViewGroup parent = (ViewGroup) view.getParent();
        // An Android view can have only one parent, so it is detached from any previous parent
        // before addView, which would otherwise throw.
        if (parent != null) {
            parent.removeView(view);
        }
        mViewImpl.addView(view);
        return true;
    }

    @Override
    public void detach(ShadowNode child) {
        super.detach(child);
        // Container children also detach their own children, so nested subtrees are released along
        // with the page.
        if (child.getNodeImpl() instanceof IContainerNodeImpl) {
            ((IContainerNodeImpl) child.getNodeImpl()).detachAll();
        }
    }

    @Override
    public void doSetAttr(Operator operator) {
        super.doSetAttr(operator);
        if (operator == CSSViewPagerNode.OperatorType.LOOPER) {
            setLooper();
        }
    }

    private void setLooper() {
        // Defaults to false when the attribute is absent; this path only ever turns looping on and
        // never turns it off.
        mIsLoop = mShadowNode.getAttributeOrDefault(CSSViewPagerNode.OperatorType.LOOPER, false);
        if (mIsLoop) {
            if (mViewImpl != null) {
                mViewImpl.enableInfiniteLooper();
            }
        }
    }

    @Override
    public void bindShadowNode(ShadowNode node) {
        super.bindShadowNode(node);
        // Re-reads the loop attribute after binding, because the attribute may have been set
        // before a node was attached.
        setLooper();
    }
}
