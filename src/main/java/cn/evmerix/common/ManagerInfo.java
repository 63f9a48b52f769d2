/*
 * Serializable record for one manager entry: identity, contact, service details, rating, image,
 * coordinates, a total count and a list of ad images, each exposed through plain getters and
 * setters.
 */
package cn.evmerix.common;

import java.io.Serializable;
import java.util.ArrayList;

public class ManagerInfo implements Serializable {
	private static final long serialVersionUID = 1L;

	public void setId(String id) {
		this.id = id;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setPay(String pay) {
		this.pay = pay;
	}

	public void setNum(int num) {
		this.num = num;
	}

	public void setServicepoint(String servicepoint) {
		this.servicepoint = servicepoint;
	}

	public void setIntroduce(String introduce) {
		this.introduce = introduce;
	}

	public void setBusiness(String business) {
		this.business = business;
	}

	public void setStar(int star) {
		this.star = star;
	}

	public void setImg(String img) {
		this.img = img;
	}

	public void setLatitude(double latitude) {
		this.latitude = latitude;
	}

	public void setLongitude(double longitude) {
		this.longitude = longitude;
	}

	/**
	 * Strings start empty and numbers start at zero, so a fresh object reads without nulls until a
	 * setter passes null.
	 */
	private String id = "";
	private String name = "";
	private String phone = "";
	private String title = "";
	private String pay = "";
	private int num = 0;
	private String servicepoint = "";
	private String introduce = "";
	private String business = "";
	private int star = 0;
	private String img = "";
	private double latitude = 0;
	private double longitude = 0;
	private int total = 0; 

	public void setTotal(int total) {
		this.total = total;
	}

	/**
	 * Static accessor for the serialization version; stored or sent objects only read back while
	 * that version stays 1.
	 */
	public static long getSerialversionuid() {
		return serialVersionUID;
	}

	public ArrayList<AdInfo> getAdvert_img() {
		return advert_img;
	}

	public void setAdvert_img(ArrayList<AdInfo> advert_img) {
		this.advert_img = advert_img;
	}

	public int getTotal() {
		return total;
	}

	public String getBusiness() {
		return business;
	}

	public String getServicepoint() {
		return servicepoint;
	}

	public double getLatitude() {
		return latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	/**
	 * Starts as an empty list; the setter replaces the reference with the list it is given.
	 */
	private ArrayList<AdInfo> advert_img = new ArrayList<AdInfo>();

	public String getPay() {
		return pay;
	}

	public int getNum() {
		return num;
	}

	/**
	 * Returns the same field as getServicepoint.
	 */
	public String getServicepoit() {
		return servicepoint;
	}

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getPhone() {
		return phone;
	}

	public String getTitle() {
		return title;
	}

	public String getIntroduce() {
		return introduce;
	}

	public int getStar() {
		return star;
	}

	public String getImg() {
		return img;
	}
}
