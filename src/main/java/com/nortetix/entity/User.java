/*
 * Serializable bean for one provider's receiving account: id, name, linkman and phone, then bank,
 * bankcode and khh, all as strings, so a whole User can be passed between screens in an Intent or
 * Bundle.
 */
package com.nortetix.entity;

import java.io.Serializable;

/** A provider's bank account that receives transfers. */
public class User implements Serializable {
    private String id;
    private String name;
    private String linkman;
    private String phone;
    private String bank;
    /**
     * Holding bankcode as a string keeps any leading zeros and any length that a numeric type
     * would drop or overflow.
     */
    private String bankcode;
    private String khh;

    public String getId() { return id; }
    public void setId(String id) { this.id = id; }
    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    public String getLinkman() { return linkman; }
    public void setLinkman(String linkman) { this.linkman = linkman; }
    public String getPhone() { return phone; }
    public void setPhone(String phone) { this.phone = phone; }
    public String getBank() { return bank; }
    public void setBank(String bank) { this.bank = bank; }
    public String getBankcode() { return bankcode; }
    public void setBankcode(String bankcode) { this.bankcode = bankcode; }
    public String getKhh() { return khh; }
    public void setKhh(String khh) { this.khh = khh; }
}
