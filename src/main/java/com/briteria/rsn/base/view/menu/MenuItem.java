/*
 * A plain data holder with defaults of 0, null and false. BasicCellView.bind reads the image,
 * title, tag and deletable flag, and the tag identifies the box in highlight and drag code.
 * channel and special are only stored and returned here.
 */
package com.briteria.rsn.base.view.menu;

/**
 * 菜单中的一个Box：图标、标题、标签(tag)和频道号
 */
public class MenuItem {
	private int imgId;
	private String title;
	private String tag;
	private String channel;
	private boolean special;
	private boolean deletable;

	public int getImgId() {
		return imgId;
	}

	public void setImgId(int imgId) {
		this.imgId = imgId;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getTag() {
		return tag;
	}

	public void setTag(String tag) {
		this.tag = tag;
	}

	public String getChannel() {
		return channel;
	}

	public void setChannel(String channel) {
		this.channel = channel;
	}

	public boolean isSpecial() {
		return special;
	}

	public void setSpecial(boolean special) {
		this.special = special;
	}

	public boolean isDeletable() {
		return deletable;
	}

	public void setDeletable(boolean deletable) {
		this.deletable = deletable;
	}
}
