/*
 * A holder for one picker row. Only name, type and firstNum can be changed after creation. id and
 * the province fields keep what they were built with, empty strings by default, and type starts at
 * 0.
 */
package cn.evmerix.common;

/**
 * One row of the city picker. type 0 is a city, 1 an initial-letter header; firstNum is the
 * initial letter the row is filed under.
 * Fields are named as the server's JSON names them (Gson maps by name).
 */
public class CityInfo {
	private String id = "";
	private String name = "";
	private String province_id = "";
	private String province_name = "";
	private int type = 0;
	private String firstNum = "";

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getProvince_id() {
		return province_id;
	}

	public String getProvince_name() {
		return province_name;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public String getFirstNum() {
		return firstNum;
	}

	public void setFirstNum(String firstNum) {
		this.firstNum = firstNum;
	}
}
