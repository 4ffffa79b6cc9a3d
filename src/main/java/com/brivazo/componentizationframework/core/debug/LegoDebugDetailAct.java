/*
 * Shows the properties of one component as a scrolling list of title-and-value boxes. The
 * component arrives through the static weak reference ComponentAspect.sCurrentDetailNode, which
 * onCreate reads once and then clears. showDetail adds one box per property, plus extra boxes for
 * each component interface the component implements. Tapping a value opens its full text in a
 * dialog through ValueClickListener, which reads this activity's padding.
 */
package com.brivazo.componentizationframework.core.debug;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.brivazo.componentizationframework.core.interfaces.IComponent;
import com.brivazo.componentizationframework.core.interfaces.IContainer;
import com.brivazo.componentizationframework.core.interfaces.IModelComponent;
import com.brivazo.componentizationframework.core.interfaces.IViewComponent;

import java.lang.ref.WeakReference;
import java.util.List;

public class LegoDebugDetailAct extends Activity {
  private int DEFAULT_UNIT_HEIGHT = 24;
  private int DEFAULT_LINE_HEIGHT = 1;

  private LinearLayout mLinearLayout;

  /**
   * Package-private so ValueClickListener can size its dialog padding from it; holds pixels once
   * initUnitSize has run.
   */
  int DEFAULT_PADDING = 4;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    initUnitSize(this);
    ScrollView scrollView = new ScrollView(this);
    mLinearLayout = new LinearLayout(this);
    mLinearLayout.setOrientation(LinearLayout.VERTICAL);
    ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    scrollView.addView(mLinearLayout, params);
    setContentView(scrollView);
    // The handoff slot is cleared right after it is read, so a later launch without a new
    // selection shows an empty page instead of a stale component. If the referent was already
    // collected, nothing is shown either.
    WeakReference<IComponent> weakReference = ComponentAspect.sCurrentDetailNode;
    IComponent component = null;
    if (weakReference != null) {
      component = weakReference.get();
    }
    ComponentAspect.sCurrentDetailNode = null;
    if (component != null) {
      showDetail(component);
    }
  }

  private void initUnitSize(Context context) {
    float factor = context.getResources().getDisplayMetrics().density;
    DEFAULT_UNIT_HEIGHT *= factor;
    DEFAULT_LINE_HEIGHT *= factor;
    DEFAULT_PADDING *= factor;
  }

  /**
   * Boxes are added in call order. A null style or layout is shown as the text null instead of
   * being dereferenced.
   */
  private void showDetail(IComponent component) {
    createItem("ComponentId", component.getComponentId());
    createItem("DataId", component.getDataId());
    createItem("isValid", component.isValidToDisplay());
    createItem("Style", component.getStyle() == null ? null : component.getStyle().allRawStyles());
    createItem("Layout", component.getLayout() == null ? null : component.getLayout().allRawLayout());
    if (component instanceof IViewComponent) {
      createItem("View", ((IViewComponent)component).getView());
    }
    if (component instanceof IModelComponent) {
      createItem("Model", ((IModelComponent)component).getJsonModel());
    }
    if (component instanceof IContainer) {
      // A null children list is reported as size 0; otherwise the count is shown, so three
      // children give "children size = 3" with the configured children on the next line.
      List<IComponent> children = ((IContainer)component).getChildrenCopy();
      String pattern = "children size = %s\nchildren config = %s";
      createItem("Container", String.format(pattern, children == null ? "0" : String.valueOf(children.size()), component.getConfigTreeItem().children));
    }
  }

  /**
   * The value text is capped at five lines; the full string, with null rendered as "null", goes to
   * the click listener so it can be read in the dialog.
   */
  private void createItem(String title, Object content) {
    LinearLayout linearLayout = new LinearLayout(this);
    linearLayout.setOrientation(LinearLayout.VERTICAL);

    TextView title_view = new TextView(this);
    ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DEFAULT_UNIT_HEIGHT);
    title_view.setLayoutParams(params);
    title_view.setTextSize(14);
    title_view.setGravity(Gravity.CENTER_VERTICAL);
    title_view.setTextColor(Color.BLACK);
    title_view.setPadding(DEFAULT_PADDING, 0, 0, 0);

    TextView value_view = new TextView(this);
    params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    value_view.setLayoutParams(params);
    value_view.setMinHeight(DEFAULT_UNIT_HEIGHT * 2);
    value_view.setTextSize(12);
    value_view.setGravity(Gravity.CENTER_VERTICAL);
    value_view.setTextColor(Color.BLACK);
    value_view.setMaxLines(5);
    value_view.setEllipsize(TextUtils.TruncateAt.MARQUEE);
    value_view.setPadding(DEFAULT_PADDING, 0, 0, DEFAULT_PADDING);
    value_view.setOnClickListener(new ValueClickListener(this, content == null ? "null" : content.toString()));

    title_view.setText(title);
    value_view.setText(content == null ? "null" : content.toString());

    linearLayout.addView(title_view);
    linearLayout.addView(value_view);
    linearLayout.setBackgroundDrawable(generateTextBackground());

    mLinearLayout.addView(linearLayout);
  }

  /**
   * A white rectangle with a one-dp light grey border, which separates the stacked boxes.
   */
  private Drawable generateTextBackground() {
    GradientDrawable gradientDrawable = new GradientDrawable();
    gradientDrawable.setShape(GradientDrawable.RECTANGLE);
    gradientDrawable.setColor(Color.WHITE);
    gradientDrawable.setStroke(DEFAULT_LINE_HEIGHT, Color.parseColor("#EEEEEE"));
    return gradientDrawable;
  }

}
