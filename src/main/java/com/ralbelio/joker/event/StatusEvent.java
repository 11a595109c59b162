/*
 * Base event holding a success flag fixed at construction.
 */
package com.ralbelio.joker.event;

public class StatusEvent {

	public StatusEvent(boolean success) {
		mSuccess = success;
	}

	public boolean isSuccess() {
		return mSuccess;
	}

	private boolean mSuccess = false;
}
