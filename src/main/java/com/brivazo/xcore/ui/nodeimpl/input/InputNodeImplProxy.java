/*
 * Binds an input shadow node to an InputNodeImpl view. bindShadowNode copies the node's text,
 * placeholder, placeholder color, input type, max length, confirm type, cursor color and
 * auto-focus attributes onto the view, and doSetAttr reapplies one attribute when its operator
 * arrives. doAction maps the blur and focus operators to the view's keyboard-aware methods, and
 * updateStyle applies text color, size, padding and a background drawn from the shadow node.
 * Events are set up in two stages: addEvents creates the shared EventHandler and the focus and
 * touch listeners, then addEventListener enables single events on them. addEvents therefore has to
 * run before focus, blur or change is registered.
 */
package com.brivazo.xcore.ui.nodeimpl.input;

import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Build;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import com.brivazo.xcore.css.CSSInputType;
import com.brivazo.xcore.css.CssStyle;
import com.brivazo.xcore.css.StyleUtils;
import com.brivazo.xcore.css.TextStyle;
import com.brivazo.xcore.ui.CoreContext;
import com.brivazo.xcore.ui.shadow.ShadowNode;
import com.brivazo.xcore.ui.cssnode.CSSInputNode;
import com.brivazo.xcore.ui.cssnode.operator.Operator;
import com.brivazo.xcore.ui.nodeimpl.delegate.IViewDelegate;
import com.brivazo.xcore.ui.nodeimpl.listener.BlurAndChangeEventListener;
import com.brivazo.xcore.ui.nodeimpl.listener.ConfirmActionListener;
import com.brivazo.xcore.ui.nodeimpl.listener.EventHandler;
import com.brivazo.xcore.ui.nodeimpl.listener.EventHandlerType;
import com.brivazo.xcore.ui.nodeimpl.listener.FocusEventListener;
import com.brivazo.xcore.ui.nodeimpl.listener.InputEventListener;
import com.brivazo.xcore.ui.nodeimpl.proxy.NodeImplProxy;
import com.brivazo.xcore.ui.nodeimpl.util.EditTextBackground;
import com.brivazo.xcore.util.ColorParser;

import java.util.Set;

public class InputNodeImplProxy extends NodeImplProxy<InputNodeImpl, IViewDelegate> {
    /**
     * Shared by the focus, blur and change listeners; created in addEvents and set to null in
     * removeEventListener.
     */
    protected EventHandler mHandler;

    protected BlurAndChangeEventListener mBlurAndChangeEventListener;
    protected FocusEventListener mFocusChangeListener;
    protected InputEventListener mTextListener;
    protected TextView.OnEditorActionListener mConfirmActionListener;

    /**
     * Last text applied from the shadow node; passed to the blur-and-change listener as its origin
     * text when change is registered.
     */
    protected String mText;
    protected String mConfirmType;
    /**
     * Character limit setMaxLength uses when the node has no max-length attribute or the attribute
     * is not an Integer.
     */
    protected static int MAX_LENGTH_DEFAULT = 140;

    public InputNodeImplProxy(CoreContext ctx, ShadowNode item) {
        super(ctx, item);

        // Posted to the view's queue, so the scroll reset to the origin runs after construction
        // finishes rather than during it.
        mViewImpl.post(new Runnable() {
            @Override
            public void run() {
                mViewImpl.scrollTo(0, 0);
            }
        });
    }

    @Override
    protected InputNodeImpl createView(CoreContext ctx) {
        return new InputNodeImpl(ctx, this);
    }

    @Override
    public void doAction(Operator action, Object... params) {
        // Base handling runs first; blur and focus are applied after it.
        super.doAction(action, params);
        if (action == CSSInputNode.OperatorType.BLUR) {
            blur();
        } else if (action == CSSInputNode.OperatorType.FOCUS) {
            focus();
        }
    }

