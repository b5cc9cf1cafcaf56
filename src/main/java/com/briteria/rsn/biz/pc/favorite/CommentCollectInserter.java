/*
 * Turns each non-empty map of a sync result into an insert of a comment row (collect_type 3) into
 * collect_table. The operations are appended to the caller's list, not applied here.
 */
package com.briteria.rsn.biz.pc.favorite;

import android.content.ContentProviderOperation;

import com.briteria.rsn.base.db.BaseContentProvider;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

class CommentCollectInserter extends FavoriteSyncTask {
    final CollectSync helper;

    CommentCollectInserter(CollectSync helper) {
        super(helper);
        this.helper = helper;
    }

    @Override
    public void onSynced(List result, ArrayList ops) {
        int size = result.size();
        for (int n = 0; n < size; n++) {
            Map map = (Map)result.get(n);
            // Empty maps are skipped, so a result of three maps with one empty yields two inserts.
            if (map.size() > 0) {
                ContentProviderOperation.Builder builder = ContentProviderOperation.newInsert(BaseContentProvider.getUri("collect_table"));
                builder.withValue("collect_summary", map.get("comment_summary"));
                builder.withValue("collect_title", map.get("title"));
                // The comment URL is stored in collect_path and the summary in collect_summary.
                // Board and post ids keep their own columns.
                builder.withValue("collect_path", map.get("comment_url"));
                builder.withValue("comment_boardid", map.get("boardid"));
                builder.withValue("comment_postid", map.get("postid"));
                builder.withValue("collect_type", 3);//1:news;2:image set;3:tz
                builder.withValue("create_at", map.get("create_at"));
                builder.withValue("is_delete", "false");
                ops.add(builder.build());
            }
        }
    }
}
