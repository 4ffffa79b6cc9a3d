/*
 * Shows a debug log overlay on the hosting activity when a preferences flag is set: it builds a
 * translucent panel holding a toolbar and a list, adds it to the window's decor view and tells the
 * CoreContext to enable debug. A background LogReader thread runs logcat and keeps lines
 * containing the chosen markers. It posts each kept line to the UI thread, where the line is
 * appended to logLines, trimmed and shown through LogAdapter. The toolbar switches the marker
 * filter and restarts the reader, toggles whether the list consumes touches, and clears the lines.
 * The context must be an Activity, because attaching the panel and posting lines both cast it.
 */
package com.brivazo.xcore.util;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.brivazo.xcore.ui.CoreContext;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.ArrayList;

/**
 * Logger for xcore framework.
 *
 */
public class LogConsole {
    /**
     * Preference file and key names read by readDebugFlag; they are public and mutable, so
     * changing them before construction changes which flag is consulted.
     */
    public static String xcorePrefsName = "xcore";
    public static String debugKey = "isDebug";
    public static String componentPrefsName = "WebComponentManager";
    public static String localDebugKey = "xcore.xcoreDebug.LOCAL";
    /**
     * Colors parsed once at class load for the list dividers, error lines, normal lines and the
     * list background.
     */
    private static final int dividerColor = ColorParser.parseColor("#fff");
    private static final int errorColor = ColorParser.parseColor("#CC0000");
    private static final int textColor = ColorParser.parseColor("#111111");
    private static final int backgroundColor = ColorParser.parseColor("#00000000");
    private ListView logList;
    private LinearLayout container;
    private TextView logToggleButton;
    private LinearLayout toolbar;
    private TextView forbidButton;
    private LogReader logReader;
    /**
     * While false, the list's onTouchEvent returns false, so the list does not consume touches;
     * the middle toolbar button flips it.
     */
    private boolean eventForwarding = true;
    private ArrayList<String> logLines;
    private LogAdapter adapter;
    private TextView clearButton;
    /**
     * Selects the LogReader filter: any line containing xcore when true, or only the console and
     * error markers when false.
     */
    private boolean showAllLogs = false;
    private Context context;
    /**
     * Set once from preferences in the constructor; when false, no views are created and
     * restartLogging and stopLogging return at once.
     */
    private boolean enabled = false;

    public LogConsole(final CoreContext coreContext) {
        context = coreContext.getContext();
        enabled = readDebugFlag();
        // Order matters: the toolbar is added to the vertical panel before the list so it sits
        // above it, and initAdapter must follow createLogList because it sets the adapter on
        // logList. Nothing is read from logcat until restartLogging is called.
        if (enabled) {
            container = new LogPanel(context);
            createToolbar();
            createLogList();
            initAdapter();
            attachToWindow();
            coreContext.enableDebug();
        }
    }

    /**
     * The component-level key is checked first, and the xcore key decides only when that one is
     * false or absent, so either flag set to true enables the console.
     */
    private boolean readDebugFlag() {
        boolean result = context.getSharedPreferences(componentPrefsName, Context.MODE_PRIVATE)
                .getBoolean(localDebugKey, false);
        if (!result) {
            return context.getSharedPreferences(xcorePrefsName, Context.MODE_PRIVATE)
                    .getBoolean(debugKey, false);
        }
        return result;
    }

    private void attachToWindow() {
        // A non-Activity context throws ClassCastException here; the panel is added last to the
        // decor view and is drawn over the app's content.
        ViewGroup decor = (ViewGroup) ((Activity) context).getWindow().getDecorView();
        decor.addView(container);
    }

