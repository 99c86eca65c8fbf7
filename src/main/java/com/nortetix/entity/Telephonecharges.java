/*
 * Plain bean for one phone-credit product: id, name, spec, sale and base prices, cz_type, details,
 * ischange, operator and state, all held as strings and filled through setters. Unlike Order or
 * Shop it is not Serializable, so it cannot be put whole into an Intent extra as a Serializable.
 */
package com.nortetix.entity;

/** A phone-credit product. */
public class Telephonecharges {
    private String product_id;
    private String pro_name;
    private String spec;
    /**
     * sale_price is text; convert it before any arithmetic, with a fallback for empty or
     * unreadable values.
     */
    private String sale_price;
    private String base_price;
    private String cz_type;
    private String details;
    private String ischange;
    private String operator;
    private String state;

    public String getProduct_id() { return product_id; }
    public void setProduct_id(String product_id) { this.product_id = product_id; }
    public String getPro_name() { return pro_name; }
    public void setPro_name(String pro_name) { this.pro_name = pro_name; }
    public String getSpec() { return spec; }
    public void setSpec(String spec) { this.spec = spec; }
    public String getSale_price() { return sale_price; }
    public void setSale_price(String sale_price) { this.sale_price = sale_price; }
    public void setBase_price(String base_price) { this.base_price = base_price; }
    public void setCz_type(String cz_type) { this.cz_type = cz_type; }
    public void setDetails(String details) { this.details = details; }
    public String getIschange() { return ischange; }
    public void setIschange(String ischange) { this.ischange = ischange; }
    public void setOperator(String operator) { this.operator = operator; }
    public void setState(String state) { this.state = state; }
}
