package com.briteria.rsn.biz.ad;

import android.content.Context;
import android.text.TextUtils;

import com.briteria.util.data.MapUtils;
import com.briteria.util.data.ResultUtils;
import com.briteria.util.http.HttpUtil;
import com.briteria.util.sys.SystemInfo;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class AdFetcher {

    /**
     * Fetches the ad config for the device's server area. Status is 0 with the parsed map on
     * success, 2 when the response is empty and 3 when it is not a JSON object.
     */
    public static final Map fetchAds(Context context) {
        Map retMap = null;
        String ret = HttpUtil.get(context, SystemInfo
                .getUpdateUrl(context)
                + "/phone/ad.action?area="
                + SystemInfo.getServerArea(context));
        if (!TextUtils.isEmpty(ret)) {
            Map adMap = null;
            try {
                adMap = MapUtils.fromJson(new JSONObject(ret), true);
            } catch (JSONException e1) {
                adMap = null;
                e1.printStackTrace();
            }
            if (adMap == null) {
                retMap = ResultUtils.create(3, null);
            } else {
                retMap = ResultUtils.create(0, adMap);
            }
        } else {
            retMap = ResultUtils.create(2, null);
        }
        return retMap;
    }

}
