/*
 * Carries an integer code in what plus a Bundle payload; the constructors that take no Bundle
 * create an empty one.
 */
package com.lannovik.trafficbank.event;

import android.os.Bundle;

public class BaseEvent {
	public int what;
	private Bundle mData;

	public BaseEvent() {
		this.mData = new Bundle();
	}

	public BaseEvent(int what) {
		this.what = what;
		this.mData = new Bundle();
	}

	public BaseEvent(int what, Bundle data) {
		this.mData = data;
		this.what = what;
	}

	public void setData(Bundle mData) {
		this.mData = mData;
	}

	public Bundle getData() {
		return mData;
	}
}
