/*
 * Shows text in which TextSpanBuilder marks links, @mentions, #topics and emoji as spans, and
 * keeps taps on those spans apart from taps on the view as a whole. Each setter that builds text
 * also installs the shared SpanMovementMethod, which hit-tests each press and release and calls
 * the span's onClick. The span handlers open a URI through UriNavigator and set suppressClick, so
 * the view click that the same release triggers is dropped in onClick instead of reaching the
 * caller's listener. The touching flag, set while the superclass handles an event, makes spans
 * ignore the repeat call that path produces.
 */
package com.brivazo.uikit.textview;

import android.content.Context;
import android.net.Uri;
import android.text.Layout;
import android.text.Selection;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.bellano.uri.UriNavigator;
import com.brivazo.uikit.textview.span.TextSpanBuilder;

public class MGTextView extends TextView implements View.OnClickListener {

	/**
	 * Kept for TextSpanBuilder and for fetching the shared SpanMovementMethod.
	 */
	private Context context;

	/**
	 * The caller's listener; the view itself is what gets registered with the superclass.
	 */
	private View.OnClickListener clickListener;

	/**
	 * Set by a span's onClick and cleared by the next onClick of the view, so one span tap
	 * swallows exactly one view click.
	 */
	private boolean suppressClick;
	/** True while the superclass is handling a touch event */
	private boolean touching;
	
	/** Whether to display link in text */
	private boolean linkEnabled = true;

	/** Whether to display user name in text */
	private boolean userEnabled = true;

	/** Whether to display emoji in text */
	private boolean emojiEnabled = true;

	/** Whether to display topic in text */
	private boolean topicEnabled = true;

	public MGTextView(Context context) {
		super(context);
		setContext(context);
	}

