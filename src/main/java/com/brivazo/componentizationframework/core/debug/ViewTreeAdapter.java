/*
 * Shows a component tree as a flat, indented RecyclerView list of component ids. setData walks the
 * ComponentTreeNode tree depth first, keeps the nodes whose component is still attached to its
 * parent, and records each kept node's depth on the node. onBindViewHolder turns that depth into
 * left padding and colors the id by isValidToDisplay. Tapping a row passes the component to
 * DetailClickListener, which opens its detail screen.
 */
package com.brivazo.componentizationframework.core.debug;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.brivazo.componentizationframework.core.interfaces.IComponent;
import com.brivazo.componentizationframework.core.interfaces.IComponentParent;
import com.brivazo.componentizationframework.core.interfaces.IContainer;
import com.brivazo.componentizationframework.core.tools.LegoEngine;
import com.brivazo.componentizationframework.core.tools.NumberUtil;
import com.brivazo.componentizationframework.core.vlayout.GridLayoutSection;

import java.util.ArrayList;
import java.util.List;

public class ViewTreeAdapter extends RecyclerView.Adapter<ViewTreeAdapter.SimpleViewHolder> {

    private final Context mContext;
    private final List<ComponentTreeNode> mList;
    /**
     * Starting values only; the constructor replaces all three with pixel sizes converted from dp.
     */
    private int mIndentSize = 0;
    private int mItemHeight = ViewGroup.LayoutParams.WRAP_CONTENT;
    private int mDividerSize = 1;


    public ViewTreeAdapter(Context context) {
        mContext = context;
        mList = new ArrayList<>();
        mIndentSize = NumberUtil.dpToPx(mContext, 16.0f);
        mItemHeight = NumberUtil.dpToPx(mContext, 24.0f);
        mDividerSize = NumberUtil.dpToPx(mContext, 1.0f);
    }

    /**
     * Rebuilds the list from scratch and does not notify the RecyclerView; a null root leaves the
     * list empty.
     */
    public void setData(ComponentTreeNode node) {
        mList.clear();
        flat(node, 0);
    }

    private void flat(ComponentTreeNode node, int level) {
        if (node == null) {
            return;
        }
        IComponent component = node.getContent();
        if (component != null) {
            IComponentParent parent = component.getParent();
            if (parent instanceof IContainer) {
                List<IComponent> list = ((IContainer) parent).getChildrenCopy();
                // A node is listed when its parent container's current children include it, or
                // when the parent is a GridLayoutSection, which skips that check. A component
                // whose parent is neither an IContainer nor a LegoEngine is not listed.
                if (parent instanceof GridLayoutSection || (list != null && list.contains(component))) {
                    mList.add(node);
                    node.setLevel(level);
                }
            } else if (parent instanceof LegoEngine) {
                mList.add(node);
                node.setLevel(level);
            }

        }
        // Children are visited even when their own node was skipped, and still at level + 1, so
        // they keep the indent of their place in the tree.
        List<ComponentTreeNode> children = node.getChildren();
        if (children != null && children.size() > 0) {
            for (ComponentTreeNode child : children) {
                flat(child, level + 1);
            }
        }
    }

    @Override
    public SimpleViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        TextView textView = new TextView(mContext);
        textView.setTextSize(14.0f);
        textView.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
        textView.setBackgroundDrawable(generateTextBackground());

        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, mItemHeight);
        textView.setLayoutParams(layoutParams);
        return new SimpleViewHolder(textView);
    }

    @Override
    public void onBindViewHolder(SimpleViewHolder holder, int position) {
        ComponentTreeNode node = mList.get(position);
        IComponent component = node.getContent();
        if (component == null) {
            Log.e("ViewTreeAdapter", "ViewTreeAdapter node get component returns null.");
            return;
        }
        String id = component.getComponentId();
        boolean isValid = component.isValidToDisplay();
        int level = node.getLevel();
        holder.mTextView.setText(id);
        // Indent grows with depth: at 16dp per level, a node at level 2 is padded by the pixel
        // width of 32dp.
        holder.mTextView.setPadding(mIndentSize * level, 0, 0, 0);
        holder.mTextView.setTextColor(Color.parseColor(isValid ? "#66BB6A" : "#F44336"));
        // A new listener is set on every bind, replacing the one left from the row's previous
        // item.
        holder.mTextView.setOnClickListener(new DetailClickListener(this, component));
    }

    @Override
    public int getItemCount() {
        return mList.size();
    }


    private Drawable generateTextBackground() {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setShape(GradientDrawable.RECTANGLE);
        drawable.setColor(Color.WHITE);
        // The 1dp stroke around each white row draws the divider lines between rows.
        drawable.setStroke(mDividerSize, Color.parseColor("#EEEEEE"));
        return drawable;
    }


    public static class SimpleViewHolder extends RecyclerView.ViewHolder {

        private final TextView mTextView;

        public SimpleViewHolder(View itemView) {
            super(itemView);
            // The cast holds because onCreateViewHolder always passes a TextView as the item view.
            mTextView = (TextView) itemView;
        }
    }

}
