/*
 * Measures a text label for the layout pass and hands the result to the view side as operators.
 * Text set through setText, setAttribute or applyData has &nbsp; replaced and is sent as
 * SET_LABEL_TEXT. onMeasure builds a styled SpannableStringBuilder from the current text and
 * TextStyle and lays it out with a StaticLayout on the shared mTextPaint. It may trim the text and
 * append an ellipsis, then sends the final layout as SET_LAYOUT. The paint is created once in the
 * constructor, and its color and size are reset on every measure from the style as it stands at
 * that call.
 */
package com.brivazo.xcore.ui.cssnode;

import android.graphics.Paint;
import android.graphics.Typeface;
import android.os.Build;
import android.text.Layout;
import android.text.SpannableStringBuilder;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.AlignmentSpan;
import android.text.style.StrikethroughSpan;
import android.text.style.StyleSpan;
import android.text.style.UnderlineSpan;
import android.view.View;

import com.brivazo.xcore.css.StyleUtils;
import com.brivazo.xcore.css.TextStyle;
import com.brivazo.xcore.jsParser.JSValue;
import com.brivazo.xcore.ui.cssnode.operator.Operator;
import com.brivazo.xcore.ui.span.FixedLineHeightSpan;
import com.brivazo.xcore.ui.span.SpanRange;
import com.brivazo.xcore.util.DimenConverter;
import com.brivazo.xcore.util.Size2D;

import java.util.ArrayList;
import java.util.List;

public class CSSLabelNode extends CSSBaseNode {

    public static final String NODE_TAG = "label";
    public static final int UNDEFINED = -1;
    /**
     * Default text size when the style has no fontSize; it is passed through dpToPx before use.
     */
    public static final double FONT_SIZE_SP = 14f;

    private static final String XIAO_MI = "xiaomi";
    /**
     * Single ellipsis character appended when onMeasure trims overflowing text; its own width
     * decides how much text is removed before it.
     */
    private static final String ELLIPSIS = "\u2026";

    /**
     * Current text with &nbsp; already replaced; null until setText gets a non-null value, and
     * while null generateSpan appends nothing.
     */
    private String mText;

    /**
     * Operators sent to the view side: SET_LABEL_TEXT carries the text string, SET_LAYOUT the
     * measured Layout.
     */
    public enum OperatorType implements Operator {
        SET_LABEL_TEXT,
        SET_LAYOUT,
    }

    /**
     * One paint reused by every measure; onMeasure overwrites its color and text size each time
     * before laying out.
     */
    private TextPaint mTextPaint;

    public CSSLabelNode(NodeContext context, String type, long id) {
        super(context, type, id);
        mTextPaint = getTextPaint();
    }

    @Override
    protected void initStyle() {
        // The label style must be a TextStyle, because onMeasure and buildSpannedFromTextCSSNode
        // cast mStyle to it for color, fontSize and lineHeight.
        super.mStyle = new TextStyle();
    }

    /**
     * Builds an anti-aliased paint; when the lowercased Build.MANUFACTURER equals XIAO_MI the
     * serif typeface is set, otherwise the paint keeps its default typeface.
     */
    private TextPaint getTextPaint() {
        TextPaint paint = new TextPaint();
        paint.setFlags(Paint.ANTI_ALIAS_FLAG);
        String brand = Build.MANUFACTURER.toLowerCase();
        if (TextUtils.equals(XIAO_MI, brand)) {
            paint.setTypeface(Typeface.SERIF);
        }
        return paint;
    }

    public Typeface getTypeface() {
        return mTextPaint.getTypeface();
    }

    /**
     * Converts the number to its decimal string, so 42 becomes "42", and takes the string path.
     */
    public void setText(int text) {
        setText(text + "");
    }

    @Override
    public void setText(String text) {
        // Null is ignored and keeps the current text; an equal string sends nothing and does not
        // mark the node dirty.
        if (text == null) {
            return;
        }

        if (mText == null || !mText.equals(text)) {
            // Every literal "&nbsp;" becomes a plain space before the text is measured or sent.
            mText = text.replaceAll("&nbsp;", " ");
            passSetOp(OperatorType.SET_LABEL_TEXT, mText);
            dirty();
        }
    }


