/*
 * Shows the contacts of one unit, fetched off the main thread by ContactsLoader. onActivityCreated
 * builds an adapter over mContacts and then starts loading. createLoader hands the unit id from
 * the arguments to the loader. onLoadResult refills mContacts in place and tells the adapter. When
 * the fragment sits in the address book's content container it shows no action bar of its own.
 */
package com.briteria.rsn.biz.plugin.worship;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.briteria.rsn.R;
import com.briteria.rsn.base.c.ActionBarFragment;
import com.briteria.util.data.ResultUtils;
import com.briteria.util.fragment.DefaultAsyncLoader;
import com.briteria.util.http.HttpUtil;
import com.briteria.util.sys.SystemInfo;
import com.briteria.util.theme.Theme;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The contacts (photo, name, number) of the unit named by the argument "columnId", from the
 * server. Inside the address book (container partfragment_content) it has no action bar of its
 * own.
 */
public class WorshipContactFragment extends ActionBarFragment {
    /**
     * The adapter's backing list; it is only cleared and refilled, never replaced, so the adapter
     * keeps seeing the current contents.
     */
    private final List<ContactItem> mContacts = new ArrayList<ContactItem>();
    private ArrayAdapter<ContactItem> mAdapter;

    @Override
    public View getActionbarView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The choice rests on the container id the fragment was added to; any other placement
        // keeps the base class's bar.
        return getId() == R.id.partfragment_content ? null
                : super.getActionbarView(inflater, container, savedInstanceState);
    }

    @Override
    public View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.biz_contact_list_main, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The title is set only when a bar exists to set it on.
        if (getActionBar() != null) {
            getActionBar().setTitle(R.string.worship_title);
        }
        mAdapter = new ArrayAdapter<ContactItem>(getActivity(), R.layout.biz_plugin_worship_contact_item, mContacts) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // A view is inflated only when the list has none to recycle.
                if (convertView == null) {
                    convertView = LayoutInflater.from(getContext()).inflate(R.layout.biz_plugin_worship_contact_item, parent, false);
                }
                ContactItem item = getItem(position);
                ((ImageView) convertView.findViewById(R.id.icon)).setImageBitmap(item.photo);
                TextView name = (TextView) convertView.findViewById(R.id.name);
                name.setText(item.name);
                ((TextView) convertView.findViewById(R.id.text)).setText(item.number);
                Theme.getInstance(getContext()).setTextColor(name, R.color.base_list_title_color);
                return convertView;
            }
        };
        ((ListView) getView().findViewById(R.id.worshiplist)).setAdapter(mAdapter);
        // Loading starts only after mAdapter is set, because onLoadResult calls
        // notifyDataSetChanged on it.
        loadData();
    }

    @Override
    public Loader createLoader(Bundle args) {
        // The unit id comes from the "columnId" argument each time a loader is created.
        return new ContactsLoader(getActivity(), getArguments().getString("columnId"));
    }

    @Override
    public void onLoadResult(int id, Loader loader, Map result) {
        // The list is cleared before the check, so a failed load shows an empty list rather than
        // the previous unit's contacts.
        mContacts.clear();
        if (ResultUtils.isSuccess(result)) {
            // The data is the List of ContactItem that ContactsLoader puts into the result.
            mContacts.addAll((List<ContactItem>) ResultUtils.getData(result));
        }
        mAdapter.notifyDataSetChanged();
    }

    /** A unit's contacts from the server: a result map with a List of ContactItem, or code 1. */
    static class ContactsLoader extends DefaultAsyncLoader {
        private final String partId;

        ContactsLoader(Context context, String partId) {
            // The loader keeps the application context, so it holds no reference to the activity
            // while it runs.
            super(context.getApplicationContext());
            this.partId = partId;
        }

        @Override
        public Object loadInBackground() {
            Context context = getContext();
            // partId is escaped so an id with reserved characters still forms one query value.
            String body = HttpUtil.get(context, SystemInfo.getUpdateUrl(context)
                    + "/phone/part!contacts.action?partId=" + Uri.encode(partId));
            if (body == null) {
                return ResultUtils.create(1, null);
            }
            try {
                JSONArray array = new JSONArray(body);
                // The placeholder picture is decoded once per load and shared by every item.
                Bitmap photo = BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_contact_picture);
                List<ContactItem> items = new ArrayList<ContactItem>();
                for (int i = 0; i < array.length(); i++) {
                    JSONObject o = array.getJSONObject(i);
                    ContactItem item = new ContactItem();
                    // optString gives "" for a missing name or number, so an incomplete entry
                    // still shows; text that is not a JSON array ends in the catch with code 1.
                    item.name = o.optString("name");
                    item.number = o.optString("number");
                    item.photo = photo;
                    items.add(item);
                }
                return ResultUtils.create(0, items);
            } catch (Exception e) {
                return ResultUtils.create(1, null);
            }
        }
    }
}
