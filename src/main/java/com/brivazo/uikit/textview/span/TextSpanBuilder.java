/*
 * Builds a SpannableString for MGTextView by scanning the text once with one regex that joins
 * links, mentions, topics and the emoji phrases EmojiHelper knows. Each match gets a span chosen
 * by the type SpanData assigns and by the enabled flags. RoundedBackgroundSpan is a separate span
 * that draws its text as a rounded badge.
 */
package com.brivazo.uikit.textview.span;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.text.style.ReplacementSpan;

import com.brivazo.uikit.textview.MGTextView;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Turns the links, @mentions, #topics# and [emoji] phrases of a text into the spans MGTextView
 * shows and answers clicks on.
 */
public class TextSpanBuilder {

    /**
     * A link starts with http, https or mgj followed by :// and runs until whitespace or a CJK
     * ideograph.
     */
    private static final String LINK = "(?:https?|mgj)://[^\\s\\u4e00-\\u9fa5]+";
    /**
     * A mention stops at whitespace, at another @, or at an ASCII or full-width colon or comma.
     */
    private static final String MENTION = "@[^\\s@:：,，]+";
    /**
     * A topic needs both # marks and no space inside, so "#a b#" is not a topic.
     */
    private static final String TOPIC = "#[^#\\s]+#";

    public static SpannableString buildSpannable(Context context, String text, int textSize,
                                                 boolean linkEnabled, boolean userEnabled,
                                                 boolean emojiEnabled, boolean topicEnabled,
                                                 boolean useTitle, boolean needSuffix, String suffix,
                                                 MGTextView.OnSpanClickListener listener) {
        String content = needSuffix && suffix != null ? text + suffix : text;
        SpannableString spannable = new SpannableString(content);
        EmojiHelper emoji = EmojiHelper.getInstance(context);
        // Links come first in the alternation, so a URL that contains @ or # is taken whole as a
        // link. Matching runs on text, not on content, so an appended suffix never gets a span.
        // The offsets still fit content because text is its prefix.
        Matcher matcher = Pattern.compile(LINK + "|" + MENTION + "|" + TOPIC + "|" + emoji.buildPattern())
                .matcher(text);
        while (matcher.find()) {
            MGTextView.SpanData data = new MGTextView.SpanData(matcher.start(), matcher.group(), useTitle, "");
            int start = data.getStart();
            int end = data.getEnd();
            Object span = null;
            switch (data.getType()) {
                case 0:
                    span = userEnabled ? new MGTextView.MentionSpan(context, data.getText()) : null;
                    break;
                case 1:
                    span = linkEnabled ? new MGTextView.LinkSpan(context, data.getRawText()) : null;
                    break;
                case 2:
                    int id = emoji.getDrawableId(data.getText());
                    // An emoji phrase that EmojiHelper has no drawable for (-1) stays plain text.
                    // A found drawable is sized to a textSize square.
                    if (emojiEnabled && id != -1) {
                        Drawable drawable = context.getResources().getDrawable(id);
                        drawable.setBounds(0, 0, textSize, textSize);
                        span = new ImageSpan(drawable, ImageSpan.ALIGN_BOTTOM);
                    }
                    break;
                default:
                    span = topicEnabled ? new MGTextView.TopicSpan(context, data.getText(), listener) : null;
                    break;
            }
            // A disabled type still uses up its match, so its text stays plain and is not matched
            // by another pattern.
            if (span != null) {
                spannable.setSpan(span, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
        return spannable;
    }

    /**
     * Draws its text smaller (by textScale), in textColor, on a rounded box of bgColor; radius and
     * padding are in dp.
     */
    public static class RoundedBackgroundSpan extends ReplacementSpan {
        private final int bgColor;
        private final int textColor;
        private final float radius;
        private final float padding;
        private final float textScale;

        public RoundedBackgroundSpan(Context context, int bgColor, int textColor, int radiusDp,
                                     int paddingDp, float textScale) {
            float density = context.getResources().getDisplayMetrics().density;
            this.bgColor = bgColor;
            this.textColor = textColor;
            // Density is read once here, so radius and padding keep the pixel sizes of this
            // context.
            this.radius = radiusDp * density;
            this.padding = paddingDp * density;
            this.textScale = textScale;
        }

        @Override
        public int getSize(Paint paint, CharSequence text, int start, int end, Paint.FontMetricsInt fm) {
            // fm is left unchanged, so the line height follows the unscaled paint while only the
            // width changes.
            Paint scaled = scaled(paint);
            // The width is the scaled text plus padding on both sides: 40 px of text with 4 dp of
            // padding at density 2 reserves 56 px.
            return Math.round(scaled.measureText(text, start, end) + 2 * padding);
        }

        @Override
        public void draw(Canvas canvas, CharSequence text, int start, int end, float x, int top, int y,
                         int bottom, Paint paint) {
            Paint scaled = scaled(paint);
            // Computed the same way as in getSize, so the box fills exactly the width reserved for
            // the span, from the line's top to its bottom.
            float width = scaled.measureText(text, start, end) + 2 * padding;
            scaled.setColor(bgColor);
            canvas.drawRoundRect(new RectF(x, top, x + width, bottom), radius, radius, scaled);
            scaled.setColor(textColor);
            canvas.drawText(text, start, end, x + padding, y, scaled);
        }

        private Paint scaled(Paint paint) {
            // A copy, so the TextView's own paint keeps its size and color after the setColor
            // calls in draw.
            Paint scaled = new Paint(paint);
            scaled.setTextSize(paint.getTextSize() * textScale);
            return scaled;
        }
    }
}
