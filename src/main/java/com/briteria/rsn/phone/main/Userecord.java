/*
 * Shows the user's usage statistics and click history. createContentView keeps the inflated root,
 * and onActivityCreated then sets the title and calls initView, which binds the text views, fills
 * them through getUseTime from durations and counts stored in preferences, and loads the history
 * list through getGlanceRecord from the content provider, newest click first. Tapping a row opens
 * either a news page or a video player, chosen by a prefix on the text in the row's click_id view.
 */
package com.briteria.rsn.phone.main;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.briteria.rsn.R;
import com.briteria.rsn.base.c.ActionBarFragment;
import com.briteria.rsn.base.db.BaseContentProvider;
import com.briteria.rsn.base.view.Actionbar;
import com.briteria.rsn.biz.news.detailpage.NewsPageActivity;
import com.briteria.rsn.biz.person.userecord.DataAdapter;
import com.briteria.rsn.biz.plugin.video.VideoPlayActivity;
import com.briteria.rsn.biz.plugin.video.VideoPlayFragment;
import com.briteria.util.fragment.MyFragmentManager;
import com.briteria.util.pref.MyPreferenceManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Userecord extends ActionBarFragment {
	/**
	 * Root kept from createContentView so initView can find the child views.
	 */
	private View mView;
	 private Actionbar mActionBar;
	private TextView atotaltime,matotaltime,tclicknum,mtclicknum,vtotaltime,mvtotaltime;
	private ListView clickrecordlist;
	/**
	 * Rows of the history list, each a map with click_id, click_time, click_name and click_vuri;
	 * null when the query returns no cursor.
	 */
	private List date;
	

    @Override
    public View createContentView(LayoutInflater arg0, ViewGroup arg1, Bundle arg2) {
        mView = arg0.inflate(R.layout.biz_plugin_user_record_main, arg1, false);
        return mView;
    }

    @Override
    public void onActivityCreated(Bundle arg0) {
        super.onActivityCreated(arg0);
        // Both steps run here, after createContentView has set mView, which initView reads.
        initActionBar();
        initView();
    }
    
    @Override
    public void onCreate(Bundle arg0) {
        super.onCreate(arg0);
    }

    private void initActionBar() {
        mActionBar = getActionBar();
        mActionBar.setTitle(getString(R.string.biz_plugin_userecord_title));
        mActionBar.setShowBackDivider(true);
    }
    
    @Override
    public void clickActionBarBackButton() {
        MainActivity activity = (MainActivity) getActivity();
        activity.toggleLeftPane();
    }
    private void initView(){
    	//观看总时长
    	atotaltime=(TextView) mView.findViewById(R.id.atotaltime);
    	matotaltime=(TextView) mView.findViewById(R.id.matotaltime);
    	//视频观看总时长
    	vtotaltime=(TextView) mView.findViewById(R.id.vtotaltime);
    	mvtotaltime=(TextView) mView.findViewById(R.id.mvtotaltime);
    	//点击查看个数
    	tclicknum=(TextView) mView.findViewById(R.id.tclicknum);
    	mtclicknum=(TextView) mView.findViewById(R.id.mtclicknum);
    	clickrecordlist=(ListView) mView.findViewById(R.id.clickrecordlist);
    	// Must follow the view lookups above, since getUseTime writes straight into those text
    	// views.
    	getUseTime();
    	date = getGlanceRecord(getActivity());
    	DataAdapter adapter=new DataAdapter(getActivity(), date);
    	clickrecordlist.setAdapter(adapter);
    	clickrecordlist.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> adapterView, View view,
					int position, long id) {	
				TextView click_id=(TextView) view.findViewById(R.id.click_id);
				TextView click_vuri=(TextView) view.findViewById(R.id.click_vuri);
				TextView click_name=(TextView) view.findViewById(R.id.title);
				String  id_str=click_id.getText().toString();
				// Ids starting with T_ are news items: the prefix is cut off and the rest is
				// passed as the news url, so T_123 becomes 123. Any other id is treated as a
				// video.
				if (id_str.startsWith("T_")) {
					int clickfrom_len=id_str.length();
					id_str=id_str.substring(2,clickfrom_len);
					openNewsPage(id_str, getActivity(), null);
				} else {
					String url=click_vuri.getText().toString();
					// The video uri goes in under both uri and uri2, and the row title under
					// phote_setid, for VideoPlayFragment to read.
					Bundle args = new Bundle();
					args.putString("uri", url);
					args.putString("uri2", url); 
					args.putString("phote_setid", click_name.getText().toString()); 
					FragmentActivity activity = Userecord.this.getActivity();
					// getActivity returns null once the fragment is detached, so the launch is
					// skipped then.
					if (activity != null) {
						activity.startActivity(MyFragmentManager.getFragmentIntent(activity,
				                VideoPlayFragment.class.getName(), "VideoPlayFragment", args, null, VideoPlayActivity.class));
					}
				}
			}
		});
    }
    
    /**
     * Static so it can be called with any Context; an exception while building or starting the
     * intent is printed and otherwise ignored.
     */
    public static void openNewsPage(String url, Context ctx, String ref){
		try{
			ctx.startActivity(NewsPageActivity.createNewsIntent(ctx, url, null,null,null, ref,""));
		}catch(Exception e){
			e.printStackTrace();
		}
	}
    
    private void getUseTime(){
    	//时长，单位毫秒
    	long tt = MyPreferenceManager.readLong(getActivity(), "tt", 0);
    	long mt = MyPreferenceManager.readLong(getActivity(), "mt", 0);
    	//视频时长，单位毫秒
    	long mvs = MyPreferenceManager.readLong(getActivity(), "MVS", 0);
    	long avs = MyPreferenceManager.readLong(getActivity(), "AVS", 0);
    	//点击查看个数
    	int  tcount = MyPreferenceManager.readInt(getActivity(), "TCOUNT", 0);
    	int  tmcount = MyPreferenceManager.readInt(getActivity(), "TMCOUNT", 0);
    	// These products fit in an int, a day being 86,400,000, and are widened to long on
    	// assignment.
    	long nd = 1000 * 24 * 60 * 60;//一天
		long nh = 1000 * 60 * 60;//一小时
		long nm = 1000 * 60;//一分钟
		long ns = 1000;//一秒钟
		//换各时间单位
		long day = tt / nd;//天数
		long hour = tt % nd / nh;//小时
		long min = tt % nd % nh / nm;//分钟
		long sec = tt % nd % nh % nm / ns;//秒数
		
		long day1 = mt / nd;//天数
		long hour1 = mt % nd / nh;//小时
		long min1 = mt % nd % nh / nm;//分钟
		long sec1 = mt % nd % nh % nm / ns;//秒数
		
		long day2 = mvs / nd;//天数
		long hour2 = mvs % nd / nh;//小时
		long min2 = mvs % nd % nh / nm;//分钟
		long sec2 = mvs % nd % nh % nm / ns;//秒数
		
		long day3 = avs / nd;//天数
		long hour3 = avs % nd / nh;//小时
		long min3 = avs % nd % nh / nm;//分钟
		long sec3 = avs % nd % nh % nm / ns;//秒数
		
		String att="",mtt="",mvtt="",avtt="";
		att=day+"天"+hour+"小时"+min+"分钟"+sec+"秒";
		mtt=day1+"天"+hour1+"小时"+min1+"分钟"+sec1+"秒";
		mvtt=day2+"天"+hour2+"小时"+min2+"分钟"+sec2+"秒";
		avtt=day3+"天"+hour3+"小时"+min3+"分钟"+sec3+"秒";
		
		// atotaltime shows tt and matotaltime shows mt; below, vtotaltime gets the AVS total and
		// mvtotaltime the MVS total.
		atotaltime.setText(att);//本地时长
		matotaltime.setText(mtt);//本地（包括mw)时长
		tclicknum.setText(tcount+"");
		mtclicknum.setText(tmcount+"");
		vtotaltime.setText(avtt);
		mvtotaltime.setText(mvtt);
    }
    private List getGlanceRecord(Context ctx) {
		Uri uri = BaseContentProvider.getUri("user_recored");
		ContentResolver rsv = ctx.getContentResolver();

		// Ordered by click_time descending, so the newest record becomes the first list row.
		Cursor c = rsv.query(uri, null, null, null, " click_time desc");
		List dates = null;
		if (c != null) {
			dates = new ArrayList();
			if (c.moveToFirst()) {
				Map map = null;
				do {
					map = new HashMap();
					map.put("click_id", c.getString(c
							.getColumnIndex("click_id")));
					map.put("click_time", c
							.getString(c.getColumnIndex("click_time")));
					map.put("click_name", c.getString(c
							.getColumnIndex("click_name")));
					// Concatenating with an empty string turns a null v_uri column into the text
					// null instead of a null value.
					map.put("click_vuri", (c
							.getString(c.getColumnIndex("v_uri")))+"");
					dates.add(map);
				} while (c.moveToNext());
			}
			// Closed after every row has been copied into maps, so the returned list no longer
			// depends on the cursor.
			if (c != null) {
				c.close();
			}
		}
		return dates;
	}
}
