/*
 * Lets the user pick a news district from a fixed table and saves the choice to preferences.
 * initData turns each name and code pair of the district array into a District in the same order,
 * and the adapter shows those names. A click writes the chosen name and code before finishing the
 * activity.
 */
package com.briteria.rsn.biz.pc.a;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.briteria.rsn.R;
import com.briteria.rsn.base.c.ActionBarFragment;
import com.briteria.rsn.biz.pc.bean.District;
import com.briteria.util.pref.MyPreferenceManager;

import java.util.ArrayList;
import java.util.List;

public class DistrictNewsSelectFragment extends ActionBarFragment implements AdapterView.OnItemClickListener {
    @Override
    public View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.ns_news_select, null);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // initData runs first so list is filled before the adapter asks for its size.
        initData();
        initView(view);
        getActionBar().setTitle(R.string.biz_pc_account_news_select);
        getActionBar().setShowBackDivider(true);
    }

    private List<District> list;
    /**
     * Each entry holds the display name at index 0 and the code at index 1; the row at position i
     * shows entry i, and there are 9 entries.
     */
    String[][] district = new String[][] { { "全部区县", "10120" }, { "赫山", "10121" }, { "资阳", "10122" }, { "高新区", "10123" },
            { "桃江", "10124" }, { "沅江", "10125" }, { "安化", "10126" }, { "南县", "10127" }, { "大通湖", "10128" } };

    private ListView lv_news_select;

    /**
     * 初始化数据。
     */
    private void initData() {
        list = new ArrayList<District>();
        for (int i = 0; i < district.length; i++) {
            // Pairs are copied in array order, so a list position always equals the array index it
            // came from.
            District District = new District();
            District.setDistrictName(district[i][0]);
            District.setPostCode(district[i][1]);
            list.add(District);
        }
    }

    /**
     * 初始化视图。
     */
    private void initView(View view) {
        lv_news_select = (ListView) view.findViewById(R.id.lv_news_select);
        lv_news_select.setAdapter(new NewSelectAdapter());
        lv_news_select.setOnItemClickListener(this);
    }

    /**
     * 新闻区县选择列表适配器。
     */
    private class NewSelectAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return list.size();
        }

        @Override
        public Object getItem(int position) {
            return list.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Returns 0 for every row; the click handler uses the position instead.
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = LayoutInflater.from(getActivity()).inflate(R.layout.item_news_select_list, null);
            }
            TextView tv_district_select_item = (TextView) convertView.findViewById(R.id.tv_district_select_item);
            District district = list.get(position);
            tv_district_select_item.setText(district.getDistrictName());
            return convertView;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // 获取选中区县的邮编
        String districtNewSelectCode = list.get(position).getPostCode();
        // 获取选中区县的名称
        String districtNewSelect = list.get(position).getDistrictName();
        // 将参数写入preference中。
        MyPreferenceManager.writeString(getActivity(), "DistrictNewSelect", districtNewSelect);
        MyPreferenceManager.writeString(getActivity(), "DistrictNewSelectCode", districtNewSelectCode);

        // Finishing right after the two writes closes the screen with the selection already
        // stored.
        getActivity().finish();
    }

}
