/*
 * Serializable bean pairing a category id with its shopType label, both strings, so a category can
 * be passed between screens in an Intent.
 */
package com.nortetix.entity;

import java.io.Serializable;

/** A local-life shop category. */
public class ShopType implements Serializable {
    private String id;
    private String shopType;

    public String getId() { return id; }
    public void setId(String id) { this.id = id; }
    public String getShopType() { return shopType; }
    public void setShopType(String shopType) { this.shopType = shopType; }
}
