/*
 * Sends favorite additions and removals to SyncManager.uploadMap under "posts". Each method copies
 * the same six string fields from the Bundle into a map. The two methods differ only in the first
 * argument, "ap" or "rm".
 */
package com.briteria.rsn.biz.pc.favorite;

import android.content.Context;
import android.os.Bundle;

import com.briteria.rsn.biz.pc.sync.SyncManager;

import java.util.HashMap;

class ServerFavoriteOperation implements FavoriteOperation {
    ServerFavoriteOperation() {
    }

    public void addFavorite(Context context, Bundle bundle) {
        // Keys absent from the Bundle become null map values, since Bundle.getString returns null
        // for them.
        HashMap<String, Object> map = new HashMap<>();
        map.put("comment_url", bundle.getString("comment_url"));
        map.put("comment_summary", bundle.getString("comment_summary"));
        map.put("title", bundle.getString("title"));
        map.put("boardid", bundle.getString("boardid"));
        map.put("postid", bundle.getString("postid"));
        map.put("create_at", bundle.getString("create_at"));
        SyncManager.uploadMap(context, "ap", "posts", map, true);
    }

    public void removeFavorite(Context context, Bundle bundle) {
        // Builds a map identical to the one in addFavorite, so any field added there should be
        // added here to keep the two uploads matching.
        HashMap<String, Object> map = new HashMap<>();
        map.put("comment_url", bundle.getString("comment_url"));
        map.put("comment_summary", bundle.getString("comment_summary"));
        map.put("title", bundle.getString("title"));
        map.put("boardid", bundle.getString("boardid"));
        map.put("postid", bundle.getString("postid"));
        map.put("create_at", bundle.getString("create_at"));
        SyncManager.uploadMap(context, "rm", "posts", map, true);
    }
}
