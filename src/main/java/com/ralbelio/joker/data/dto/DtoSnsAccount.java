/*
 * Carries a social account's raw fields and converts them to SnsAccount. The integer platform code
 * is translated through one shared code-to-enum table, which serves both directions.
 */
package com.ralbelio.joker.data.dto;

import com.ralbelio.joker.constants.SnsPlatform;
import com.ralbelio.joker.model.SnsAccount;

import java.util.HashMap;
import java.util.Map;

public class DtoSnsAccount {

	public String uid;
	public String nickname;
	public int platform;
	public String accessToken;
	public String avatar;
	public Integer gender;

	public SnsAccount convert() {
		SnsAccount obj = new SnsAccount();
		obj.setPlatform(convertToSnsPlatform(platform));
		obj.setUid(uid);
		obj.setAccessToken(accessToken);
		obj.setNickname(nickname);
		obj.setAvatar(avatar);
		obj.setGender(gender);
		return obj;
	}

	/**
	 * Codes 1 to 3 are the only mapped values, and both lookups read this table.
	 */
	private static Map<Integer, SnsPlatform> platformMap = new HashMap<>();

	static {
		platformMap.put(1, SnsPlatform.Weixin);
		platformMap.put(2, SnsPlatform.QQ);
		platformMap.put(3, SnsPlatform.Weibo);
	}

	public static SnsPlatform convertToSnsPlatform(int value) {
		// Any other code, such as 0 or 4, becomes SnsPlatform.Unknown.
		return (platformMap.containsKey(value)) ? platformMap.get(value) : SnsPlatform.Unknown;
	}

	public static int convertFromSnsPlatform(SnsPlatform value) {
		// The reverse lookup scans the table; a platform with no entry, such as Unknown or QZone,
		// returns 0.
		int result = 0;
		for (Map.Entry<Integer, SnsPlatform> entry : platformMap.entrySet()) {
			if (entry.getValue() == value) {
				result = entry.getKey();
				break;
			}
		}
		return result;
	}
}
