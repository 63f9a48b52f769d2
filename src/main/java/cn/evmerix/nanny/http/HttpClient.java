package cn.evmerix.nanny.http;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

/**
 * One AsyncHttpClient shared by the whole app. The paths in HttpUrl carry no host, so every call
 * joins its path to the base address: the system property "nanny.api.base", or this machine
 * (http://localhost:8080/) when it is not set.
 */
public class HttpClient {

	private static AsyncHttpClient client = new AsyncHttpClient();

	public static void get(String path, RequestParams params, AsyncHttpResponseHandler responseHandler) {
		client.get(getAbsoluteUrl(path), params, responseHandler);
	}

	public static void post(String path, RequestParams params, AsyncHttpResponseHandler responseHandler) {
		client.post(getAbsoluteUrl(path), params, responseHandler);
	}

	private static String getAbsoluteUrl(String path) {
		String base = System.getProperty("nanny.api.base", "http://localhost:8080/");
		if (!base.endsWith("/")) {
			base = base + "/";
		}
		return base + path;
	}
}
