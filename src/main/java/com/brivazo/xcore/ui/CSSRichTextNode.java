/*
 * Builds the styled text of a rich-text label by joining its children in order: span children add
 * their span text and every other child adds its plain text.
 */
package com.brivazo.xcore.ui;

import android.text.SpannableStringBuilder;

import com.brivazo.xcore.ui.cssnode.CSSBaseNode;
import com.brivazo.xcore.ui.cssnode.CSSLabelNode;
import com.brivazo.xcore.ui.cssnode.CSSSpanNode;
import com.brivazo.xcore.ui.cssnode.NodeContext;

public class CSSRichTextNode
  extends CSSLabelNode
{
  public static final String RICH_TEXT_TAG = "richtext";
  
  public CSSRichTextNode(NodeContext context, String type, long id)
  {
    super(context, type, id);
  }
  
  @Override
  protected SpannableStringBuilder generateSpan()
  {
    SpannableStringBuilder builder = new SpannableStringBuilder();
    // A null child list gives an empty builder instead of failing.
    int childCount = this.mChildren == null ? 0 : this.mChildren.size();
    for (int j = 0; j < childCount; j++)
    {
      CSSBaseNode node = this.mChildren.get(j);
      if ((node instanceof CSSSpanNode)) {
        builder.append(((CSSSpanNode)node).getSpanText());
      }else {
        builder.append(node.getText());
      }
    }
    return builder;
  }
}
