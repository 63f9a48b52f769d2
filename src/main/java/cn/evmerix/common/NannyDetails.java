/*
 * Plain data holder for one nanny's profile: personal details, pay and rating, media links,
 * contact, collection and validity flags, work status, the broker fields and a list of ad images.
 * It does nothing beyond its getters and setters.
 */
package cn.evmerix.common;

import java.util.ArrayList;

public class NannyDetails {
	/**
	 * Strings default to empty and numbers to zero, so unset fields read as blank rather than
	 * null.
	 */
	private String id = "";
	private String name = "";
	private int age = 0;
	private String native_place = "";
	/**
	 * Work age is a float, so fractional values are kept.
	 */
	private float workage = 0;
	private int star = 0;
	private String business = "";
	private String salary = "";
	private String img = "";
	private String introduce = "";
	/**
	 * The broker_ group is a separate set of fields, all strings, each with its own getter and
	 * setter.
	 */
	private String broker_id = "";
	private String broker_name = "";
	private String broker_business = "";
	private String broker_img = "";
	private String broker_num = "";
	private String broker_introduce = "";
	/**
	 * Starts at -1 rather than 0, so a record whose flag was never set can be told apart from one
	 * set to 0.
	 */
	private int is_collected = -1;
	private String mobile = "";
	private String videourl = "";
	/**
	 * is_valid is a string rather than a boolean, so callers compare text.
	 */
	private String is_valid = "";
	private String work_status="";
	public String getWork_status() {
		return work_status;
	}

	public void setWork_status(String work_status) {
		this.work_status = work_status;
	}

	public String getNative_place() {
		return native_place;
	}

	public void setNative_place(String native_place) {
		this.native_place = native_place;
	}

	/**
	 * Starts as an empty list; the setter swaps in the reference it is given.
	 */
	private ArrayList<AdInfo> advert_img = new ArrayList<AdInfo>();

	public ArrayList<AdInfo> getAdvert_img() {
		return advert_img;
	}

	public void setAdvert_img(ArrayList<AdInfo> advert_img) {
		this.advert_img = advert_img;
	}

	public int getIs_collected() {
		return is_collected;
	}

	public void setIs_collected(int is_collected) {
		this.is_collected = is_collected;
	}

	public String getMobile() {
		return mobile;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

	public String getVideourl() {
		return videourl;
	}

	public void setVideourl(String videourl) {
		this.videourl = videourl;
	}

	public String getIs_valid() {
		return is_valid;
	}

	public void setIs_valid(String is_valid) {
		this.is_valid = is_valid;
	}

	public void setId(String id) {
		this.id = id;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setAge(int age) {
		this.age = age;
	}

	public void setWorkage(float workage) {
		this.workage = workage;
	}

	public void setStar(int star) {
		this.star = star;
	}

	public void setBusiness(String business) {
		this.business = business;
	}

	public void setSalary(String salary) {
		this.salary = salary;
	}

	public void setImg(String img) {
		this.img = img;
	}

	public void setIntroduce(String introduce) {
		this.introduce = introduce;
	}

	public void setBroker_id(String broker_id) {
		this.broker_id = broker_id;
	}

	public void setBroker_name(String broker_name) {
		this.broker_name = broker_name;
	}

	public void setBroker_business(String broker_business) {
		this.broker_business = broker_business;
	}

	public void setBroker_img(String broker_img) {
		this.broker_img = broker_img;
	}

	public void setBroker_num(String broker_num) {
		this.broker_num = broker_num;
	}

	public void setBroker_introduce(String broker_introduce) {
		this.broker_introduce = broker_introduce;
	}

	/**
	 * Reads the same field as getIs_collected.
	 */
	public int getIscollect() {
		return is_collected;
	}

	public float getWorkage() {
		return workage;
	}

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public int getAge() {
		return age;
	}

	public int getStar() {
		return star;
	}

	public String getBusiness() {
		return business;
	}

	public String getSalary() {
		return salary;
	}

	public String getImg() {
		return img;
	}

	public String getIntroduce() {
		return introduce;
	}

	public String getBroker_id() {
		return broker_id;
	}

	public String getBroker_name() {
		return broker_name;
	}

	public String getBroker_business() {
		return broker_business;
	}

	public String getBroker_img() {
		return broker_img;
	}

	public String getBroker_num() {
		return broker_num;
	}

	public String getBroker_introduce() {
		return broker_introduce;
	}
}
