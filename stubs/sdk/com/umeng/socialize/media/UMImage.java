// Stand-in for Umeng social's UMImage: an image to share, here a drawable resource.
package com.umeng.socialize.media;

import android.content.Context;

public class UMImage {
	public final Context context;
	public final int resourceId;

	public UMImage(Context context, int resourceId) {
		this.context = context;
		this.resourceId = resourceId;
	}
}
