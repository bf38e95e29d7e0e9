/*
 * Mutable id and name pair for one goods category.
 */
package com.zennolio.uestc.entity;

/**
 * 商户的商品分类；本地另加 -2 热销榜, -1 好评榜
 */
public class New_Order_Type {
	/**
	 * Boxed, so an absent id stays null rather than 0.
	 */
	private Integer id;

	private String parentname;// 分类名

	public Integer getId() {
		return id;
	}
	public void setId(Integer id) {
		this.id = id;
	}
	public String getParentname() {
		return parentname;
	}
	public void setParentname(String parentname) {
		this.parentname = parentname;
	}
}
