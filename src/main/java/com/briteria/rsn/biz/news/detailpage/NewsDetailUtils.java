/*
 * Helpers for the detail page: the text-size preference, merging a later batch of media into an
 * earlier one, building thumbnail URLs and image-setting JavaScript, and reading and writing
 * cached content per document. The cache read and the write use CacheStore entries keyed by the
 * MD5 hex of the document id. saveCacheAsync hands a WriteTask to BaseApplication.getLooper. When
 * that task runs, it stamps an "lmodify" time onto the map and stores it wrapped in a
 * NewsCacheEntry, which loadCachedContent later unwraps.
 */
package com.briteria.rsn.biz.news.detailpage;

import android.content.Context;
import android.text.TextUtils;

import com.briteria.rsn.base.activity.BaseApplication;
import com.briteria.util.http.NetworkUtil;
import com.briteria.util.cache.CacheKeyUtil;
import com.briteria.util.cache.CacheManager;
import com.briteria.util.cache.CacheOptions;
import com.briteria.util.cache.CacheStore;
import com.briteria.util.charset.CharsetUtils;
import com.briteria.util.data.ResultData;
import com.briteria.util.file.FileCacheUtil;
import com.briteria.util.pref.MyPreferenceManager;
import com.briteria.util.sys.SysUtil;
import com.briteria.util.sys.SystemInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * 负责行为：
 * （1）首选项读写：读/写字体大小。
 * （2）文件缓存：读取，写入。
 *
 */
public class NewsDetailUtils {


    public static int getTextSizePref(Context con){
        // Level 2 is returned when no value has been saved.
        int readInt = MyPreferenceManager.readInt(con, "pref_text_size_key", 2);
        return readInt;
    }

    /**
     * Returns the given body with refs rewritten, plus the old items followed by shifted copies of
     * the new items. The i-th new item's ref has the digits of i replaced by oldSize + i; with 3
     * old images, "IMG#0" becomes "IMG#3". When body is null, no new items are merged.
     */
    public static ResultData mergeContent(String body, String key, Map oldResult, Map newResult){

        List needFixedData = null;
        List toMergeDate = null;

        // A missing key in either map is treated as an empty list.
        if (oldResult.get(key) != null) {
            needFixedData = (List) oldResult.get(key);
        }
        if (newResult.get(key) != null) {
            toMergeDate = (List) newResult.get(key);
        }

        int oldListSize = 0;

        if (needFixedData != null) {
            oldListSize = needFixedData.size();
        }

        // 新数据的ref按旧数据个数顺延，并同步替换body里的ref
        List needMergeDate = new ArrayList();
        List<String> oldRefs = new ArrayList<String>();
        List<String> newRefs = new ArrayList<String>();

        if (body != null && toMergeDate != null && toMergeDate.size() > 0) {
            //需要修复
            for (int i = 0 ; i < toMergeDate.size() ; i++) {
                //copy一份数据用于替换
                Map newItem = (Map) toMergeDate.get(i);

                // Shallow copy, so the maps inside newResult keep their original refs.
                Map tempItem = new HashMap();
                for (Iterator it = newItem.keySet().iterator(); it.hasNext(); ){
                    String entryKey = (String) it.next();
                    Object entryValue = newItem.get(entryKey);
                    tempItem.put(entryKey, entryValue);
                }

                String ref = (String) tempItem.get("ref");
                int needFixRef = i;

                String newRef = ref.replace(String.valueOf(needFixRef), String.valueOf(oldListSize + needFixRef));
                tempItem.put("ref", newRef);

                needMergeDate.add(tempItem);
                oldRefs.add(ref);
                newRefs.add(newRef);
            }

            // One pass instead of repeated String.replace, so a ref already rewritten is not
            // rewritten again. With "IMG#0"->"IMG#3" and "IMG#3"->"IMG#6", sequential replacing
            // would turn the first into "IMG#6".
            body = replaceRefs(body, oldRefs, newRefs);
        }

        List mergedImages = new ArrayList();
        if (needFixedData != null && needFixedData.size() > 0) {
            mergedImages.addAll(needFixedData);
        }

        if (needMergeDate != null && needMergeDate.size() > 0) {
            mergedImages.addAll(needMergeDate);
        }
        return ResultData.create(body, mergedImages);

    }

    /**
     * Rewrites every ref in body in one pass, preferring the longest ref at each position.
     */
    private static String replaceRefs(String body, List<String> refs, List<String> newRefs) {
        StringBuilder sb = new StringBuilder(body.length());
        int pos = 0;
        while (pos < body.length()) {
            int best = -1;
            for (int j = 0; j < refs.size(); j++) {
                String r = refs.get(j);
                if (!TextUtils.isEmpty(r) && body.startsWith(r, pos)
                        && (best < 0 || r.length() > refs.get(best).length())) {
                    best = j;
                }
            }
            if (best >= 0) {
                sb.append(newRefs.get(best));
                pos += refs.get(best).length();
            } else {
                sb.append(body.charAt(pos));
                pos++;
            }
        }
        return sb.toString();
    }

