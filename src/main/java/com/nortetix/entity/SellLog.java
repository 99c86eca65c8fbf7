/*
 * Serializable bean for one resale record, holding the good and its price, the status fields type
 * and recFlag, the match and pay times, the payment voucher, a payee's bank details, and the
 * buyer's and seller's names and phones. Every value is a string, so readers convert price and the
 * times themselves; Utils.compareDate and Utils.stringToLong read "yyyy-MM-dd HH:mm:ss" and fall
 * back to false or 0 on text they cannot parse. Being Serializable, a SellLog can be handed whole
 * to another screen through an Intent or Bundle.
 */
package com.nortetix.entity;

import java.io.Serializable;

/** A resale record awaiting payment or confirmation. */
public class SellLog implements Serializable {
    private String id;
    private String turnno;
    private String goodname;
    /**
     * price is text; Utils.convertToDouble turns it into a number and yields the given default
     * when it is null or not numeric.
     */
    private String price;
    private String url;
    private String type;
    private String recFlag;
    /**
     * matchTime and payTime are plain strings; comparing them as text orders them correctly only
     * when both share one fixed-width format.
     */
    private String matchTime;
    private String payTime;
    private String payVoucher;
    private String memName;
    private String bank;
    private String bankCard;
    private String branchBank;
    /**
     * The buy_ and sell_ pairs keep the two sides of the trade apart from memName, which sits with
     * the bank fields.
     */
    private String buy_MemName;
    private String buy_MemPhone;
    private String sell_MemName;
    private String sell_MemPhone;

    public String getId() { return id; }
    public void setId(String id) { this.id = id; }
    public String getTurnno() { return turnno; }
    public void setTurnno(String turnno) { this.turnno = turnno; }
    public String getGoodname() { return goodname; }
    public void setGoodname(String goodname) { this.goodname = goodname; }
    public String getPrice() { return price; }
    public void setPrice(String price) { this.price = price; }
    public String getUrl() { return url; }
    public void setUrl(String url) { this.url = url; }
    public String getType() { return type; }
    public void setType(String type) { this.type = type; }
    public String getRecFlag() { return recFlag; }
    public void setRecFlag(String recFlag) { this.recFlag = recFlag; }
    public String getMatchTime() { return matchTime; }
    public void setMatchTime(String matchTime) { this.matchTime = matchTime; }
    public String getPayTime() { return payTime; }
    public void setPayTime(String payTime) { this.payTime = payTime; }
    public String getPayVoucher() { return payVoucher; }
    public void setPayVoucher(String payVoucher) { this.payVoucher = payVoucher; }
    public String getMemName() { return memName; }
    public void setMemName(String memName) { this.memName = memName; }
    public String getBank() { return bank; }
    public void setBank(String bank) { this.bank = bank; }
    public String getBankCard() { return bankCard; }
    public void setBankCard(String bankCard) { this.bankCard = bankCard; }
    public String getBranchBank() { return branchBank; }
    public void setBranchBank(String branchBank) { this.branchBank = branchBank; }
    public String getBuy_MemName() { return buy_MemName; }
    public void setBuy_MemName(String buy_MemName) { this.buy_MemName = buy_MemName; }
    public String getBuy_MemPhone() { return buy_MemPhone; }
    public void setBuy_MemPhone(String buy_MemPhone) { this.buy_MemPhone = buy_MemPhone; }
    public String getSell_MemName() { return sell_MemName; }
    public void setSell_MemName(String sell_MemName) { this.sell_MemName = sell_MemName; }
    public String getSell_MemPhone() { return sell_MemPhone; }
    public void setSell_MemPhone(String sell_MemPhone) { this.sell_MemPhone = sell_MemPhone; }
}
