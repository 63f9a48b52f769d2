// Stand-in for Umeng social's RequestType: which kind of service UMServiceFactory hands out.
package com.umeng.socialize.bean;

public enum RequestType {
	SOCIAL
}
