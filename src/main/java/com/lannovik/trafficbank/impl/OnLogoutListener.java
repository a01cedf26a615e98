/*
 * Single-method callback interface; implementers handle logout with no arguments.
 */
package com.lannovik.trafficbank.impl;

/**
 * 登出监听
 */
public interface OnLogoutListener {
	public void onLogout();
}
