/*
 * Loads the user's profile and binds it to the person-center header. onCreateLoader reads the
 * account from the bundle and starts PluginDataLoader, and onLoadFinished passes the result map to
 * bindProfile. bindProfile always sets the city description. Only on a successful result does it
 * store the nickname, avatar and reply count, show them, and refresh the fragment's info adapter.
 */
package com.briteria.rsn.biz.pc.main;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.briteria.rsn.R;
import com.briteria.rsn.base.util.image.ImageLoader3;
import com.briteria.rsn.biz.pc.a.AccountManager;
import com.briteria.rsn.biz.plugin.manager.CityListManager;
import com.briteria.util.data.MapUtils;
import com.briteria.util.data.ResultUtils;
import com.briteria.util.pref.MyPreferenceManager;

import java.util.Map;

//个人中心，获取用户信息的回调接口，将返回结果设置到相应的视图
class ProfileLoaderCallbacks implements LoaderManager.LoaderCallbacks {
    final PersonCenterMainFragment fragment;

    ProfileLoaderCallbacks(PersonCenterMainFragment fragment) {
        this.fragment = fragment;
    }

    //绑定用户信息
    public void bindProfile(Loader loader, Map map) {
        //获取视图
        View pcInfo = fragment.getView();
        // The fragment's view must already exist; the three header views are looked up in it each
        // time a result arrives.
        ImageView imageView = (ImageView) pcInfo.findViewById(R.id.biz_pc_main_info_profile_avatar);
        TextView nickname = (TextView) pcInfo.findViewById(R.id.biz_pc_main_info_profile_nickname);
        TextView desc = (TextView) pcInfo.findViewById(R.id.biz_pc_main_info_profile_desc);
        // Index 1 is the city. The description is set before the status check, so it updates even
        // when the profile request failed.
        String[] backGround = CityListManager.getProvinceAndCity(fragment.getActivity(), false);//获取省市数组
        //根据城市显示描述信息
        desc.setText(AccountManager.getDescription(fragment.getActivity(), backGround[1]));

        if (ResultUtils.isSuccess(map)) {//先判断状态码
            //获取data
            Map data = (Map) ResultUtils.getData(map);
            //获取个人昵称
            String nick = MapUtils.getString(data, "nick");//获取资料昵称
            // This marker value becomes an empty nickname, so an empty name is saved and the label
            // below keeps its current text.
            if ("USERDATA_NICKNAME_NULL".equals(nick)) {//判断昵称是否是“USERDATA_NICKNAME_NULL”，是则显示为空字符串
                nick = "";
            }
            //获取个人头像
            String userHeader = MapUtils.getString(data, "head");//获取头像地址
            MapUtils.getString(data, "city");//获取城市
            //获取回复我的帖子数量
            int postCount = MapUtils.getInt(data, "postCount", 0);
            MapUtils.getInt(data, "score", 0);//获取积分
            // A missing or zero postCount removes the stored reply count instead of writing 0. For
            // example, postCount 3 stores 3.
            if (postCount == 0) {//没有回复则从preference中移除字段
                MyPreferenceManager.remove(fragment.getActivity(),"pref_pc_replyme_count");
            } else {//有回复则写到preference中
                MyPreferenceManager.writeInt(fragment.getActivity(),"pref_pc_replyme_count", postCount);
            }
            //保存昵称
            AccountManager.saveNickname(fragment.getActivity(), nick, false);
            //保存头像
            AccountManager.saveAvatar(fragment.getActivity(), userHeader, false);
            //如果昵称不是空字符串
            if (!TextUtils.isEmpty(nick)) {
                nickname.setText(nick);//设置昵称
            }
            //如果头像不为空
            if (!TextUtils.isEmpty(userHeader)) {
                ImageLoader3.getInstance((Context) fragment.getActivity(), (Bitmap) null).loadImage(userHeader, imageView);//设置头像
            }
            //如果适配器不为空
            if (PersonCenterMainFragment.getInfoAdapter(fragment) != null) {
                PersonCenterMainFragment.getInfoAdapter(fragment).notifyDataSetChanged();
            }
        }
    }

    //创建加载个人数据信息的loader
    @Override
    public Loader onCreateLoader(int arg0, Bundle arg1) {
        // With no bundle the account is an empty string; with a bundle that lacks the key,
        // Bundle.getString gives null.
        String account = "";
        if (arg1 != null) {
            account = arg1.getString("account");
        }
        return new PluginDataLoader(fragment.getActivity().getApplicationContext(), account);
    }

    //结束加载
    @Override
    public void onLoadFinished(Loader arg0, Object arg1) {
        bindProfile(arg0, (Map) arg1);
    }

    //重置加载
    @Override
    public void onLoaderReset(Loader arg0) {

    }
}
