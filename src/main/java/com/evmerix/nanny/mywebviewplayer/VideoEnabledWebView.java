/*
 * A plain WebView with only the layout-inflation constructor, so it can be declared in XML and
 * used together with VideoEnabledWebChromeClient.
 */
package com.evmerix.nanny.mywebviewplayer;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

/**
 * The WebView that plays the nanny's video; VideoEnabledWebChromeClient moves its full-screen
 * video out of it and back.
 */
public class VideoEnabledWebView extends WebView {

	public VideoEnabledWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
