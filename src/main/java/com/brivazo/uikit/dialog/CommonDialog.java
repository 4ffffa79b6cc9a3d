/*
 * A dialog whose layout is inflated and filled in by its Builder: create resolves the theme and
 * its title, body and button styles, constructs the dialog, then buildView fills in title, body
 * and up to two buttons and passes the view to configureWindow, which sets the window width and a
 * minimum height. Button clicks go to a ButtonClickListener, with the OK and cancel roles swapped
 * when buttons are reversed. show swallows any exception thrown while showing.
 */
package com.brivazo.uikit.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.text.method.MovementMethod;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.brivazo.resources.R;

public class CommonDialog extends Dialog implements View.OnClickListener{

    /**
     * Receives button clicks with their role; a cancel-role click also dismisses the dialog, while
     * an OK-role click leaves dismissal to the listener.
     */
    public static interface ButtonClickListener{
        void onOKButtonClick(CommonDialog dialog);
        void onCancelButtonClick(CommonDialog dialog);
    }

    protected View contentView;

    private ButtonClickListener listener;
    /**
     * buttonsReversed swaps which button means OK; systemAlert switches the window to a system
     * window type; both are copied from the Builder before configureWindow runs.
     */
    private boolean buttonsReversed,systemAlert;

    public CommonDialog(Context context, int theme){
        super(context,theme);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Nothing happens, not even a dismiss, when no listener is set.
        if(id == R.id.positiveButton){
			if(listener != null){
                // With reversed buttons the positive button plays the cancel role, so it is the
                // one that dismisses.
                if(buttonsReversed){
                    listener.onCancelButtonClick(this);
                    dismiss();
                }else{
                    listener.onOKButtonClick(this);
                }
			}
		}else if(id == R.id.negativeButton){
			if(listener != null){
                if(buttonsReversed){
                    listener.onOKButtonClick(this);
                }else{
                    listener.onCancelButtonClick(this);
                    dismiss();
                }
			}
		}
	}

	public void setListener(ButtonClickListener listener){
		this.listener = listener;
	}

    /**
     * Called from Builder.buildView once the content is filled in, because it measures that
     * content.
     */
    private void configureWindow(Context context,boolean cancelable,View view) {
		setContentView(view);
		contentView = view;

		DisplayMetrics dm = getContext().getResources().getDisplayMetrics();

		WindowManager.LayoutParams wpl = getWindow().getAttributes();
		// A cancelable dialog in landscape is sized from heightPixels, the shorter side there, so
		// it keeps the portrait width; in any other orientation value the width is left as it was.
		if(cancelable){
            if(context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE){
                wpl.width = dm.heightPixels - (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 80, dm);
            }else if(context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT){
                wpl.width = dm.widthPixels - (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 80, dm);
            }
		}else{
            // Width is the screen width minus 80dp; for example 1080 px at density 3 gives 1080 -
            // 240 = 840 px.
            wpl.width = dm.widthPixels - (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 80, dm);
		}
        wpl.height = WindowManager.LayoutParams.WRAP_CONTENT;
        
        if(systemAlert){
            wpl.type = WindowManager.LayoutParams.TYPE_PRIORITY_PHONE;
        }

        int minHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 118, dm);

