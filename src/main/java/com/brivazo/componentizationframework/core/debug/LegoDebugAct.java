/*
 * Builds, entirely in code, a settings screen of rows that each pair a label with a switch or a
 * spinner, used to toggle debug behaviour of the component engine. onCreate first converts the
 * unit fields to pixels for the screen density, then adds the rows in a fixed order. Each row
 * comes from a shared builder and is then filled in by a row-specific method that finds its
 * children by index. Switches read their current state from a preference or from Logger when built
 * and write it back on change; two of them also show or hide LogViewManager overlays.
 */
package com.brivazo.componentizationframework.core.debug;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.SwitchCompat;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.ixronex.utils.MGPreferenceManager;
import com.brivazo.componentizationframework.core.tools.Logger;

import java.util.ArrayList;
import java.util.List;

public class LegoDebugAct extends Activity {

  /**
   * Heights and padding start as dp counts and are turned into pixels in place by initUnitSize, so
   * they are instance fields rather than constants and hold pixel values only after onCreate has
   * called it.
   */
  private int DEFAULT_UNIT_HEIGHT = 48;
  private int DEFAULT_CONTEXT_HEIGHT = 40;
  private int DEFAULT_SECOND_UNIT_HEIGHT = 24;
  private int DEFAULT_LINE_HEIGHT = 1;
  private int DEFAULT_BUTTON_UNIT_HEIGHT = 64;
  private int DEFAULT_BUTTON_HEIGHT = 56;
  private int DEFAULT_PADDING = 4;
  /**
   * Font sizes are not scaled because TextView.setTextSize takes sp by default.
   */
  private static final float DEFAULT_FONT_SIZE = 16;
  private static final float DEFAULT_EDIT_TITLE_FONT_SIZE = 14;

  private static final String GRAY_COLOR = "#888888";

