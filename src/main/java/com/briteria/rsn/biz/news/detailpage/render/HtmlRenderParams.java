package com.briteria.rsn.biz.news.detailpage.render;

import android.content.Context;
import android.webkit.WebView;

import java.util.List;
import java.util.Map;

/**
 * What HtmlRenderer needs for one part of an article. The counts are the numbers of pictures and
 * videos (media), links and related items that came before this part, so the indexes the page
 * passes back to news.showBigPic, news.toLink and news.toRelative run over the whole article.
 */
public class HtmlRenderParams {
    final Context context;
    final WebView webView;
    final Map source;
    final boolean isMore;
    final boolean hasNext;
    final List relatives;
    final int mediaCount;
    final int linkCount;
    final int relativeCount;
    final boolean showImages;
    final int screenWidth;

    public HtmlRenderParams(Context context, WebView webView, Map source, boolean isMore, boolean hasNext,
                            List relatives, int mediaCount, int linkCount, int relativeCount,
                            boolean showImages, int screenWidth) {
        this.context = context;
        this.webView = webView;
        this.source = source;
        this.isMore = isMore;
        this.hasNext = hasNext;
        this.relatives = relatives;
        this.mediaCount = mediaCount;
        this.linkCount = linkCount;
        this.relativeCount = relativeCount;
        this.showImages = showImages;
        this.screenWidth = screenWidth;
    }
}
