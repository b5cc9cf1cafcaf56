/*
 * Turns each non-empty map of a sync result into an insert of an image-set row (collect_type 2)
 * into collect_table. The operations are appended to the caller's operation list, not applied
 * here.
 */
package com.briteria.rsn.biz.pc.favorite;

import android.content.ContentProviderOperation;

import com.briteria.rsn.base.db.BaseContentProvider;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

class ImageSetCollectInserter extends FavoriteSyncTask {
    final CollectSync helper;

    ImageSetCollectInserter(CollectSync helper) {
        super(helper);
        this.helper = helper;
    }

    @Override
    public void onSynced(List result, ArrayList ops) {
        int size = result.size();
        for (int n = 0; n < size; n++) {
            Map map = (Map)result.get(n);
            // Empty maps add nothing. A map holding only a title still yields an insert, with the
            // other columns given null values.
            if (map.size() > 0) {
                ContentProviderOperation.Builder builder = ContentProviderOperation.newInsert(BaseContentProvider.getUri("collect_table"));
                builder.withValue("image_set", map.get("picture_set_id"));
                builder.withValue("image_pic_num", map.get("picture_num"));//img set count
                // The key is read as spelled, picture_channle_id, which is the same key
                // PictureCollectSyncer writes.
                builder.withValue("image_channel", map.get("picture_channle_id"));
                builder.withValue("collect_title", map.get("title"));
                builder.withValue("collect_path", map.get("picture_url"));
                builder.withValue("collect_type", 2);//1:news;2:image set;3:tz
                builder.withValue("create_at", map.get("create_at"));
                builder.withValue("is_delete", "false");
                ops.add(builder.build());
            }
        }
    }
}
