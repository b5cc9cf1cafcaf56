/*
 * Loads the recommendation list in a background task when the activity is created, then fills the
 * list view through a two-line SimpleAdapter. The apps field backs both the adapter and click
 * handling, so a tap's position indexes the same list that is shown.
 */
package com.briteria.rsn.biz.pc.recommend;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.briteria.rsn.R;
import com.briteria.rsn.base.c.ActionBarFragment;
import com.briteria.util.http.HttpUtil;
import com.briteria.util.sys.SystemInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The recommended apps of the settings screen: a list of {name, desc, url} from
 * {server}/phone/recommend.action; tapping one opens its download address.
 */
public class RecommendListFragment extends ActionBarFragment implements AdapterView.OnItemClickListener {

    private ListView listView;

    private final List<Map<String, String>> apps = new ArrayList<Map<String, String>>();

    @Override
    public View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        listView = new ListView(inflater.getContext());
        listView.setOnItemClickListener(this);
        return listView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        getActionBar().setTitle(R.string.biz_pc_recommend_title);
        getActionBar().setShowBackDivider(true);
        // The application context lets the task outlive this fragment's activity without holding
        // it; results are dropped in onPostExecute if the fragment is detached.
        new LoadTask(getActivity().getApplicationContext()).execute();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        String url = apps.get(position).get("url");
        // optString gives "" for a missing url, so tapping such a row does nothing.
        if (!TextUtils.isEmpty(url)) {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        }
    }

    /**
     * Called on the main thread from onPostExecute.
     */
    void showApps(List<Map<String, String>> list) {
        apps.clear();
        apps.addAll(list);
        // The keys name and desc fill text1 and text2 of the platform's two-line item.
        listView.setAdapter(new SimpleAdapter(getActivity(), apps, android.R.layout.simple_list_item_2,
                new String[]{"name", "desc"}, new int[]{android.R.id.text1, android.R.id.text2}));
    }

    class LoadTask extends AsyncTask<Object, Object, List<Map<String, String>>> {

        private final Context context;

        LoadTask(Context context) {
            this.context = context;
        }

        @Override
        protected List<Map<String, String>> doInBackground(Object... params) {
            List<Map<String, String>> list = new ArrayList<Map<String, String>>();
            String ret = HttpUtil.get(context, SystemInfo.getUpdateUrl(context)
                    + "/phone/recommend.action?area=" + SystemInfo.getServerArea(context));
            try {
                // Any failure, such as an unreadable reply or a non-object element, is caught
                // below, and the apps parsed before it are returned, possibly none.
                JSONArray array = new JSONArray(ret);
                for (int i = 0; i < array.length(); i++) {
                    JSONObject app = array.getJSONObject(i);
                    Map<String, String> item = new HashMap<String, String>();
                    item.put("name", app.optString("name"));
                    item.put("desc", app.optString("desc"));
                    item.put("url", app.optString("url"));
                    list.add(item);
                }
            } catch (Exception e) {
            }
            // Never null, so showApps can always clear and refill the list.
            return list;
        }

        @Override
        protected void onPostExecute(List<Map<String, String>> list) {
            // getActivity is null once the fragment is detached, and in that case the list view is
            // left alone.
            if (getActivity() != null) {
                showApps(list);
            }
        }
    }
}