	public MGTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setContext(context);
	}

	public MGTextView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		setContext(context);
	}

	public MGTextView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
		super(context, attrs, defStyleAttr, defStyleRes);
		setContext(context);
	}

	public void setLinkEnable(boolean enabled) {
		linkEnabled = enabled;
	}

	public void setUserEnable(boolean enabled) {
		userEnabled = enabled;
	}

	public void setEmojiEnable(boolean enabled) {
		this.emojiEnabled = enabled;
	}

	public void setTopicEnable(boolean enabled) {
		this.topicEnabled = enabled;
	}

	private void setContext(Context ctx) {
		context = ctx;
	}

	/**
	 * The movement method is installed before the text so that spans already inside spString
	 * respond to touches.
	 */
	public void setSpannableString(SpannableString spString) {
		setMovementMethod(SpanMovementMethod.getInstance(context));
		super.setText(spString);
	}

	public void setMGText(CharSequence text) {
		setTextOrClear(text, false, "");
	}

	/**
	 * Null clears the text; any other value goes through the rich-text path with no suffix and no
	 * span listener.
	 */
	public void setTextOrClear(CharSequence text, boolean clearValidator, String correctValue) {
		if (text == null) {
			super.setText(null);
		} else {
			// text.toString() is a String, so this resolves to the String overload below rather
			// than back to the CharSequence one.
			setMGText(text.toString());
		}
	}

	public  void setMGText(String text) {
		setRichText(text,null);
	}

	public void setRichText(String text,OnSpanClickListener spanListener) {
		buildAndSetText(text, false, "",spanListener);
	}

	public void buildAndSetText(String text, boolean needSuffix,
								String suffix,OnSpanClickListener spanListener) {
		// Null or empty text skips the builder and leaves this empty string as the content.
		SpannableString spannable = new SpannableString("");
		if (!TextUtils.isEmpty(text)) {
			// The current text size is truncated to int; the four enabled flags decide which kinds
			// of span the builder adds.
			spannable = TextSpanBuilder.buildSpannable(
					context,
					text,
					(int) getTextSize(),
					linkEnabled,
					userEnabled,
					emojiEnabled,
					topicEnabled,
					true, needSuffix,
					suffix,
					spanListener
			);
		}

		setMovementMethod(SpanMovementMethod.getInstance(context));
		super.setText(spannable);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		boolean returnValue = false;

		// The movement method needs a layout for hit-testing, so it only sees the event when the
		// view is enabled, the text is Spannable and a layout exists.
		if (getMovementMethod() != null) {
			if (isEnabled()
					&& (this.getText() instanceof Spannable)
					&& getLayout() != null) {
				returnValue |= getMovementMethod().onTouchEvent(
						this,
						((Spannable) this.getText()),
						event
				);
			}
		}

		// TextView.onTouchEvent hands the event to the movement method again; the flag lets span
		// handlers tell that repeat call apart and return early.
		touching = true;
		returnValue |= super.onTouchEvent(event);
		touching = false;

		// True if either the movement method or the superclass consumed the event.
		return returnValue;
	}

	@Override
	public void setOnClickListener(View.OnClickListener l) {
		// Registering this view instead of l lets onClick drop the click that follows a span tap.
		clickListener = l;
		super.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if (suppressClick) {
			suppressClick = false;
		} else if (clickListener != null) {
			clickListener.onClick(v);
		}
	}

	/**
	 * One instance is shared by every MGTextView, so lastDownTime is shared across views too.
	 */
	public static class SpanMovementMethod extends LinkMovementMethod {

		private static SpanMovementMethod instance;
		private static final Object lock = new Object();

		private Context context;

		private long lastDownTime;

		public SpanMovementMethod(Context context) {
			this.context = context;
		}

		/**
		 * Turns the touch point into a character offset and, if a ClickableSpan covers it, handles
		 * the press or release here and returns true so the default link handling does not run.
		 */
		@Override
		public boolean onTouchEvent(TextView widget, Spannable text, MotionEvent event) {

			int action = event.getAction();

			if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_DOWN) {
				int x = (int) event.getX();
				int y = (int) event.getY();

				// Converts view coordinates to layout coordinates: a touch at x=50 with 10 px
				// total left padding and scrollX 0 lands at x=40 in the layout.
				x -= widget.getTotalPaddingLeft();
				y -= widget.getTotalPaddingTop();

				x += widget.getScrollX();
				y += widget.getScrollY();

				Layout layout = widget.getLayout();
				int line = layout.getLineForVertical(y);
				int off = layout.getOffsetForHorizontal(line, x);

				// Only link[0] is acted on when several spans overlap the offset.
				ClickableSpan[] link = text.getSpans(off, off, ClickableSpan.class);

				if (link.length != 0) {
					if (action == MotionEvent.ACTION_UP) {
						//set url bg normal
						highlightSpan(text,
								link,
								ResourceIds.LinkIds.short_link_bg
						);

						// treat as a click only when released within 500 ms of the press
						long pressTiming = System.currentTimeMillis() - lastDownTime;
						// Press at 1000 ms and release at 1300 ms gives 300, a click; a release at
						// 1600 ms gives 600 and no click.
						if (pressTiming < 500) {
							link[0].onClick(widget);
						}
					} else if (action == MotionEvent.ACTION_DOWN) {
						//set url bg selected
						highlightSpan(text,
								link,
								ResourceIds.LinkIds.short_link_bg_selected
						);
						// Selecting the span's range marks the pressed span while the finger is
						// down.
						Selection.setSelection(text,
								text.getSpanStart(link[0]),
								text.getSpanEnd(link[0])
						);
						lastDownTime = System.currentTimeMillis();
					}else  if (action == MotionEvent.ACTION_CANCEL) {
						highlightSpan(text,
								link,
								ResourceIds.LinkIds.short_link_bg
						);
					}
					return true;
				}
			}

			// Moves other than press and release, and touches outside any span, fall back to
			// LinkMovementMethod.
			return super.onTouchEvent(widget, text, event);
		}

		/**
		 * Lays a RoundedBackgroundSpan of bgColor, with the link text color, over the range of the
		 * first span, only when the span text passes the check below and a context is present.
		 */
		private void highlightSpan(Spannable in, ClickableSpan[] links, int bgColor) {
			String span=in.toString().substring(in.getSpanStart(links[0]), in.getSpanEnd(links[0]));
			if(span.equals("")||span.equals("")) {
				if (context != null) {
					in.setSpan(new TextSpanBuilder.RoundedBackgroundSpan(context,
									context.getResources().getColor(bgColor),
									context.getResources().getColor(ResourceIds.LinkIds.short_link_text),
									3,
									3,
									0.8f),
							in.getSpanStart(links[0]),
							in.getSpanEnd(links[0]),
							Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				}
			}
		}

		/**
		 * Stores the application context, so the shared instance never holds the first caller's
		 * Activity.
		 */
		public static SpanMovementMethod getInstance(Context context) {
			if (instance == null) {
				synchronized (lock) {
					if (instance == null) {
						instance = new SpanMovementMethod(context.getApplicationContext());
					}
				}
			}
			return instance;
		}
	}

	/**
	 * A link span that opens its trimmed text as a URI; a null text becomes an empty string.
	 */
	public static class LinkSpan extends ClickableSpan {

		private String text;

		private Context context;

		public LinkSpan(Context context, String text) {
			this.text = (text == null) ? "" : text;
			this.text = this.text.trim();
			this.context = context;
		}

		@Override
		public void onClick(View view) {
			// The cast requires the span to sit in an MGTextView; any other widget throws
			// ClassCastException.
			MGTextView textView = (MGTextView) view;
			if (textView.touching) {
				return;
			}
			textView.suppressClick = true;
			UriNavigator.openUri(context, text);
		}

		@Override
		public void updateDrawState(TextPaint ds) {
		}
	}

	public static class MentionSpan extends ClickableSpan {

		private Context context;
		private String username;

		public MentionSpan(Context context, String name) {
			name = (name == null) ? "" : name;
			// Every "@" is removed and the result trimmed, so "@alice " becomes "alice"; the name
			// goes into the URI without encoding.
			name = name.replace("@", "").trim();
			username = name;
			this.context = context;
		}

		@Override
		public void onClick(View view) {
			MGTextView textView = (MGTextView) view;
			if (textView.touching) {
				return;
			}
			textView.suppressClick = true;

			UriNavigator.openUri(context, "mgj://user?uname=" + username);
		}

		@Override
		public void updateDrawState(TextPaint ds) {
		}
	}

	public static class TopicSpan extends ClickableSpan {

		private String topic;

		private Context context;

		private OnSpanClickListener listener;

		public TopicSpan(Context context, String topic, OnSpanClickListener l) {
			topic = (topic == null) ? "" : topic;
			// Every "#" is removed and the result trimmed, so "#cats dogs#" becomes "cats dogs",
			// which Uri.encode turns into "cats%20dogs".
			topic = topic.replace("#", "").trim();
			this.topic = topic;
			this.context = context;
			this.listener = l;
		}

		@Override
		public void onClick(View view) {
			MGTextView textView = (MGTextView) view;
			if (textView.touching) {
				return;
			}
			textView.suppressClick = true;

			String uri = "mgj://topic?title=" + Uri.encode(topic);

			// The listener receives the stripped topic and the built URI, and navigation still
			// runs afterwards.
			if (listener != null) {
				listener.onSpanClick(view, topic, uri);
			}

			UriNavigator.openUri(context, uri);
		}

		@Override
		public void updateDrawState(TextPaint ds) {
		}
	}

	/**
	 * Describes one span found in the text: its start offset, the text shown, and a type taken
	 * from the first character.
	 */
	public static class SpanData {
		private int start;
		private int type;
		private String text = "";
		private String rawText = "";

		public SpanData(int start, String text, boolean useTitle, String title) {
			parse(start, text, useTitle, title);
		}

		private void parse(int start, String text, boolean useTitle, String title) {
			this.start = start;
			// Type 3 for "#", 0 for "@", 2 for "[", and 1 for anything else, which is treated as a
			// URL.
			if (text.startsWith("#")) {
				this.type = 3;
				this.text = text;
			} else if (text.startsWith("@")) {
				this.type = 0;
				this.text = text;
			} else if (text.startsWith("[")) {
				this.type = 2;
				this.text = text;
			} else {
				this.type = 1;
				Uri uri = Uri.parse(text);
				if (uri != null) {
					String urltitle = uri.getQueryParameter("urltitle");
					if (!TextUtils.isEmpty(urltitle) && urltitle.equals("")) {
						title = "";
					}
				}
				// Without a usable title the URL is shown minus one trailing space; with one, the
				// title is shown and rawText keeps the URL.
				if (!useTitle || TextUtils.isEmpty(title)) {
					if (text.endsWith(" ")) {
						this.text = text.substring(0, text.length() - 1);
					} else {
						this.text = text;
					}
				} else {
					this.text = title;
				}
				// rawText is only set for type 1; the other types keep the empty default.
				this.rawText = text;
			}
		}

		public String getText() {
			return text;
		}

		public int getStart() {
			return start;
		}

		public int getEnd() {
			return start + text.length();
		}

		public int getType() {
			return type;
		}

		public String getRawText() {
			return rawText;
		}

	}

	/**
	 * Called by TopicSpan before it navigates.
	 */
	public interface OnSpanClickListener {
		void onSpanClick(View view, String span, String url);
	}
}
