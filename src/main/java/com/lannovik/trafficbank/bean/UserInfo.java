/*
 * Mutable holder for account data and a list of ProductUser. productUsers is never null: it starts
 * empty, the setter replaces null with an empty list, and reset installs a new empty list.
 */
package com.lannovik.trafficbank.bean;

import java.util.ArrayList;
import java.util.List;

/**
 * 当前登录用户信息
 */
public class UserInfo {
	private String account;
	private String accesskey;
	private long userId;
	private String iconUrl;
	private List<ProductUser> productUsers = new ArrayList<ProductUser>();

	public String getAccount() {
		return account;
	}

	public void setAccount(String account) {
		this.account = account;
	}

	public String getAccesskey() {
		return accesskey;
	}

	public void setAccesskey(String accesskey) {
		this.accesskey = accesskey;
	}

	public long getUserId() {
		return userId;
	}

	public void setUserId(long userId) {
		this.userId = userId;
	}

	public String getIconUrl() {
		return iconUrl;
	}

	public void setIconUrl(String iconUrl) {
		this.iconUrl = iconUrl;
	}

	public List<ProductUser> getProductUsers() {
		// Returns the live list, not a copy, so changes made by callers alter this object.
		return productUsers;
	}

	public void setProductUsers(List<ProductUser> productUsers) {
		this.productUsers = productUsers != null ? productUsers : new ArrayList<ProductUser>();
	}

	/** 清空用户信息 */
	public void reset() {
		account = null;
		accesskey = null;
		userId = 0;
		iconUrl = null;
		// A new list rather than clear(), so lists handed out earlier keep their contents.
		productUsers = new ArrayList<ProductUser>();
	}
}
