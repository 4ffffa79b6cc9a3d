/*
 * View pager node that keeps its pages apart from its child list. appendChild only records a page
 * in mPages and sends ADDPAGE with its shadow node. A page becomes a real child when the view
 * reports attachPage for its index and leaves the child list on detachPage; both reports arrive
 * through execute. scrollToPage is exposed to scripts and forwards the index as SCROLL2PAGE.
 */
package com.brivazo.xcore.ui.cssnode;

import com.brivazo.jscore.core.JSMethod;
import com.brivazo.xcore.ui.cssnode.operator.Operator;
import com.brivazo.xcore.ui.nodeimpl.operator.ImplOperatorType;
import com.brivazo.xcore.util.Size2D;

import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class CSSViewPagerNode extends CSSViewNode {

    public static final String VIEW_PAGER_NODE_TAG = "xviewpager";
    public static final String OP_VP_PAGE_DETACH = "detachPage";
    public static final String OP_VP_PAGE_ATTACH = "attachPage";
    /**
     * Pages in append order; the indices in attach and detach messages refer to positions in this
     * list.
     */
    public ArrayList<CSSBaseNode> mPages = new ArrayList<>();

    public CSSViewPagerNode(NodeContext ctx, String tagName, long id) {
        super(ctx, tagName, id);
    }

    @Override
    public void onLayout(int left, int top, int right, int bottom) {
        super.onLayout(left, top, right, bottom);
    }

    @Override
    public void setMeasuredSize(Size2D size) {
        super.setMeasuredSize(size);
    }

    @JSMethod
    public void scrollToPage(int index) {
        passActionOp(CSSViewPagerNode.OperatorType.SCROLL2PAGE, index);
    }

    @Override
    public void setAttribution(String attributions) {
        // Attributes are parsed directly; input that cannot be parsed prints its stack trace and
        // nothing is applied. Only looper is recognised, and its value is passed on unconverted.
        JSONObject jsonObject = null;
        try {
            jsonObject = new JSONObject(attributions);
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }
        Iterator<String> keys = jsonObject.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            switch (key) {
                case "looper":
                    try {
                        Object obj = jsonObject.get(key);
                        if (obj != null)
                            passSetOp(CSSViewPagerNode.OperatorType.LOOPER, obj);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;

            }
        }
    }

    @Override
    public void execute(ImplOperatorType type, Object[] args) {
        super.execute(type, args);
        switch (type) {
            case IMPL_OP_UPDATE_ARGUMENTS:
                pageProcess(args);
                break;
        }
    }

    private void pageProcess(Object[] args) {
        String name = (String) args[0];
        Object[] message = (Object[]) args[1];
        // The first element of the message array is the page index for both attach and detach; any
        // other name does nothing.
        int index = (int) message[0];
        if (OP_VP_PAGE_ATTACH.equals(name)) {
            attachPage(index);
        } else if (OP_VP_PAGE_DETACH.equals(name)) {
            detachPage(index);
        }
    }

    private void detachPage(int index) {
        // Indices past the end of mPages are ignored.
        if (index < mPages.size()) {
            super.removeChild(mPages.get(index));
        }
    }

    private void attachPage(int index) {
        if (index < mPages.size()) {
            CSSBaseNode node = mPages.get(index);
            // A page already in mChildren is not added twice; otherwise it goes at the end, or at
            // index 0 when there is no child list yet.
            if (mChildren != null) {
                if (mChildren.indexOf(node) == -1)
                    super.addChildAt(mPages.get(index), mChildren.size());
            } else {
                super.addChildAt(mPages.get(index), 0);
            }
        }
    }

    @Override
    public void appendChild(CSSBaseNode child) {
        mPages.add(child);
        passActionOp(CSSViewPagerNode.OperatorType.ADDPAGE, child.mShadowNode);

    }

    public enum OperatorType implements Operator {
        SCROLL2PAGE,
        ADDPAGE,
        LOOPER,
    }
}
