/*
 * Background loader that fetches the profile map for one account through
 * PluginData.loadUserProfile. ProfileLoaderCallbacks creates it and binds the returned map to the
 * profile views.
 */
package com.briteria.rsn.biz.pc.main;

import android.content.Context;

import com.briteria.util.fragment.DefaultAsyncLoader;

import java.util.Map;

//个人中心的用户数据加载器
public class PluginDataLoader extends DefaultAsyncLoader {
    private String account;
    private Context context;

    public PluginDataLoader(Context context, String account) {
        super(context);
        this.context = context;
        this.account = account;
    }

    public Map loadPluginData() {
        return PluginData.loadUserProfile(this.context, this.account);
    }

    public Object loadInBackground() {
        return loadPluginData();
    }
}
