/*
 * Builds the HTML for one article part. Each picture, video and link item's "ref" marker in the
 * body is replaced with generated markup, and a related list can be appended at the end. Pictures
 * are numbered first and videos after them in one media index; links have their own index. Both
 * are offset by the counts in HtmlRenderParams, and the onclick handlers pass those indexes to
 * window.news.
 */
package com.briteria.rsn.biz.news.detailpage.render;

import java.util.List;
import java.util.Map;

/**
 * Turns an article body with placeholders (each picture, video and link item names its "ref" in
 * the body) into the HTML the page shows, and adds the related block after the last part.
 */
public class HtmlRenderer {
    private final HtmlRenderParams params;

    public HtmlRenderer(HtmlRenderParams params) {
        this.params = params;
    }

    public String render(boolean showRecommend) {
        Map source = params.source;
        String body = str(source, "body");
        List imgs = (List) source.get("img");
        // A missing "img" list counts as 0 pictures, so videos then number straight from
        // mediaCount.
        int imgCount = imgs == null ? 0 : imgs.size();
        for (int i = 0; i < imgCount; i++) {
            Map img = (Map) imgs.get(i);
            body = replace(body, img, media(str(img, "src"), str(img, "alt"), params.mediaCount + i, false));
        }
        List videos = (List) source.get("video");
        for (int i = 0; videos != null && i < videos.size(); i++) {
            Map video = (Map) videos.get(i);
            // Videos number after all of this part's pictures: with mediaCount 2 and three
            // pictures, the first video gets index 5.
            body = replace(body, video, media(str(video, "cover"), str(video, "alt"), params.mediaCount + imgCount + i, true));
        }
        List links = (List) source.get("link");
        for (int i = 0; links != null && i < links.size(); i++) {
            Map link = (Map) links.get(i);
            String ref = str(link, "ref");
            // A ref holding "-->" carries its own text after the marker: a ref ending in "-->Read
            // more" shows "Read more". Without the marker, the item's title is used.
            int end = ref.indexOf("-->");
            String text = end == -1 ? str(link, "title") : ref.substring(end + 3);
            body = replace(body, link, "<a href=\"javascript:void(0)\" onclick=\"window.news.toLink("
                    + (params.linkCount + i) + ")\">" + text + "</a>");
        }
        StringBuilder html = new StringBuilder(body);
        List relatives = params.relatives;
        // The related block goes only after the last part, and only when asked for; relatives must
        // be non-null here.
        if (!params.hasNext && showRecommend && !relatives.isEmpty()) {
            html.append("<div class=\"relative\"><h3>相关新闻</h3><ul>");
            for (int i = 0; i < relatives.size(); i++) {
                // Titles are escaped, and i is the position in relatives passed to toRelative.
                html.append("<li onclick=\"window.news.toRelative(").append(i).append(")\">")
                        .append(escape(str((Map) relatives.get(i), "title"))).append("</li>");
            }
            html.append("</ul></div>");
        }
        return html.toString();
    }

    private String media(String src, String alt, int index, boolean video) {
        // The same handler goes on the image and on the play mark, so a video opens the same
        // viewer as a picture.
        String click = " onclick=\"window.news.showBigPic(" + index + ")\"";
        StringBuilder sb = new StringBuilder("<div class=\"").append(video ? "video" : "img").append("\">");
        sb.append("<img src=\"").append(escape(src)).append("\" style=\"max-width:100%\"").append(click).append("/>");
        if (video) {
            sb.append("<span class=\"play\"").append(click).append(">&#9654;</span>");
        }
        if (alt.length() > 0) {
            sb.append("<p class=\"alt\">").append(escape(alt)).append("</p>");
        }
        return sb.append("</div>").toString();
    }

    private static String replace(String body, Map item, String html) {
        String ref = str(item, "ref");
        // An item with no ref leaves the body unchanged; otherwise every occurrence of the ref is
        // replaced.
        return ref.length() == 0 ? body : body.replace(ref, html);
    }

    private static String str(Map map, String key) {
        Object value = map.get(key);
        // Missing keys read as "", so an absent src, alt or title never throws.
        return value == null ? "" : value.toString();
    }

    private static String escape(String s) {
        // & is replaced first so the entities added after it are not escaped twice.
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}
