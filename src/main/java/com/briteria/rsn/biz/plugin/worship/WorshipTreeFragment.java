/*
 * Shows a fixed, in-memory organization tree as an expandable list. initData, called from
 * onCreate, puts every node in mAlllement and seeds mdisplayElement with the level-0 nodes.
 * initView, called from onActivityCreated after createContentView has set mView, binds
 * mdisplayElement to the list through TreeViewAdapter. Clicking a node that has children toggles
 * it, either inserting its direct children after it or removing the deeper rows below it, then
 * notifies the adapter. Clicking a node without children opens WorshipContactFragment in a
 * BaseActivity.
 */
package com.briteria.rsn.biz.plugin.worship;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListView;

import com.briteria.rsn.R;
import com.briteria.rsn.base.activity.BaseActivity;
import com.briteria.rsn.base.c.ActionBarFragment;
import com.briteria.rsn.base.view.Actionbar;
import com.briteria.util.fragment.MyFragmentManager;

import java.util.ArrayList;

public class WorshipTreeFragment extends ActionBarFragment{
	private View mView;
	private Actionbar mActionBar;
	/**
	 * The adapter holds this same list, which is edited in place. Every change must be followed by
	 * notifyDataSetChanged so the list view stays in step.
	 */
	private ArrayList<TreeElement> mdisplayElement = new ArrayList<TreeElement>();
	/**
	 * The full node set; expansion searches it for children and never changes its membership.
	 */
	private ArrayList<TreeElement> mAlllement=new ArrayList<TreeElement>();
	private ListView worshiplist;
	private TreeViewAdapter treeViewAdapter=null;
	@Override
	public View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mView = inflater.inflate(R.layout.biz_plugin_worship_main, container, false);
		return mView;
	}
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		initActionBar();
		initView();
	}
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initData();

	}
	/**
	 * 初始化数据源
	 */
	private void initData() {
		TreeElement root[] = {new TreeElement("01","市政府", false, true, "00", 0, 75, false),
				new TreeElement("0101","县政府", true, true, "01", 1, 20, false),
				new TreeElement("010101","镇政府", true, false, "0101", 2, 8, false),
				new TreeElement("010101","乡政府", true, false, "0101", 2, 6, false),
				new TreeElement("010101","街道办事处", true, false, "0101", 2, 6, false),
				new TreeElement("0102","县级市政府", true, false, "01", 1, 25, false),
				new TreeElement("0103","市辖区政府", true, false, "01", 1, 30, false),
				new TreeElement("02","市委办事处", false, false, "00", 0, 18, false)
		};
		// Only top-level nodes are visible at first; deeper nodes appear when their parent is
		// expanded.
		for(int i=0;i<root.length;i++){
			if(root[i].getLevel()==0)
			{
				mdisplayElement.add(root[i]);
			}

		}

		for(int i=0;i<root.length;i++)
		{
			mAlllement.add(root[i]);
		}
	}
	/**
	 * 初始化ActionBar
	 */
	private void initActionBar() {
		mActionBar = getActionBar();
		mActionBar.setTitle(getString(R.string.base_plugin_worship));
		mActionBar.setShowBackDivider(true);
	}
	private void initView(){
		worshiplist = (ListView)mView.findViewById(R.id.worshiplist);
		treeViewAdapter = new TreeViewAdapter(getActivity(),R.layout.treeelement, mdisplayElement);	
		worshiplist.setAdapter(treeViewAdapter);
		worshiplist.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View view,
									int position, long arg3) {
				if(mdisplayElement.get(position).isMhasChild()){
					if(mdisplayElement.get(position).isExpanded()){
						mdisplayElement.get(position).setExpanded(false);
						TreeElement element =mdisplayElement.get(position);
						ArrayList<TreeElement> temp = new ArrayList<TreeElement>();
						// Collapsing collects the unbroken run of rows after the clicked one that
						// sit at a deeper level, stopping at the first row at the same or a
						// shallower level. Example: with 01 at row 0, its three children at rows 1
						// to 3 and 02 at row 4, rows 1 to 3 are removed.
						for(int i=position+1;i<mdisplayElement.size();i++){
							if(element.getLevel()<mdisplayElement.get(i).getLevel())
								temp.add(mdisplayElement.get(i));
							else
								break;
						}
						mdisplayElement.removeAll(temp);
						treeViewAdapter.notifyDataSetChanged();
					}else{
						mdisplayElement.get(position).setExpanded(true);
						// The children are inserted straight after the clicked row in mAlllement
						// order, and pos tracks the next insert offset. Each child is given the
						// parent's level + 1 and is marked collapsed. Example: expanding 01 at row
						// 0 inserts 0101, 0102 and 0103 at rows 1, 2 and 3.
						int Idd=mdisplayElement.get(position).getLevel()+1;
						int pos=1;
						for(TreeElement i:mAlllement){
							// A child is any node whose parent value matches the clicked node's
							// id.
							if(i.getParent() == mdisplayElement.get(position).getId()){
								i.setLevel(Idd);
								i.setExpanded(false);
								mdisplayElement.add(position+pos, i);
								pos++;
								Log.i("Note", "title"+(position+pos)+"="+i.getOutlineTitle());
							}
						}
						treeViewAdapter.notifyDataSetChanged();
					}
				}else{
					// A node without children opens the contact fragment hosted in BaseActivity;
					// nothing from the clicked node is passed along.
					Intent intent = MyFragmentManager.getFragmentIntent(getActivity(),
							WorshipContactFragment.class.getName(), "WorshipContactFragment", null, null,
							BaseActivity.class);
						startActivity(intent);
				}


			}

		});
	}

}