		// Measures at the exact window width with free height to learn how tall the content wants
		// to be.
		contentView.measure(
				View.MeasureSpec.makeMeasureSpec(wpl.width, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
	
		int measureHeight = contentView.getMeasuredHeight();
		// If the content is shorter than 118dp, the subTitle view grows by the shortfall; at
		// density 3 a measured height of 300 px against a 354 px minimum adds 54 px.
		if(measureHeight < minHeight){
			View sublyOut = view.findViewById(R.id.subTitle);
			ViewGroup.LayoutParams lp = sublyOut.getLayoutParams();
			lp.height = sublyOut.getMeasuredHeight() + minHeight - measureHeight;
		}
	}

    /**
     * Collects texts, colours and styles, then builds the dialog in create; each setter returns
     * the builder for chaining.
     */
    public static class Builder{

        protected Context context;
        protected int gravity = Gravity.CENTER;
        protected CommonDialog dialog;
        protected String positiveText;
        /**
         * positiveTextColor and negativeTextColor are colour values, while titleColor and
         * bodyColor are colour resource ids; 0 means unset for all four.
         */
        protected int positiveTextColor;
        protected Drawable positiveBg;
        protected String negativeText;
        protected int negativeTextColor;
        protected Drawable negativeBg;
        protected String title;
        protected int titleColor;
        protected int bodyColor;
        /**
         * Background resource ids for the divider and the line between the buttons; 0 keeps the
         * layout's own.
         */
        protected int dividerBg,middleLineBg;
        protected CharSequence body;
        protected MovementMethod movementMethod;
        protected boolean reversed;

        protected View view;
        protected LayoutInflater inflater;
        
        private boolean cancelable = false;
        private boolean systemAlert;

        private int titleStyle;
        private int bodyStyle;
        private int buttonStyle;

        public Builder(Context context){
            this.context = context;
            inflater = LayoutInflater.from(context);
        }

        public Builder setPositiveButton(String text){
            positiveText = text;
            return this;
        }

        public Builder setNegativeButton(String text){
            negativeText = text;
            return this;
        }

        public Builder setNegativeTextColor(int color){
         negativeTextColor = color;
         return this;
        }

        public Builder setTitle(String title){
            this.title = title;
            return this;
        }

        public Builder setCancelable(boolean canceled){
        	this.cancelable = canceled;
        	return this;
        }
        
        @Deprecated
        public Builder setMessage(String message){
            return setBodyText(message);
        }
        
        @Deprecated
        public Builder setBodyText(String body){
            this.body = body;
            return this;
        }

        public Builder reverseButtons(){
            reversed = true;
            return this;
        }

        /**
         * Needs dialog to exist and the style ids from resolveThemeStyle, so it is only called
         * from create after both are set.
         */
        protected void buildView(){
            dialog.getWindow().getAttributes().gravity = Gravity.CENTER;

            view = inflater.inflate(R.layout.view_dialog, null);

            if(dividerBg != 0)
                view.findViewById(R.id.divider_line).setBackgroundResource(dividerBg);

            if(middleLineBg != 0)
                view.findViewById(R.id.button_middle_line).setBackgroundResource(middleLineBg);

            int color;
            Drawable drawable;
            // Each TypedArray is recycled before the variable is reused for the next style.
            TypedArray a = context.obtainStyledAttributes(buttonStyle,R.styleable.MGJDialogButton);
            Button buttonPositive = (Button)view.findViewById(R.id.positiveButton);
            // With no text for either button the whole button area is hidden.
            if(TextUtils.isEmpty(positiveText) && TextUtils.isEmpty(negativeText)){
                view.findViewById(R.id.ll_content_extra).setVisibility(View.GONE);
			}else{
				
				if(!TextUtils.isEmpty(positiveText)){
					// The dialog itself handles clicks so onClick can map the button to its role.
					buttonPositive.setOnClickListener(dialog);
					buttonPositive.setText(positiveText);
					
					if(positiveTextColor != 0){
						buttonPositive.setTextColor(positiveTextColor);
                    }else{
                        // Integer.MIN_VALUE serves as the not-in-style marker, so the layout
                        // colour stays when the style has none.
                        color = a.getColor(R.styleable.MGJDialogButton_dialogPositiveTextColor,Integer.MIN_VALUE);
                        if(color != Integer.MIN_VALUE)
                            buttonPositive.setTextColor(color);
					}

                    // An explicit background wins; otherwise the style's drawable is used if it
                    // has one.
                    drawable = positiveBg != null ? positiveBg : a.getDrawable(R.styleable.MGJDialogButton_dialogPositiveBg);
                    if(drawable !=null)
                        buttonPositive.setBackgroundDrawable(drawable);
                }else{
                    // A button with no text is hidden, leaving only the other one.
                    buttonPositive.setVisibility(View.GONE);
				}
			
				Button buttonNegative = (Button) view.findViewById(R.id.negativeButton);
				if (!TextUtils.isEmpty(negativeText) ) {
                    buttonNegative.setOnClickListener(dialog);
                    buttonNegative.setText(negativeText);

					if(negativeTextColor != 0){
						buttonNegative.setTextColor(negativeTextColor);
					}else{
                        color = a.getColor(R.styleable.MGJDialogButton_dialogNegativeTextColor,Integer.MIN_VALUE);
                        if(color != Integer.MIN_VALUE)
                            buttonNegative.setTextColor(color);
                    }

                    drawable = negativeBg != null ? negativeBg : a.getDrawable(R.styleable.MGJDialogButton_dialogNegativeBg);
                    if(drawable != null)
                        buttonNegative.setBackgroundDrawable(drawable);
                }else{
					buttonNegative.setVisibility(View.GONE);
				}
			}
               
            a.recycle();

			a = context.obtainStyledAttributes(titleStyle, R.styleable.MGJDialogTitle);
			// The title view is only shown and styled when a title was given.
			if (!TextUtils.isEmpty(this.title)) {
                TextView titleView = (TextView) view.findViewById(R.id.title);
                titleView.setVisibility(View.VISIBLE);
                titleView.setText(title);
				
				if(titleColor != 0){
                    // titleColor is resolved as a resource id, not used as a colour value.
                    titleView.setTextColor(context.getResources().getColor(titleColor));
                }else{
                    color = a.getColor(R.styleable.MGJDialogTitle_android_textColor,Integer.MIN_VALUE);
                    if(color != Integer.MIN_VALUE)
                        titleView.setTextColor(color);
                }

                // getDimension returns a float; Integer.MIN_VALUE converts to float and back
                // unchanged, so the marker comparison still works.
                int textSize = (int)a.getDimension(R.styleable.MGJDialogTitle_android_textSize,Integer.MIN_VALUE);
                if(textSize != Integer.MIN_VALUE)
                    titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);

				int paddingLeft = (int) a.getDimension(R.styleable.MGJDialogTitle_android_paddingLeft,
						Integer.MIN_VALUE);
                int paddingTop = (int) a.getDimension(R.styleable.MGJDialogTitle_android_paddingTop, Integer.MIN_VALUE);
				int paddingRight = (int) a.getDimension(
                        R.styleable.MGJDialogTitle_android_paddingRight, Integer.MIN_VALUE);
                int paddingBottom = (int) a.getDimension(R.styleable.MGJDialogTitle_android_paddingBottom,Integer.MIN_VALUE);
                // Each padding side the style leaves unset keeps the view's current padding.
                titleView.setPadding(paddingLeft == Integer.MIN_VALUE ? titleView.getPaddingLeft() : paddingLeft,
                        paddingTop == Integer.MIN_VALUE ? titleView.getPaddingTop() : paddingTop,
                        paddingRight == Integer.MIN_VALUE ? titleView.getPaddingRight() : paddingRight,
                        paddingBottom == Integer.MIN_VALUE ? titleView.getPaddingBottom() : paddingBottom);
			}
            a.recycle();

			a = context.obtainStyledAttributes(bodyStyle, R.styleable.MGJDialogTextBody);
			if (!TextUtils.isEmpty(this.body)) {
                TextView bodyView = (TextView) view.findViewById(R.id.subTitle);
                bodyView.setVisibility(View.VISIBLE);
                bodyView.setText(body);
				// gravity defaults to CENTER and is only skipped if set to Integer.MIN_VALUE.
				if(gravity != Integer.MIN_VALUE){
					bodyView.setGravity(gravity);
				}
				
				if(bodyColor != 0){
                    bodyView.setTextColor(context.getResources().getColor(bodyColor));
				}else{
                    color = a.getColor(R.styleable.MGJDialogTextBody_android_textColor,Integer.MIN_VALUE);
                    if(color != Integer.MIN_VALUE)
                        bodyView.setTextColor(color);
                }

                int textSize = (int)a.getDimension(R.styleable.MGJDialogTextBody_android_textSize,Integer.MIN_VALUE);
                if(textSize != Integer.MIN_VALUE)
                    bodyView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);

                int paddingLeft = (int) a.getDimension(R.styleable.MGJDialogTextBody_android_paddingLeft,
                        Integer.MIN_VALUE);
                int paddingTop = (int) a.getDimension(R.styleable.MGJDialogTextBody_android_paddingTop, Integer.MIN_VALUE);
                int paddingRight = (int) a.getDimension(
                        R.styleable.MGJDialogTextBody_android_paddingRight, Integer.MIN_VALUE);
                int paddingBottom = (int) a.getDimension(R.styleable.MGJDialogTextBody_android_paddingBottom,Integer.MIN_VALUE);
                bodyView.setPadding(paddingLeft == Integer.MIN_VALUE ? bodyView.getPaddingLeft() : paddingLeft,
                        paddingTop == Integer.MIN_VALUE ? bodyView.getPaddingTop() : paddingTop,
                        paddingRight == Integer.MIN_VALUE ? bodyView.getPaddingRight() : paddingRight,
                        paddingBottom == Integer.MIN_VALUE ? bodyView.getPaddingBottom() : paddingBottom);
				
				// A movement method, when given, lets the body handle links or scrolling.
				if(movementMethod != null){
                    bodyView.setMovementMethod(movementMethod);
                }
			}
            a.recycle();

            // These must be copied before configureWindow, which reads systemAlert.
            dialog.buttonsReversed = reversed;
            dialog.systemAlert = systemAlert;
            dialog.configureWindow(context,cancelable,view);
        }

