/*
 * Mutable holder of an article page's state, with public fields set by the page. content stays
 * null until an article is loaded. extraContent and mergedContent start as empty maps, so reading
 * them before a load finds them empty rather than null. The constructor keeps nothing from the
 * fragment.
 */
package com.briteria.rsn.biz.news.detailpage;

import java.util.HashMap;

/**
 * What the article page knows about its document: the list's arguments, the loaded article map
 * (content), the loaded tail (extraContent) and both merged (mergedContent).
 */
public class NewsMetaData {
    public String docId;
    public String tid;
    public String tname;
    public String lmodify;
    public String desc;
    public String url;
    public String replyCount;
    public String title;

    public HashMap content;
    public HashMap extraContent = new HashMap();
    public HashMap mergedContent = new HashMap();

    public NewsMetaData(NewsPageFragment fragment) {
    }
}
