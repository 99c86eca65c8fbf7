package com.pay.nft.paytypelibrary.base;

import java.io.Serializable;

/** The outcome of a cashier payment, handed back to the caller as the "orderInfo" extra. */
public class OrderInfo implements Serializable {
    /**
     * Every field is a string and stays null until set. Serializable lets the object travel as an
     * Intent extra.
     */
    private String productCode;
    private String accountPaySuccess;
    private String h5PayResAction;

    public void setProductCode(String productCode) { this.productCode = productCode; }
    public String getAccountPaySuccess() { return accountPaySuccess; }
    public void setAccountPaySuccess(String accountPaySuccess) { this.accountPaySuccess = accountPaySuccess; }
    public String getH5PayResAction() { return h5PayResAction; }
    public void setH5PayResAction(String h5PayResAction) { this.h5PayResAction = h5PayResAction; }
}
