/*
 * Posts the user's text and stored account id to the server's feedback action on a loader thread,
 * and turns the reply into a result map with a numeric code. submitFeedback builds the form
 * parameters, calls HttpUtil.doPost, parses the JSON reply and picks a code. An empty reply gives
 * 2, unparseable JSON gives 3, a "flag" of "1" gives 0, and anything else gives 1.
 * loadInBackground just returns that map.
 */
package com.briteria.rsn.biz.plugin.recommend;

import android.content.Context;
import android.support.v4.content.AsyncTaskLoader;
import android.text.TextUtils;

import com.briteria.util.data.MapUtils;
import com.briteria.util.data.ResultUtils;
import com.briteria.util.http.HttpUtil;
import com.briteria.util.pref.MyPreferenceManager;
import com.briteria.util.sys.SystemInfo;

import java.util.ArrayList;
import java.util.Map;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * @Description: 添加推荐人loader
 *
 */
public class AddRecommLoader extends AsyncTaskLoader {
	
	private Context context;
    private String feedContent; 
	
    public AddRecommLoader( Context context, String feedContent) {
		super( context);
		this.context = context;
		this.feedContent = feedContent;
	}
    
    public Map submitFeedback() {
    	Map result = null;
    	
    	ArrayList<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
    	MyPreferenceManager.readString(context, "userId", "");
    	// The parameter sent as "userId" takes its value from the "accountuid" preference,
    	// defaulting to an empty string.
    	params.add(new BasicNameValuePair("userId", MyPreferenceManager.readString(context, "accountuid", "")));
    	// The user's text travels under the form key "context".
    	params.add(new BasicNameValuePair("context", feedContent));
    	String json = HttpUtil.doPost( context,SystemInfo.getUpdateUrl(context) + "/phone/people!feedback.action", params);
    	if (TextUtils.isEmpty(json)) {
			result = ResultUtils.create( 2, null);
		} else {
			Map data = null;
			try {
				// When parsing throws, data stays null and the result falls through to code 3
				// below.
				data = MapUtils.fromJson( new JSONObject( json), true);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			if ( data == null) {
				result = ResultUtils.create( 3, null);
			} else {
			    // Any flag value other than the exact string "1" yields code 1, and the parsed
			    // data is still attached.
			    if ( "1".equals( MapUtils.getString( data, "flag"))) {
			    	result = ResultUtils.create( 0, data);
			    } else {
			    	result = ResultUtils.create( 1, data);
			    }
			}
		}
		return result;
    }

	@Override
	public Object loadInBackground() {
		return submitFeedback();
	}

}
