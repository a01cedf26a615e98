/*
 * Mutable holder for one top-banner advertisement with the same five fields as Act, kept as a
 * separate type; values pass through getters and setters unchanged.
 */
package com.lannovik.trafficbank.bean;

/**
 * 顶部广告
 */
public class TopAD {
	/**
	 * Stays -1 until setAdvertisementid runs; the String fields below have no default and stay
	 * null until set.
	 */
	private long advertisementid = -1;//广告ID
	private String logopicurl;//图片URL
	private String advname;//名称
	private String advdescribe;//描述介绍
	private String detailurl;
	
	
	
	public long getAdvertisementid() {
		return advertisementid;
	}
	public void setAdvertisementid(long advertisementid) {
		this.advertisementid = advertisementid;
	}
	public String getLogopicurl() {
		return logopicurl;
	}
	public void setLogopicurl(String logopicurl) {
		this.logopicurl = logopicurl;
	}
	public String getAdvname() {
		return advname;
	}
	public void setAdvname(String advname) {
		this.advname = advname;
	}
	public String getAdvdescribe() {
		return advdescribe;
	}
	public void setAdvdescribe(String advdescribe) {
		this.advdescribe = advdescribe;
	}
	public String getDetailurl() {
		return detailurl;
	}
	public void setDetailurl(String detailurl) {
		this.detailurl = detailurl;
	}
	
}