    @Override
    public void setAttribute(String key, String value) {
        if ("text".equals(key)) {
            // A value wrapped in {{ and }} is a binding: the braces are stripped, the rest goes to
            // the clone helper, and neither setText nor the base class sees it, so "{{title}}"
            // stores "title".
            if (value.startsWith("{{") && value.endsWith("}}")) {
                getCloneHelper().setAttribute("text", value.replace("{{", "").replace("}}", ""));
                return;
            } else {
                setText(value);
            }
        }
        // Plain text values, after setText, and every other key reach the base class.
        super.setAttribute(key, value);
    }

    @Override
    public void cloneExtraData(CSSBaseNode node) {
        // The text is copied to the clone before the base class copies its own data.
        node.setText(mText);
        super.cloneExtraData(node);
    }

    @Override
    public String getText() {
        return mText;
    }

    @Override
    public Size2D onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // widthDefined starts as the style width and can be replaced below by the width used for
        // the first layout.
        int widthDefined = mStyle.width;
        int heightDefined = mStyle.height;
        // Each measure spec packs a mode in its top bits and a size in its low bits, read apart
        // with BitMaskUtil.
        final int widthMode = BitMaskUtil.getTopBits(widthMeasureSpec);
        final int heightMode = BitMaskUtil.getTopBits(heightMeasureSpec);
        final int availableWidth = BitMaskUtil.getLowBits(widthMeasureSpec);
        final int availableHeight = BitMaskUtil.getLowBits(heightMeasureSpec);

        // Each constraint comes from the style size when defined, otherwise from the parent's
        // available size in AT_MOST or EXACTLY mode through resolveWidth or resolveHeight,
        // otherwise from the style's measured size.
        int widthConstraint;
        int heightConstraint;

        //计算Label布局的宽度约束
        if (!StyleUtils.isUndefined(widthDefined)) {
            widthConstraint = mStyle.getMeasuredWidth();
        } else if (!StyleUtils.isUndefined(availableWidth) && (widthMode == View.MeasureSpec.AT_MOST || widthMode == View.MeasureSpec.EXACTLY)) {
            widthConstraint = mStyle.resolveWidth(availableWidth);
        } else {
            widthConstraint = mStyle.getMeasuredWidth();
        }
        //计算Label布局的高度约束
        if (!StyleUtils.isUndefined(heightDefined)) { //如果在style中定义了height属性
            heightConstraint = mStyle.getMeasuredHeight();
        } else if (!StyleUtils.isUndefined(availableHeight) && (heightMode == View.MeasureSpec.AT_MOST || heightMode == View.MeasureSpec.EXACTLY)) {
            // 父容器给出了可用高度时，使用父容器的大小
            heightConstraint = mStyle.resolveHeight(availableHeight);
        } else {
            heightConstraint = mStyle.getMeasuredHeight();
        }

        // Padding is removed only from a defined constraint, so a 200 px constraint with padding
        // 10 and 10 leaves 180 px for text.
        if (!StyleUtils.isUndefined(widthConstraint)) {
            widthConstraint = widthConstraint - (mStyle.paddingLeft + mStyle.paddingRight);
        }
        if (!StyleUtils.isUndefined(heightConstraint)) {
            heightConstraint = heightConstraint - (mStyle.paddingTop + mStyle.paddingBottom);
        }

