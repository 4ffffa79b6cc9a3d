package com.brivazo.componentizationframework.core.tools;

import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

/**
 * Selection adapter for the scan dialog. Rows show only the domain name.
 */
class LegoTemplateManagerAct$4
  extends RecyclerView.Adapter<LegoTemplateManagerAct.ListItemHolder>
{
  final LegoTemplateManagerAct this$0;

  LegoTemplateManagerAct$4(LegoTemplateManagerAct act)
  {
    this$0 = act;
  }
  
  @Override
  public LegoTemplateManagerAct.ListItemHolder onCreateViewHolder(ViewGroup parent, int viewType)
  {
    LegoTemplateManagerAct.ListItemView view = new LegoTemplateManagerAct.ListItemView(this$0);
    return new LegoTemplateManagerAct.ListItemHolder(view);
  }
  
  @Override
  public void onBindViewHolder(LegoTemplateManagerAct.ListItemHolder holder, int position)
  {
    holder.content.title.setText(LegoTemplateDataKeeper.getInstance().get(position).bizDomain);
    // 8 is View.GONE, which hides the URL field and the checkbox.
    holder.content.url.setVisibility(8);
    holder.content.checkbox.setVisibility(8);
    // The background follows the selection at bind time, so the highlight moves only when the row
    // is rebound through notifyItemChanged.
    holder.content.setBackgroundColor(position == this$0.mSelectBizDomainIndex ? this$0.mSelectColor : this$0.mUnselectColor);
    holder.content.setOnClickListener(new LegoTemplateManagerAct$4$1(this, holder));
  }
  
  @Override
  public int getItemCount()
  {
    return LegoTemplateDataKeeper.getInstance().size();
  }
}
