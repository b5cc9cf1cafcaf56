package com.briteria.util.download;

import android.content.Context;

import com.briteria.util.http.HttpUtil;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Downloads one URL into dirPath/fileName. prepare() asks the server for the size and sets the
 * file up; download() then fetches it (in threadCount byte ranges when more than one and the
 * size is known) and blocks until it is done, reporting progress to an IDownload.
 */
public class DownloadManager {

    private static final long PROGRESS_STEP = 64 * 1024;

    private final String url;
    private final File file;
    private final int threadCount;
    private long totalSize = 0;

    public DownloadManager(Context context, String url, String dirPath, String fileName, int threadCount) {
        this.url = url;
        this.file = new File(dirPath, fileName);
        this.threadCount = Math.max(1, threadCount);
    }

    /** Bytes the file has in all (0 while the server has not said). */
    public long getTotalSize() {
        return totalSize;
    }

    /** Reads the size and creates the folder; false when the server or the folder is not reachable. */
    public boolean prepare() {
        File dir = file.getParentFile();
        if (dir != null && !dir.isDirectory() && !dir.mkdirs()) {
            return false;
        }
        HttpURLConnection conn = null;
        try {
            conn = HttpUtil.open(url);
            int code = conn.getResponseCode();
            if (code < 200 || code >= 300) {
                return false;
            }
            totalSize = Math.max(0, conn.getContentLength());
            return true;
        } catch (IOException e) {
            return false;
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    /** Fetches the file; throws when it fails (listener.onError is told first). */
    public void download(final IDownload listener) throws IOException {
        final AtomicLong done = new AtomicLong();
        RandomAccessFile out = new RandomAccessFile(file, "rw");
        try {
            if (totalSize > 0) {
                out.setLength(totalSize);
            }
        } finally {
            out.close();
        }
        int parts = totalSize > 0 ? threadCount : 1;
        final List<IOException> failures = new ArrayList<IOException>();
        List<Thread> threads = new ArrayList<Thread>();
        long partSize = totalSize > 0 ? (totalSize + parts - 1) / parts : -1;
        for (int i = 0; i < parts; i++) {
            final long start = partSize > 0 ? i * partSize : 0;
            final long end = partSize > 0 ? Math.min(totalSize, start + partSize) - 1 : -1;
            final boolean ranged = parts > 1;
            Runnable job = new Runnable() {
                @Override
                public void run() {
                    try {
                        fetchPart(start, end, ranged, done, listener);
                    } catch (IOException e) {
                        synchronized (failures) {
                            failures.add(e);
                        }
                    }
                }
            };
            if (parts == 1) {
                job.run();
            } else {
                Thread t = new Thread(job, "download-" + i);
                threads.add(t);
                t.start();
            }
        }
        for (Thread t : threads) {
            try {
                t.join();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                failures.add(new IOException("interrupted"));
            }
        }
        if (!failures.isEmpty() || (totalSize > 0 && done.get() < totalSize)) {
            IOException e = failures.isEmpty() ? new IOException("incomplete download") : failures.get(0);
            listener.onError(e.getMessage());
            throw e;
        }
        if (totalSize <= 0) {
            totalSize = done.get();
        }
        listener.onProgress(done.get());
    }

    private void fetchPart(long start, long end, boolean ranged, AtomicLong done, IDownload listener) throws IOException {
        HttpURLConnection conn = HttpUtil.open(url);
        RandomAccessFile out = null;
        try {
            if (ranged) {
                conn.setRequestProperty("Range", "bytes=" + start + "-" + end);
            }
            int code = conn.getResponseCode();
            if (code < 200 || code >= 300 || (ranged && code != HttpURLConnection.HTTP_PARTIAL)) {
                throw new IOException("HTTP " + code);
            }
            out = new RandomAccessFile(file, "rw");
            out.seek(start);
            InputStream in = conn.getInputStream();
            try {
                byte[] buf = new byte[8192];
                long lastReported = 0;
                long mine = 0;
                int n;
                while ((n = in.read(buf)) != -1) {
                    out.write(buf, 0, n);
                    mine += n;
                    long total = done.addAndGet(n);
                    if (mine - lastReported >= PROGRESS_STEP && (totalSize <= 0 || total < totalSize)) {
                        lastReported = mine;
                        listener.onProgress(total);
                    }
                }
            } finally {
                in.close();
            }
        } finally {
            if (out != null) {
                out.close();
            }
            conn.disconnect();
        }
    }
}
