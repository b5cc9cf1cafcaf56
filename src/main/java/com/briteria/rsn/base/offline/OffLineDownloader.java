/*
 * Runs the offline download on one background thread, guarded by the static sRunning slot. The
 * first pass fetches and stores every top column's first page and adds up the article count. The
 * second pass loads and caches each article's full detail, column by column, and reports progress
 * against that known total. The finally block frees the slot and always broadcasts STATUS_DONE,
 * even when a step throws.
 */
package com.briteria.rsn.base.offline;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.briteria.rsn.biz.news.column.NewsColumnDao;
import com.briteria.rsn.biz.news.detailpage.NewsDetailParser;
import com.briteria.rsn.biz.news.detailpage.NewsDetailUtils;
import com.briteria.rsn.biz.news.list.NewsListManager;
import com.briteria.util.data.MapUtils;
import com.briteria.util.data.ResultUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The offline download: the first page of each top column (table top_columns) goes into the news
 * list cache and each of its articles into the article cache, as the list and article pages store
 * them, so they can be read without a network. Progress is broadcast as ACTION_UPDATE_DATA with
 * the extras current_col (column name), percent (0-100), status (STATUS_RUNNING, then
 * STATUS_DONE), current_num and current_num_in_col ("done/total"), which the person centre's
 * offline row shows. One download runs at a time, on its own thread.
 */
public class OffLineDownloader extends Thread {
    public static final String ACTION_UPDATE_DATA = "com.briteria.service.OffLineService.ACTION_UPDATE_DATA";
    public static final int STATUS_RUNNING = 1;
    public static final int STATUS_DONE = 2;
    private static final int PAGE_SIZE = 20;

    /**
     * Set and cleared only while holding the class lock (start is static synchronized), so a
     * second start during a run does nothing.
     */
    private static OffLineDownloader sRunning;
    private final Context context;

    private OffLineDownloader(Context context) {
        this.context = context.getApplicationContext();
    }

    /** Starts the download unless one is running. */
    public static synchronized void start(Context context) {
        if (sRunning == null) {
            sRunning = new OffLineDownloader(context);
            sRunning.start();
        }
    }

    @Override
    public void run() {
        String name = "";
        int done = 0;
        int total = 0;
        try {
            NewsColumnDao.ensureTopColumns(context);
            List<HashMap<String, Object>> columns = NewsColumnDao.getTopColumns(context);
            // Holds one entry per column, null or empty lists included, so index i here lines up
            // with columns.get(i) in the second pass.
            List<List> lists = new ArrayList<List>();
            for (Map column : columns) {
                String tid = MapUtils.getString(column, "tid");
                List list = (List) ResultUtils.getData(NewsListManager.fetchChannelList(context, tid, 0, PAGE_SIZE));
                if (list != null && !list.isEmpty()) {
                    NewsListManager.saveNewsList(context, tid, list, true);
                    total += list.size();
                }
                lists.add(list);
            }
            for (int i = 0; i < columns.size(); i++) {
                List list = lists.get(i);
                String tid = MapUtils.getString(columns.get(i), "tid");
                name = MapUtils.getString(columns.get(i), "tname");
                for (int n = 0; list != null && n < list.size(); n++) {
                    // Reported before each article: with total 40 and done 10, percent is 25 and
                    // current_num is "10/40". total is above zero here, because every non-empty
                    // list was added to it.
                    report(name, done * 100 / total, STATUS_RUNNING, done + "/" + total, n + "/" + list.size());
                    Map item = (Map) list.get(n);
                    String docId = MapUtils.getString(item, "docid");
                    if (!TextUtils.isEmpty(docId)) {
                        HashMap<String, Object> detail = NewsDetailParser.loadDetail(context, docId, "full");
                        NewsDetailUtils.saveCacheAsync(context, detail, tid, docId, MapUtils.getString(item, "lmodify"));
                    }
                    // Counted even when the row has no docid, so done reaches total at the end.
                    done++;
                }
            }
        } finally {
            synchronized (OffLineDownloader.class) {
                sRunning = null;
            }
            // The final report shows 100 whatever done is, with the last column's name, or "" if
            // the second pass never started.
            report(name, 100, STATUS_DONE, done + "/" + total, "");
        }
    }

    private void report(String column, int percent, int status, String num, String numInColumn) {
        Intent intent = new Intent(ACTION_UPDATE_DATA);
        intent.putExtra("current_col", column);
        intent.putExtra("percent", percent);
        intent.putExtra("status", status);
        intent.putExtra("current_num", num);
        intent.putExtra("current_num_in_col", numInColumn);
        context.sendBroadcast(intent);
    }
}
