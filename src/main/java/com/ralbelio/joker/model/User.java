/*
 * Nickname and avatar of a user, with plain accessors and no checks.
 */
package com.ralbelio.joker.model;

public class User {

	public String getNickname() {
		return nickname;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public String getAvatar() {
		return avatar;
	}

	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}

	private String nickname;
	private String avatar;

}
