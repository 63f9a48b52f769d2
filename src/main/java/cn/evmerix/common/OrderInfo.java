/*
 * A read-only holder of the order fields, all as text and each starting empty. There are no
 * setters, so every value, total_fee and sign included, is only what the instance was filled with.
 */
package cn.evmerix.common;

/**
 * An order the server made and signed for a card purchase, handed to the payment service.
 * Fields are named as the server's JSON names them (Gson maps by name).
 */
public class OrderInfo {
	private String partner = "";
	private String seller = "";
	private String out_trade_no = "";
	private String subject = "";
	private String body = "";
	private String total_fee = "";
	private String notify_url = "";
	private String sign = "";

	public String getPartner() {
		return partner;
	}

	public String getSeller() {
		return seller;
	}

	public String getOut_trade_no() {
		return out_trade_no;
	}

	public String getSubject() {
		return subject;
	}

	public String getBody() {
		return body;
	}

	public String getTotal_fee() {
		return total_fee;
	}

	public String getNotify_url() {
		return notify_url;
	}

	public String getSign() {
		return sign;
	}
}