    private void createLogList() {
        // Anonymous subclass, so the eventForwarding toggle can switch off the list's own touch
        // handling; together with LogPanel returning false, unconsumed touches can reach the views
        // beneath the panel.
        logList = new ListView(context) {
            @Override
            public boolean onTouchEvent(MotionEvent ev) {
                if (eventForwarding) {
                    return super.onTouchEvent(ev);
                } else {
                    return false;
                }
            }
        };
        logList.setDivider(new ColorDrawable(dividerColor));
        logList.setDividerHeight(2);
        logList.setBackgroundColor(backgroundColor);
        container.addView(logList, new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT
                )
        );
    }

    private void initAdapter() {
        logLines = new ArrayList<String>();
        adapter = new LogAdapter();
        logList.setAdapter(adapter);
    }

    /**
     * Lays out three buttons in a row weighted 1, 3 and 1; the outer two start from WRAP_CONTENT
     * width, so their weight only shares leftover space, while the middle one starts at 0.
     */
    private void createToolbar() {
        toolbar = new LinearLayout(context);
        logToggleButton = new TextView(context);
        logToggleButton.setText("JS-Log");
        logToggleButton.setGravity(Gravity.CENTER);
        logToggleButton.setBackgroundColor(ColorParser.parseColor("#FFCC00"));
        LinearLayout.LayoutParams logToggleParams =
                new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.MATCH_PARENT
                );
        logToggleParams.setMargins(5, 3, 5, 3);
        logToggleParams.weight = 1;
        toolbar.addView(logToggleButton, logToggleParams);

        logToggleButton.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // restartLogging replaces the reader with a new logcat process, so the
                        // buffered log is read again under the new filter while lines already
                        // shown stay in the list.
                        if (!showAllLogs) {
                            showAllLogs = true;
                            logToggleButton.setText("ALL-Log");
                        } else {
                            showAllLogs = false;
                            logToggleButton.setText("JS-Log");
                        }
                        restartLogging();
                    }
                }
        );
        forbidButton = new TextView(context);
        forbidButton.setText("事件透传:forbid");
        forbidButton.setGravity(Gravity.CENTER);
        forbidButton.setBackgroundColor(ColorParser.parseColor("#99CC33"));
        LinearLayout.LayoutParams forbidButtonParams =
                new LinearLayout.LayoutParams(
                        0,
                        ViewGroup.LayoutParams.MATCH_PARENT
                );
        forbidButtonParams.setMargins(0, 3, 5, 3);
        forbidButtonParams.weight = 3;
        toolbar.addView(forbidButton, forbidButtonParams);

        forbidButton.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Only the flag and label change; the list checks the flag on every touch
                        // event, so the new setting applies from the next touch.
                        if (eventForwarding) {
                            forbidButton.setText("事件透传:allow");
                            eventForwarding = false;
                        } else {
                            forbidButton.setText("事件透传:forbid");
                            eventForwarding = true;
                        }
                    }
                }
        );
        clearButton = new TextView(context);
        clearButton.setText("Clear");
        clearButton.setGravity(Gravity.CENTER);
        clearButton.setBackgroundColor(ColorParser.parseColor("#FFCC00"));
        LinearLayout.LayoutParams clearButtonParams =
                new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.MATCH_PARENT
                );
        clearButtonParams.setMargins(0, 3, 5, 3);
        clearButtonParams.weight = 1;
        toolbar.addView(clearButton, clearButtonParams);

        clearButton.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The click handler runs on the UI thread, the same thread that appends
                        // lines, and the notify call makes the list redraw empty.
                        logLines.clear();
                        adapter.notifyDataSetChanged();
                    }
                }
        );
        toolbar.setPadding(0, 10, 0, 10);
        container.addView(toolbar);
    }

    /**
     * requestStop clears a flag and ends the log process, so the old thread ends once its readLine
     * returns. For a short while two readers can both post lines.
     */
    public void restartLogging() {
        if (!enabled) {
            return;
        }
        // The old reader is only asked to stop, not joined, so the new one starts right away.
        if (logReader != null && logReader.isAlive()) {
            logReader.requestStop();
        }
        logReader = new LogReader();
        logReader.start();
    }

    public void stopLogging() {
        if (!enabled) {
            return;
        }
        // Stops the current reader without starting another; the panel and the lines already
        // collected remain.
        if (logReader != null && logReader.isAlive()) {
            logReader.requestStop();
        }
    }

    /**
     * Serves logLines to the list by position and reuses a recycled TextView when one is given;
     * the color is set on every bind because a recycled view may still carry the other color.
     */
    class LogAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return logLines.size();
        }

        @Override
        public Object getItem(int position) {
            return logLines.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            TextView logLine = null;
            if (convertView != null) {
                logLine = (TextView) convertView;
            } else {
                logLine = new TextView(context);
            }
            logLine.setText(logLines.get(position));
            if (logLines.get(position).contains("xcore-error")) {
                logLine.setTextColor(errorColor);
            } else {
                logLine.setTextColor(textColor);
            }
            return logLine;
        }
    }

    /**
     * Reads logcat output on its own thread; running and process are volatile, so a requestStop
     * from another thread is seen by the loop and can destroy the process.
     */
    class LogReader extends Thread {
        private volatile boolean running = true;
        private volatile Process process;

        public LogReader() {
            running = true;
        }

        @Override
        public void run() {
            try {
                String[] commandArgs = {"logcat", "|", "grep", "xcore"};
                process = Runtime.getRuntime().exec(commandArgs);
                BufferedReader bufferedReader = new BufferedReader(
                        new InputStreamReader(process.getInputStream()));

                String line = "";
                // The loop ends once running is cleared and the next line arrives, or when
                // readLine returns null or throws after the process is destroyed or its output
                // ends.
                while (running && (line = bufferedReader.readLine()) != null) {
                    int index = -1;
                    // With showAllLogs false, a line holding xcore-console is kept from that
                    // marker on, while one holding only xcore is dropped; when both markers
                    // appear, the console marker is used.
                    if (showAllLogs) {
                        index = line.indexOf("xcore");
                    } else {
                        index = line.indexOf("xcore-console");
                        if (index < 0) {
                            index = line.indexOf("xcore-error");
                        }
                    }
                    if (index != -1) {
                        // entry is final so the posted Runnable can capture it; any text before
                        // the marker is cut off.
                        final String entry = line.substring(index, line.length());
                        ((Activity) context).runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // scrollToLatest runs before the add, so its check uses the size
                                // without the new line; the scroll itself is posted and runs after
                                // notifyDataSetChanged.
                                scrollToLatest();
                                logLines.add(entry);
                                trimLines();
                                adapter.notifyDataSetChanged();
                            }
                        });
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                // Runs however the loop exits, including after an exception, so the logcat process
                // is always ended when the thread finishes.
                if (process != null) {
                    process.destroy();
                }
            }
        }

        public void requestStop() {
            running = false;
            // A local copy keeps the null check and destroy on the same value even if run assigns
            // process at the same moment; destroying it unblocks a waiting readLine.
            Process p = process;
            if (p != null) {
                p.destroy();
            }
        }

        public void scrollToLatest() {
            // Auto-scrolls only when the last visible row is near the end, so a user who scrolled
            // up is not pulled down: with 500 lines, a last visible row of 495 scrolls (495 >
            // 490), but 480 does not.
            if (logList.getLastVisiblePosition() > logLines.size() - 10) {
                logList.post(new Runnable() {
                    @Override
                    public void run() {
                        logList.smoothScrollToPosition(adapter.getCount() - 1);
                    }
                });
            }
        }

        public void trimLines() {
            // Once over 10000 lines, drop the oldest 3000
            if (logLines.size() > 10000) {
                // Afterwards 10001 lines shrink to 7001, so the next trim comes only after another
                // 3000 lines.
                for (int i = 3000; i > 0; --i) {
                    logLines.remove(0);
                }
            }
        }
    }

    /**
     * Vertical container sized from its parent: full width and one third of the height, pinned to
     * the bottom third by a top margin set during measuring.
     */
    class LogPanel extends LinearLayout {
        private int panelWidth;
        private int panelHeight;

        public LogPanel(Context context) {
            super(context);

            this.setBackgroundColor(ColorParser.parseColor("#AABFBFBF"));
            this.setOrientation(LinearLayout.VERTICAL);
        }

        @Override
        public boolean onTouchEvent(MotionEvent ev) {
            // LinearLayout still handles the event, but it is always reported as unconsumed, so
            // touches that no child takes fall through to the views under the panel.
            super.onTouchEvent(ev);
            return false;
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            // Uses the parent's current laid-out size rather than the measure specs, and requires
            // FrameLayout parameters; for example, a 1920 px tall parent gives a 640 px panel with
            // a 1280 px top margin.
            panelWidth = ((View) this.getParent()).getWidth();
            panelHeight = ((View) this.getParent()).getHeight() / 3;
            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) this.getLayoutParams();
            params.topMargin = ((View) this.getParent()).getHeight() * 2 / 3;
            // setLayoutParams requests layout again, so the new margin takes effect on a following
            // pass.
            this.setLayoutParams(params);
            setMeasuredDimension(panelWidth, panelHeight);
        }

        @Override
        protected void onLayout(boolean changed, int l, int t, int r, int b) {
            super.onLayout(changed, l, t, r, b);
        }
    }
}
