/*
 * Binds a list of favorite maps to list rows showing a title and a shortened summary, colored by
 * the current Theme. getView reuses recycled rows through a NewsViewHolder stored as the view's
 * tag and rebinds on every call. The list passed in, or the one given to setItems, is read
 * directly, so it must stay in step with change notifications.
 */
package com.briteria.rsn.biz.pc.favorite;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.briteria.rsn.R;
import com.briteria.util.theme.Theme;

import java.util.List;
import java.util.Map;

public class NewsFavoriteAdapter extends BaseAdapter {

    private List items;
    private Context context;
    private LayoutInflater inflater;
    private Theme theme;

    public NewsFavoriteAdapter(Context context, List items) {
        this.context = context;
        this.items = items;
        this.inflater = LayoutInflater.from(context);
        theme = Theme.getInstance(context);
    }

    private void bindView(int position, NewsViewHolder holder) {
        String title = (String)((Map)items.get(position)).get("collect_title");
        String summary = (String)((Map)items.get(position)).get("collect_summary");
        String comment = (String)((Map)items.get(position)).get("collect_comment_num");

        holder.titleView.setText(title);

        // Summaries longer than 28 characters are cut. A 40-character summary shows its first 28
        // characters plus "...". An empty or null summary clears the view's text.
        if (!TextUtils.isEmpty(summary)) {
            summary = summary.length() > 28 ? summary.substring(0, 28) + "..." : summary;
            holder.contentView.setText(summary);
        } else {
            holder.contentView.setText("");
        }

        holder.commentNumView.setText("");
    }

    /**
     * Replaces the backing list and redraws. FavoritePresenter passes the fragment's list, so
     * later changes to that list need their own notifyDataSetChanged.
     */
    public void setItems(List list) {
        this.items = list;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int i) {
        // Always null. Callers read row maps from the list they passed in, as FavoritePresenter
        // does by position.
        return null;
    }

    @Override
    public long getItemId(int i) {
        // Row ids are the positions, so they shift when an earlier row is deleted.
        return i;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup viewGroup) {
        NewsViewHolder vh = null;
        // A new row inflates the layout once and caches its three text views in a holder tag;
        // recycled rows skip findViewById for them.
        if (convertView == null) {
            vh = new NewsViewHolder(this);
            convertView = inflater.inflate(R.layout.biz_pc_favorit_news_item, null);
            vh.titleView = (TextView)convertView.findViewById(R.id.title);
            vh.contentView = (TextView)convertView.findViewById(R.id.content);
            vh.commentNumView = (TextView)convertView.findViewById(R.id.comment_num);
            convertView.setTag(vh);
        } else {
            vh = (NewsViewHolder)convertView.getTag();
        }

        bindView(position, vh);

        // Theme colors are set on every bind, so recycled rows pick up a theme change after
        // notifyDataSetChanged.
        theme.setTextColor(vh.titleView, R.color.base_list_title_color);
        theme.setTextColor(vh.contentView, R.color.base_list_desc_color);
        theme.setTextColor(vh.commentNumView, R.color.base_list_desc_color);

        ImageView divider = (ImageView)convertView.findViewById(R.id.divider);
        theme.setImageResource(divider, R.drawable.base_list_divider_drawable);

        return convertView;
    }


    class NewsViewHolder {
        TextView titleView;
        TextView contentView;
        TextView commentNumView;
        final NewsFavoriteAdapter owner;

        NewsViewHolder(NewsFavoriteAdapter owner) {
            this.owner = owner;
        }
    }


}
