// Stand-in for Umeng update's UpdateResponse: what an update check found.
package com.umeng.update;

public class UpdateResponse {
	/** where the new version can be downloaded */
	public String path;
}