        /**
         * 获取主题
         */
        protected int resolveThemeStyle(){
            // Reads the theme's dialog style attribute; resourceId is 0 when the theme does not
            // set it.
            TypedValue typedValue = new TypedValue();
            context.getTheme().resolveAttribute(R.attr.mgjDialogStyle, typedValue, true);
            int themeStyle = typedValue.resourceId;

            TypedArray a = context.obtainStyledAttributes(themeStyle, R.styleable.MGJDialog);

			// Sub-styles missing from the theme style fall back to the library defaults.
			titleStyle = a.getResourceId(R.styleable.MGJDialog_dialogTitleStyle, R.style.MGJDialogText_Title);
			bodyStyle = a.getResourceId(R.styleable.MGJDialog_dialogTextBodyStyle, R.style.MGJDialogText_Body);
            buttonStyle = a.getResourceId(R.styleable.MGJDialog_dialogButtonStyle,R.style.MGJDialogButton);
            a.recycle();

            // A theme without a dialog style gets the default dialog style for the dialog itself.
            themeStyle = themeStyle == 0 ? R.style.MGJDialogDefault : themeStyle;
            return themeStyle;
        }

        public CommonDialog create(){
            // resolveThemeStyle must run first because it also fills the title, body and button
            // style ids that buildView reads.
            dialog = new CommonDialog(context,resolveThemeStyle());
            buildView();
            return dialog;
        }
        
    }

    @Override
    public void show() {
        // Any exception, such as a window token that is no longer valid, is printed and swallowed,
        // so the dialog may simply not appear.
        try{
            super.show();
        }catch(Exception e){
            e.printStackTrace();
        }
    }
    
}
