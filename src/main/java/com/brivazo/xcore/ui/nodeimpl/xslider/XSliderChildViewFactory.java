/*
 * Builds page views for a looping slider from the slider's shadow nodes. Each append or remove
 * rebuilds a working list that holds the children once, or twice when there are fewer than five,
 * so page indices wrap over a longer sequence. createView maps any page index onto that list by
 * modulo, builds the whole view subtree from the chosen shadow node, and stores the impl by page
 * index so removeView can return the same view.
 */
package com.brivazo.xcore.ui.nodeimpl.xslider;

import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;

import com.brivazo.xcore.ui.shadow.ShadowNode;
import com.brivazo.xcore.ui.nodeimpl.INodeImpl;
import com.brivazo.xcore.ui.nodeimpl.sliderview.SliderChildViewFactory;

import java.util.ArrayList;
import java.util.List;

public class XSliderChildViewFactory extends SliderChildViewFactory {

    /**
     * Impls keyed by the page index passed to createView; entries leave only through removeView.
     */
    private SparseArray<INodeImpl> mNodeImpls;
    /**
     * List the pages are built from: mShadowNodes once, or twice over when there are fewer than
     * LIMIT_CHILD_COUNT_FOR_LOOP children.
     */
    private List<ShadowNode> mFakeShadowNodes;
    private static final int LIMIT_CHILD_COUNT_FOR_LOOP = 5;
    private boolean mIsFakeState = false;

    public XSliderChildViewFactory() {
        super();
        mRecyclerBin.enableRecycle(false);
        mFakeShadowNodes = new ArrayList<ShadowNode>();
        mNodeImpls = new SparseArray<INodeImpl>();
    }

    @Override
    public void appendChild(int index, ShadowNode shadowNode) {
        super.appendChild(index, shadowNode);
        makeFakeShadowNodes();
    }

    @Override
    public void removeChild(ShadowNode shadowNode) {
        super.removeChild(shadowNode);
        makeFakeShadowNodes();
    }

    protected void makeFakeShadowNodes() {
        mFakeShadowNodes.clear();
        mFakeShadowNodes.addAll(mShadowNodes);
        // Example: 3 children give a 6-entry list with mIsFakeState true; 5 children give a
        // 5-entry list with it false.
        if (mShadowNodes.size() < LIMIT_CHILD_COUNT_FOR_LOOP) {
            mFakeShadowNodes.addAll(mShadowNodes);
            mIsFakeState = true;
        } else {
            mIsFakeState = false;
        }
    }

    @Override
    public View createView(int index) {
        View view = null;
        if (mFakeShadowNodes.size() != 0) {
            // Example: with 6 entries, page index 8 builds entry 2. An empty list leaves the view
            // null and stores nothing.
            INodeImpl nodeImpl = buildNodeView(index % mFakeShadowNodes.size());
            mNodeImpls.put(index, nodeImpl);
            view = nodeImpl.getView();
        }
        return view;
    }

    @Override
    protected INodeImpl buildNodeView(int index) {
        ShadowNode shadowNode = mFakeShadowNodes.get(index);
        buildChildNodeView(null, shadowNode);

        // Only while the list holds duplicates is the built impl laid out here explicitly.
        if (mIsFakeState) {
            shadowNode.getNodeImpl().layoutNodeImpl();
        }

        return shadowNode.getNodeImpl();
    }

    /**
     * Depth first: creates the impl for node, recurses into its children, then adds node's view
     * into the parent's view, which must be a ViewGroup. The top call passes a null parent, so the
     * page's root view is not attached here.
     */
    private void buildChildNodeView(ShadowNode parent, ShadowNode node) {
        INodeImpl nodeImpl = node.createNodeImpl();

        for (int i = 0; i < node.getChildCount(); i++) {
            ShadowNode child = node.getChildAt(i);
            buildChildNodeView(node, child);
        }

        if (parent != null && parent.getNodeImpl() != null)
            ((ViewGroup) parent.getNodeImpl().getView()).addView(nodeImpl
                    .getView());
    }

    @Override
    public View removeView(int index) {
        View view = null;
        // Returns null for an index that was never created or has already been removed.
        INodeImpl nodeImpl = mNodeImpls.get(index);
        if (nodeImpl != null) {
            mNodeImpls.remove(index);
            view = nodeImpl.getView();
        }
        return view;
    }

}
