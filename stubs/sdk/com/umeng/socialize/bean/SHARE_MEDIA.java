// Stand-in for Umeng social's SHARE_MEDIA: the platforms a share can be posted to.
package com.umeng.socialize.bean;

public enum SHARE_MEDIA {
	SINA
}
