/*
 * Opens a dialog with the full text of a value tapped on the detail page. onClick first reports
 * the click to PageTrackAspect, then hands the real work to the aspect's error-reporting around
 * advice as a ValueClickClosure, which calls onClickBody. The static join point that both steps
 * use is built once, when the class is initialized.
 */
package com.brivazo.componentizationframework.core.debug;

import android.app.AlertDialog;
import android.graphics.Color;
import android.view.View;
import android.widget.ScrollView;
import android.widget.TextView;

import com.brivazo.aspect.PageTrackAspect;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;

class ValueClickListener implements View.OnClickListener {

    final LegoDebugDetailAct activity;
    final String valueContent;

    ValueClickListener(LegoDebugDetailAct act, String s) {
        this.activity = act;
        this.valueContent = s;
    }

    /**
     * Shows the text in a scroll view padded with twice the activity's padding so long values can
     * be scrolled; the positive button gets a ValueDialogClickListener bound to this listener.
     */
    static final void onClickBody(ValueClickListener valueClickListener, View view, JoinPoint joinPoint) {
        LegoDebugDetailAct detailAct = valueClickListener.activity;
        ScrollView scrollView = new ScrollView(detailAct);
        scrollView.setPadding(
                valueClickListener.activity.DEFAULT_PADDING * 2,
                valueClickListener.activity.DEFAULT_PADDING * 2,
                valueClickListener.activity.DEFAULT_PADDING * 2,
                valueClickListener.activity.DEFAULT_PADDING * 2
        );
        TextView textView = new TextView(detailAct);
        textView.setTextColor(Color.parseColor("#424242"));
        textView.setTextSize(12);
        scrollView.addView(textView);
        textView.setText(valueClickListener.valueContent);
        new AlertDialog.Builder(detailAct).setView(scrollView).setPositiveButton("确定", new ValueDialogClickListener(valueClickListener)).create().show();
    }

    // Builds the static join point describing onClick for the around advice
    static void initJoinPoints() {
        Factory factory = new Factory("LegoDebugDetailAct.java", ValueClickListener.class);
        onClickJoinPoint = factory.makeSJP("method-execution", factory.makeMethodSig("1", "onClick", "com.brivazo.componentizationframework.core.debug.LegoDebugDetailAct$1", "android.view.View", "v", "", "void"), 113);
    }

    private static JoinPoint.StaticPart onClickJoinPoint;

    static {
        initJoinPoints();
    }

    @Override
    public void onClick(View view) {
        // Builds a fresh join point for each click, with this listener as both this and target and
        // the clicked view as its argument.
        JoinPoint joinPoint = Factory.makeJP(onClickJoinPoint, this, this, view);

        PageTrackAspect.getInstance().traceViewClick(joinPoint);

        PageTrackAspect pageTrackAspect = PageTrackAspect.getInstance();
        Object[] objects = new Object[]{this, view, joinPoint};
        ValueClickClosure closure = new ValueClickClosure(objects);
        // The body runs only through the around advice, so whether the dialog appears depends on
        // the aspect proceeding with the closure.
        pageTrackAspect.aroundWithErrorReport(closure.linkClosureAndJoinPoint(69648));

    }

}
