/*
 * Plain holder for one top advertisement entry; getters return the stored values unchanged, with
 * ints reading 0 and strings null until set.
 */
package com.lannovik.trafficbank.bean;

/**
 * 顶部广告（本地缓存）
 */
public class OldTopAD {
	private int id;
	private String title;
	private String image_s;
	private String link;
	private String content;
	/**
	 * A plain int with no range check in this class.
	 */
	private int category_pos;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getImage_s() {
		return image_s;
	}

	public void setImage_s(String image_s) {
		this.image_s = image_s;
	}

	public String getLink() {
		return link;
	}

	public void setLink(String link) {
		this.link = link;
	}

	public String getContent() {
		return content;
	}

	public int getCategory_pos() {
		return category_pos;
	}

	public void setCategory_pos(int category_pos) {
		this.category_pos = category_pos;
	}
}
