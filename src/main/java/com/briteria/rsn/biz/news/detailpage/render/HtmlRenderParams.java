/*
 * Holds the values of one HtmlRenderer pass in final fields. Example: if earlier parts had 3
 * pictures and 1 video, this part gets mediaCount 4. Its first picture then calls showBigPic(4),
 * and its first link uses linkCount in the same way.
 */
package com.briteria.rsn.biz.news.detailpage.render;

import android.content.Context;
import android.webkit.WebView;

import java.util.List;
import java.util.Map;

/**
 * What HtmlRenderer needs for one part of an article. The counts are the numbers of pictures and
 * videos (media) and links that came before this part, so the indexes the page passes back to
 * news.showBigPic and news.toLink run over the whole article. The renderer needs none of the
 * other arguments the caller gives (context, webView, isMore, relativeCount, showImages, screenWidth).
 */
public class HtmlRenderParams {
    final Map source;
    final boolean hasNext;
    final List relatives;
    final int mediaCount;
    final int linkCount;

    public HtmlRenderParams(Context context, WebView webView, Map source, boolean isMore, boolean hasNext,
                            List relatives, int mediaCount, int linkCount, int relativeCount,
                            boolean showImages, int screenWidth) {
        this.source = source;
        this.hasNext = hasNext;
        this.relatives = relatives;
        this.mediaCount = mediaCount;
        this.linkCount = linkCount;
    }
}
