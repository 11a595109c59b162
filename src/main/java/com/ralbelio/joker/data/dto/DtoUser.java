/*
 * Copies the nickname and avatar into a new User; no other User fields are set.
 */
package com.ralbelio.joker.data.dto;

import com.ralbelio.joker.model.User;

public class DtoUser {

	public String avatar;
	public String nickname;

	public User convert() {
		User obj = new User();
		obj.setNickname(nickname);
		obj.setAvatar(avatar);
		return obj;
	}
}