        final TextPaint textPaint = mTextPaint;
        textPaint.setColor(((TextStyle) mStyle).color);
        // Uses the style fontSize when defined, else FONT_SIZE_SP converted to pixels.
        if (!StyleUtils.isUndefined(((TextStyle) mStyle).fontSize)) {
            textPaint.setTextSize(((TextStyle) mStyle).fontSize);
        } else{
            textPaint.setTextSize(DimenConverter.dpToPx(FONT_SIZE_SP));
        }
        SpannableStringBuilder currentLayoutText = generateSpan();
        // isSingleLine holds when whiteSpace equals the value compared here; it limits the allowed
        // lines to one and makes the height one line tall below.
        boolean isSingleLine = mStyle.getWhiteSpace() == 1048576;
        // Width of the whole text on one line, rounded up, so 120.2 px gives 121.
        final int totalTextWidth = (int) Math.ceil(Layout.getDesiredWidth(currentLayoutText, textPaint));
        // If the width is not specified, or a single line does not fit into it, use the desired text width,
        // limited by the width constraint when the text may wrap.
        if (StyleUtils.isUndefined(widthDefined) || (isSingleLine && totalTextWidth >= widthDefined)) {
            // Example: wrapping text 300 px wide with a 180 px constraint lays out at 180 and
            // wraps, while single-line text lays out at its full width so the overflow check below
            // can see it is too wide.
            if (!isSingleLine && totalTextWidth > widthConstraint) {
                widthDefined = widthConstraint;
            } else {
                widthDefined = totalTextWidth;
            }
        }
        // 预先布局一次，用于判断文本是否溢出
        Layout layout = new StaticLayout(currentLayoutText, 0, currentLayoutText.length(),
                textPaint, widthDefined, Layout.Alignment.ALIGN_NORMAL, 1, 0, false);
        final int lineHeight = ((TextStyle) mStyle).lineHeight;
        // 当lineHeight未定义或者heightDefined未定义时不考虑文本在这个高度中是否能完全显示
        int maxLineCountAllowed = -1;
        // With both lineHeight and height defined, allowed lines are height over line height cut
        // to one decimal and rounded up: 90/30 gives 3, 100/30 gives 3.333, cut to 3.3, giving 4;
        // the cut keeps a ratio like 3.0000001 at 3.
        if (!StyleUtils.isUndefined(lineHeight) && !StyleUtils.isUndefined(heightDefined)) {
            maxLineCountAllowed = (int) Math.ceil(ignoreSomePrecision((double) heightDefined / lineHeight));
        }
        if (isSingleLine) {
            maxLineCountAllowed = 1;
        }
        // Trimming happens only when textOverflow equals the value compared here and the text is
        // too big: single-line text wrapped or is wider than the constraint, the layout exceeds
        // the height constraint by more than one average line, or it has more lines than allowed.
        final boolean overflow = mStyle.getTextOverflow() == 524288
                && ((isSingleLine && (layout.getLineCount() > 1 || layout.getWidth() > widthConstraint))
                || (layout.getHeight() - heightConstraint > layout.getHeight() / layout.getLineCount())
                || maxLineCountAllowed != -1 && maxLineCountAllowed < layout.getLineCount());
        if (overflow) {
            final boolean heightIsOverflow = layout.getHeight() > heightConstraint;
            // the index of the last line kept if ellipsize occurs.
            int maxLineCount = heightIsOverflow ? (maxLineCountAllowed != -1 ? maxLineCountAllowed - 1 : (int) Math.ceil((float) heightConstraint / (layout.getHeight() / layout.getLineCount())) - 1) : 0;
            // Width beyond the constraint, zero or negative when the layout fits; it is added to
            // the ellipsis width that must be freed.
            int ellipsedWidth = layout.getWidth() - widthConstraint;
            // Text after the kept line is dropped and the ellipsis appended at the end.
            currentLayoutText.delete(layout.getLineEnd(maxLineCount), currentLayoutText.length());
            currentLayoutText.insert(currentLayoutText.length(), ELLIPSIS);
            // find the most suitable place to insert ellipsize sign.
            final int firstPosOfE = currentLayoutText.length() - 1;
            final float eWidth = Layout.getDesiredWidth(currentLayoutText, firstPosOfE, firstPosOfE + 1, textPaint);
            // An ellipsis wider than the whole constraint cannot fit, so the text is emptied.
            if (eWidth > widthConstraint) {
                currentLayoutText.clear();
            } else {
                float accumulation = 0;
                float ellipsizeWidth = eWidth + ellipsedWidth;
                int deletePos = firstPosOfE - 1;
                // Walks back from the character before the ellipsis, summing widths until they
                // cover the ellipsis plus the extra width. Example: ellipsis 10 px, no extra
                // width, 6 px characters: 6 then 12, so two characters are removed.
                for (; deletePos > 0; --deletePos) {
                    accumulation += Layout.getDesiredWidth(currentLayoutText, deletePos, deletePos + 1, textPaint);
                    if (accumulation >= ellipsizeWidth) {
                        break;
                    }
                }
                // Reaching index 0 means the remaining text cannot make room, so it is emptied.
                if (deletePos <= 0) {
                    currentLayoutText.clear();
                } else {
                    currentLayoutText.delete(deletePos, firstPosOfE);
                }
            }
            // 重新布局
            layout = new StaticLayout(currentLayoutText, 0, currentLayoutText.length(), textPaint, widthConstraint, Layout.Alignment.ALIGN_NORMAL, 1, 0, false);
        }
        if (isSingleLine) {
            // A single line reports one line's height, the total divided by the line count.
            mMeasuredSize.height = layout.getHeight() / layout.getLineCount();
        } else {
            mMeasuredSize.height = layout.getHeight();
        }
        mMeasuredSize.width = layout.getWidth();