    public static void setTextSizePref(Context con, int textSizeLevel) {
        MyPreferenceManager.writeInt(con, "pref_text_size_key", textSizeLevel);
    }

	/**
	 * 异步写文件缓存
	 *
	 */
	public static void saveCacheAsync(Context context, final HashMap<String, Object> resultMap,
                                      final String column, final String docId, final String modify) {
		// A null or empty map writes nothing.
		if (resultMap == null || resultMap.isEmpty()) {
            return;
        }

		WriteTask writeCacheTask = new WriteTask((BaseApplication)context.getApplicationContext(), modify, resultMap, docId);
		((BaseApplication) context.getApplicationContext()).getLooper(writeCacheTask);
	}

    /**
     * Given a url, determines if it defines an image.
     *
     * @param url
     *            URL to test.
     * @return true, if the url defines an image.
     */
    public static boolean isImageUrl(String url) {
        // Suffix test is case-sensitive, so ".JPG" gives false; a null url throws.
        return (url.endsWith(".jpg") || url.endsWith(".gif")
                || url.endsWith(".png") || url.endsWith(".jpeg"));
    }

	/**
	 * Returns null when no store is available or nothing is cached for docId.
	 */
	public static HashMap loadCachedContent(Context c, String docId) {
        CacheStore cacheStore = CacheManager.getStore(c, new CacheOptions());
        if (cacheStore != null) {
            NewsCacheEntry entry = (NewsCacheEntry) cacheStore.get(CacheKeyUtil.md5Hex(docId));
            if (entry != null) {
                return entry.getContent();
            }
        }
        return null;
    }

    public static String buildThumbUrl(Context context, String originalImgSrc) {
        if (!TextUtils.isEmpty(originalImgSrc)) {
            StringBuilder builder = new StringBuilder(originalImgSrc.replaceFirst("^http://", ""));
            String size = SysUtil.getDisplaySizeStr(context);
            builder.insert(0, SystemInfo.getUpdateUrl(context) + "/i/");
            builder.append(".").append(size).append(".auto_small.jpg");

            return builder.toString();
        }
        return "";
    }

    /**
     * 生成设置第imagePosition张图片内容的js调用
     */
    public static String buildImageScript(Context context, final int imagePosition, final String localImagePath) {

        StringBuilder sb = new StringBuilder();

        String path = localImagePath;

        // "null_src.png" and empty values pass through. An http URL uses the downloaded file if
        // one exists; otherwise it uses the URL without "_small" when online, or "null_src.png"
        // when offline. Any other value is treated as a cache key and mapped to its cached file
        // path.
        if (!("null_src.png".equals(localImagePath) || TextUtils.isEmpty(localImagePath))) {
            if (localImagePath.startsWith("http://")) {
                //downloadImage
                String downloadImagePath = FileCacheUtil.getDownloadedImagePath(context, localImagePath);

                if (TextUtils.isEmpty(downloadImagePath)) {
                    if (NetworkUtil.isNetworkAvailable(context)) {
                        path = localImagePath.replace("_small", "");
                    } else {
                        path = "null_src.png";
                    }
                } else {
                    path = downloadImagePath;
                }
            } else {
                String localCacheImagePath = FileCacheUtil.getCachedFilePath(context, CacheKeyUtil.md5Hex(localImagePath));
                path = localCacheImagePath;
            }
        }

        sb.append("javascript:setAddImgShowAndImgContent('")
                .append(imagePosition).append("', '").append(escapeJsString(path)).append("');");

        return sb.toString();
    }

    private static String escapeJsString(String s) {
        if (s == null) {
            return "";
        }
        StringBuilder sb = new StringBuilder(s.length());
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if (c == '\'' || c == '"' || c == '\\' || c == '%' || c == '<' || c == '>'
                    || c < 0x20 || c == 0x2028 || c == 0x2029) {
                sb.append(String.format("\\u%04x", (int) c));
            } else {
                sb.append(c);
            }
        }
        return sb.toString();
    }

    static final class WriteTask implements Runnable {

		final HashMap<String, Object> data;
		final String timeStr;
		final String mDocId;
		final BaseApplication application;

		WriteTask(BaseApplication application, String timeStr, HashMap<String, Object> data, String docId) {

			this.application = application;
			this.timeStr = timeStr;
			this.data = data;
			mDocId = docId;
		}

		@Override
		public void run() {

			CacheOptions options = new CacheOptions();
			CacheStore preference = CacheManager.getStore(application, options);
			if (preference != null) {
				// An empty modify time is replaced by the current time; either way, the caller's
				// own map gets the "lmodify" entry.
				if (TextUtils.isEmpty(timeStr)) {
					data.put("lmodify", CharsetUtils.getCurrentTimeString("yyyy-MM-dd HH:mm:ss"));
				} else {
                    data.put("lmodify", timeStr);
                }
				NewsCacheEntry entry = new NewsCacheEntry();
				entry.setContent(data);
        		// Same key scheme as loadCachedContent, so a later write for the same docId
        		// replaces the earlier entry.
        		preference.put(CacheKeyUtil.md5Hex(mDocId), entry);
			}

		}

	}

}
