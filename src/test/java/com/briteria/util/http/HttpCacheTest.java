/*
 * Tests of the HTTP layer, downloads and the object cache against the StubServer supplied by
 * AppTestSupport, together with ctx. A counting route, registered before each test, answers with
 * how many times it was hit. A repeated body therefore shows that a reply came from the cache, and
 * a new number shows that a real request was made. The download test serves a known byte pattern
 * and compares the written file with it. The cache test stores a map through CacheStore, reads it
 * back and clears it.
 */
package com.briteria.util.http;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.briteria.rsn.AppTestSupport;
import com.briteria.util.cache.CacheManager;
import com.briteria.util.cache.CacheOptions;
import com.briteria.util.cache.CacheStore;
import com.briteria.util.download.DownloadManager;
import com.briteria.util.download.IDownload;

import org.junit.Before;
import org.junit.Test;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

import stubs.StubServer;

public class HttpCacheTest extends AppTestSupport {
    /**
     * Requests answered by the b-count route. It starts at 0 in each test because JUnit creates a
     * new instance for every test method.
     */
    private int hits;

    @Before
    public void countingRoute() {
        server.route("b-count", new StubServer.Route() {
            @Override
            public StubServer.Reply handle(StubServer.Request request) {
                // Pre-increment, so the first request answers [1], the second [2], and so on.
                return StubServer.Reply.json("[" + (++hits) + "]");
            }
        });
    }

    @Test
    public void recordedBodyIsReusedUntilTheCacheIsCleared() {
        String url = server.baseUrl() + "/b-count";
        assertEquals("[1]", HttpLoader.loadString(ctx, url, 60000));
        // Before RequestRecorder.record, loadString is expected to reach the server every time
        // despite the 60000 argument, so the count rises to 2.
        assertEquals("[2]", HttpLoader.loadString(ctx, url, 60000)); // not recorded yet
        RequestRecorder.record(ctx, url);
        // Once the URL is recorded, the stored [2] is expected back without a new hit.
        assertEquals("[2]", HttpLoader.loadString(ctx, url, 60000));
        HttpManager.getInstance(ctx).clearCache();
        // Clearing the cache forces a fresh request, so the count moves on to 3.
        assertEquals("[3]", HttpLoader.loadString(ctx, url, 60000));
        // A path with no route is expected to give null from HttpUtil.get rather than throw.
        assertNull(HttpUtil.get(ctx, server.baseUrl() + "/b-none"));
    }

    @Test
    public void downloadWritesTheWholeFileAndReportsIt() throws Exception {
        final byte[] data = new byte[200000];
        for (int i = 0; i < data.length; i++) {
            // Each byte is the low 8 bits of its index, so index 256 holds 0 again. The pattern
            // repeats 0 to 255, and a dropped or misplaced chunk changes the comparison.
            data[i] = (byte) i;
        }
        server.route("b-file.apk", new StubServer.Route() {
            @Override
            public StubServer.Reply handle(StubServer.Request request) {
                return StubServer.Reply.bytes("application/octet-stream", data);
            }
        });
        File dir = new File(ctx.getCacheDir(), "dl");
        DownloadManager dm = new DownloadManager(ctx, server.baseUrl() + "/b-file.apk", dir.getPath(), "a.apk", 1);
        // prepare runs before download and is expected to report the full 200000-byte size.
        assertTrue(dm.prepare());
        assertEquals(data.length, dm.getTotalSize());
        final ArrayList<Long> progress = new ArrayList<Long>();
        dm.download(new IDownload() {
            public void onProgress(long size) {
                progress.add(size);
            }

            public void onError(String message) {
                // Any reported error fails the test from inside the callback.
                throw new AssertionError(message);
            }
        });
        // Only the last progress value is checked. It must equal the whole length, so progress is
        // expected to be a running total rather than a per-chunk size.
        assertEquals(Long.valueOf(data.length), progress.get(progress.size() - 1));
        assertArrayEquals(data, Files.readAllBytes(new File(dir, "a.apk").toPath()));
    }

    @Test
    public void cacheStoreRoundTripAndClear() {
        CacheStore store = CacheManager.getStore(ctx, new CacheOptions());
        HashMap<String, Object> value = new HashMap<String, Object>();
        value.put("list", new ArrayList<String>(Arrays.asList("a", "b")));
        assertTrue(store.put("column 1", value));
        // A second store made with fresh options reads the same entry, so entries are expected to
        // be found by key, not tied to one store object.
        assertEquals(value, CacheManager.getStore(ctx, new CacheOptions()).get("column 1"));
        assertNull(store.get("column 2"));
        assertTrue(CacheManager.getCacheSize() > 0);
        // clearCache is static, and the earlier store object is expected to see the cleared state
        // as well.
        CacheManager.clearCache();
        assertNull(store.get("column 1"));
    }
}
