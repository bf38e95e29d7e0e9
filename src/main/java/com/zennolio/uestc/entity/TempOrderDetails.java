/*
 * Carries a merchant id, a category id and a page number between layers as one object. The ids
 * stay strings, and page is an int that reads 0 when never set.
 */
package com.zennolio.uestc.entity;

//用于中间传递

public class TempOrderDetails {
	private String merchantid; // 商家的id

	private String categoryid; // 商品分类id

	private int page;

	public String getCategoryid() {
		return categoryid;
	}

	public String getMerchantid() {
		return merchantid;
	}

	public int getPage() {
		return page;
	}

	public void setCategoryid(String categoryid) {
		this.categoryid = categoryid;
	}

	public void setMerchantid(String merchantid) {
		this.merchantid = merchantid;
	}

	public void setPage(int page) {
		this.page = page;
	}

	@Override
	public String toString() {
		return "TempOrderDetails [categoryid=" + categoryid + ", merchantid=" + merchantid + ", page=" + page + "]";
	}

	

}
