// Stand-in for Umeng social's UMSocialService (a share service). postShare keeps what it posted in
// static fields (lastPlatform, lastContent, lastImage) so a run can read it, and reports to the
// listener on the main looper: 200 when there was text or an image to post, else 400.
package com.umeng.socialize.controller;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.umeng.socialize.media.UMImage;

public class UMSocialService {
	public static SHARE_MEDIA lastPlatform;
	public static String lastContent;
	public static UMImage lastImage;

	private final String descriptor;
	private String content;
	private UMImage image;

	UMSocialService(String descriptor) {
		this.descriptor = descriptor;
	}

	public void setShareContent(String content) {
		this.content = content;
	}

	public void setShareImage(UMImage image) {
		this.image = image;
	}

	public void postShare(Context context, final SHARE_MEDIA platform,
			final SocializeListeners.SnsPostListener listener) {
		if (listener != null) {
			listener.onStart();
		}
		final boolean something = (content != null && content.length() > 0) || image != null;
		if (something) {
			lastPlatform = platform;
			lastContent = content;
			lastImage = image;
		}
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (listener != null) {
					listener.onComplete(platform, something ? 200 : 400, new SocializeEntity(descriptor));
				}
			}
		});
	}
}
