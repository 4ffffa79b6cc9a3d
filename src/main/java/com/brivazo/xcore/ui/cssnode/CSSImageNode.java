/*
 * Holds an image node's source and placeholder and sends each change as an operator. A "{{name}}"
 * source is not applied at once. It is recorded on the clone helper under X_SRC, and applyData
 * later resolves it into a real source. Measurement uses only the explicit style size plus any
 * border.
 */
package com.brivazo.xcore.ui.cssnode;

import com.brivazo.jscore.core.JSField;
import com.brivazo.xcore.css.JsonParser;
import com.brivazo.xcore.css.StyleUtils;
import com.brivazo.xcore.jsParser.JSValue;
import com.brivazo.xcore.ui.cssnode.operator.Operator;
import com.brivazo.xcore.util.Size2D;

import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class CSSImageNode extends CSSBaseNode {
    public static final String NODE_TAG = "image";
    public static final String X_SRC = "x-src";
    private String mImageSrc;
    private String mPlaceHolder;

    public enum OperatorType implements Operator {
        SET_IMAGE_SRC,
        SET_PLACE_HOLDER,
        SET_SUFFIX;
    }

    public CSSImageNode(NodeContext context, String tag, long diffops) {
        super(context, tag, diffops);
    }

    /**
     * Null and unchanged sources are skipped, so SET_IMAGE_SRC is sent only when the value
     * actually changes.
     */
    public void setSrc(String src) {
        if (src == null || (mImageSrc != null && mImageSrc.equals(src))) {
            return;
        }
        mImageSrc = src;
        passSetOp(OperatorType.SET_IMAGE_SRC, mImageSrc);
    }

    @JSField(field = "src", method = JSField.Method.Get)
    public String getSrc() {
        return mImageSrc;
    }

    /**
     * Unlike setSrc, this sends the op on every call, even for a repeated or null value.
     */
    public void setPlaceHolder(String placeHolder) {
        mPlaceHolder = placeHolder;
        passSetOp(OperatorType.SET_PLACE_HOLDER, mPlaceHolder);
    }

    public void setSuffix(String suffix) {
        passSetOp(OperatorType.SET_SUFFIX, suffix);
    }

    @Override
    public void setAttribution(String param) {
        JSONObject att = JsonParser.parse(param);
        if (att == null) {
            return;
        }

        try {
            Iterator<?> it = att.keys();
            while (it.hasNext()) {
                String key = it.next().toString();
                // Each value is read as a string and routed through setAttribute, so keys follow
                // the same matching rules.
                setAttribute(key, att.getString(key));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void setAttribute(String key, String value) {
        if (key.equalsIgnoreCase("src")) {
            // "{{name}}" binds the source to data applied later
            if (value.startsWith("{{") && value.endsWith("}}")) {
                // For example, "{{avatar}}" becomes "avatar". Every brace pair in the value is
                // removed, not only the outer ones.
                String name = value.replace("{{", "").replace("}}", "");
                getCloneHelper().setAttribute(X_SRC, name);
                // Returning here means a bound src is never forwarded to super.setAttribute.
                return;
            } else {
                setSrc(value.trim());
            }
        } else if (key.equalsIgnoreCase("placeholder")) {
            setPlaceHolder(value);
        } else if (key.equals("suffix")) {
            setSuffix(value);
        }
        // Every key except a bound src reaches the base class, including keys handled above.
        super.setAttribute(key, value);
    }

    @Override
    public void cloneExtraData(CSSBaseNode dest) {
        CSSImageNode destNode = (CSSImageNode) dest;
        // setSrc on the copy sends an op only if its source differs. setPlaceHolder always sends
        // one.
        destNode.setSrc(this.mImageSrc);
        destNode.setPlaceHolder(this.mPlaceHolder);
        super.cloneExtraData(dest);
    }

    @Override
    protected void applyData(String dataName, JSValue jsValue) {
        if (dataName.equals(X_SRC)) {
            // Resolves the binding recorded under X_SRC, using the data value's string as the new
            // source.
            setSrc(jsValue.strValue);
        }
        super.applyData(dataName, jsValue);
    }

    @Override
    public Size2D onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        // Starts from zero and ignores the measure specs. An image without an explicit style size
        // measures as 0 by 0 plus any border.
        mMeasuredSize = new Size2D(0, 0);
        if (!StyleUtils.isUndefined(mStyle.width)) {
            mMeasuredSize.width = mStyle.getMeasuredWidth();
        }

        if (!StyleUtils.isUndefined(mStyle.height)) {
            mMeasuredSize.height = mStyle.getMeasuredHeight();
        }

        if (mStyle.borderWidth > 0) {
            // The border counts on both sides. For example, width 100 with borderWidth 2 gives
            // 104.
            mMeasuredSize.width = mMeasuredSize.width + mStyle.borderWidth * 2;
            mMeasuredSize.height = mMeasuredSize.height + mStyle.borderWidth * 2;
        }
        return mMeasuredSize;
    }
}
