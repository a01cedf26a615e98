/*
 * Plain mutable holder for one news item; each getter returns exactly what its setter stored, with
 * no checks or conversions.
 */
package com.lannovik.trafficbank.bean;

/**
 * 新闻条目（本地缓存）
 */
public class MMTheme {
	/**
	 * Int fields read 0 and string fields read null until set.
	 */
	private int id;
	private String title;
	private String wap_thumb;
	private String description;
	private String source;
	/**
	 * Kept as raw text; nothing here parses it into a date.
	 */
	private String create_time;
	private int commentCount;
	private int category_pos;
	private String detail_link;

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

	public String getWapThumb() {
		return wap_thumb;
	}

	/**
	 * Accessor names do not always match the fields: wap_thumb pairs getWapThumb with
	 * setWap_thumb, and detail_link uses getDetail_Link and setDetail_Link.
	 */
	public void setWap_thumb(String wap_thumb) {
		this.wap_thumb = wap_thumb;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getSource() {
		return source;
	}

	public void setSource(String source) {
		this.source = source;
	}

	public String getCreate_time() {
		return create_time;
	}

	public void setCreate_time(String create_time) {
		this.create_time = create_time;
	}

	public int getCommentCount() {
		return commentCount;
	}

	public void setCommentCount(int commentCount) {
		this.commentCount = commentCount;
	}

	public int getCategory_pos() {
		return category_pos;
	}

	public void setCategory_pos(int category_pos) {
		this.category_pos = category_pos;
	}

	public String getDetail_Link() {
		return detail_link;
	}

	public void setDetail_Link(String detail_link) {
		this.detail_link = detail_link;
	}
}
