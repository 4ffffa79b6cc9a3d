/*
 * Adapts a possibly null list of log items to rows showing provider name, tag, message and a
 * formatted time. getView inflates the row layout only when no recycled view is offered, caches
 * its four text views in a ViewHolder stored as the view tag, and then fills them from getItemAt.
 */
package com.brivazo.appmate.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.brivazo.appmate.AppmateResources;
import com.brivazo.appmate.data.MGJAppMateLogItem;
import com.brivazo.appmate.util.TimeFormatter;

import java.util.List;

public class LogListAdapter extends BaseAdapter {
    Context context;
    List<MGJAppMateLogItem> items;

    @Override
    public Object getItem(int position) {
        return getItemAt(position);
    }
    /**
     * Keeps a row's text views so that recycled rows skip the findViewById lookups.
     */
    class ViewHolder{
        TextView providerView;
        TextView tagView;
        TextView messageView;
        TextView timeView;
    }


    public LogListAdapter(Context context, List<MGJAppMateLogItem> items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so the list shows no rows.
        return items == null? 0 : items.size();
    }

    public MGJAppMateLogItem getItemAt(int position) {
        // Returns null only when no list was given.
        return items == null? null : items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        if (view == null) {
            view = LayoutInflater.from(context).inflate(AppmateResources.LayoutRes.item_logitem, null);
            ViewHolder holder = new ViewHolder();
            holder.providerView = (TextView) view.findViewById(AppmateResources.IdRes.tv_prvider);
            holder.tagView = (TextView) view.findViewById(AppmateResources.IdRes.tv_tag);
            holder.messageView = (TextView) view.findViewById(AppmateResources.IdRes.tv_msg);
            holder.timeView = (TextView) view.findViewById(AppmateResources.IdRes.tv_time);
            view.setTag(holder);
        }
        // Both fresh and recycled views carry a holder, because each inflated view gets its tag
        // set above.
        ViewHolder holder = (ViewHolder) view.getTag();
        final MGJAppMateLogItem item = getItemAt(position);
        holder.providerView.setText(item.getProviderName());
        // A null or "" tag hides the tag view with GONE so it takes no space; the text is still
        // set below, so a recycled row never keeps an older item's tag.
        if(TextUtils.isEmpty(item.getTag()))holder.tagView.setVisibility(View.GONE);
		else holder.tagView.setVisibility(View.VISIBLE);
		holder.tagView.setText(item.getTag());
        holder.messageView.setText(item.getMessage());
        holder.timeView.setText(TimeFormatter.formatTime(item.getTimeStamp()));
        return view;
    }
}
