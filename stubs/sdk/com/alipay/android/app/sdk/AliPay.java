// Stand-in for the Alipay SDK's AliPay (a billing service). pay() answers unpaid (6001, the user
// cancelled) unless a test's own call setPaid(true) said so; then, as the real service does, it
// first calls the order's notify_url (POST out_trade_no, total_fee, trade_status=TRADE_SUCCESS,
// sign, sign_type as form data) and answers 9000. The last order is kept in lastOrder.
package com.alipay.android.app.sdk;

import android.app.Activity;
import android.os.Handler;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class AliPay {
	private static boolean paid = false;
	public static String lastOrder;

	/**
	 * The activity and handler are kept but never read: pay shows no payment screen, whereas the
	 * real SDK opens its own payment screen over the activity.
	 */
	private final Activity activity;
	private final Handler handler;

	public AliPay(Activity activity, Handler handler) {
		this.activity = activity;
		this.handler = handler;
	}

	/** Test hook: whether the next payments succeed. */
	public static void setPaid(boolean paid) {
		AliPay.paid = paid;
	}

	/** Blocks until the payment ends; call it off the main thread. */
	public String pay(String order) {
		lastOrder = order;
		if (!paid) {
			return result("6001", "操作已经取消。", "");
		}
		String notifyUrl = field(order, "notify_url");
		String tradeNo = field(order, "out_trade_no");
		String fee = field(order, "total_fee");
		if (notifyUrl == null || tradeNo == null || fee == null) {
			return result("4001", "订单参数错误", "");
		}
		try {
			String sign = field(order, "sign");
			String form = "out_trade_no=" + enc(tradeNo) + "&total_fee=" + enc(fee)
					+ "&trade_status=TRADE_SUCCESS&sign=" + enc(sign == null ? "" : URLDecoder.decode(sign, "UTF-8"))
					+ "&sign_type=" + enc(nonNull(field(order, "sign_type")));
			notify(notifyUrl, form);
		} catch (IOException e) {
			// the payment stands; the real service retries its notice later
			System.out.println("AliPay stand-in: notify_url failed: " + e);
		}
		return result("9000", "", order + "&success=\"true\"");
	}

	private static void notify(String url, String form) throws IOException {
		HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
		c.setConnectTimeout(10000);
		c.setReadTimeout(10000);
		c.setRequestMethod("POST");
		c.setDoOutput(true);
		c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
		OutputStream out = c.getOutputStream();
		out.write(form.getBytes("UTF-8"));
		out.close();
		int code = c.getResponseCode();
		InputStream in = code < 400 ? c.getInputStream() : c.getErrorStream();
		if (in != null) {
			while (in.read() != -1) {
			}
			in.close();
		}
		c.disconnect();
		if (code >= 400) {
			throw new IOException("HTTP " + code);
		}
	}

	/** The value of name="value" in the order string, or null. */
	private static String field(String order, String name) {
		Matcher m = Pattern.compile("(?:^|&)" + name + "=\"([^\"]*)\"").matcher(order == null ? "" : order);
		return m.find() ? m.group(1) : null;
	}

	private static String enc(String s) throws IOException {
		return URLEncoder.encode(s, "UTF-8");
	}

	private static String nonNull(String s) {
		return s == null ? "" : s;
	}

	private static String result(String status, String memo, String result) {
		return "resultStatus={" + status + "};memo={" + memo + "};result={" + result + "}";
	}
}
