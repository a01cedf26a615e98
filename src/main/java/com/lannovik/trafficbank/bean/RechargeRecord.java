/*
 * Serializable record that exposes its two string fields only through getters; the fixed
 * serialVersionUID keeps serialized copies readable after compatible class changes.
 */
package com.lannovik.trafficbank.bean;

import java.io.Serializable;

/**
 * 充值记录
 */
public class RechargeRecord implements Serializable {
	private static final long serialVersionUID = 1L;

	private String usermobile;//充值号码
	private String productdescribe;//产品描述

	public String getUsermobile() {
		return usermobile;
	}

	public String getProductdescribe() {
		return productdescribe;
	}
}
