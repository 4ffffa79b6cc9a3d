/*
 * Models a text input node. Attribute JSON and script calls are turned into operators passed to
 * the native side, and events coming back are turned into JS events. The node keeps cached copies
 * of text, placeholder, type and maximum length. Text setters mark the node dirty so that
 * onMeasure reruns. onMeasure builds a styled Spannable from the cached text and lays it out with
 * a shared TextPaint to find the node's size. execute receives operations from the implementation
 * side: event dispatches, and text updates that refresh mText before firing "input".
 */
package com.brivazo.xcore.ui.cssnode;

import android.graphics.Typeface;
import android.os.Build;
import android.text.BoringLayout;
import android.text.Layout;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.BackgroundColorSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View.MeasureSpec;

import com.brivazo.jscore.adapter.JSEvent;
import com.brivazo.jscore.core.JSMethod;
import com.brivazo.xcore.css.CSSInputType;
import com.brivazo.xcore.css.StyleUtils;
import com.brivazo.xcore.css.TextStyle;
import com.brivazo.xcore.ui.cssnode.operator.Operator;
import com.brivazo.xcore.ui.nodeimpl.operator.ImplOperatorType;
import com.brivazo.xcore.util.DimenConverter;
import com.brivazo.xcore.util.Size2D;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONObject;

public class CSSInputNode extends CSSBaseNode {
    /**
     * Compared with the lower-cased device manufacturer when the shared paint is created.
     */
    protected static final String XIAO_MI = "xiaomi";
    /**
     * -1 means no fixed line height. onMeasure then takes heights from the text layout.
     */
    protected int mLineHeight = -1;
    /**
     * -1 means no line limit. Any other value clamps the measured height to that many lines.
     */
    protected int mNumberOfLines = -1;
    protected String mPlaceHolder;
    protected String mText;
    public static final String NODE_TAG = "input";
    protected CSSInputType mCssInputType;
    protected int mMaxLength;
    /**
     * Created lazily by getTextPaint and shared by every input node.
     */
    protected static TextPaint sTextPaintInstance;
    public static final String CONFIRM_TYPE = "confirmtype";
    public static final String CURSOR_COLOR = "cursorcolor";

    public CSSInputNode(NodeContext context, String tag, long identity) {
        super(context, tag, identity);

    }

    @Override
    protected void  initStyle() {

        // The casts to TextStyle in the span builders depend on this override.
        mStyle = new TextStyle();
    }

    @Override
    public void setText(String text) {

        mText = text;
        passSetOp(OperatorType.SET_INPUT_TEXT, mText);
        // Marks the node dirty so that the new text is measured again.
        dirty();
    }

    private void setFocus(boolean autofocus){
        passSetOp(OperatorType.SET_INPUT_FOCUSED, autofocus);
        dirty();
    }

    @Override
    public String getText() {
        return mText;
    }

    protected void setPlaceHolder(String placeHolder) {
        mPlaceHolder = placeHolder;
        passSetOp(OperatorType.SET_INPUT_PLACEHOLDER, mPlaceHolder);
        dirty();
    }

    protected void setPlaceHolderColor(String color) {

        passSetOp(OperatorType.SET_PLACEHOLDER_COLOR, color);
        dirty();
    }

