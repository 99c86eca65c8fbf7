/*
 * Plain data holder for a delivery address: the contact in man, a phone, the address text, an ismr
 * value, and the province, city and district, each stored as an ID and a name side by side. Every
 * field is a String with no default, so each getter returns null until its setter has run.
 */
package com.nortetix.entity;

/** A delivery address of the member. */
public class Address {
    /**
     * The address text, held apart from the region fields below.
     */
    private String address;
    /**
     * A String even when it holds a number, so compare ids with equals, not ==.
     */
    private String id;
    private String ismr;
    private String man;
    private String phone;
    /**
     * The region fields come in ID and name pairs. Nothing here keeps a pair in step, so changing
     * one side calls for setting its partner as well.
     */
    private String storeIDInProvinceID;
    private String storeIDInProvinceName;
    private String storeIDInCityID;
    private String storeIDInCityName;
    private String storeIDInDistrictID;
    private String storeIDInDistrictName;

    public String getAddress() { return address; }
    public void setAddress(String address) { this.address = address; }
    public String getId() { return id; }
    public void setId(String id) { this.id = id; }
    public String getIsmr() { return ismr; }
    public void setIsmr(String ismr) { this.ismr = ismr; }
    public String getMan() { return man; }
    public void setMan(String man) { this.man = man; }
    public String getPhone() { return phone; }
    public void setPhone(String phone) { this.phone = phone; }
    public String getStoreIDInProvinceID() { return storeIDInProvinceID; }
    public void setStoreIDInProvinceID(String storeIDInProvinceID) { this.storeIDInProvinceID = storeIDInProvinceID; }
    public String getStoreIDInProvinceName() { return storeIDInProvinceName; }
    public void setStoreIDInProvinceName(String storeIDInProvinceName) { this.storeIDInProvinceName = storeIDInProvinceName; }
    public String getStoreIDInCityID() { return storeIDInCityID; }
    public void setStoreIDInCityID(String storeIDInCityID) { this.storeIDInCityID = storeIDInCityID; }
    public String getStoreIDInCityName() { return storeIDInCityName; }
    public void setStoreIDInCityName(String storeIDInCityName) { this.storeIDInCityName = storeIDInCityName; }
    public String getStoreIDInDistrictID() { return storeIDInDistrictID; }
    public void setStoreIDInDistrictID(String storeIDInDistrictID) { this.storeIDInDistrictID = storeIDInDistrictID; }
    public String getStoreIDInDistrictName() { return storeIDInDistrictName; }
    public void setStoreIDInDistrictName(String storeIDInDistrictName) { this.storeIDInDistrictName = storeIDInDistrictName; }
}
