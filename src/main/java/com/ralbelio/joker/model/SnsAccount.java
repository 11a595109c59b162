/*
 * Holds an account from an SNS login, which the login controller passes on to the server. A new
 * account has platform Unknown and null fields. clear resets it to Unknown with empty strings and
 * no gender.
 */
package com.ralbelio.joker.model;

import com.ralbelio.joker.constants.SnsPlatform;

public class SnsAccount {

	public SnsPlatform getPlatform() {
		return platform;
	}

	public void setPlatform(SnsPlatform platform) {
		this.platform = platform;
	}

	public String getUid() {
		return uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public String getAccessToken() {
		return accessToken;
	}

	public void setAccessToken(String accessToken) {
		this.accessToken = accessToken;
	}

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

	/**
	 * Integer, not int, so an unknown gender is null.
	 */
	public Integer getGender() {
		return gender;
	}

	public void setGender(Integer gender) {
		this.gender = gender;
	}

	public void clear() {
		platform = SnsPlatform.Unknown;
		// clear sets empty strings, not the nulls a new account has; StringUtil.isEmpty treats
		// both as empty.
		uid = "";
		accessToken = "";
		nickname = "";
		avatar = "";
		gender = null;
	}

	private SnsPlatform platform = SnsPlatform.Unknown;
	private String uid;
	private String accessToken;
	private String nickname;
	private String avatar;
	private Integer gender;

}
