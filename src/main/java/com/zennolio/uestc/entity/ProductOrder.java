/*
 * Links one Product to one UserOrder with an ocount quantity through plain accessors. Every field
 * is an object type and stays null until set, the count included.
 */
package com.zennolio.uestc.entity;

/**
 * 订单详情 订单_商品 中间表
 *
 */
public class ProductOrder {
private Integer 	id; 
private Product 	product;
private UserOrder   uorder;
private Integer 	ocount;
public Integer getId() {
	return id;
}
public void setId(Integer id) {
	this.id = id;
}
public Product getProduct() {
	return product;
}
public void setProduct(Product product) {
	this.product = product;
}
public UserOrder getUorder() {
	return uorder;
}
public void setUorder(UserOrder uorder) {
	this.uorder = uorder;
}
public Integer getOcount() {
	return ocount;
}
public void setOcount(Integer ocount) {
	this.ocount = ocount;
}

}
