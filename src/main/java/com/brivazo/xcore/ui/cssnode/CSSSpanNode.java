/*
 * Styled text node built from its child text nodes. setText stores plain text and marks the node
 * dirty. getSpanText concatenates the children's text, applies whole-range spans from the node's
 * TextStyle, and marks the children and itself up to date; that result replaces whatever setText
 * stored. cloneExtraData copies only the plain string to the shadow node.
 */
package com.brivazo.xcore.ui.cssnode;

import android.graphics.Typeface;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.BackgroundColorSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StrikethroughSpan;
import android.text.style.StyleSpan;
import android.text.style.UnderlineSpan;

import com.brivazo.xcore.css.StyleUtils;
import com.brivazo.xcore.css.TextStyle;
import com.brivazo.xcore.ui.span.FixedLineHeightSpan;

public class CSSSpanNode extends CSSBaseNode{

	public SpannableStringBuilder mText = new SpannableStringBuilder("");

	public CSSSpanNode(NodeContext ctx, String tagName, long id) {
		super(ctx,tagName,id);
	}

	@Override
	protected void initStyle() {
		// The casts in buildSpannedFromTextChild expect the TextStyle created here.
		mStyle = new TextStyle();
	}
	
	@Override
	public void setText(String text) {
		mText = new SpannableStringBuilder("");
		if (text != null) {
			mText.append(text);
		}
		dirty();
	}
	
	@Override
	public String getText() {
		return mText.toString();
	}

	public CharSequence getSpanText() {
		mText = buildSpannedFromTextChild();
		upToDate();
		return mText;
	}
	
	
	private SpannableStringBuilder buildSpannedFromTextChild() {
		SpannableStringBuilder spannable = new SpannableStringBuilder("");
		int count = mChildren == null ? 0 : mChildren.size();
		for (int i = 0; i < count; i ++) {
			String text = mChildren.get(i).getText();
			// Each child is marked up to date as its text is read, even when that text is null and
			// adds nothing.
			mChildren.get(i).upToDate();
			if (text != null) {
				spannable.append(text);
			}
		}

		int length = spannable.length();
		if(length >= 0) {
			// Every span covers the full range 0 to length with inclusive-exclusive flags; a font
			// weight of 262144 adds bold.
			if(mStyle.getFontWeight() == 262144){
				spannable.setSpan(new StyleSpan(Typeface.BOLD), 0, length, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
			}
			
			// At most one decoration applies: 65536 gives strikethrough, otherwise 131072 gives
			// underline.
			if(mStyle.getTextDecoration() == 65536){
				spannable.setSpan(new StrikethroughSpan(), 0, length, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
			}else if(mStyle.getTextDecoration() == 131072){
				spannable.setSpan(new UnderlineSpan(), 0, length, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
			}
			
			if(!StyleUtils.isUndefined((((TextStyle)mStyle).color))){
				spannable.setSpan(new ForegroundColorSpan(((TextStyle)mStyle).color), 0, length, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);

			}
			
			if(!StyleUtils.isUndefined((((TextStyle)mStyle).fontSize))){
				spannable.setSpan(new AbsoluteSizeSpan(((TextStyle)mStyle).fontSize), 0, length, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
			}

			if(!StyleUtils.isUndefined((mStyle.backgroundColor))){
				spannable.setSpan(new BackgroundColorSpan(mStyle.backgroundColor), 0, length, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
			}

			// A FixedLineHeightSpan is always attached, using the style line height when it is
			// defined and the no-argument form otherwise.
			if (!StyleUtils.isUndefined(((TextStyle)mStyle).lineHeight)) {
				spannable.setSpan(new FixedLineHeightSpan(((TextStyle)mStyle).lineHeight), 0, length, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
			}else{
				spannable.setSpan(new FixedLineHeightSpan(), 0, length, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
			}
		}
		return spannable;
	}

	@Override
	public void cloneExtraData(CSSBaseNode shadowNode) {
		shadowNode.setText(mText.toString());
		super.cloneExtraData(shadowNode);
	}
}
