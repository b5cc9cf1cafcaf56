/*
 * Serializable holder for one cached news list: a count, plus a header map and an item list for
 * each position, both kept in maps under the position's decimal string.
 */
package com.briteria.rsn.biz.newscache;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class NewsListData  implements Serializable {
	private int count;
	
	private Map itemMaps = new HashMap();
	private Map listMaps = new HashMap();
	/**
	 * 172800000 ms is 48 hours.
	 */
	public static long expiryMillis = 172800000L;

	public int getCount() {
		return this.count;
	}

	public Map getItemMap(int index) {
		return ((Map) this.itemMaps.get(String.valueOf(index)));
	}

	public void putItemList(int index, List list) {
		this.listMaps.put(String.valueOf(index), list);
	}

	public void putItemMap(int index, Map map) {
		this.itemMaps.put(String.valueOf(index), map);
	}

	public List getItemList(int index) {
		return ((List) this.listMaps.get(String.valueOf(index)));
	}

	public void setCount(int value) {
		this.count = value;
	}
}