    @Override
    public void setAttribution(String params) {
        JSONObject obj = null;
        try {
            // Malformed JSON is logged and the whole call is abandoned before any key is applied.
            obj = new JSONObject(params);
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }

        Iterator it = obj.keys();
        while (it.hasNext()) {
            String key = (String) it.next();
            // Keys are matched exactly and in case-sensitive form. Each case catches its own
            // exception, so one bad value does not stop the rest.
            switch (key) {
                case "type":
                    try {
                        Object value;
                        if ((value = obj.get(key)) != null) {
                            setType((String) value);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case "placeholder":
                    try {
                        Object value;
                        if ((value = obj.get("placeholder")) != null) {
                            setPlaceHolder((String) value);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case "pcolor":
                    try {
                        Object value;
                        if ((value = obj.get("pcolor")) != null) {
                            setPlaceHolderColor((String) value);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case "maxlength":
                    try {
                        Object value;
                        if ((value = obj.get("maxlength")) != null) {
                            // The value must be a JSON integer. A string such as "10" fails the
                            // cast and is logged, leaving the maximum length unchanged.
                            setMaxLength((Integer) value);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case "value":
                    try {
                        Object value;
                        if ((value = obj.get("value")) != null) {
                            String valueString = (String) value;
                            // Empty values and values equal to the cached text are skipped, so no
                            // redundant SET_INPUT_TEXT op or relayout happens.
                            if (!TextUtils.isEmpty(valueString) && !valueString.equals(mText)) {
                                setText(valueString);
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case CONFIRM_TYPE:
                    try {
                        String confirmValue = (String) obj.get(CONFIRM_TYPE);
                        if (!TextUtils.isEmpty(confirmValue)) {
                            // The confirm type is forwarded as given, without being stored on this
                            // node.
                            passSetOp(OperatorType.SET_CONFIRM_TYPE, confirmValue);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case CURSOR_COLOR:
                    try {
                        String confirmValue = (String) obj.get(CURSOR_COLOR);
                        if (!TextUtils.isEmpty(confirmValue)) {
                            passSetOp(OperatorType.SET_CURSOR_COLOR, confirmValue);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case "autofocus":
                    try {
                        Object value;
                        if ((value = obj.get("autofocus")) != null) {
                            // Only a JSON boolean passes this cast. The string "true" is logged as
                            // an error.
                            setFocus((Boolean) value);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public void execute(ImplOperatorType opType, Object[] param) {
        // param[0] is the event name. For dispatches, param[1] is either a ready JSEvent or an
        // argument array. Other op types are ignored.
        switch (opType) {
            case IMPL_OP_DISPATCH_EVENT: {
                if (param[1] instanceof JSEvent) {
                    dispatchEvent((String) param[0], (JSEvent) param[1]);
                } else {
                    dispatchEvent((String) param[0], (Object[]) param[1]);
                }
            }
                break;
            case IMPL_OP_UPDATE_ARGUMENTS: {
                if ("input".equals(param[0])) {
                    textChangeUpdate(param[1]);
                }
            }
                break;
        }
    }

    private void textChangeUpdate(Object param) {

        // only the cached text is updated here, then an "input" event is dispatched
        Object[] value = (Object[]) param;
        // Because setText is not used, no SET_INPUT_TEXT is sent back to the native side and the
        // node is not marked dirty.
        mText = (String) value[0];
        dispatchEvent("input", new JSEvent("input"));
    }

    protected void setMaxLength(int maxLength) {
        mMaxLength = maxLength;
        passSetOp(OperatorType.SET_INPUT_TEXT_MAX_LENGTH, mMaxLength);
        dirty();
    }

    protected void setType(String type) {
        // The converted enum, not the raw string, is cached and sent.
        mCssInputType = CSSInputType.toValue(type);
        passSetOp(OperatorType.SET_INPUT_TEXT_TYPE, mCssInputType);
        dirty();
    }

    protected String getPlaceHolder() {
        return mPlaceHolder;
    }

    @JSMethod
    public void blur() {
        // Sent as an action op, unlike the set ops, because it carries no value.
        passActionOp(OperatorType.BLUR);
    }

    @JSMethod
    public void focus() {
        passActionOp(OperatorType.FOCUS);
    }

    @Override
    public Size2D onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int modeW = BitMaskUtil.getTopBits(widthMeasureSpec);
        int modeH = BitMaskUtil.getTopBits(heightMeasureSpec);
        // The top bits of a spec hold its mode and the low bits hold its size. An exact, defined
        // spec is resolved against the style. Otherwise the style falls back using the spec size.
        int W = (!StyleUtils.isUndefined(widthMeasureSpec) && modeW == MeasureSpec.EXACTLY) ?
                mStyle.resolveWidth(BitMaskUtil
                        .getLowBits(widthMeasureSpec)) :
                mStyle.getWidthWithFallback(BitMaskUtil
                        .getLowBits(widthMeasureSpec));
        int H = (!StyleUtils.isUndefined(heightMeasureSpec) && modeH == MeasureSpec.EXACTLY) ?
                mStyle.resolveHeight(BitMaskUtil
                        .getLowBits(heightMeasureSpec)) :
                mStyle.getHeightWithFallback(BitMaskUtil
                        .getLowBits(heightMeasureSpec));
        TextPaint textPaint = getTextPaint();
        // A null text is replaced by "", so mText is never null after a measure.
        mText = mText != null ? mText : "";
        Spannable spannedText = fromLabelNode(this);
        Layout layout = null;
        // Returns metrics only for text that fits a simple single-line layout, and null otherwise.
        final BoringLayout.Metrics boring = BoringLayout.isBoring(
                spannedText, textPaint);
        float width = Float.NaN;
        if (boring == null) {
            width = Layout.getDesiredWidth(spannedText, textPaint);
            // The desired width is rounded up. For example, 87.3 becomes 88 so the text is not cut
            // off.
            width = (int) Math.ceil(width);
        }

        // The natural width is kept when no style width or usable W exists, or when the text fits.
        // For example, with W 100, text 80 wide is laid out at 80, while text 140 wide falls to
        // the last branch and wraps at 100.
        if (boring == null && ((StyleUtils.isUndefined(this.mStyle.width))
                || StyleUtils.isUndefined(W) || (Float.compare(Float.NaN, width) != 0 && width <= W))) {
            layout = new StaticLayout(spannedText, textPaint, (int) Math
                    .ceil(width), Layout.Alignment.ALIGN_NORMAL, 1.0f, 0.0f, true);
        } else if (boring != null
                && ((StyleUtils.isUndefined(this.mStyle.width)) || StyleUtils.isUndefined(W) || (boring.width <=
                W))) {
            layout = BoringLayout.make(spannedText, textPaint, boring.width,
                    Layout.Alignment.ALIGN_NORMAL, 1.0f, 0.0f,
                    boring, true);
        } else {
            layout = new StaticLayout(spannedText, textPaint, W,
                    Layout.Alignment.ALIGN_NORMAL, 1.0f, 0.0f, true);
        }
        mMeasuredSize.height = layout.getHeight();
        mMeasuredSize.width = layout.getWidth();

        if (mNumberOfLines != -1 && mNumberOfLines < layout.getLineCount()) {
            // This clamps to the bottom of the last allowed line. For example, a limit of 3 uses
            // getLineBottom(2).
            mMeasuredSize.height = layout.getLineBottom(mNumberOfLines - 1);
        }
        if (mLineHeight != -1) {
            int lines = 0;
            if (mNumberOfLines != -1) {
                lines = Math.min(mNumberOfLines, layout.getLineCount());
            } else {
                lines = layout.getLineCount();
            }
            // A fixed line height replaces the layout height. For example, 20 per line with a
            // limit of 3 over 5 laid-out lines gives 60.
            mMeasuredSize.height = mLineHeight * lines;
        }
        // this line mode measures the height of a single line
        if (mStyle.getWhiteSpace() == 1048576) {
            // For example, 60 over 3 lines gives 20.
            mMeasuredSize.height = mMeasuredSize.height / layout.getLineCount();
        }
        // Non-exact modes add the border on both sides. Exact modes take the resolved size
        // unchanged.
        mMeasuredSize.height = modeH != MeasureSpec.EXACTLY ?
                mMeasuredSize.height + mStyle.borderWidth * 2 : H;
        mMeasuredSize.width = modeW != MeasureSpec.EXACTLY ?
                mMeasuredSize.width + mStyle.borderWidth * 2 : W;

        if (!StyleUtils.isUndefined(mStyle.width)) {
            // An explicit style size overrides everything computed above.
            mMeasuredSize.width = mStyle.getMeasuredWidth();
        }

        if (!StyleUtils.isUndefined(mStyle.height)) {
            mMeasuredSize.height = mStyle.getMeasuredHeight();
        }
        return mMeasuredSize;
    }

    protected static TextPaint getTextPaint() {
        // Built once, with anti-aliasing. Xiaomi devices also get the serif typeface. Later style
        // changes do not affect the paint.
        if (sTextPaintInstance == null) {
            sTextPaintInstance = new TextPaint();
            sTextPaintInstance.setFlags(TextPaint.ANTI_ALIAS_FLAG);
            String builder = Build.MANUFACTURER;
            if (TextUtils.equals(XIAO_MI, builder.toLowerCase())) {
                Typeface serifTypeface = Typeface.SERIF;
                sTextPaintInstance.setTypeface(serifTypeface);
            }
        }
        return sTextPaintInstance;
    }

    /**
     * Records a span and its range so that it can be applied after all text has been appended.
     */
    private static class SpanRange {
        protected int start;
        protected int end;
        protected Object span;

        SpanRange(int start, int end, Object span) {
            this.start = start;
            this.end = end;
            this.span = span;
        }

        public void applySpan(SpannableStringBuilder builder) {
            // A span starting at 0 also covers text inserted at the very start. Other spans do not
            // grow at their start.
            int spanFlag = start == 0 ? Spanned.SPAN_INCLUSIVE_INCLUSIVE
                    : Spanned.SPAN_EXCLUSIVE_INCLUSIVE;
            builder.setSpan(span, start, end, spanFlag);
        }
    }

    /**
     * Appends the node's text, applies a default 14dp size when no font size is set, and then
     * applies the recorded spans.
     */
    protected static final Spannable fromLabelNode(CSSInputNode node) {
        SpannableStringBuilder builder = new SpannableStringBuilder();
        List<SpanRange> spans = new ArrayList<SpanRange>();
        buildSpannedFromTextCSSNode(node, builder, spans);

        if (StyleUtils.isUndefined(((TextStyle) node.mStyle).fontSize)) {
            AbsoluteSizeSpan defaultFontSize = new AbsoluteSizeSpan(
                    (int) Math.ceil(DimenConverter.dpToPx(14.0)));
            builder.setSpan(defaultFontSize, 0, builder.length(),
                    Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        }
        // Spans are applied in reverse order of recording, so ones recorded earlier are set last.
        for (int i = spans.size() - 1; i >= 0; i--) {
            spans.get(i).applySpan(builder);
        }
        return builder;
    }

    private static final void buildSpannedFromTextCSSNode(CSSInputNode node,
                                                          SpannableStringBuilder builder, List<SpanRange> spans) {
        int previous = builder.length();
        if (node.mText != null) {
            builder.append(node.mText);
        }
        int next = builder.length();
        // This also holds for empty text, so spans are recorded over an empty range.
        if (next >= previous) {
            spans.add(new SpanRange(previous, next,
                    new ForegroundColorSpan(((TextStyle) node.mStyle).color)));

            spans.add(new SpanRange(previous, next,
                    new BackgroundColorSpan(((TextStyle) node.mStyle).backgroundColor)));

            if (!StyleUtils.isUndefined(((TextStyle) node.mStyle).fontSize)) {
                spans.add(new SpanRange(previous, next,
                        new AbsoluteSizeSpan(((TextStyle) node.mStyle).fontSize)));
            } else {
                // With no font size, the default size is set directly across the whole builder
                // rather than recorded as a SpanRange.
                AbsoluteSizeSpan defaultFontSize = new AbsoluteSizeSpan(
                        (int) Math.ceil(DimenConverter
                                .dpToPx(14.0)));
                builder.setSpan(defaultFontSize, 0, builder.length(),
                        Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            }
        }
    }

    @Override
    public void cloneExtraData(CSSBaseNode dest) {
        // The copy gets its text and placeholder through setters, which send ops. The input type
        // is assigned directly, so no type op is sent for the copy.
        dest.setText(mText);
        CSSInputNode newNode = (CSSInputNode) dest;
        newNode.setPlaceHolder(mPlaceHolder);
        newNode.mCssInputType = mCssInputType;
        super.cloneExtraData(dest);
    }

    /**
     * The SET_ constants carry a value through passSetOp. FOCUS and BLUR are sent through
     * passActionOp.
     */
    public enum OperatorType implements Operator {
        SET_INPUT_TEXT_TYPE,
        SET_INPUT_TEXT_MAX_LENGTH,
        SET_INPUT_TEXT,
        SET_INPUT_FOCUSED,
        SET_INPUT_PLACEHOLDER,
        SET_PLACEHOLDER_COLOR,
        SET_CONFIRM_TYPE,
        SET_CURSOR_COLOR,
        FOCUS,
        BLUR;
    }
}
