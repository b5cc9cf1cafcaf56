/*
 * Plain mutable data holder for one favourite, filled field by field by its callers. Fields that
 * do not apply to its type keep their defaults: null for strings and the map, zero for the
 * numbers.
 */
package com.briteria.rsn.base.data;

import java.util.Map;

/**
 * One favourite ("collect") as the article page, the comment page and the favourites screen
 * hand it to {@link CollectRecordFactory}. type: 1 news, 2 picture set, 3 comment.
 */
public class CollectRecord {
    public int type;
    /** collect_path: the article or comment page url. */
    public String url;
    /** collect_id: the news doc id (type 1). */
    public String docId;
    public String title;
    public String desc;
    public int replyCount;
    public String boardId;
    public String postId;
    public String docTitle;
    /** The comment floors saved with a comment favourite (type 3). */
    public Map commentBuild;
}
