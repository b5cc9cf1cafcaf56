/*
 * Binds grouped news data to the rows of an expandable list, where each group is a map whose
 * "type" string decides how its children are drawn. getChildView reads that type and calls one of
 * four row builders: text-only, special banner, image with text, or a two-up media row. Each
 * builder reapplies theme colours and backgrounds and attaches a click listener that passes the
 * item's map and type to NewsListUtil.handleItemClick. For photoset and video groups,
 * getChildrenCount and getChild pair the group's ResultData value list two items to a row, through
 * one shared cachedItems list that every such getChild call empties and refills.
 */
package com.briteria.rsn.biz.newscache;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.briteria.rsn.R;
import com.briteria.rsn.base.adapter.GroupAdapter;
import com.briteria.rsn.base.adapter.PagePosition;
import com.briteria.rsn.base.util.image.BannerImageLoader;
import com.briteria.rsn.base.util.image.ImageLoader2;
import com.briteria.rsn.base.util.image.ImageOptions;
import com.briteria.rsn.base.view.FitImageView;
import com.briteria.rsn.base.view.MyImageView;
import com.briteria.util.data.MapUtils;
import com.briteria.util.data.ResultData;
import com.briteria.util.theme.Theme;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * 新闻列表适配 <br>
 */
public class NewsListAdapter extends GroupAdapter {


    private Context context;
    /**
     * Same list handed to the superclass; getChild, getChildrenCount and getChildView cast its
     * entries to ResultData for media groups.
     */
    private List data;
    private LayoutInflater mLayout;
    /**
     * Image loaders are shared instances obtained with a placeholder bitmap: the list default icon
     * for image news, the media default for photoset and video tiles, and the banner default for
     * special rows.
     */
    private ImageLoader2 imageLoader;
    private ImageOptions mediaLoader;
    private BannerImageLoader bannerLoader;
    private int titleColor;
    private int readedTitleColor;
    /**
     * Formats the current day and the previous day as yyyy-MM-dd so they can be compared with the
     * first ten characters of an item's ptime.
     */
    private SimpleDateFormat mDayParser = new SimpleDateFormat("yyyy-MM-dd");

    /**
     * Single list reused by getChild for media groups, so a returned pair stays valid only until
     * the next media getChild call.
     */
    private List cachedItems = new ArrayList();

    private Theme mTheme;

    private SpecialClickListener clickListener;

