/*
 * Shows the districts of the city chosen in CitySelectFragment and saves the picked district to
 * preferences. initdata reads cityName and cityId from the fragment arguments, queries the
 * District table for that city and builds the list that DistrictItemAdapter renders. A click
 * closes both the city screen, through CitySelectFragment's static activity field, and this
 * screen, after writing the post code and a combined city and district name.
 */
package com.briteria.rsn.biz.pc.a;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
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
import com.briteria.rsn.base.db.CitySQLiteOpenHelper;
import com.briteria.rsn.biz.pc.bean.District;
import com.briteria.util.pref.MyPreferenceManager;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class DistrictSelectFragment extends ActionBarFragment implements AdapterView.OnItemClickListener {

    private List<District> list;

    /** 接收city传过来的参数，得到市名称。 */
    private String cityName;

    private ListView lv_regist_district;

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        initdata();
        initview(view);
        getActionBar().setTitle(R.string.biz_pc_account_district_select);
        getActionBar().setShowBackDivider(true);
    }

    @Override
    public View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.ns_district_list, container, false);
    }

    /** 初始化使用数据库。 */
    private void initdata() {

        CitySQLiteOpenHelper helper = new CitySQLiteOpenHelper(this.getActivity());
        try {
            helper.createDataBase();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // 用Fragment的Bundle的传递参数的方法;
        Bundle bundle = this.getArguments();
        // getArguments must be non-null and carry the keys CitySelectFragment puts in; a missing
        // cityId reads as 0 from getInt.
        cityName = bundle.getString("cityName");
        int cityId = bundle.getInt("cityId");

        SQLiteDatabase db = helper.getReadableDatabase();
        // The city id goes in as a string selection argument, so cityId 12 becomes "12"; rows come
        // back in database order.
        Cursor cursor = db.query("District", new String[] { "Name", "PostCode" }, " CityId = ? ",
                new String[] { new StringBuilder(String.valueOf(cityId)).toString() }, null, null, null);
        list = new ArrayList<District>();

        while (cursor.moveToNext()) {
            District district = new District();
            district.setDistrictName(cursor.getString(cursor.getColumnIndex("Name")));
            district.setPostCode(cursor.getString(cursor.getColumnIndex("PostCode")));
            list.add(district);
        }
        cursor.close();
        helper.close();
    }

    /** 初始化视图，在该层添加相应适配器即可。 */
    private void initview(View view) {
        lv_regist_district = (ListView) view.findViewById(R.id.lv_regist_district);
        lv_regist_district.setAdapter(new DistrictItemAdapter());
        lv_regist_district.setOnItemClickListener(this);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        // Closes the city list activity that CitySelectFragment.onCreate stored, then stores the
        // post code through String.valueOf and a cityAndDistrict value joining the names with no
        // separator: city "A" and district "B" give "AB", and a null cityName would give "nullB".
        CitySelectFragment.activity.finish();
        // 获取选中区县的邮编
        MyPreferenceManager.writeString(getActivity(), "districtPostCode",
                new StringBuilder(String.valueOf(list.get(position).getPostCode())).toString());
        // 获取选中区县的名字
        MyPreferenceManager.writeString(getActivity(), "cityAndDistrict", new StringBuilder(String.valueOf(cityName))
                .append(list.get(position).getDistrictName()).toString());

        // This screen closes last, after both preference writes.
        getActivity().finish();

    }

    private class DistrictItemAdapter extends BaseAdapter {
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
            // Returns 0 for every row; onItemClick uses the position instead.
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A recycled row is reused with only its text replaced; a new row is inflated only
            // when none is passed in.
            if (convertView == null) {
                convertView = LayoutInflater.from(getActivity()).inflate(R.layout.item_district_list, null);
            }
            TextView tv_district_item = (TextView) convertView.findViewById(R.id.tv_district_item);
            District district = list.get(position);
            tv_district_item.setText(district.getDistrictName());
            return convertView;

        }
    }

}
