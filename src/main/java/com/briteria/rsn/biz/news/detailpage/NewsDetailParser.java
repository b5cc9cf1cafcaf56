/*
 * Fetches a news article's detail JSON and flattens it into a HashMap for the detail page.
 * loadDetail chains buildDetailUrl, which performs the HTTP GET and returns the response body,
 * with parseDetailJson. parseDetailJson reads the object stored under the docId key and copies
 * scalar fields and the media, link, relative and topic arrays into plain maps and lists. Parse
 * errors are caught, so callers get whatever was copied before the failure, or an empty map. Two
 * further helpers compute a density-scaled thumbnail size and strip markup from text.
 */
package com.briteria.rsn.biz.news.detailpage;

import android.content.Context;
import android.util.Log;

import com.briteria.util.http.HttpUtil;
import com.briteria.util.pref.MyPreferenceManager;
import com.briteria.util.sys.SysUtil;
import com.briteria.util.sys.SystemInfo;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 《职责》
 * 1，url拼装，得到ressponse对象。
 * 2，对json，进行解析。
 *
 */
public class NewsDetailParser {

    /**
     * 根据分辨率计算 thumbnail 的尺寸
     * @param context
     * @return
     */
    public static String getThumbSizeString(Context context) {
        // Scales a 73x53 dp size by screen density and truncates. Density 2.0 gives "146x106", and
        // 1.5 gives "109x79".
        float f = context.getResources().getDisplayMetrics().density;
        return "" + (int)(73*f) + "x" + (int)(53*f);
    }


    public static String buildDetailUrl(Context context, final String docId, String channelId) {
        // Fills in docId, the stored "account" preference (default empty) and the device id.
        final String urlString = String.format(SystemInfo.getUpdateUrl(context) + "/phone/post!info.action?id=%s&account=%s&deviceid=%s", docId,
                MyPreferenceManager.readString(context, "account", ""), SysUtil.getDeviceId(context));
        StringBuilder sb = new StringBuilder(urlString);
        // The current epoch milliseconds make every request URL different, and part carries the
        // channel id.
        sb.append("&date=").append(new Date().getTime()).append("&part=").append(channelId);
        // Returns the response body from HttpUtil.get, not the URL.
        return HttpUtil.get(context, sb.toString());
    }

