/*
 * Handles the queue's message 100 on its background looper. Each message first drains the pending
 * bundles, then checks whether more arrived while they were being handled.
 */
package com.briteria.rsn.biz.pc.favorite;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

final class BatchHandler extends Handler {
    final CollectBatchQueue owner;

    public BatchHandler(CollectBatchQueue owner, Looper looper) {
        super(looper);
        this.owner = owner;
    }

    @Override
    public void handleMessage(Message msg) {
        CollectBatchQueue.flushPending(owner);

        int pendingSize = 0;
        synchronized (CollectBatchQueue.getPending(owner)) {
            pendingSize = CollectBatchQueue.getPending(owner).size();
        }

        // When nothing new arrived, the queue may quit its looper. Otherwise a single retry is
        // kept, 5000 ms later.
        if (pendingSize == 0) {
            CollectBatchQueue.stopIfIdle(owner);
        } else {
            removeMessages(100);
            sendEmptyMessageDelayed(100, 5000L);
        }
    }
}
