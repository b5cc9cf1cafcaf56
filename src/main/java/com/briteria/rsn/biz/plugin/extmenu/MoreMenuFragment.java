/*
 * Shows a list of extra menu entries read from a content provider. Tapping a row passes that row's
 * tag text to Win8MenuView.addNewBox. createContentView inflates the layout into mView.
 * onActivityCreated then finds the child views in mView, queries the "more_menu_list" URI and
 * binds the cursor to the list through a SimpleCursorAdapter, so it depends on createContentView
 * having run first. The cursor stays in mCursor until onDestroyView closes it.
 */
package com.briteria.rsn.biz.plugin.extmenu;

import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.widget.SimpleCursorAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.briteria.rsn.R;
import com.briteria.rsn.base.c.ActionBarFragment;
import com.briteria.rsn.base.db.BaseContentProvider;
import com.briteria.rsn.base.view.Actionbar;
import com.briteria.rsn.base.view.menu.Win8MenuView;
import com.briteria.util.theme.Theme;

public class MoreMenuFragment extends ActionBarFragment {
	
	private Actionbar mActionBar;
	private View mView;
	private View mProgress;
	private ListView mListView;
	private View mEmpty;
	
	private Cursor mCursor;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setCreated();
	}
	
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		mView = null;
		// Closes the cursor opened in onActivityCreated. The null check covers a view destroyed
		// before any query ran, and a query that returned null.
		if ( mCursor != null ) mCursor.close();
	}

	@Override
	public View createContentView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mView = inflater.inflate(R.layout.biz_plugin_moremenu_main, container, false);
		return mView;
	}

	@Override
	protected void applyTheme(Theme theme, View view) {
		super.applyTheme(theme, view);
		// Each theme call takes a view looked up by id inside the given root view.
		theme.setBackgroundColor( view.findViewById(R.id.search_layout), R.color.base_main_bg_color);
		theme.setBackground(view.findViewById(R.id.search_submit_button), R.drawable.biz_plugin_searchnews_search_btn_selector);
		theme.setImageResource((ImageView) view.findViewById(R.id.base_loading_icon),
				R.drawable.base_light_netease_bg);
		theme.setTextColor((EditText) view.findViewById(R.id.news_search_edit), R.color.biz_plugin_searchnews_text3);
		
		ListView listView = (ListView) view.findViewById(android.R.id.list);
		// The null check lets the theme apply to a root view that holds no list.
		if ( listView != null) {
			theme.setListDivider(listView, R.drawable.base_list_divider_drawable);
			theme.setListSelector(listView, R.drawable.base_list_selector);
		}
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		initActionBar();
		mProgress = mView.findViewById(R.id.progressContainer);
		mEmpty = mView.findViewById(android.R.id.empty);
		// The empty view stays hidden and the list is shown unconditionally, whatever the cursor
		// holds.
		mEmpty.setVisibility(View.GONE);
		mListView = (ListView) mView.findViewById(android.R.id.list);
		Uri uri = BaseContentProvider.getUri("more_menu_list");
		// Requests all columns with no selection or sort order, so row order is whatever the
		// provider returns.
		mCursor = getActivity().getContentResolver().query( uri, null, null, null, null);
		// Binds by position: "title" to color_title, "tag" to color_tag, "pic_resid" to
		// color_image. SimpleCursorAdapter treats an image value as a resource id when it parses
		// as an integer, and otherwise as a URI. As a CursorAdapter, it also needs an "_id" column
		// in the cursor.
		SimpleCursorAdapter mCursorAdapter = new SimpleCursorAdapter(getActivity(),
				R.layout.biz_plugin_moremenu_item, mCursor, new String[] { "title",
						"tag", "pic_resid" }, new int[] { R.id.color_title,
						R.id.color_tag, R.id.color_image });
		mListView.setAdapter(mCursorAdapter);
		
		mListView.setVisibility(View.VISIBLE);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// Reads the tag from the row's bound TextView rather than from the cursor, so it
				// is the text the adapter copied from the "tag" column.
				TextView tag = ( TextView ) view.findViewById(R.id.color_tag);
				String mt = (String) tag.getText();
				Win8MenuView.getIntance( parent.getContext(), null).addNewBox(mt);
			}
		});
	}
	
	private void initActionBar() {
		mActionBar = getActionBar();
		mActionBar.setTitle(getString(R.string.biz_plugin_moremenu_title));
		mActionBar.setShowBackDivider(true);
	}
}
