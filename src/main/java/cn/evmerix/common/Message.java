/*
 * A mutable holder whose text fields all start empty and whose read state is an int starting at 0.
 * Its getter, isIsread, returns that int, not a boolean. createtime and updatetime can only be
 * read; every other field has a setter.
 */
package cn.evmerix.common;

import java.io.Serializable;

/**
 * A news item or user message. Serializable because it travels to MessageDetailActivity as the
 * Intent extra "message". updatetime is unix seconds as text. userName and time are what
 * DbDao stores a message under locally.
 * Fields are named as the server's JSON names them (Gson maps by name).
 */
public class Message implements Serializable {
	/**
	 * Fixed, so a serialized instance still reads back after compatible changes to the class.
	 */
	private static final long serialVersionUID = 1L;

	private String id = "";
	private String title = "";
	private String content = "";
	private String updatetime = "";
	private String createtime = "";
	private int isread = 0;
	private String type = "";
	private String userName = "";
	private String time = "";

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getUpdatetime() {
		return updatetime;
	}

	public String getCreatetime() {
		return createtime;
	}

	public int isIsread() {
		return isread;
	}

	public void setIsread(int isread) {
		this.isread = isread;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}
}
