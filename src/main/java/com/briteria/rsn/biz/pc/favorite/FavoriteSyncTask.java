/*
 * Callback base bound to a CollectSync; subclasses receive the synced results through onSynced.
 */
package com.briteria.rsn.biz.pc.favorite;

import java.util.ArrayList;
import java.util.List;

abstract class FavoriteSyncTask {
    final CollectSync syncer;

    FavoriteSyncTask(CollectSync syncer) {
        this.syncer = syncer;
    }

    public abstract void onSynced(List list, ArrayList arrayList);
}
