/*
 * Downloads a single URL into one file through HttpUtil connections. prepare creates the target
 * folder and makes one request to learn the length, storing it in totalSize. download opens a
 * second connection and streams the body into the file. It reports progress to an IDownload no
 * more often than every 64 KiB, then checks the byte count against totalSize. When prepare has not
 * run or got no length, totalSize stays 0: download then checks no length, and afterwards sets
 * totalSize to the bytes received.
 */
package com.briteria.util.download;

import android.content.Context;

import com.briteria.util.http.HttpUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;

/**
 * Downloads one URL into dirPath/fileName. prepare() asks the server for the size and sets the
 * folder up; download() then fetches it in one stream and blocks until it is done, reporting
 * progress to an IDownload.
 */
public class DownloadManager {

    /**
     * Minimum number of new bytes (65536) between two intermediate progress reports.
     */
    private static final long PROGRESS_STEP = 64 * 1024;

    private final String url;
    private final File file;
    private long totalSize = 0;

    public DownloadManager(Context context, String url, String dirPath, String fileName, int threadCount) {
        this.url = url;
        this.file = new File(dirPath, fileName);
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
            // getContentLength gives -1 when the server sends no length; max turns that into 0,
            // which download treats as unknown.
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

    /** Fetches the file; when it fails, listener.onError is told (once) and nothing is thrown. */
    public void download(IDownload listener) {
        long done = 0;
        try {
            HttpURLConnection conn = HttpUtil.open(url);
            OutputStream out = new FileOutputStream(file);
            try {
                int code = conn.getResponseCode();
                if (code < 200 || code >= 300) {
                    throw new IOException("HTTP " + code);
                }
                InputStream in = conn.getInputStream();
                byte[] buf = new byte[8192];
                long lastReported = 0;
                int n;
                while ((n = in.read(buf)) != -1) {
                    out.write(buf, 0, n);
                    done += n;
                    // Intermediate reports stop once done reaches a known total, so the full count
                    // is reported only once, after the loop. With 8192-byte reads and totalSize
                    // 100000, one report comes at 65536 and the 100000 comes at the end.
                    if (done - lastReported >= PROGRESS_STEP && (totalSize <= 0 || done < totalSize)) {
                        lastReported = done;
                        listener.onProgress(done);
                    }
                }
                in.close();
            } finally {
                out.close();
                conn.disconnect();
            }
            // A body shorter than a known length is turned into an error, and so reaches onError
            // like a network failure.
            if (totalSize > 0 && done < totalSize) {
                throw new IOException("incomplete download");
            }
        } catch (IOException e) {
            // Connection failures and the thrown status or length errors all end here, so onError
            // fires once and the final onProgress is skipped.
            listener.onError(e.getMessage());
            return;
        }
        if (totalSize <= 0) {
            totalSize = done;
        }
        // The final report always carries the full byte count, even when the file is smaller than
        // 64 KiB and no intermediate report was made.
        listener.onProgress(done);
    }
}
