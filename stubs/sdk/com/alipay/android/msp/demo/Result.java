// Stand-in for the Alipay demo's Result: parses AliPay.pay's "resultStatus={…};memo={…};result={…}".
package com.alipay.android.msp.demo;

public class Result {
	private final String raw;
	private String resultStatus = "";
	private String memo = "";
	private String result = "";

	public Result(String raw) {
		this.raw = raw == null ? "" : raw;
	}

	public void parseResult() {
		resultStatus = value("resultStatus");
		memo = value("memo");
		result = value("result");
	}

	public String getReSultCode() {
		return resultStatus;
	}

	private String value(String key) {
		String start = key + "={";
		int i = raw.indexOf(start);
		if (i < 0) {
			return "";
		}
		i += start.length();
		// the value runs to the "}" that ends this part (before ";" or the end)
		int end = raw.indexOf("};", i);
		if (end < 0) {
			end = raw.lastIndexOf('}');
		}
		return end < i ? "" : raw.substring(i, end);
	}
}