  /**
   * Choices for the visual log filter, in spinner order; the empty string at index 0 means no
   * filter and is passed to Logger as null.
   */
  private static final String[] FILTER_TAG_ARRAY = new String[] {"", "TEMPLATE", "REQUEST"};

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    LinearLayout linearLayout = new LinearLayout(this);
    linearLayout.setOrientation(LinearLayout.VERTICAL);
    LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
    linearLayout.setLayoutParams(params);
    linearLayout.setPadding(DEFAULT_PADDING, DEFAULT_PADDING, DEFAULT_PADDING, DEFAULT_PADDING);
    setContentView(linearLayout);
    // Must run before any row is built, because the row builders read the unit fields for their
    // heights and padding.
    initUnitSize(this);
    // Rows appear top to bottom in the order these calls add them.
    initIncrementalDebugItem(this, linearLayout);
    initLogDebugItem(this, linearLayout);
    initVisualViewTreeLogDebugItem(this, linearLayout);
    initVisualLogDebugItem(this, linearLayout);
    initVisualLogFilterTagDebugItem(this, linearLayout);
  }

  /**
   * Converts each dp field to pixels by multiplying by the display density. Compound assignment on
   * an int truncates the float product: at density 2.625 a 48 dp unit becomes 126 px, and 4 dp of
   * padding gives 10.5, stored as 10. A second call would scale the values again.
   */
  private void initUnitSize(Context context) {
    float factor = context.getResources().getDisplayMetrics().density;
    DEFAULT_UNIT_HEIGHT *= factor;
    DEFAULT_LINE_HEIGHT *= factor;
    DEFAULT_CONTEXT_HEIGHT *= factor;
    DEFAULT_SECOND_UNIT_HEIGHT *= factor;
    DEFAULT_BUTTON_UNIT_HEIGHT *= factor;
    DEFAULT_BUTTON_HEIGHT *= factor;
    DEFAULT_PADDING *= factor;
  }

  /**
   * Builds a row with a label on the left and a switch pinned to the right edge. Callers rely on
   * the child order: index 0 is the TextView and index 1 the SwitchCompat.
   */
  private RelativeLayout generateTextSwitchDebugItemView(Context context) {
    RelativeLayout relativeLayout = new RelativeLayout(context);
    LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, DEFAULT_UNIT_HEIGHT);
    relativeLayout.setLayoutParams(layoutParams);
    relativeLayout.setGravity(Gravity.CENTER_VERTICAL);

    TextView textView = new TextView(context);
    layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, DEFAULT_CONTEXT_HEIGHT);
    textView.setLayoutParams(layoutParams);
    textView.setTextSize(DEFAULT_FONT_SIZE);
    textView.setGravity(Gravity.CENTER_VERTICAL);
    textView.setTextColor(Color.BLACK);
    textView.setPadding(DEFAULT_PADDING, 0, 0, 0);

    SwitchCompat switchCompat = new SwitchCompat(context);
    RelativeLayout.LayoutParams relativeLayoutParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, DEFAULT_CONTEXT_HEIGHT);
    relativeLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
    switchCompat.setLayoutParams(relativeLayoutParams);
    switchCompat.setGravity(Gravity.END | Gravity.CENTER_VERTICAL);

    relativeLayout.addView(textView);
    relativeLayout.addView(switchCompat);

    return relativeLayout;
  }

  /**
   * Builds a row with a label followed by a full-width vertical holder whose only child is a
   * Spinner aligned to the end. Callers reach the spinner as child 1, then child 0 of that holder.
   */
  private LinearLayout generateTextSpinnerDebugItemView(Context context) {
    LinearLayout linearLayout = new LinearLayout(context);
    LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, DEFAULT_UNIT_HEIGHT);
    linearLayout.setLayoutParams(layoutParams);
    linearLayout.setGravity(Gravity.CENTER_VERTICAL);
    linearLayout.setOrientation(LinearLayout.HORIZONTAL);

    LinearLayout spinnerLayout = new LinearLayout(context);
    layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, DEFAULT_CONTEXT_HEIGHT);
    spinnerLayout.setLayoutParams(layoutParams);
    spinnerLayout.setGravity(Gravity.CENTER_VERTICAL);
    spinnerLayout.setOrientation(LinearLayout.VERTICAL);

    TextView textView = new TextView(context);
    layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, DEFAULT_CONTEXT_HEIGHT);
    textView.setLayoutParams(layoutParams);
    textView.setTextSize(DEFAULT_FONT_SIZE);
    textView.setGravity(Gravity.CENTER_VERTICAL);
    textView.setTextColor(Color.BLACK);
    textView.setPadding(DEFAULT_PADDING, 0, 0, 0);

    Spinner spinner = new Spinner(context);
    spinner.setGravity(Gravity.END);
    LinearLayout.LayoutParams linearLayoutParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, DEFAULT_CONTEXT_HEIGHT);
    linearLayoutParams.gravity = Gravity.END;
    spinner.setLayoutParams(linearLayoutParams);
    spinnerLayout.addView(spinner);

    linearLayout.addView(textView);
    linearLayout.addView(spinnerLayout);

    return linearLayout;
  }

  private void initIncrementalDebugItem(Context context, LinearLayout linearLayout) {
    RelativeLayout relativeLayout = generateTextSwitchDebugItemView(context);
    TextView textView = (TextView) relativeLayout.getChildAt(0);
    SwitchCompat switchCompat = (SwitchCompat) relativeLayout.getChildAt(1);
    textView.setText("LEGO模版增量刷新");
    // Defaults to true when the preference has never been written, so incremental refresh stays on
    // until switched off; the listener writes under the same key.
    switchCompat.setChecked(MGPreferenceManager.getInstance().getBoolean("lego_is_increment_update", true));
    switchCompat.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
      @Override
      public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        MGPreferenceManager.getInstance().setBoolean("lego_is_increment_update", isChecked);
      }
    });
    linearLayout.addView(relativeLayout);
  }

  private void initLogDebugItem(Context context, LinearLayout linearLayout) {
    RelativeLayout relativeLayout = generateTextSwitchDebugItemView(context);
    TextView textView = (TextView) relativeLayout.getChildAt(0);
    SwitchCompat switchCompat = (SwitchCompat) relativeLayout.getChildAt(1);

    textView.setText("开启LEGO调试功能");
    switchCompat.setChecked(Logger.isEnable());
    // Only flips the Logger flag; unlike the next two rows, it shows or hides no overlay.
    switchCompat.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
      @Override
      public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        Logger.setEnable(isChecked);
      }
    });
    linearLayout.addView(relativeLayout);
  }

  private void initVisualViewTreeLogDebugItem(Context context, LinearLayout linearLayout) {
    RelativeLayout relativeLayout = generateTextSwitchDebugItemView(context);
    TextView textView = (TextView) relativeLayout.getChildAt(0);
    SwitchCompat switchCompat = (SwitchCompat) relativeLayout.getChildAt(1);

    textView.setText("开启可视化调试工具栏");
    switchCompat.setChecked(Logger.isEnableViewTree());
    switchCompat.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
      @Override
      public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // The flag is stored before the toolbar is shown or hidden, so LogViewManager already has
        // the new value when it acts.
        Logger.setEnableViewTree(isChecked);
        if (isChecked) {
          LogViewManager.getInstance().showToolbar();
        } else {
          LogViewManager.getInstance().hideToolbar();
        }
      }
    });
    linearLayout.addView(relativeLayout);
  }

  private void initVisualLogDebugItem(Context context, LinearLayout linearLayout) {
    RelativeLayout relativeLayout = generateTextSwitchDebugItemView(context);
    TextView textView = (TextView) relativeLayout.getChildAt(0);
    SwitchCompat switchCompat = (SwitchCompat) relativeLayout.getChildAt(1);

    textView.setText("开启日志可视化输出");
    switchCompat.setChecked(Logger.isEnableVisual());
    switchCompat.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
      @Override
      public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Follows the same pattern as the toolbar row, but drives the log output view.
        Logger.setEnableVisual(isChecked);
        if (isChecked) {
          LogViewManager.getInstance().showView();
        } else {
          LogViewManager.getInstance().hideView();
        }
      }
    });
    linearLayout.addView(relativeLayout);
  }

  private void initVisualLogFilterTagDebugItem(Context context, LinearLayout linearLayout) {
    LinearLayout layout = generateTextSpinnerDebugItemView(context);
    TextView textView = (TextView) layout.getChildAt(0);
    LinearLayout spinnerLayout = (LinearLayout) layout.getChildAt(1);
    Spinner spinner = (Spinner) spinnerLayout.getChildAt(0);

    textView.setText("可视化日志筛选");
    /** Set data for spinner **/
    final List<String> dataList = new ArrayList<>();
    // Copies the array into a list that the adapter and the selection listener share, so a spinner
    // position maps directly to a tag.
    for (String tag: FILTER_TAG_ARRAY) {
      dataList.add(tag);
    }
    ArrayAdapter<String> adapter = new ArrayAdapter<>(context, android.R.layout.simple_spinner_dropdown_item, dataList);
    spinner.setAdapter(adapter);
    // Restores the filter that is currently active before the listener is attached.
    spinner.setSelection(getSelectFilterTagIndex());
    spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
      @Override
      public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // Checks that the position is inside the list before indexing it.
        if (position >= 0 && position < dataList.size()) {
          String tag = dataList.get(position);
          Logger.setVisualFilterTag( "".equals(tag) ? null : tag);
        }
      }

      @Override
      public void onNothingSelected(AdapterView<?> parent) {
      }
    });

    linearLayout.addView(layout);
  }

  /**
   * Returns the index in FILTER_TAG_ARRAY of the tag Logger currently filters by, or 0 when
   * nothing matches. A null tag (no filter) equals no entry and so falls back to 0, the empty
   * entry; "REQUEST" gives 2.
   */
  private int getSelectFilterTagIndex() {
    String s = Logger.getFilterTag();
    for (int i = 0; i < FILTER_TAG_ARRAY.length; i++) {
      String tag = FILTER_TAG_ARRAY[i];
      if (tag != null && tag.equals(s)) {
        return i;
      }
    }
    return 0;
  }
}
