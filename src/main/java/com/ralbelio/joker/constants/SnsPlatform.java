/*
 * Sources a login account can come from; Unknown marks a cleared account.
 */
package com.ralbelio.joker.constants;

public enum SnsPlatform {
	Unknown, Phone, Weixin, QQ, Weibo, QZone, WeixinTimeline
}
