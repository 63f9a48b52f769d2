/*
 * The static get and post prefix a path with the base address and hand it to the one shared
 * client. Both return at once, and the handler passed in is called later with the result. The base
 * is read on every call, so a change to the system property applies from the next request.
 */
package cn.evmerix.nanny.http;

import android.content.Context;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HttpContext;

/**
 * One AsyncHttpClient shared by the whole app. The paths in HttpUrl carry no host, so every call
 * joins its path to the base address: the system property "nanny.api.base", or this machine
 * (http://localhost:8080/) when it is not set.
 */
public class HttpClient {

	/**
	 * Built when the class loads; every request goes through this one instance.
	 */
	private static AsyncHttpClient client = new AsyncHttpClient() {
		/**
		 * android-async-http 1.4.3 hands one HttpContext to all its threads, so a request could read the
		 * connection another had just released from it, and end without sending or answering. Each
		 * request gets a context of its own, falling back on the shared one.
		 */
		@Override
		protected void sendRequest(DefaultHttpClient client, HttpContext httpContext, HttpUriRequest uriRequest,
				String contentType, AsyncHttpResponseHandler responseHandler, Context context) {
			// A BasicHttpContext with the shared context as parent keeps attributes set by this
			// request to itself, while lookups it has not set still reach the shared one.
			super.sendRequest(client, new BasicHttpContext(httpContext), uriRequest, contentType, responseHandler,
					context);
		}
	};

	public static void get(String path, RequestParams params, AsyncHttpResponseHandler responseHandler) {
		client.get(getAbsoluteUrl(path), params, responseHandler);
	}

	public static void post(String path, RequestParams params, AsyncHttpResponseHandler responseHandler) {
		client.post(getAbsoluteUrl(path), params, responseHandler);
	}

	private static String getAbsoluteUrl(String path) {
		String base = System.getProperty("nanny.api.base", "http://localhost:8080/");
		// The slash is added so the path never runs into the last segment of the base.
		if (!base.endsWith("/")) {
			base = base + "/";
		}
		return base + path;
	}
}
