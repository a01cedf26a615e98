/*
 * Mutable holder for one discovery entry (id, title, icon URL, detail URL), with paired getters
 * and setters that store and return values unchanged.
 */
package com.lannovik.trafficbank.bean;

/**
 * 发现
 */
public class Discovery {
	
	/**
	 * Defaults to 0, not -1 as in the advertisement holders, so an unset id reads as 0.
	 */
	private long id;
	private String distitel;//发现名称
	private String dispicurl;//icon"
	private String detailurl;
	

	public long getId() {
		return id;
	}
	public void setId(long id) {
		this.id = id;
	}
	public String getDistitel() {
		return distitel;
	}
	public void setDistitel(String distitel) {
		this.distitel = distitel;
	}
	public String getDispicurl() {
		return dispicurl;
	}
	public void setDispicurl(String dispicurl) {
		this.dispicurl = dispicurl;
	}
	public String getDetailurl() {
		return detailurl;
	}
	public void setDetailurl(String detailurl) {
		this.detailurl = detailurl;
	}
}