    @Override
    public void doSetAttr(Operator arg) {
        // Each operator rereads only its own attribute from the bound node. Operators not listed
        // here, including max length, are ignored.
        if (arg == CSSInputNode.OperatorType.SET_INPUT_TEXT) {
            updateText(mShadowNode);
        } else if (arg == CSSInputNode.OperatorType.SET_INPUT_PLACEHOLDER) {
            updatePlaceHolder(mShadowNode);
        } else if (arg == CSSInputNode.OperatorType.SET_PLACEHOLDER_COLOR) {
            updatePlaceHolderColor(mShadowNode);
        } else if (arg == CSSInputNode.OperatorType.SET_INPUT_TEXT_TYPE) {
            updateType(mShadowNode);
        } else if (arg == CSSInputNode.OperatorType.SET_INPUT_FOCUSED) {
            autoFocus(mShadowNode);
        } else if (arg == CSSInputNode.OperatorType.SET_CONFIRM_TYPE) {
            setConfirmType();
        } else if (arg == CSSInputNode.OperatorType.SET_CURSOR_COLOR) {
            setCurseColor();
        }
    }

    /**
     * Maps number, text and password to Android input types; password combines the text class with
     * the password variation. Other values leave the input type unchanged. An attribute that is
     * not a CSSInputType fails the cast, which is caught and printed.
     */
    protected void updateType(ShadowNode shadowNode) {
        if (shadowNode != null) {
            try {
                Object object = shadowNode
                        .getAttribute(CSSInputNode.OperatorType.SET_INPUT_TEXT_TYPE);

                if (object != null) {
                    CSSInputType type = (CSSInputType) object;

                    switch (type) {
                        case CSS_INPUT_NUMBER:
                            mViewImpl.setInputType(InputType.TYPE_CLASS_NUMBER);
                            break;
                        case CSS_INPUT_TEXT:
                            mViewImpl.setInputType(InputType.TYPE_CLASS_TEXT);
                            break;
                        case CSS_INPUT_PASSWORD:
                            mViewImpl.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                            break;
                        default:
                            break;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    protected void updatePlaceHolder(ShadowNode shadowNode) {
        // A null node clears the hint, but a bound node with no placeholder keeps the previous
        // hint.
        if (null == shadowNode) {
            mViewImpl.setHint("");
        } else {
            Object object = shadowNode
                    .getAttribute(CSSInputNode.OperatorType.SET_INPUT_PLACEHOLDER);
            if (null != object) {
                try {
                    String placeholder = (String) object;
                    mViewImpl.setHint(placeholder);

                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        }
    }

    protected void updatePlaceHolderColor(ShadowNode shadowNode) {
        // With no node this clears the hint text, not the hint color.
        if (null == shadowNode) {
            mViewImpl.setHint("");
        } else {

            Object object = shadowNode
                    .getAttribute(CSSInputNode.OperatorType.SET_PLACEHOLDER_COLOR);
            if (null != object) {
                try {
                    String placeholderColor = (String) object;
                    // Any exception from the cast or from parsing is printed, and the hint color
                    // stays as it was.
                    int color = ColorParser.parseColor(placeholderColor);
                    mViewImpl.setHintTextColor(color);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    protected void updateText(ShadowNode shadowNode) {
        if (shadowNode == null) {
            mViewImpl.setText("");
        } else {
            try {
                Object object = shadowNode
                        .getAttribute(CSSInputNode.OperatorType.SET_INPUT_TEXT);

                if (object != null) {
                    String text = (String) object;
                    // mText changes only when the node supplies text, so updateText(null) clears
                    // the view but keeps the last value here.
                    mText = text;
                    mViewImpl.setText(text);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    protected void autoFocus(ShadowNode shadowNode) {
        if (shadowNode != null) {
            try {
                Object object = shadowNode
                        .getAttribute(CSSInputNode.OperatorType.SET_INPUT_FOCUSED);
                if (object != null) {
                    // Only true triggers focus; false does not blur an input that already has
                    // focus.
                    boolean focused = (Boolean) object;
                    if (focused) {
                        focus();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    protected void setConfirmType() {
        if (mShadowNode != null) {
            // Unlike the other updaters, this reads mShadowNode directly and casts without a
            // catch, so a non-String attribute throws to the caller.
            String confirmType = (String) mShadowNode
                    .getAttribute(CSSInputNode.OperatorType.SET_CONFIRM_TYPE);
            if (TextUtils.isEmpty(confirmType)) {
                return;
            }
            // Unknown strings fall back to IME_ACTION_DONE but are still stored. For example,
            // "enter" sets the done action while getConfirmType returns "enter".
            int imeOptions = EditorInfo.IME_ACTION_DONE;
            switch (confirmType) {
                case "go":
                    imeOptions = EditorInfo.IME_ACTION_GO;
                    break;
                case "done":
                    imeOptions = EditorInfo.IME_ACTION_DONE;
                    break;
                case "next":
                    imeOptions = EditorInfo.IME_ACTION_NEXT;
                    break;
                case "search":
                    imeOptions = EditorInfo.IME_ACTION_SEARCH;
                    break;
                case "send":
                    imeOptions = EditorInfo.IME_ACTION_SEND;
                    break;
            }

            mConfirmType = confirmType;

            mViewImpl.setImeOptions(imeOptions);
        }

    }

    /**
     * Parses the cursor-color attribute and passes it to the view's reflection-based
     * setCursorColor; cast and parse failures are printed.
     */
    protected void setCurseColor() {
        if (mShadowNode != null) {
            Object object = mShadowNode.getAttribute(CSSInputNode.OperatorType.SET_CURSOR_COLOR);
            if (object != null) {
                if (mViewImpl != null) {
                    try {
                        String colorString = (String) object;
                        int color = ColorParser.parseColor(colorString);
                        mViewImpl.setCursorColor(color);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    public void blur() {
        if (mViewImpl != null) {
            mViewImpl.blur();
        }
    }

    public void focus() {
        if (mViewImpl != null) {
            mViewImpl.focus();
        }
    }

    @Override
    public ShadowNode getShadowNode() {
        return mShadowNode;
    }

    /**
     * 增加输入框事件监听 focus, blur, change, input
     */
    @Override
    public void addEventListener(String type) {
        super.addEventListener(type);

        // input, focus, blur and change match without regard to case, but confirm must match
        // exactly.
        if (type.equalsIgnoreCase("input")) {
            // Each input registration adds another text watcher, and only the latest is kept in
            // mTextListener for removal.
            mTextListener = new InputEventListener(mShadowNode);
            mViewImpl.addTextChangedListener(mTextListener);
        } else if (type.equalsIgnoreCase("focus")) {
            mHandler.setEnableFocus(true);
            // Focus is enabled on both the handler and the touch listener that addEvents built.
            mFocusChangeListener.setEnableFocus(true);

        } else if (type.equalsIgnoreCase("blur")) {
            mHandler.setEnableBlur(true);
        } else if (type.equalsIgnoreCase("change")) {
            mHandler.setEnableChange(true);
            // Seeds the change listener with the text last applied from the shadow node.
            mBlurAndChangeEventListener.setOriginText(mText);

        } else if (type.equals("confirm")) {
            mConfirmActionListener = new ConfirmActionListener(this);
            mViewImpl.setOnEditorActionListener(mConfirmActionListener);
        }
    }

    @Override
    public void removeEventListener(String type) {
        // Every listener and the handler are torn down whatever type is passed. Pending blur and
        // change messages are removed so none are delivered after removal.
        super.removeEventListener(type);
        mViewImpl.setOnTouchListener(null);
        mViewImpl.setOnFocusChangeListener(null);
        mViewImpl.setOnEditorActionListener(null);
        mViewImpl.removeTextChangedListener(mTextListener);
        mTextListener = null;
        mConfirmActionListener = null;
        mBlurAndChangeEventListener = null;
        mFocusChangeListener = null;
        if (mHandler != null) {
            mHandler.removeMessages(EventHandlerType.BLUR_EVENT_TYPE.ordinal());
            mHandler.removeMessages(EventHandlerType.CHANGE_EVENT_TYPE.ordinal());
        }
        mHandler = null;
    }

    @Override
    protected void updateStyle(CssStyle style) {
        if (!(style instanceof TextStyle)) {
            return;
        }
        // Font size defaults to 14 when undefined and is set in raw pixels, while resetStyle uses
        // 14 dip.
        InputNodeImpl view = mViewImpl;
        TextStyle textStyle = (TextStyle) style;
        {
            view.setTextColor(textStyle.color);
            float fontSize;
            if (StyleUtils.isUndefined(textStyle.fontSize)) {
                fontSize = 14f;
            } else {
                fontSize = textStyle.fontSize;
            }
            view.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontSize);
            setTextAlign();
            setOverflow(style.getTextOverflow());
            setWhiteSpace(style.getWhiteSpace());
            setTextDecoration(style.getTextDecoration());
        }

        // padding + border
        view.setPadding(style.paddingLeft + style.borderWidth,
                style.paddingTop + style.borderWidth, style.paddingRight
                        + style.borderWidth, style.paddingBottom
                        + style.borderWidth);

        // Padding above adds the border width to each side, so text starts inside the border. The
        // background is built from the bound node, and setBackgroundDrawable serves API levels
        // below Jelly Bean, where setBackground is absent.
        EditTextBackground background = new EditTextBackground();
        background.setDrawAttr(mShadowNode);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            view.setBackground(background);
        } else {
            view.setBackgroundDrawable(background);
        }

        view.requestLayout();
    }

    protected void setTextAlign() {
        // Only vertical centering is applied; the style's text alignment is not read.
        mViewImpl.setGravity(Gravity.CENTER_VERTICAL);
    }

    protected void setOverflow(int overflow) {
        // Only this single overflow value turns on end ellipsizing; other values leave the current
        // setting.
        if (overflow == 524288) {
            mViewImpl.setEllipsize(TextUtils.TruncateAt.END);
        }
    }

    public String getConfirmType() {
        return mConfirmType;
    }

    protected void setWhiteSpace(int whiteSpace) {
        // Every white-space value gives a single line.
        mViewImpl.setMaxLines(1);
    }

    protected void setMaxLength(ShadowNode shadowNode) {
        // An Integer attribute sets the limit. Any other type fails the cast and falls back to
        // 140.
        Object obj = shadowNode.getAttribute(CSSInputNode.OperatorType.SET_INPUT_TEXT_MAX_LENGTH);
        int maxLen = MAX_LENGTH_DEFAULT;
        if (obj != null) {
            try {
                maxLen = (Integer) obj;
            } catch (Exception e) {
                maxLen = MAX_LENGTH_DEFAULT;
                e.printStackTrace();
            }
        }

        // Replaces all existing input filters with this single length filter.
        InputFilter[] filters = {new InputFilter.LengthFilter(maxLen)};
        mViewImpl.setFilters(filters);
    }

    protected void setTextDecoration(int textDecoration) {
        switch (textDecoration) {
            // setFlags replaces all paint flags: this case keeps anti-aliasing plus
            // strike-through, the next resets to anti-aliasing alone, and other values leave the
            // paint untouched.
            case 65536:
                mViewImpl.getPaint()
                        .setFlags(Paint.ANTI_ALIAS_FLAG | Paint.STRIKE_THRU_TEXT_FLAG);
                break;
            case 196608:
                mViewImpl.getPaint().setFlags(Paint.ANTI_ALIAS_FLAG);
                break;
            default:
                break;
        }
    }

    @Override
    protected void resetStyle() {
        super.resetStyle();
        // After the base reset, restores black text at 14 dip and replaces the styled background
        // with transparent.
        mViewImpl.setTextColor(ColorStateList.valueOf(Color.BLACK));
        mViewImpl.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14f);
        mViewImpl.setBackgroundColor(Color.TRANSPARENT);

    }

    @Override
    protected void addEvents(Set mEvents) {
        // An empty set creates nothing, leaving mHandler and the focus listeners null.
        if (mEvents.isEmpty()) {
            return;
        }
        // Built in dependency order: the handler, then the blur-and-change listener on it, then
        // the touch listener wrapping both, before the set goes to the base class.
        this.mHandler = new EventHandler(mShadowNode);

        mBlurAndChangeEventListener = new BlurAndChangeEventListener(mHandler);
        mViewImpl.setOnFocusChangeListener(mBlurAndChangeEventListener);
        mFocusChangeListener = new FocusEventListener(mShadowNode, mBlurAndChangeEventListener, mHandler);
        mViewImpl.setOnTouchListener(mFocusChangeListener);
        super.addEvents(mEvents);
    }

    protected void setAttribute(ShadowNode shadowNode) {
        // Confirm type and cursor color read mShadowNode rather than the argument, so they rely on
        // the base bind having stored it. Auto-focus runs last, after the other attributes are in
        // place.
        updateText(shadowNode);
        updatePlaceHolder(shadowNode);
        updatePlaceHolderColor(shadowNode);
        updateType(shadowNode);
        setMaxLength(shadowNode);

        setConfirmType();
        setCurseColor();
        autoFocus(shadowNode);
    }

    @Override
    public void bindShadowNode(ShadowNode shadowNode) {
        super.bindShadowNode(shadowNode);
        setAttribute(shadowNode);
    }

    @Override
    public void unbindShadowNode() {
        super.unbindShadowNode();
        // Clears the view's text and hint after the base unbind; every other attribute stays on
        // the view.
        updateText(null);
        updatePlaceHolder(null);
    }
}
