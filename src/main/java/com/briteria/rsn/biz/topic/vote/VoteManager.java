/*
 * Fetches the vote list from the server, turns the JSON array into a list of maps (one per vote,
 * each holding a list of option maps), and wraps it in a result map for the fragment's loader. It
 * also records the id of the vote the user last took part in, under one preference key that both
 * the submit path and the parser write, so hasVoted and isVoted compare against it. Helpers at the
 * end total the option counts, treating missing or non-numeric counts as zero.
 */
package com.briteria.rsn.biz.topic.vote;

import android.content.Context;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.briteria.rsn.R;
import com.briteria.rsn.base.config.UrlConfig;
import com.briteria.rsn.base.view.MyToast;
import com.briteria.util.data.MapUtils;
import com.briteria.util.data.ResultUtils;
import com.briteria.util.http.HttpUtil;
import com.briteria.util.http.NetworkUtil;
import com.briteria.util.pref.MyPreferenceManager;
import com.briteria.util.sys.SystemInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class VoteManager {
    /**
     * Runs a blocking HTTP GET, so it must be called off the main thread, as the fragment's loader
     * does.
     */
    public static Map fetchVoteList(Context context) {
        String s = HttpUtil.get(context, UrlConfig.getVoteListUrl(context));
        return buildVoteResult(s, context);
    }

    /** 近期用户已投票的标志 */
    private static final String LAST_VOTE_VOTED = "isvoted";

    /**
     * Only one id is kept, so this is true only for the vote submitted or recorded most recently,
     * and always false for a null or empty id.
     */
    public static boolean hasVoted(Context context, String id) {
        if(TextUtils.isEmpty(id))
            return false;
        String iid = PreferenceManager.getDefaultSharedPreferences(context).getString(LAST_VOTE_VOTED, "");
        return id.equals(iid);
    }

    /**
     * An empty response gives result code 2, a null parse gives 3, and otherwise code 0 carries
     * the list, which may itself be empty.
     */
    private static Map buildVoteResult(String s, Context context) {
        Map map = null;
        if(TextUtils.isEmpty(s))
        {
            map = ResultUtils.create(2, null);
        }
        else
        {
            List list = parseVoteList(s, context);
            if(list == null)
                map = ResultUtils.create(3, null);
            else
                map = ResultUtils.create(0, list);
        }
        return map;
    }

    /**
     * @param vote 投票 id
     * @param Ids 选项 id
     * @return 投票成功并已记录时为 true
     */
    public static boolean submitVote(Context context, String vote, String Ids) {
        boolean ret = false;

        if(!NetworkUtil.isNetworkAvailable(context)) {
            MyToast.getToast(context, context.getResources().getString(R.string.no_network), Toast.LENGTH_SHORT);
        } else {
            String s = sendVoteRequest(vote, Ids, context);
            if(!TextUtils.isEmpty(s)) {
                try {
                    String result = new JSONObject(s).getString("result");
                    if(result == null || !"success".equals(result))
                        return ret;
                } catch (JSONException e) {
                    return ret;
                }

                ret = PreferenceManager.getDefaultSharedPreferences(context).edit().putString(LAST_VOTE_VOTED, vote)
                        .commit();
            }
        }

        return ret;
    }

    /**
     * 当前投票是否已投
     */
    public static boolean isVoted(Context context, Map voteInfo) {
        return hasVoted(context, (String) MapUtils.get(voteInfo, "vote_id"));
    }

    /**
     * The vote id is appended right after "=", so the configured submit URL must end with its
     * parameter name; the option ids follow as the "itemId" parameter, without URL encoding.
     */
    public static String sendVoteRequest(String s, String Ids, Context context) {
        StringBuilder sb = new StringBuilder();
        sb.append(UrlConfig.getVoteSubmitUrl(context)).append("=").append(s).append("&itemId=").append(Ids);
        Log.e("StringBuilder", sb.toString());
        return HttpUtil.get(context, sb.toString());
    }

    /**
     * Never returns null: empty input gives an empty list, and a JSONException stops the loop and
     * returns the votes parsed so far.
     */
    public static List parseVoteList(String s, Context context) {
        List list = new ArrayList();
        if(s == null || s.equals("")) return list; //如果什么都没有 直接返回 list
        try {
            JSONArray jsonarray = new JSONArray(s);
            if(jsonarray == null) return list; // 这个地方同上。
            for(int i = 0, j = jsonarray.length(); i < j; i++) {
                /**
                 * 一个投票
                 */
                JSONObject jsonobject = jsonarray.getJSONObject(i);
                JSONArray voteidlist = jsonobject.getJSONArray("voteidlist"); //投票id列表
                JSONArray voteitem = jsonobject.getJSONArray("voteitem"); //投票选项
                Map map = new HashMap();
                //map 保存这个投票的全部内容
                /** 每个选项转成一个 map 放入选项列表，选项列表放入投票的 map，
                 * 投票的 map 最后加入结果 list。
                 */
                //投票选项
                ArrayList vote_item = new ArrayList();
                for(int ii = 0; ii < voteitem.length(); ii++){
                    JSONObject voteitems = voteitem.getJSONObject(ii);
                    Map mapp = new HashMap();
                    mapp.put("id", voteitems.getString("id"));
                    mapp.put("num", voteitems.getString("num")); //票数
                    String vote_name = voteitems.getString("name");
                    // Names over 18 characters become their first 16 plus "..", e.g. a
                    // 20-character name turns into 18 characters.
                    if(vote_name.length()>18){
                        vote_name = vote_name.substring(0, 16)+"..";
                    }
                    mapp.put("name", vote_name);// 选项名字
                    vote_item.add(mapp); //选项加入到一个集合中
                }
                map.put("voteitem", vote_item); // 选项列表
                // The id comes from position i of this vote's own "voteidlist", so the i-th vote
                // needs a list with at least i+1 entries or parsing stops here.
                map.put("vote_id", voteidlist.getString(i)); //投票id
                map.put("url", jsonobject.getString("url"));
                Log.e("imgsrc", SystemInfo.getServerUrl(context)+jsonobject.getString("imgsrc"));
                map.put("imgsrc", SystemInfo.getServerUrl(context)+jsonobject.getString("imgsrc"));
                map.put("digest", jsonobject.getString("digest"));//介绍
                map.put("question", jsonobject.getString("question")); // 问题
                map.put("date", jsonobject.getString("date")); //日期
                // If "docid" is absent, getString throws, so this line never stores the empty
                // string; it stores the value when present.
                String docid = (jsonobject.getString("docid") != null) ? jsonobject.getString("docid") : "";
                map.put("docid", docid);

                // Only the first vote carries the server's voted flag; when it is "0" its id is
                // written under the same key that hasVoted reads. Later votes are always marked
                // "0" plus a "voted_already" marker.
                if(i==0){
                    if(jsonobject.getString("voted").equals("0")){
                        map.put("voted", "0");
                        MyPreferenceManager.writeString(context, LAST_VOTE_VOTED, voteidlist.getString(i));
                    }else{
                        map.put("voted", "1");
                    }
                }else {
                    map.put("voted_already", "voted_already");
                    map.put("voted", "0");
                }
                map.put("map_position", Integer.valueOf(i));
                list.add(map);
            }
        } catch(JSONException e) {
            e.printStackTrace();
        }
        Log.e("arraylist",list.toString());
        return list;
    }

    /**
     * A null list totals 0; each option adds its parsed "num", e.g. counts "3", "", "x" sum to 3.
     */
    public static int sumNum(List voteItemList) {
        int ret = 0;
        if(voteItemList != null)
            for(int i = voteItemList.size()-1; i >= 0; i--) {
                ret += parseNum((Map) voteItemList.get(i));
            }

        return ret;
    }

    public static int getTotalVotes(Map voteInfo) {
        int ret = 0;
        // Any failure, such as "voteitem" not being a list, yields 0 instead of throwing.
        try {
            List list = (List) MapUtils.get(voteInfo, "voteitem");
            ret = sumNum(list);
        } catch(Exception e) {
            // 数据不完整时按 0 计
        }

        return ret;
    }

    public static int parseNum(Map map) {
        int ret = 0;
        String s = MapUtils.getString(map, "num");
        if(!TextUtils.isEmpty(s))
            try {
                ret = Integer.valueOf(s);
            } catch(Exception e) {
                // 非数字按 0 计
            }
        return ret;
    }
}
