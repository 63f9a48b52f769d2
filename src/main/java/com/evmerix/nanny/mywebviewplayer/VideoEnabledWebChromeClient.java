/*
 * Moves a page's full-screen video view into a holder layout and back again. onShowCustomView
 * stores the view and its callback, hides the page views and shows the holder; onHideCustomView
 * undoes those steps and tells the WebView the custom view is gone. The stored videoView records
 * whether a video is showing, so show and hide calls must alternate.
 */
package com.evmerix.nanny.mywebviewplayer;

import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;

/**
 * Plays a web page's video full screen: when the page asks for it, the page views
 * (activityNonVideoView) are hidden and the video view goes into activityVideoView; when the
 * video leaves full screen it is taken out again and the page views come back. webView is the
 * page the video comes from.
 */
public class VideoEnabledWebChromeClient extends WebChromeClient {
	private View activityNonVideoView;
	private ViewGroup activityVideoView;
	private View loadingView;

	private View videoView;
	private CustomViewCallback videoCallback;
	/**
	 * The holder's visibility from before the video, restored on hide so that a holder hidden in
	 * the layout is hidden again afterwards.
	 */
	private int videoViewVisibility;

	public VideoEnabledWebChromeClient(View activityNonVideoView, ViewGroup activityVideoView,
			View loadingView, VideoEnabledWebView webView) {
		this.activityNonVideoView = activityNonVideoView;
		this.activityVideoView = activityVideoView;
		this.loadingView = loadingView;
	}

	@Override
	public void onShowCustomView(View view, CustomViewCallback callback) {
		if (videoView != null) {
			// only one video at a time
			callback.onCustomViewHidden();
			return;
		}
		videoView = view;
		videoCallback = callback;
		activityNonVideoView.setVisibility(View.INVISIBLE);
		videoViewVisibility = activityVideoView.getVisibility();
		activityVideoView.addView(view, new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		activityVideoView.setVisibility(View.VISIBLE);
	}

	@Override
	public void onHideCustomView() {
		if (videoView == null) {
			return;
		}
		activityVideoView.removeView(videoView);
		activityVideoView.setVisibility(videoViewVisibility);
		activityNonVideoView.setVisibility(View.VISIBLE);
		videoView = null;
		if (videoCallback != null) {
			// Tells the WebView its custom view is gone. The callback is then dropped so it is
			// called only once.
			videoCallback.onCustomViewHidden();
			videoCallback = null;
		}
	}

	@Override
	public View getVideoLoadingProgressView() {
		// A given loadingView is made visible and shown while the video loads; with none, the
		// platform default is used.
		if (loadingView != null) {
			loadingView.setVisibility(View.VISIBLE);
			return loadingView;
		}
		return super.getVideoLoadingProgressView();
	}
}
