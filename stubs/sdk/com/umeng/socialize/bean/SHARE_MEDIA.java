/*
 * Stand-in for the social sign-in SDK's platform enum (no registry here serves that SDK):
 * only the platforms the app converts to.
 */
package com.umeng.socialize.bean;

public enum SHARE_MEDIA {
	WEIXIN, WEIXIN_CIRCLE, QQ, QZONE, SINA
}
