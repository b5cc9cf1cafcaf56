/*
 * List adapter that shows one row per favorite. Each item is a Map whose "collect_title" and
 * "collect_summary" strings fill the row's two text views. getView reuses recycled rows through a
 * ViewHolder kept in the view tag, then binds the data and reapplies theme drawables and text
 * styles on every call. Because of that, a notifyDataSetChanged after a theme switch restyles the
 * visible rows. setItems swaps the backing list and triggers a redraw.
 */
package com.briteria.rsn.biz.pc.favorite;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.briteria.rsn.R;
import com.briteria.util.theme.Theme;

import java.util.List;
import java.util.Map;

public class FavoriteAdapter extends BaseAdapter {
    private Context context;
    private LayoutInflater inflater;
    /**
     * Backing list of Maps. It must be non-null because getCount calls size() on it directly. The
     * reference is stored as given, so a caller that removes from its own list and then calls
     * notifyDataSetChanged sees the change here.
     */
    private List items;
    private Theme theme;

    /**
     * Caches the two TextViews found once per inflated row, so rebinding a recycled row skips
     * findViewById.
     */
    class ViewHolder {
        FavoriteAdapter adapter;
        TextView summary;
        TextView title;

        ViewHolder(FavoriteAdapter obj) {
            adapter = obj;
        }
    }

    public FavoriteAdapter(Context context, List items) {
        this.context = context;
        this.items = items;
        this.inflater = LayoutInflater.from(context);
        this.theme = Theme.getInstance(context);
    }

    private void bindView(int position, ViewHolder holder) {
        // The casts assume each entry is a Map with String values; a missing key yields null text.
        String title = (String) ((Map) this.items.get(position)).get("collect_title");
        String summary = (String) ((Map) this.items.get(position)).get("collect_summary");
        holder.title.setText(title);
        holder.summary.setText(summary);
    }

    public void setItems(List items) {
        this.items = items;
        notifyDataSetChanged();
    }

    public int getCount() {
        return this.items.size();
    }

    public Object getItem(int position) {
        return null;
    }

    /**
     * The position serves as the id, so ids shift after setItems or a removal.
     */
    public long getItemId(int position) {
        return (long) position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        // A null convertView means no recycled row is available, so one is inflated and its holder
        // stored in the tag; otherwise the tag already holds the holder set on this branch
        // earlier.
        if (convertView == null) {
            viewHolder = new ViewHolder(this);
            convertView = this.inflater.inflate(R.layout.biz_plugin_worship_main, null);
            viewHolder.title = (TextView) convertView.findViewById(R.id.title);
            viewHolder.summary = (TextView) convertView.findViewById(R.id.summary);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        bindView(position, viewHolder);
        // Theme calls run on every bind, not only at inflation, so recycled rows pick up the
        // current theme.
        theme.setTextDrawables(viewHolder.title, R.drawable.night_biz_live_team_default_icon, 0, 0, 0);
        theme.setTextStyle(viewHolder.title, R.dimen.base_text_size_18);
        theme.setTextStyle(viewHolder.summary, R.dimen.biz_pc_recommend_list_padding_right);
        View msgIndicator = convertView.findViewById(R.id.msg_indicator);
        theme.setBackground(msgIndicator, R.drawable.night_base_pull_list_msg_indicator_drawable);
        return convertView;
    }
}