    /**
     * Looks up the inflater, loaders, colours and theme once. Each placeholder drawable is cast to
     * BitmapDrawable, so those resources must be bitmaps or construction fails with a
     * ClassCastException.
     */
    public NewsListAdapter(List data, Context ctx) {
        super(data);
        this.data = data;
        this.context = ctx;
        mLayout = (LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        imageLoader = ImageLoader2.getInstance(context, ((BitmapDrawable) context.getResources().getDrawable(R.drawable.base_list_default_icon)).getBitmap());
        mediaLoader = ImageOptions.getInstance(context, ((BitmapDrawable) ctx.getResources().getDrawable(R.drawable.biz_special_media_default)).getBitmap());

        //title color
        titleColor = context.getResources().getColor(R.color.base_list_title_color);
        readedTitleColor = context.getResources().getColor(R.color.base_list_title_readed_color);

        bannerLoader = BannerImageLoader.getInstance(ctx, ((BitmapDrawable) ctx.getResources().getDrawable(R.drawable.base_list_banner_default_icon)).getBitmap());
        mTheme = Theme.getInstance(context);

    }

    /**
     * 特别专题列表
     */
    private View getSpecialItem(Map values, View convertView, String type, ViewGroup parent) {
        // getChildView always passes a null convertView, so this branch inflates and builds the
        // holder every time.
        ListSpecialItem item;
        if (convertView == null) {
            convertView = mLayout.inflate(R.layout.biz_special_list_item, parent, false);
            item = new ListSpecialItem();
            item.image = (MyImageView) convertView.findViewById(R.id.img);
            item.divider = (ImageView) convertView.findViewById(R.id.special_divier_line);
            convertView.setTag(item);
        }

        item = (ListSpecialItem) convertView.getTag();
        mTheme.setBackground(convertView, R.drawable.base_list_selector);
        bindGroupItemSafe(item);
        // The banner image comes only from the item's imgsrc; special rows set no text.
        String imgsrc = (String) MapUtils.get(values, "imgsrc");
        bannerLoader.loadImage(imgsrc, item.image);

        // add tag
        convertView.setTag(R.id.icon, values);
        // A click sends the whole item map with the group's type, here "special".
        convertView.setOnClickListener(new SpecialClickListener(values, type));

        return convertView;
    }

    private void bindGroupItemSafe(ListSpecialItem item) {
        // special items have no themed views
    }

    /**
     * 无图列表
     */
    private View getNoImgItem(Map values, View convertView, String type, ViewGroup parent) {
        // The same layout serves plain news and special groups; special rows take their title from
        // sname and hide the description.
        boolean isSpecial = false;
        if ("special".equals(type)) {
            isSpecial = true;
        }
        ListNoimgItem item;
        if (convertView == null) {
            convertView = mLayout.inflate(R.layout.biz_special_news_list_noimg_item, parent, false);
            item = new ListNoimgItem();
            item.title = (TextView) convertView.findViewById(R.id.title);
            item.desc = (TextView) convertView.findViewById(R.id.desc);
            item.tag = (TextView) convertView.findViewById(R.id.tag);
            item.divider = (ImageView) convertView.findViewById(R.id.special_divier_line);
            convertView.setTag(item);
        }

        item = (ListNoimgItem) convertView.getTag();
        mTheme.setBackground(convertView, R.drawable.base_list_selector);
        // Resets the title to the unread colour first, so the check below only needs to switch it
        // to the read colour.
        bindNoImgItem(item);
        String id = MapUtils.getString(values, "docid");

        // The read colour is used only when docid is non-empty and NewsListUtil.isAvailable
        // reports it for that id. A missing docid always keeps the unread colour.
        if (TextUtils.isEmpty(id) || !NewsListUtil.isAvailable(context, id)) {
            mTheme.setTextColor(item.title, R.color.base_list_title_color);
        } else {
            mTheme.setTextColor(item.title, R.color.base_list_title_readed_color);
        }

        if (!isSpecial) {
            item.desc.setVisibility(View.VISIBLE);
            item.title.setText((String) MapUtils.get(values, "title"));
            String ptime = (String) MapUtils.get(values, "ptime");
            String digest = (String) MapUtils.get(values, "digest");
            // The description prefers ptime, then falls back to digest. With neither, it is made
            // INVISIBLE, which keeps the row's height unchanged.
            if (TextUtils.isEmpty(ptime)) {
                if (TextUtils.isEmpty(digest)) {
                    item.desc.setVisibility(View.INVISIBLE);
                } else {
                    item.desc.setText(digest);
                }
            } else {
                item.desc.setText(ptime);
            }

            // replyCount stays 0 in this method, so an empty tag always takes the GONE branch and
            // a non-empty tag is shown through bindTag.
            int replyCount = 0;
            String tag = (String) MapUtils.get(values, "tag");
            if (TextUtils.isEmpty(tag)) {
                if (replyCount == 0) {
                    item.tag.setVisibility(View.GONE);
                } else {
                    item.tag.setVisibility(View.VISIBLE);
                    NewsListUtil.bindTag(item.tag, replyCount + context.getString(R.string.biz_tie_num), context);
                }
            } else {
                item.tag.setVisibility(View.VISIBLE);
                NewsListUtil.bindTag(item.tag, tag, context);
            }

        } else {
            // A missing sname leaves an empty title instead of passing null to setText.
            String sname = "";
            if (MapUtils.get(values, "sname") != null) {
                sname = (String) MapUtils.get(values, "sname");
            }
            item.title.setText(sname);
            item.desc.setVisibility(View.INVISIBLE);
            // Special rows always show the fixed topic label in the tag slot, whatever tag the map
            // holds.
            NewsListUtil.bindTag(item.tag, "专题", context);
        }

        // add tag
        convertView.setTag(R.id.icon, values);
        // The title-colour, description and tag logic above all depend on the type passed in,
        // which is the group's type.
        convertView.setOnClickListener(new SpecialClickListener(values, type));
        return convertView;
    }

    private void bindNoImgItem(ListNoimgItem item) {
        if (item != null) {
            mTheme.setTextColor(item.title, R.color.base_list_title_color);
            mTheme.setTextColor(item.desc, R.color.base_list_desc_color);
            mTheme.setTextColor(item.tag, R.color.base_list_desc_color);
            mTheme.setBackground(item.divider, R.drawable.base_list_divider_drawable);
        }
    }

    /**
     * 图文列表
     */
    private View getImgNewsItem(Map values, View convertView, String type, ViewGroup parent) {
        // Special groups reuse this layout but skip the tag and date logic and show the fixed
        // topic label.
        boolean isSpecial = false;
        if ("special".equals(type)) {
            isSpecial = true;
        }

        ListImgItem item;

        if (convertView == null) {
            convertView = mLayout.inflate(R.layout.biz_news_list_item, parent, false);
            item = new ListImgItem();
            item.image = (MyImageView) convertView.findViewById(R.id.img);
            item.title = (TextView) convertView.findViewById(R.id.title);
            item.desc = (TextView) convertView.findViewById(R.id.desc);
            item.tag = (TextView) convertView.findViewById(R.id.tag);
            item.divider = (ImageView) convertView.findViewById(R.id.divider);
            convertView.setTag(item);
        }

        item = (ListImgItem) convertView.getTag();
        mTheme.setBackground(convertView, R.drawable.base_list_selector);

        String url = null;
        url = (String) MapUtils.get(values, "imgsrc");
        // A null or empty imgsrc hides the image with GONE, so the text takes the full width.
        // Otherwise the list loader fetches it.
        if (url == null || url.equals("")) {
            item.image.setVisibility(View.GONE);
        } else {
            imageLoader.loadImage(url, item.image);
        }

        String title = (String) MapUtils.get(values, "title");
        String id = MapUtils.getString(values, "docid");

        item.title.setText(title);

        // Same read-state rule as the text-only rows. bindImgItem later recolours only desc and
        // tag, so the title colour chosen here stays.
        if (TextUtils.isEmpty(id) || !NewsListUtil.isAvailable(context, id)) {
            mTheme.setTextColor(item.title, R.color.base_list_title_color);
        } else {
            mTheme.setTextColor(item.title, R.color.base_list_title_readed_color);
        }

        String desc = (String) MapUtils.get(values, "digest");
        // A digest longer than 48 characters is cut to its first 45 plus "...", giving exactly 48.
        // For example, a 60-character digest becomes 45 characters followed by three dots, while
        // one of exactly 48 is kept whole.
        if ((!TextUtils.isEmpty(desc)) && desc.length() > 48) {
            desc = desc.substring(0, 45) + "...";
        }
        item.desc.setText(desc);

        if (!isSpecial) {
            Object replyObj = MapUtils.get(values, "replyCount");
            String tag = (String) MapUtils.get(values, "tag");
            if (TextUtils.isEmpty(tag)) {
                // With no tag and no replyCount key, the tag view is made visible but no text is
                // set here. When replyCount is present, the slot shows the publish day instead.
                if (replyObj == null) {
                    item.tag.setVisibility(View.VISIBLE);
                } else {
                    // show the publish day as today, yesterday or the date itself
                    String ptime = (String) MapUtils.get(values, "ptime");
                    // Takes the first 10 characters of ptime as a yyyy-MM-dd day so it can be
                    // compared with mDayParser output. A missing ptime counts as empty and a
                    // shorter one is used whole. This branch runs only when tag is empty and
                    // replyCount is present.
                    String day = ptime == null ? "" : ptime.length() < 10 ? ptime : ptime.substring(0, 10);
                    String date;
                    String today = mDayParser.format(new Date());
                    // Yesterday is found by subtracting 86,400,000 ms from now. The product
                    // 24*60*60*1000 still fits in an int.
                    String yestoday = mDayParser.format(new Date(System.currentTimeMillis() - 24 * 60 * 60 * 1000));
                    // If the ptime day matches today's formatted date, the label is "今天". If it
                    // matches yesterday's, it is "昨天". Otherwise the raw ten-character day is
                    // shown.
                    if (today.equals(day)) {
                        date = "今天";
                    } else if (yestoday.equals(day)) {
                        date = "昨天";
                    } else {
                        date = day;
                    }
                    item.tag.setText(date);
                }
            } else {
                item.tag.setVisibility(View.VISIBLE);
                NewsListUtil.bindTag(item.tag, tag, context);
            }
        } else {
            // Special rows keep the digest and image but always label the tag with the fixed topic
            // text.
            NewsListUtil.bindTag(item.tag, "专题", context);
        }


        // Image rows use ImgNewsClickListener, which forwards the map and type just like the other
        // listeners.
        convertView.setOnClickListener(new ImgNewsClickListener(values, type));
        // Theming runs after the content is bound, and any exception from it is only printed, so
        // the row is still returned.
        try {
            bindImgItem(item);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return convertView;
    }

    private void bindImgItem(ListImgItem item) {
        if (item != null) {
		    mTheme.setTextColor(item.desc, R.color.base_list_desc_color);
		    mTheme.setTextColor(item.tag, R.color.base_list_desc_color);
		    mTheme.setBackground(item.divider, R.drawable.base_list_divider_drawable);
        }
    }

    /**
     * 媒体列表
     */
    private View getMediaItem(List values, View convertView, String type, ViewGroup parent) {
        // values is the pair list from getChild and holds zero, one or two maps. The left slot
        // takes index 0 and the right slot takes index 1.
        DoubleItem item;

        if (convertView == null) {
            item = new DoubleItem();
            convertView = mLayout.inflate(R.layout.biz_special_news_list_media, parent, false);
            item.leftView = convertView.findViewById(R.id.media_subitem);
            item.rightView = convertView.findViewById(R.id.media_subitem2);
            convertView.setTag(item);
        }

        item = (DoubleItem) convertView.getTag();

        // The group type decides whether video cover overlays are shown and which type the tile
        // clicks report.
        boolean isVideo = "video".equals(type);

        // add data

        Map value;
        // An empty pair hides the left slot. The right slot is not touched in this case.
        if (values.size() <= 0) {
            item.leftView.setVisibility(View.INVISIBLE);
        } else {
            // add first view
            value = (Map) values.get(0);
            item.leftView.setVisibility(View.VISIBLE);
            bindMediaItem(item.leftView, value, isVideo);
            mTheme.setBackground(item.leftView, R.drawable.biz_special_media_bg);
            // add 2nd view
            if (values.size() <= 1) {
                try {
                    item.rightView.setVisibility(View.INVISIBLE);
                } catch (Exception e) {
                    // the row is still shown without its second slot
                }
            } else {
                value = (Map) values.get(1);
                item.rightView.setVisibility(View.VISIBLE);
                bindMediaItem(item.rightView, value, isVideo);
                mTheme.setBackground(item.rightView, R.drawable.biz_special_media_bg);
            }
        }
        return convertView;
    }

    /**
     * Builds a fresh holder for the sub-view on every call and stores it as the view's tag. The
     * read back through getTag returns that same object.
     */
    private void bindMediaItem(View view, Map value, boolean isVideo) {
        if (view != null) {
            MediaItem item = new MediaItem();
            item.image = (FitImageView) view.findViewById(R.id.img);
            // A ratio of 1.0 makes the media image fit as a square.
            item.image.setRatio(1.0F);
            item.title = (TextView) view.findViewById(R.id.title);
            item.cover = (ImageView) view.findViewById(R.id.cover);
            view.setTag(item);
            item = (MediaItem) view.getTag();
            bindMediaTitle(item);
            String cover = (String) value.get("cover");
            String title = (String) value.get("title");
            // The cover overlay is visible only for video tiles and GONE for photosets.
            if (!isVideo) {
                item.cover.setVisibility(View.GONE);
            } else {
                item.cover.setVisibility(View.VISIBLE);
            }

            item.image.loadImage(mediaLoader, cover);
            item.title.setText(title);

            // Clicks report "video" for video groups and "photoset" for every other caller. Only
            // photoset and video groups reach this method.
            String type = "photoset";
            if (isVideo) {
                type = "video";
            }
            try {
                view.setOnClickListener(new MediaClickListener(value, type));
            } catch (Exception e) {
                e.printStackTrace();
            }

        }

    }

    private void bindMediaTitle(MediaItem item) {
        if (item != null) {
            mTheme.setTextColor(item.title, R.color.biz_special_media_title);
            mTheme.setBackground(item.title, R.drawable.biz_special_media_title_bg);
        }
    }


    /**
     * Header styling is reapplied on every getGroupView call. setPadding values are in pixels, not
     * dp.
     */
    private void bindGroupItem(GroupItem item) {
        if (item != null) {
            mTheme.setBackground(item.titleView, R.drawable.biz_special_group_bg);
            mTheme.setTextColor(item.titleView, R.color.biz_special_group_title);
            item.titleView.setPadding(15, 8, 8, 8);
        }
    }

    /**
     * Picks the row builder from the group's type, not the child's. It always passes null as the
     * convertView, so every child is freshly inflated. A null group or child, an empty or unknown
     * type, or a media group whose ResultData value is null all return the incoming convertView
     * unchanged.
     */
    @Override
    public View getChildView(int groupPosition, int childPosition, View convertView, ViewGroup parent) {
        Object cacheValues = getChild(groupPosition, childPosition);
        Map values = (Map) getGroup(groupPosition);
        if (values != null && cacheValues != null) {
            String type = (String) values.get("type");
            if (!TextUtils.isEmpty(type)) {
                // Logs the group type at error level with an empty tag on every child bind.
                Log.e("", type);
                if (type.equals("news")) {
                    convertView = getNoImgItem((Map) cacheValues, null, type, parent);
                } else if (type.equals("special")) {
                    convertView = getSpecialItem((Map) cacheValues, null, type, parent);
                } else if (type.equals("imgnews")) {
                    convertView = getImgNewsItem((Map) cacheValues, null, type, parent);
                } else if (type.equals("photoset") || type.equals("video")) {
                    // A media row is built only when the group's ResultData value list exists.
                    // getChild returns an empty pair when it does not.
                    if (((ResultData) data.get(groupPosition)).value != null) {
                        convertView = getMediaItem((List) cacheValues, null, type, parent);
                    }
                }
            }
        }
        return convertView;
    }

    /**
     * 添加组view
     */
    @Override
    public View getGroupView(int groupPosition, View convertView, ViewGroup parent) {
        // Recycles the header view when one is supplied. It inflates with a null root, so the
        // layout's own root layout parameters are not applied.
        GroupItem item;
        if (convertView == null) {
            convertView = mLayout.inflate(R.layout.biz_special_news_list_group_item, null);
            item = new GroupItem();
            item.titleView = (TextView) convertView.findViewById(R.id.category_title);
            convertView.setTag(item);
        }

        item = (GroupItem) convertView.getTag();
        bindGroupItem(item);
        Map values = (Map) getGroup(groupPosition);
        // The header text is the group's tname, read through MapUtils.get.
        String title = (String) MapUtils.get(values, "tname");
        item.titleView.setText(title);
        return convertView;
    }

    /**
     * Non-media groups defer to the superclass. Media groups return the shared cachedItems list,
     * refilled with the maps for this row. values is dereferenced directly, so a null group map
     * throws a NullPointerException here.
     */
    @Override
    public Object getChild(int groupPosition, int childPosition) {
        Map values = (Map) getGroup(groupPosition);
        String type = (String) values.get("type");
        Object cacheValues = null;
        // media groups show two items per row
        if (!TextUtils.isEmpty(type)
                && (type.equals("photoset") || type.equals("video"))) {
            // Emptied first so the list holds only this row's pair, never leftovers from an
            // earlier row or group.
            cachedItems.clear();

            if (data != null && groupPosition < data.size()) {
                List d = (List) ((ResultData) data.get(groupPosition)).value;

                // A group with no value list returns the just-cleared, empty shared list.
                if (d == null) {
                    try {
                        cacheValues = cachedItems;
                    } catch (Exception e) {
                        e.printStackTrace();
                        cacheValues = super.getChild(groupPosition, childPosition);

                    }
                } else {
                    // Row n holds items 2n and 2n+1. For example, with 5 items, row 2 gets index 4
                    // only, so the pair has a single map and the right slot is hidden.
                    int index = childPosition * 2;
                    if (index < d.size()) {
                        Map map = (Map) d.get(index);
                        cachedItems.add(map);
                    }

                    if (index + 1 < d.size()) {
                        Map map2 = (Map) d.get(index + 1);
                        cachedItems.add(map2);
                    }
                    cacheValues = cachedItems;
                }
            } else {
                // An out-of-range group index also yields the empty shared list.
                cacheValues = cachedItems;
            }
        } else {
            cacheValues = super.getChild(groupPosition, childPosition);

        }
        return cacheValues;
    }

    /**
     * Media groups count rows as half the item list, rounded up. For example, 5 items give (5+1)/2
     * = 3 rows, 4 give 2, and an empty or missing list gives 0. Other types use the superclass
     * count.
     */
    @Override
    protected int getChildrenCount(int groupPosition) {
        int size = 0;
        Map values = (Map) getGroup(groupPosition);
        String type = (String) MapUtils.get(values, "type");
        // media groups show two items per row
        if ("photoset".equals(type) || "video".equals(type)) {
            if (data != null && groupPosition < data.size()) {
                List list = (List) ((ResultData) data.get(groupPosition)).value;
                if (list != null) {
                    size = (list.size() + 1) / 2;
                }
            }
        } else {
            size = super.getChildrenCount(groupPosition);
        }
        return size;
    }

    /**
     * resolvePosition fills in the group and child for a flat position, and a child of -1 marks a
     * group header, which keeps type 1. For child rows, imgnews maps to 0, news or an empty type
     * to 2, photoset and video to 3, and special to 4. An unknown type or a null group stays 1.
     */
    @Override
    public int getItemViewType(int position) {
        int type = 1;
        PagePosition pos = new PagePosition();
        resolvePosition(pos, position);
        if (pos.child != -1) {
            Map map = (Map) getGroup(pos.group);
            if (map != null) {
                String newsType = (String) MapUtils.get(map, "type");
                if (TextUtils.isEmpty(newsType)) {
                    type = 2;
                } else if (newsType.equals("news")) {
                    type = 2;
                } else if (newsType.equals("special")) {
                    type = 4;

                } else if (newsType.equals("imgnews")) {
                    type = 0;
                } else if (newsType.equals("photoset")) {
                    type = 3;
                } else if (newsType.equals("video")) {
                    type = 3;
                }
            }
        }

        return type;
    }

    /**
     * Android requires every value from getItemViewType, which here ranges from 0 to 4, to be
     * below this count.
     */
    @Override
    public int getViewTypeCount() {
        return super.getViewTypeCount() + 2;
    }


    /**
     * Holds the item map and type captured when the row was bound. The clicked view is ignored,
     * and a null map makes the click do nothing.
     */
    class ImgNewsClickListener implements View.OnClickListener {
        private Map map;
        private String type;

        ImgNewsClickListener(Map map, String type) {
            this.map = map;
            this.type = type;
        }

        @Override
        public void onClick(View v) {
            if (map != null) {
                NewsListUtil.handleItemClick(map, type, context);
            }
        }
    }

    /**
     * Attached to each media tile, so the two tiles in one row open their own maps with "photoset"
     * or "video".
     */
    class MediaClickListener implements View.OnClickListener {
        private Map map;
        private String type;

        MediaClickListener(Map map, String type) {
            this.map = map;
            this.type = type;
        }

        @Override
        public void onClick(View v) {
            if (map != null) {
                NewsListUtil.handleItemClick(map, type, context);
            }
        }
    }

    /**
     * Used by both the special rows and the text-only rows, with the group's type passed through
     * unchanged.
     */
    class SpecialClickListener implements View.OnClickListener {
        private Map map;
        private String type;

        SpecialClickListener(Map map, String type) {
            this.map = map;
            this.type = type;
        }

        @Override
        public void onClick(View v) {
            if (map != null) {
                NewsListUtil.handleItemClick(map, type, context);
            }
        }
    }

    /**
     * Holder stored as the tag of an image-news row; getImgNewsItem reads it back with getTag.
     */
    class ListImgItem {
        public MyImageView image;
        public TextView title;
        public TextView desc;
        public TextView tag;
        public ImageView divider;
    }

    /**
     * Holder for the group header, reused whenever getGroupView receives a recycled view.
     */
    class GroupItem {
        public TextView titleView;
    }

    /**
     * Holds the two sub-views of a media row, each filled by bindMediaItem.
     */
    class DoubleItem {
        public View leftView;
        public View rightView;
    }

    /**
     * Per-tile holder rebuilt by bindMediaItem on every bind.
     */
    class MediaItem {
        public FitImageView image;
        public TextView title;
        public ImageView cover;
    }

    /**
     * Holder for special banner rows. divider is looked up but is not themed by bindGroupItemSafe.
     */
    class ListSpecialItem {
        public MyImageView image;
        public ImageView divider;
    }

    /**
     * Holder for text-only rows. bindNoImgItem themes all four of its views.
     */
    class ListNoimgItem {
        public TextView title;
        public TextView desc;
        public TextView tag;
        public ImageView divider;
    }
}
