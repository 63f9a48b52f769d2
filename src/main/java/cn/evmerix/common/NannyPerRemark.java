/*
 * A read-only holder of four fields, NannyMemRemark's three plus an id; star starts at 0 and the
 * texts as empty strings.
 */
package cn.evmerix.common;

/**
 * One of my reviews: id is the reviewed nanny's id, name her name.
 * Fields are named as the server's JSON names them (Gson maps by name).
 */
public class NannyPerRemark {
	private String id = "";
	private String name = "";
	private int star = 0;
	private String content = "";

	public String getId() {
		return id;
	}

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
