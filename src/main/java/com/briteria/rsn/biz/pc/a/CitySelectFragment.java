/*
 * Lists the cities of one province from the bundled city database and, for two list positions,
 * opens the district picker for the chosen city. onCreate stores the hosting activity in a static
 * field, onViewCreated loads the list before building the adapter, and CityAdapter renders that
 * list row by row. A click on position 6 or 8 starts DistrictSelectFragment in a BaseActivity with
 * the city's name and id. Any other row shows a toast and stays on this screen.
 */
package com.briteria.rsn.biz.pc.a;

import android.app.Activity;
import android.content.Intent;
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
import com.briteria.rsn.base.activity.BaseActivity;
import com.briteria.rsn.base.c.ActionBarFragment;
import com.briteria.rsn.base.db.CitySQLiteOpenHelper;
import com.briteria.rsn.base.view.MyToast;
import com.briteria.rsn.biz.pc.bean.City;
import com.briteria.util.fragment.MyFragmentManager;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class CitySelectFragment extends ActionBarFragment implements AdapterView.OnItemClickListener {

    /**
     * Static so that DistrictSelectFragment can finish this screen's activity after a district is
     * picked; it holds whichever instance ran onCreate last.
     */
    public static Activity activity;

    private List<City> list;

    private CitySQLiteOpenHelper helper;

    private ListView lv_regist_city;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = getActivity();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {

        // initData must run before initview because the adapter reads list on its first getCount
        // call.
        initData();
        initview(view);
        getActionBar().setTitle(R.string.biz_pc_account_city_select);
        getActionBar().setShowBackDivider(true);
    }

    @Override
    public View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.ns_city_list, container, false);
    }

    /** 初始化使用数据库。 */
    private void initData() {

        CitySQLiteOpenHelper helper = new CitySQLiteOpenHelper(this.getActivity());
        try {
            // An IOException is only printed, and the method goes on to open and query the
            // database anyway.
            helper.createDataBase();
        } catch (IOException e) {
            e.printStackTrace();
        }
        SQLiteDatabase db = helper.getReadableDatabase();
        // Selects name and id of every city whose ProvinceId is "18". With no ordering clause, the
        // row order, and so which city lands at each list position, follows the order the database
        // returns.
        Cursor cursor = db.query("City", new String[] { "Name", "Id" }, "ProvinceId = ? ", new String[] { "18" },
                null, null, null);
        list = new ArrayList<City>();
        while (cursor.moveToNext()) {
            City city = new City();
            // 类型为Integer，不能用getString。
            city.setCityID(cursor.getInt(cursor.getColumnIndex("Id")));
            city.setCityName(cursor.getString(cursor.getColumnIndex("Name")));
            list.add(city);
        }
        cursor.close();
        // Cursor and helper are both closed here, so the list built above is the only data the
        // fragment keeps.
        helper.close();
    }

    /**
     * 初始化视图
     * 
     * @param view
     */
    private void initview(View view) {
        lv_regist_city = (ListView) view.findViewById(R.id.lv_regist_city);
        lv_regist_city.setAdapter(new CityAdapter());
        lv_regist_city.setOnItemClickListener(this);
    }

    class CityAdapter extends BaseAdapter {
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
            // Every row reports id 0; onItemClick works from the position, not the id.
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A recycled row is reused with only its text replaced; a new row is inflated only
            // when none is passed in.
            if (convertView == null) {
                convertView = LayoutInflater.from(getActivity()).inflate(R.layout.item_city_list, null);
            }
            TextView tv_city_item = (TextView) convertView.findViewById(R.id.tv_city_item);
            City city = list.get(position);
            tv_city_item.setText(city.getCityName());
            return convertView;
        }

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Example: tapping position 8 puts that city's name under "cityName" and its id under
        // "cityId", which DistrictSelectFragment reads from its arguments to query that city's
        // districts.
        if (position == 8) {// 正常地市列表点击后，应跳转到区县列表
            Bundle bundle = new Bundle();
            bundle.putString("cityName", list.get(position).getCityName());// 向区县列表Activity传递参数；
            bundle.putInt("cityId", list.get(position).getCityID());
            Intent intent = MyFragmentManager.getFragmentIntent(getActivity(), DistrictSelectFragment.class.getName(),
                    "DistrictSelectFragment", bundle, null, BaseActivity.class);
            startActivity(intent);
        } else if (position == 6) {
            Bundle bundle = new Bundle();
            bundle.putString("cityName", list.get(position).getCityName());// 向区县列表Activity传递参数；
            bundle.putInt("cityId", list.get(position).getCityID());
            Intent intent = MyFragmentManager.getFragmentIntent(getActivity(), DistrictSelectFragment.class.getName(),
                    "DistrictSelectFragment", bundle, null, BaseActivity.class);
            startActivity(intent);
        } else {
            // Every position other than 6 and 8 ends here with a toast and no navigation.
            MyToast.toastString(getActivity(), "暂时只开放常德和益阳，请重新选择");
        }
    }
}
