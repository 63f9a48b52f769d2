/*
 * A mutable id/name pair. Both start as empty strings, and the setters store whatever they are
 * given, null included.
 */
package cn.evmerix.common;

/**
 * One area (province, city or district) as the server lists it: its id and name.
 * Fields are named as the server's JSON names them (Gson maps by name).
 */
public class AreaId {
	private String id = "";
	private String name = "";

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
}
