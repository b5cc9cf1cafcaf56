/*
 * Binds a list of picture-set favorites to rows with a title, an image count and a FitImageView
 * image, themed by Theme. The image is loaded through one of two loader instances, chosen by the
 * row's collect_path. getView reuses rows via a PictureViewHolder tag and adds bottom padding only
 * to the last row.
 */
package com.briteria.rsn.biz.pc.favorite;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.briteria.rsn.R;
import com.briteria.rsn.base.util.image.ImageOptions;
import com.briteria.rsn.base.util.image.ImageLoader2;
import com.briteria.rsn.base.view.FitImageView;
import com.briteria.util.charset.CharsetUtils;
import com.briteria.util.theme.Theme;

import java.util.List;
import java.util.Map;

public class PictureFavoriteAdapter extends BaseAdapter {

    private List items;
    private Context context;
    private LayoutInflater inflater;
    public final ImageOptions photoLoader;
    public final ImageLoader2 placeholderLoader;
    private float density;
    private int imageWidth;
    private int imageHeight;
    private Theme theme;

    public PictureFavoriteAdapter(Context context, List items) {
        this.context = context;
        this.items = items;
        this.inflater = LayoutInflater.from(context);
        // Width and height scale with density, for example 800 by 400 pixels at density 2.0.
        density = context.getResources().getDisplayMetrics().density;
        imageWidth = (int)(400 * density);
        imageHeight = (int)(200 * density);
        // Both loaders are created from the same bitmap taken from biz_pics_set_item_icon. The
        // cast requires that drawable to be a BitmapDrawable.
        this.photoLoader = ImageOptions.getInstance(context, ((BitmapDrawable)context.getResources().getDrawable(R.drawable.biz_pics_set_item_icon)).getBitmap());
        this.placeholderLoader = ImageLoader2.getInstance(context, ((BitmapDrawable)context.getResources().getDrawable(R.drawable.biz_pics_set_item_icon)).getBitmap());
        theme = Theme.getInstance(context);
    }

    private void bindView(int position, PictureViewHolder holder) {
        String title = (String)((Map)items.get(position)).get("collect_title");
        String imageNum = (String)((Map)items.get(position)).get("image_pic_num");
        String url = (String)((Map)items.get(position)).get("collect_path");
        url = CharsetUtils.toStringOrEmpty(url);
        // Paths ending in ?from=real_photoset load through photoLoader with that suffix removed,
        // so x.jpg?from=real_photoset becomes x.jpg. Every other path goes to placeholderLoader
        // unchanged.
        if (!TextUtils.isEmpty(url) && url.endsWith("?from=real_photoset")) {
            holder.imageView.setPlaceholder(ImageOptions.getPlaceholder(context));
            holder.imageView.loadImage(photoLoader, url.replace("?from=real_photoset", ""));
        } else {
            holder.imageView.setPlaceholder(ImageOptions.getPlaceholder(context));
            holder.imageView.loadImage(placeholderLoader, url);
        }

        // A non-empty count shows as the count, a space and the gallery postfix string. An empty
        // or null count hides the view with GONE, so it takes no space.
        if (!TextUtils.isEmpty(imageNum)) {
            holder.countView.setVisibility(View.VISIBLE);
            holder.countView.setText(imageNum + " " + context.getString(R.string.base_comment_gallery_postfix));
        } else {
            holder.countView.setVisibility(View.GONE);
        }

        holder.titleView.setText(title);
    }

    /**
     * Swaps the backing list and redraws every row.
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
        // Null for every row; row data comes from the list itself.
        return null;
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup viewGroup) {
        PictureViewHolder vh = null;
        // First use of a row view inflates it and caches the title, count and picture views in its
        // tag; recycled rows reuse that holder.
        if (convertView == null) {
            vh = new PictureViewHolder(this);
            convertView = inflater.inflate(R.layout.biz_pc_favorit_picture_item, null);
            vh.titleView = (TextView)convertView.findViewById(R.id.title);
            vh.countView = (TextView)convertView.findViewById(R.id.comment_num);
            vh.imageView = (FitImageView)convertView.findViewById(R.id.picture);
            convertView.setTag(vh);
        } else {
            vh = (PictureViewHolder)convertView.getTag();
        }

        bindView(position, vh);

        // Theme resources are reapplied on each bind, so a recycled row reflects the current
        // theme.
        theme.setTextColor(vh.titleView, R.color.base_list_title_color);

        View background = convertView.findViewById(R.id.photo_bg);
        theme.setBackground(background, R.drawable.biz_pic_item_bg);

        View divider = convertView.findViewById(R.id.item_line);
        theme.setBackgroundColor(divider, R.color.biz_pic_item_line_color);

        // Only the last row gets 10 dp of bottom padding, which is 20 pixels at density 2.0. Other
        // rows are reset to 0, because a recycled last row would otherwise keep that padding.
        if (position == getCount() - 1) {
            convertView.setPadding(convertView.getPaddingLeft(), convertView.getPaddingTop(), convertView.getPaddingRight(), (int)(10 * density));
        } else {
            convertView.setPadding(convertView.getPaddingLeft(), convertView.getPaddingTop(), convertView.getPaddingRight(), 0);
        }

        return convertView;
    }


    class PictureViewHolder {
        TextView titleView;
        TextView countView;
        FitImageView imageView;
        final PictureFavoriteAdapter owner;

        PictureViewHolder(PictureFavoriteAdapter owner) {
            this.owner = owner;
        }
    }


}
