/*
 * A read-only holder. Every value, the price and counts included, is kept as text and starts
 * empty, so a caller that needs a number must parse it and handle an empty string.
 */
package cn.evmerix.common;

/**
 * A membership card on sale: price, months valid and how many nanny phone numbers it unlocks.
 * Fields are named as the server's JSON names them (Gson maps by name).
 */
public class Card {
	private String id = "";
	private String title = "";
	private String price = "";
	private String valid = "";
	private String maxphone = "";
	private String image = "";

	public String getId() {
		return id;
	}

	public String getTitle() {
		return title;
	}

	public String getPrice() {
		return price;
	}

	public String getValid() {
		return valid;
	}

	public String getMaxphone() {
		return maxphone;
	}

	public String getImage() {
		return image;
	}
}
