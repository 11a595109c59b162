/*
 * Status event that can also carry a phone number, which stays null when only the success flag is
 * given.
 */
package com.ralbelio.joker.event;

public class BindPhoneEvent extends StatusEvent {

	public BindPhoneEvent(boolean success) {
		super(success);
	}

	public BindPhoneEvent(boolean success, String phone) {
		super(success);
		mPhone = phone;
	}

	public String getPhone() {
		return mPhone;
	}

	private String mPhone;

}
