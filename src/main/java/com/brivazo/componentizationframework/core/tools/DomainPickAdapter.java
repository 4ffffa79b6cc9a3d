/*
 * Lists every LegoTemplateDataKeeper entry as a title-only row for the domain-picking dialog. The
 * row at the activity's mSelectBizDomainIndex is painted in mSelectColor and the rest in
 * mUnselectColor. Each bind attaches a fresh DomainPickClickListener, which moves the selection
 * and asks this adapter to rebind the affected rows.
 */
package com.brivazo.componentizationframework.core.tools;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

class DomainPickAdapter
  extends RecyclerView.Adapter<LegoTemplateManagerAct.ListItemHolder>
{
  final LegoTemplateManagerAct activity;

  DomainPickAdapter(LegoTemplateManagerAct act)
  {
    activity = act;
  }
  
  @Override
  public LegoTemplateManagerAct.ListItemHolder onCreateViewHolder(ViewGroup parent, int viewType)
  {
    LegoTemplateManagerAct.ListItemView view = new LegoTemplateManagerAct.ListItemView(activity);
    return new LegoTemplateManagerAct.ListItemHolder(view);
  }
  
  @Override
  public void onBindViewHolder(LegoTemplateManagerAct.ListItemHolder holder, int position)
  {
    holder.content.title.setText(LegoTemplateDataKeeper.getInstance().get(position).bizDomain);
    // The URL field and checkbox are hidden because these rows only name a domain to pick.
    holder.content.url.setVisibility(View.GONE);
    holder.content.checkbox.setVisibility(View.GONE);
    holder.content.setBackgroundColor(position == activity.mSelectBizDomainIndex ? activity.mSelectColor : activity.mUnselectColor);
    holder.content.setOnClickListener(new DomainPickClickListener(this, holder));
  }
  
  @Override
  public int getItemCount()
  {
    return LegoTemplateDataKeeper.getInstance().size();
  }
}
