// Stand-in for Umeng social's SocializeEntity: the shared item a post reports on (its descriptor).
package com.umeng.socialize.bean;

public class SocializeEntity {
	public final String descriptor;

	public SocializeEntity(String descriptor) {
		this.descriptor = descriptor;
	}
}
