/*
 * Binds the header row of a special news list from a single map instead of a cursor. The map's
 * "type" value picks the layout: "img" shows the image header with its title, digest and tag,
 * "banner" shows only the banner image, and any other or missing type hides both. Images go
 * through two loaders obtained in the constructor, each seeded with its own default bitmap.
 */
package com.briteria.rsn.biz.newscache;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.briteria.rsn.R;
import com.briteria.rsn.base.util.image.BannerImageLoader;
import com.briteria.rsn.base.util.image.HeaderIconCache;
import com.briteria.rsn.base.view.FitImageView;
import com.briteria.rsn.base.view.MyImageView;
import com.briteria.rsn.biz.news.list.DefaultCursorAdapter;
import com.briteria.util.data.MapUtils;
import com.briteria.util.theme.Theme;

import java.util.Map;

public class HeaderAdapter extends DefaultCursorAdapter {

    private Context context;
    /**
     * Header data keyed by imgsrc, banner, sname, digest, type and tag; when it is null, bindView
     * does nothing.
     */
    private Map map;
    private Theme theme;
    private HeaderIconCache imageLoader = null;
    private BannerImageLoader bannerLoader = null;

    public HeaderAdapter(Context context, Map map) {
        super(context);

        this.context = context;
        this.map = map;

        // The default drawables are cast to BitmapDrawable, so they must be bitmap resources; each
        // bitmap is handed to its loader's getInstance.
        Bitmap defaultBitmap = ((BitmapDrawable) context.getResources().getDrawable(R.drawable.base_list_header_default_icon)).getBitmap();
        this.imageLoader = HeaderIconCache.getInstance(context, defaultBitmap);

        Bitmap bannerdefaultBitmap = ((BitmapDrawable) context.getResources().getDrawable(R.drawable.base_list_banner_default_icon)).getBitmap();
        this.bannerLoader = BannerImageLoader.getInstance(context, bannerdefaultBitmap);
        theme = Theme.getInstance(this.context);
    }

    /**
     * Cursor columns are not bound here; all header content comes from the map in bindView.
     */
    @Override
    public boolean setViewValue(View view, Cursor c, int index) {
        return false;
    }

    /**
     * Every header view is looked up first, then a branch is chosen by type. A view whose text is
     * empty in the map keeps its earlier text and colour.
     */
    @Override
    public void bindView(View view, boolean isselected) {
        if ((view == null) || (map == null))
            return;

        View header = view.findViewById(R.id.header);

        view.findViewById(R.id.header_img);
        MyImageView banner = (MyImageView) view.findViewById(R.id.banner);

        FitImageView header_img = (FitImageView) view.findViewById(R.id.header_img);
        TextView tag = (TextView) view.findViewById(R.id.header_tag);

        TextView title = (TextView) view.findViewById(R.id.header_title);
        TextView introduce = (TextView) view.findViewById(R.id.header_intro);
        View introductionParent = view.findViewById(R.id.introduce);
        ImageView header_intro_pic = (ImageView) view.findViewById(R.id.header_intro_pic);

        if (map != null) {
            String imageUrl = (String) MapUtils.get(map, "imgsrc");
            String bannerUrl = (String) MapUtils.get(map, "banner");

            String strTitle = (String) MapUtils.get(map, "sname");
            String strIntroduce = (String) MapUtils.get(map, "digest");
            String strType = (String) MapUtils.get(map, "type");
            String strTag = (String) MapUtils.get(map, "tag");

            if (!TextUtils.isEmpty(strType) && strType.equals("img")) {
                header.setVisibility(View.VISIBLE);
                banner.setVisibility(View.GONE);

                // The image view takes its size from HeaderIconCache before the load starts.
                header_img.setImageSize(HeaderIconCache.getImageSize(context));
                imageLoader.loadImage(imageUrl, header_img);

                if (!TextUtils.isEmpty(strTitle)) {
                    title.setText(strTitle);
                    theme.setTextColor(title, R.color.base_list_header_title_color);
                }

                if (!TextUtils.isEmpty(strIntroduce)) {
                    // The leading spaces indent the first line of the digest. The intro
                    // background, icon and padding are set only when a digest is present.
                    introduce.setText("              " + strIntroduce);
                    theme.setTextColor(introduce, R.color.biz_special_intor_text);
                    theme.setBackgroundColor(introductionParent, R.color.biz_special_intro_bg);
                    theme.setImageResource(header_intro_pic, R.drawable.biz_special_news_header_introduction);
                    // Two dimensions are read: one for the left padding and one used for the top,
                    // right and bottom.
                    int padding = context.getResources().getDimensionPixelSize(R.dimen.biz_special_intro_padding);
                    int paddingLeft = context.getResources().getDimensionPixelSize(R.dimen.biz_special_intro_padding_left);
                    introductionParent.setPadding(paddingLeft, padding, padding, padding);
                }

                // A non-empty tag is shown and styled by NewsListUtil.bindTag; otherwise the tag
                // view is hidden.
                if (!TextUtils.isEmpty(strTag)) {
                    tag.setVisibility(View.VISIBLE);
                    NewsListUtil.bindTag(tag, strTag, this.context);
                } else {
                    try {
                        tag.setVisibility(View.GONE);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            } else if (!TextUtils.isEmpty(strType) && strType.equals("banner")) {
                // Banner mode hides the image header and loads the "banner" URL, not "imgsrc".
                banner.setVisibility(View.VISIBLE);
                header.setVisibility(View.GONE);
                bannerLoader.loadImage(bannerUrl, banner);
            } else {
                banner.setVisibility(View.GONE);
                header.setVisibility(View.GONE);
            }

        }

    }

}
