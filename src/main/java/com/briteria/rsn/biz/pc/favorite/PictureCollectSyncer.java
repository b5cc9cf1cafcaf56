/*
 * Implements FavoriteOperation for picture sets by copying six string fields from the Bundle into
 * a map and passing it to SyncManager.uploadMap under the "imgs" type. Adding uses "ap" and
 * removing uses "rm". The two methods build identical maps and differ only in that action string.
 */
package com.briteria.rsn.biz.pc.favorite;

import android.content.Context;
import android.os.Bundle;

import com.briteria.rsn.biz.pc.sync.SyncManager;

import java.util.HashMap;
import java.util.Map;

class PictureCollectSyncer implements FavoriteOperation {
    @Override
    public void addFavorite(Context context, Bundle data) {
        Map<String, Object> map = new HashMap<String, Object>();
        // Missing Bundle keys become null values in the map rather than being left out.
        map.put("picture_set_id", data.getString("picture_set_id"));
        map.put("picture_num", data.getString("picture_num"));
        map.put("picture_channle_id", data.getString("picture_channle_id"));
        map.put("title", data.getString("title"));
        map.put("picture_url", data.getString("picture_url"));
        map.put("create_at", data.getString("create_at"));
        SyncManager.uploadMap(context, "ap", "imgs", map, true);
    }

    @Override
    public void removeFavorite(Context context, Bundle data) {
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("picture_set_id", data.getString("picture_set_id"));
        map.put("picture_num", data.getString("picture_num"));
        map.put("picture_channle_id", data.getString("picture_channle_id"));
        map.put("title", data.getString("title"));
        map.put("picture_url", data.getString("picture_url"));
        map.put("create_at", data.getString("create_at"));
        SyncManager.uploadMap(context, "rm", "imgs", map, true);
    }
}
