/*
 * Adds no state to BaseEvent; it forwards each constructor unchanged, so only its type differs.
 */
package com.lannovik.trafficbank.event;

import android.os.Bundle;

public class RefreshProductUserEvent extends BaseEvent {
	public RefreshProductUserEvent() {
		super();
	}

	public RefreshProductUserEvent(int what, Bundle data) {
		super(what, data);
	}

	public RefreshProductUserEvent(int what) {
		super(what);
	}

}
