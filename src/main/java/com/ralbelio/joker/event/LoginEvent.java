/*
 * Status event reporting only whether a login succeeded.
 */
package com.ralbelio.joker.event;

public class LoginEvent extends StatusEvent {

	public LoginEvent(boolean success) {
		super(success);
	}
}