        // Padding taken off the constraints is added back to the measured size.
        mMeasuredSize.width += mStyle.paddingLeft + mStyle.paddingRight;
        mMeasuredSize.height += mStyle.paddingTop + mStyle.paddingBottom;
        // do the final check here, if measure_spec_mode is EXACTLY, write back to mMeasuredSize
        if (!StyleUtils.isUndefined(widthConstraint) && widthMode == View.MeasureSpec.EXACTLY) {
            // In EXACTLY mode with a defined constraint, the size follows the constraint rather
            // than the text.
            mMeasuredSize.width = mStyle.resolveWidth(widthConstraint);
        } else {
            mMeasuredSize.width = mStyle.resolveWidth(mMeasuredSize.width);
        }
        if (!StyleUtils.isUndefined(heightConstraint) && heightMode == View.MeasureSpec.EXACTLY) {
            mMeasuredSize.height = mStyle.resolveHeight(heightConstraint);
        } else {
            mMeasuredSize.height = mStyle.resolveHeight(mMeasuredSize.height);
        }
        // The final, possibly trimmed layout is sent with SET_LAYOUT on every measure.
        passSetOp(OperatorType.SET_LAYOUT, layout);

        return mMeasuredSize;
    }

    /**
     * Protected hook; the default builds the span text from this node alone.
     */
    protected SpannableStringBuilder generateSpan() {
        return fromLabelNode(this);
    }

    private SpannableStringBuilder fromLabelNode(CSSLabelNode labelNode) {
        SpannableStringBuilder ret = new SpannableStringBuilder();
        List<SpanRange> spanRanges = new ArrayList<>();
        buildSpannedFromTextCSSNode(labelNode, ret, spanRanges);
        // Spans are applied in reverse of the order they were collected.
        for (int i = spanRanges.size() - 1; i >= 0; --i) {
            SpanRange r = spanRanges.get(i);
            r.applySpan(ret);
        }
        return ret;
    }

    /**
     * Appends the node's text and queues spans over that range: bold for the fontWeight value
     * checked, strikethrough or underline by textDecoration, an alignment span always, and a
     * FixedLineHeightSpan with the style lineHeight or its default constructor.
     */
    private void buildSpannedFromTextCSSNode(CSSLabelNode node, SpannableStringBuilder ret,
                                             List<SpanRange> spanRanges) {
        final int start = ret.length();
        if (node.mText != null) {
            ret.append(node.mText);
        }
        final int end = ret.length();
        if (end < start) {
            return;
        }
        if (node.mStyle.getFontWeight() == 262144) {
            spanRanges.add(new SpanRange(start, end, new StyleSpan(Typeface.BOLD)));
        }

        // 下划线和删除线
        if (node.mStyle.getTextDecoration() == 65536) {
            spanRanges.add(new SpanRange(start, end, new StrikethroughSpan()));
        } else if (node.mStyle.getTextDecoration() == 131072) {
            spanRanges.add(new SpanRange(start, end, new UnderlineSpan()));
        }

        // 水平布局方式
        if (node.mStyle.getTextAlign() == 2097152) {
            spanRanges.add(new SpanRange(start, end, new AlignmentSpan.Standard(
                    Layout.Alignment.ALIGN_NORMAL)));
        } else if (node.mStyle.getTextAlign() == 6291456) {
            spanRanges.add(new SpanRange(start, end, new AlignmentSpan.Standard(
                    Layout.Alignment.ALIGN_CENTER)));
        } else {
            // Any textAlign other than the two values checked above gets ALIGN_OPPOSITE.
            spanRanges.add(new SpanRange(start, end, new AlignmentSpan.Standard(
                    Layout.Alignment.ALIGN_OPPOSITE)));
        }

        // 行高
        if (!StyleUtils.isUndefined(((TextStyle) node.mStyle).lineHeight)) {
            spanRanges.add(new SpanRange(start, end, new FixedLineHeightSpan(((TextStyle) node.mStyle).lineHeight)));
        } else {
            spanRanges.add(new SpanRange(start, end, new FixedLineHeightSpan()));
        }
    }

    @Override
    protected void applyData(String key, JSValue value) {
        // Bound "text" data goes through setText (same &nbsp; handling and change check), and the
        // base class still sees the key.
        if (key.equals("text")) {
            setText(value.toString());
        }
        super.applyData(key, value);
    }

    /**
     * Ignore some of the precision, e.g. convert 28.399999618530273 to 28.3
     *
     * @param num The particular number.
     */
    private double ignoreSomePrecision(double num) {
        double BETA = 10.0;
        return (int) (num * BETA) / BETA;
    }
}
