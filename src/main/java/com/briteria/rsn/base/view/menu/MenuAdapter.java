/*
 * Wraps the caller's list without copying it, so moveItem and removeItem change that same list.
 * getView reuses the given view when it is already a cell and binds the item at that position into
 * it.
 */
package com.briteria.rsn.base.view.menu;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/**
 * CellGridView的数据：菜单Box列表，每一项显示为一个BasicCellView
 */
public class MenuAdapter {
	private final Context context;
	private final List<MenuItem> list;

	public MenuAdapter(Context context, List<MenuItem> list) {
		this.context = context;
		this.list = list;
	}

	public int getCount() {
		return list == null ? 0 : list.size();
	}

	/**
	 * Returns the cell for the box at this position, reusing convertView when it is a cell.
	 */
	public View getView(int position, View convertView, ViewGroup parent) {
		BasicCellView cell;
		if (convertView instanceof BasicCellView) {
			cell = (BasicCellView) convertView;
		} else {
			cell = new BasicCellView(context);
		}
		cell.bind(list.get(position));
		return cell;
	}

	/**
	 * Moves the box at from to position to; the boxes between shift by one.
	 */
	public void moveItem(int from, int to) {
		// An index out of range leaves the list unchanged.
		if (from < 0 || to < 0 || from >= list.size() || to >= list.size()) {
			return;
		}
		// The destination index is the item's final index. With [A,B,C,D], moveItem(0,2) removes A
		// to give [B,C,D], then inserts it to give [B,C,A,D].
		list.add(to, list.remove(from));
	}

	public void removeItem(int position) {
		if (position >= 0 && position < list.size()) {
			list.remove(position);
		}
	}

	public List<MenuItem> getList() {
		return list;
	}
}
