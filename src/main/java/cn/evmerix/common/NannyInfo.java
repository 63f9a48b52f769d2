/*
 * Holds one nanny's listing data and offers only getters; every field starts at an empty string or
 * zero, so a record that was never filled reads as blank values rather than null.
 */
package cn.evmerix.common;

public class NannyInfo {
	 private String id = "";
	    private String img = "";
	    private String name = "";
	    private int star = 0;
	    private String business = "";
	    private int age = 0;
	    private String native_place="";
	    /**
	     * Float, so fractional working years can be held.
	     */
	    private float workage = 0;
	    private String salary = "";
	    /**
	     * Both coordinates stay 0 unless filled.
	     */
	    private double longitude = 0;
	    private double latitude = 0;
	    private int total = 0;
	    public int getTotal() {
			return total;
		}
	    public String getNative() {
			return native_place;
		}

		public double getLongitude() {
			return longitude;
		}

		public double getLatitude() {
			return latitude;
		}

		public String getId() {
	        return id;
	    }

	    public String getImg() {
	        return img;
	    }

	    public String getName() {
	        return name;
	    }

	    public int getStar() {
	        return star;
	    }

	    public String getBusiness() {
	        return business;
	    }

	    public int getAge() {
	        return age;
	    }

	    public float getWorkage() {
	        return workage;
	    }

	    public String getSalary() {
	        return salary;
	    }
}
