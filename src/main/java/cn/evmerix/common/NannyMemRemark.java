/*
 * A read-only holder; star starts at 0 and the texts start as empty strings.
 */
package cn.evmerix.common;

/**
 * One review of a nanny: who wrote it, the stars given and the text.
 * Fields are named as the server's JSON names them (Gson maps by name).
 */
public class NannyMemRemark {
	private String name = "";
	private int star = 0;
	private String content = "";

	public String getName() {
		return name;
	}

	public int getStar() {
		return star;
	}

	public String getContent() {
		return content;
	}
}
