/*
 * Turns each non-empty map of a sync result into an insert of a news row (collect_type 1) into
 * collect_table. The operations are added to the caller's operation list for later application.
 */
package com.briteria.rsn.biz.pc.favorite;

import android.content.ContentProviderOperation;

import com.briteria.rsn.base.db.BaseContentProvider;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

class NewsCollectInserter extends FavoriteSyncTask {
    final CollectSync helper;

    NewsCollectInserter(CollectSync helper) {
        super(helper);
        this.helper = helper;
    }

    @Override
    public void onSynced(List result, ArrayList ops) {
        int size = result.size();
        for (int n = 0; n < size; n++) {
            Map map = (Map)result.get(n);
            // Empty maps are skipped rather than inserted as blank rows.
            if (map.size() > 0) {
                ContentProviderOperation.Builder builder = ContentProviderOperation.newInsert(BaseContentProvider.getUri("collect_table"));
                // Server keys are renamed here. docid becomes collect_id, which FavoritePresenter
                // later uses to open and delete items.
                builder.withValue("collect_id", map.get("docid"));
                builder.withValue("collect_title", map.get("title"));
                builder.withValue("collect_comment_num", map.get("replyCount"));
                builder.withValue("collect_icon_url", map.get("imgsrc"));
                builder.withValue("collect_summary", map.get("digest"));
                builder.withValue("create_at", map.get("createtime"));
                builder.withValue("collect_type", 1);//1:news;2:image set;3:tz
                builder.withValue("is_delete", "false");
                ops.add(builder.build());
            }
        }
    }
}
