/*
 * Callbacks that DownloadManager.download calls on the thread that ran it: byte counts while it
 * runs, or one error message.
 */
package com.briteria.util.download;

/** Progress of a DownloadManager download. */
public interface IDownload {
    /** Bytes downloaded so far (the total once it is done). */
    void onProgress(long downloadedSize);

    void onError(String message);
}
