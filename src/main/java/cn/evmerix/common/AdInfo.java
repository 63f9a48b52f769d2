/*
 * A plain holder read only through getters. Each field starts as an empty string, so one that is
 * never filled reads back empty, not null.
 */
package cn.evmerix.common;

import java.io.Serializable;

/**
 * One advertisement: picture, link opened on a tap, and the text shown.
 * Fields are named as the server's JSON names them (Gson maps by name).
 */
public class AdInfo implements Serializable {
	private static final long serialVersionUID = 1L;

	private String img = "";
	private String link = "";
	private String title = "";

	public String getImg() {
		return img;
	}

	public String getLink() {
		return link;
	}

	public String getTitle() {
		return title;
	}
}
