/*
 * Wraps a detail-page content map in a Serializable object, which NewsDetailUtils stores in a
 * CacheStore under the MD5 hex of the document id.
 */
package com.briteria.rsn.biz.news.detailpage;

import java.io.Serializable;
import java.util.HashMap;

/**
 * 《新闻详情》
 */
public class NewsCacheEntry implements Serializable {

    public static long shortExpireMillis = 172800000L;//48小时
    public static long longExpireMillis =  432000000L;//5天

    HashMap contentMap = null;

    public HashMap getContent() {
        return contentMap;
    }

    public void setContent(HashMap contentMap) {
        this.contentMap = contentMap;
    }

}