    public static HashMap<String, Object> parseDetailJson(String detailInfo, String docId) {

        final HashMap<String, Object> result = new HashMap<String, Object>();

        // Null or empty input gives an empty map, never null.
        if (detailInfo == null || detailInfo.equals("")) {
            return result;
        }

        JSONObject jsonObject;
        JSONObject detailObject;

        try {
            Log.d("test3", detailInfo);
            jsonObject = new JSONObject(detailInfo);

            // Throws when the response has no docId key; the catch below then leaves the map
            // empty.
            detailObject = jsonObject.getJSONObject(docId);

            if (detailObject != null) {
                // isNull is true for both missing and JSON-null values, so such fields are left
                // out of the map rather than stored as null.
                if (!detailObject.isNull("body")) {
                    result.put("body", detailObject.getString("body"));
                }
                if (!detailObject.isNull("title")) {
                    result.put("title", detailObject.getString("title"));
                }
                if (!detailObject.isNull("replyCount")) {
                    // Stored as a decimal string; for example, 12 becomes "12".
                    result.put("replyCount", detailObject.isNull("replyCount") ? "" : Integer.valueOf(detailObject.getInt("replyCount")).toString());
                }
                if (!detailObject.isNull("ptime")) {
                    result.put("ptime", detailObject.getString("ptime"));
                }
                if (!detailObject.isNull("source")) {
                    result.put("source", detailObject.getString("source"));
                }
                if (!detailObject.isNull("replyBoard")) {
                    result.put("replyBoard", detailObject.getString("replyBoard"));
                }
                if (!detailObject.isNull("hasNext")) {
                    result.put("hasNext", detailObject.getBoolean("hasNext"));
                }
                if (!detailObject.isNull("vurl")) {
                    result.put("vurl", detailObject.getString("vurl"));
                }
                // template and picnews are checked with has rather than isNull, so a key that is
                // present with a null value is still read.
                if (detailObject.has("template")) {
                    result.put("template", detailObject.getString("template"));
                }
                if (detailObject.has("picnews")) {
                    result.put("picnews", detailObject.getBoolean("picnews"));
                }
                // Each element becomes a map holding only the keys present, tagged with media_type
                // "media_video"; img elements below get "media_image" and link elements get no
                // tag.
                if (!detailObject.isNull("video")) {
                    JSONArray videos = detailObject.getJSONArray("video");
                    ArrayList<HashMap<String, String>> videoList = new ArrayList<HashMap<String, String>>();
                    for (int i = 0; i < videos.length(); i++) {
                        JSONObject videoObject = videos.getJSONObject(i);
                        if (videoObject != null) {
                            HashMap<String, String> videoMap = new HashMap<String, String>();
                            if (videoObject.has("broadcast")) {
                                videoMap.put("broadcast", videoObject.getString("broadcast"));
                            }
                            if (videoObject.has("ref")) {
                                videoMap.put("ref", videoObject.getString("ref"));
                            }
                            if (videoObject.has("cover")) {
                                videoMap.put("cover", videoObject.getString("cover"));
                            }
                            if (videoObject.has("url_mp4")) {
                                videoMap.put("url_mp4", videoObject.getString("url_mp4"));
                            }
                            if (videoObject.has("alt")) {
                                videoMap.put("alt", videoObject.getString("alt"));
                            }
                            videoMap.put("media_type", "media_video");
                            videoList.add(videoMap);
                        }
                    }
                    result.put("video", videoList);
                }
                if (!detailObject.isNull("img")) {
                    JSONArray imgs = detailObject.getJSONArray("img");
                    ArrayList<HashMap<String, String>> imgList = new ArrayList<HashMap<String, String>>();
                    for (int i = 0; i < imgs.length(); i++) {
                        JSONObject imgObject = imgs.getJSONObject(i);
                        if (imgObject != null) {
                            HashMap<String, String> imgMap = new HashMap<String, String>();
                            if (imgObject.has("ref")) {
                                imgMap.put("ref", imgObject.getString("ref"));
                            }
                            if (imgObject.has("alt")) {
                                imgMap.put("alt", imgObject.getString("alt"));
                            }
                            if (imgObject.has("src")) {
                                imgMap.put("src", imgObject.getString("src"));
                            }
                            if (imgObject.has("photosetID")) {
                                imgMap.put("photosetID", imgObject.getString("photosetID"));
                            }

                            imgMap.put("media_type", "media_image");
                            imgList.add(imgMap);
                        }
                    }
                    result.put("img", imgList);
                }
                if (!detailObject.isNull("link")) {
                    JSONArray links = detailObject.getJSONArray("link");
                    ArrayList<HashMap<String, String>> linkList = new ArrayList<HashMap<String, String>>();
                    for (int i = 0; i < links.length(); i++) {
                        JSONObject linkObject = links.getJSONObject(i);
                        if (linkObject != null) {
                            HashMap<String, String> linkMap = new HashMap<String, String>();
                            if (linkObject.has("ref")) {
                                linkMap.put("ref", linkObject.getString("ref"));
                            }
                            if (linkObject.has("href")) {
                                linkMap.put("href", linkObject.getString("href"));
                            }
                            if (linkObject.has("title")) {
                                linkMap.put("title", linkObject.getString("title"));
                            }
                            if (linkObject.has("type")) {
                                linkMap.put("type", linkObject.getString("type"));
                            }
                            if (linkObject.has("id")) {
                                linkMap.put("id", linkObject.getString("id"));
                            }

                            linkList.add(linkMap);
                        }
                    }
                    result.put("link", linkList);
                }
                if (!detailObject.isNull("relative")) {
                    JSONArray relatives = detailObject.getJSONArray("relative");
                    ArrayList<HashMap<String, String>> relativeList = new ArrayList<HashMap<String, String>>();
                    for (int i = 0; i < relatives.length(); i++) {
                        JSONObject relativeObject = relatives.getJSONObject(i);
                        if (relativeObject != null) {
                            HashMap<String, String> relativeMap = new HashMap<String, String>();
                            if (relativeObject.has("id")) {
                                relativeMap.put("id", relativeObject.getString("id"));
                                // The id is copied under both "id" and "docid".
                                relativeMap.put("docid", relativeObject.getString("id"));
                            }
                            if (relativeObject.has("title")) {
                                relativeMap.put("title", relativeObject.getString("title"));
                            }
                            if (relativeObject.has("type")) {
                                relativeMap.put("type", relativeObject.getString("type"));
                            }
                            if (relativeObject.has("href")) {
                                relativeMap.put("href", relativeObject.getString("href"));
                            }

                            relativeList.add(relativeMap);
                        }
                        // Written inside the loop, so an empty "relative" array leaves the key
                        // unset, whereas video, img and link store an empty list.
                        result.put("relative", relativeList);
                    }
                }

                if (!detailObject.isNull("topics")) {
                    JSONArray topics = detailObject.getJSONArray("topics");
                    ArrayList<String> topicList = new ArrayList<String>();
                    for(int i = 0; i < topics.length(); i++) {
                        topicList.add(topics.getString(i));
                    }

                    result.put("topics", topicList);
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;

    }

    public static HashMap<String, Object> loadDetail(Context context, String docId, String channelId) {
        return parseDetailJson(buildDetailUrl(context, docId, channelId), docId);
    }

    /**
     * 去掉网页标签
     *
     */
    public static String splitAndFilterString(String str, int length) {
        // Null or whitespace-only input returns "".
        if (str == null || str.trim().equals("")) {
            return "";
        }
        // Strips named entities of 1-10 letters, then tags, then any stray ( ) / < >. For example,
        // "<p>A&amp;B (x)</p>" becomes "AB x".
        str = str.replaceAll("\\&[a-zA-Z]{1,10};", "").replaceAll("<[^>]*>",
                "").replaceAll("[(/>)<]", "");
        // Text longer than length is cut to length characters and ends with "......"; for example,
        // "AB x" with length 2 gives "AB......". Text of exactly length characters is returned
        // unchanged.
        int len = str.length();
        if (len <= length) {
            return str;
        } else {
            str = str.substring(0, length);
            str += "......";
        }
        return str;
    }

}
