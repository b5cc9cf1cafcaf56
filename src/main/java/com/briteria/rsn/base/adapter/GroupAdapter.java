/*
 * Flattens a list of groups into one list-view sequence, each group contributing one header row
 * followed by its children. resolvePosition is the single mapping from a flat position to a
 * (group, child) pair, and getCount, getItem, getItemViewType and getView all rely on it.
 * Subclasses only draw rows by group and child index. Entries that are not ResultData, or whose
 * value is not a List, count as groups with no children.
 */
package com.briteria.rsn.base.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.briteria.util.data.ResultData;

import java.util.List;

/**
 * A flat list of groups: each group (a ResultData whose data is the group and whose value is the
 * list of its children) shows one group row followed by its child rows. Group rows have view
 * type 1, child rows type 2.
 */
public abstract class GroupAdapter extends BaseAdapter {
    /**
     * The caller's list is kept by reference, so changes to it appear after notifyDataSetChanged.
     */
    private final List mGroups;

    public GroupAdapter(List groups) {
        mGroups = groups;
    }

    public abstract View getGroupView(int groupPosition, View convertView, ViewGroup parent);

    public abstract View getChildView(int groupPosition, int childPosition, View convertView, ViewGroup parent);

    protected int getGroupCount() {
        return mGroups == null ? 0 : mGroups.size();
    }

    private ResultData group(int groupPosition) {
        // Out-of-range positions and a null list give null rather than throwing.
        Object o = (mGroups != null && groupPosition >= 0 && groupPosition < mGroups.size()) ? mGroups.get(groupPosition) : null;
        return o instanceof ResultData ? (ResultData) o : null;
    }

    public Object getGroup(int groupPosition) {
        ResultData g = group(groupPosition);
        return g == null ? null : g.data;
    }

    public Object getGroupItem(int groupPosition) {
        return getGroup(groupPosition);
    }

    public Object getChild(int groupPosition, int childPosition) {
        ResultData g = group(groupPosition);
        // A group whose value is not a List has no children, so any childPosition yields null.
        List children = (g != null && g.value instanceof List) ? (List) g.value : null;
        return (children != null && childPosition >= 0 && childPosition < children.size()) ? children.get(childPosition) : null;
    }

    public Object getChildItem(int groupPosition, int childPosition) {
        return getChild(groupPosition, childPosition);
    }

    protected int getChildrenCount(int groupPosition) {
        ResultData g = group(groupPosition);
        return (g != null && g.value instanceof List) ? ((List) g.value).size() : 0;
    }

    /** Fills pos.group and pos.child (-1 on a group row) for a flat position; both -1 if out of range. */
    public void resolvePosition(PagePosition pos, int position) {
        pos.group = -1;
        pos.child = -1;
        int start = 0;
        // Linear scan in which each group covers 1 + children rows. Example with groups of 2 and 1
        // children: rows 0..2 are group 0 (child -1, 0, 1) and rows 3..4 are group 1. Position 4
        // gives group 1, child 4 - 3 - 1 = 0.
        for (int g = 0, n = getGroupCount(); g < n; g++) {
            int size = 1 + getChildrenCount(g);
            if (position < start + size) {
                pos.group = g;
                // On the group's own row position equals start, giving child -1.
                pos.child = position - start - 1;
                return;
            }
            start += size;
        }
    }

    @Override
    public int getCount() {
        int count = 0;
        for (int g = 0, n = getGroupCount(); g < n; g++) {
            // Recomputed on every call by summing over all groups.
            count += 1 + getChildrenCount(g);
        }
        return count;
    }

    @Override
    public Object getItem(int position) {
        PagePosition pos = new PagePosition();
        resolvePosition(pos, position);
        // Positions past the end leave group at -1 and give null.
        if (pos.group < 0) {
            return null;
        }
        return pos.child < 0 ? getGroup(pos.group) : getChild(pos.group, pos.child);
    }

    @Override
    public long getItemId(int position) {
        // Ids are flat positions, so a row's id changes whenever rows are added or removed before
        // it.
        return position;
    }

    @Override
    public int getViewTypeCount() {
        return 3;
    }

    @Override
    public int getItemViewType(int position) {
        PagePosition pos = new PagePosition();
        resolvePosition(pos, position);
        return pos.child < 0 ? 1 : 2;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        PagePosition pos = new PagePosition();
        resolvePosition(pos, position);
        // Child -1 marks a group row; otherwise pos.child is the index within pos.group.
        if (pos.child < 0) {
            return getGroupView(pos.group, convertView, parent);
        }
        return getChildView(pos.group, pos.child, convertView, parent);
    }
}
