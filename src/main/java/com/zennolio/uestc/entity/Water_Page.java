/*
 * Paging and filter criteria for the shop (water delivery) queries. Callers set only the fields a
 * query needs. The class has no getters, so its values leave the object only through
 * serialization.
 */
package com.zennolio.uestc.entity;

/**
 * 商城(送水)分页查询条件，Gson 序列化时未设置的字段不出现
 */
public class Water_Page {
	/**
	 * Page number and page size are Integer rather than int, so a value that is never set stays
	 * null instead of 0.
	 */
	private Integer page;

	private Integer limit;

	private String id;// 商品ID(查评价)

	private String userid;

	private String state;// "0" 未完成, "1" 已完成

	private String categoryid;

	private String salesnum;// "1" 按销量(热销榜)

	private String averageevaluation;// "1" 按评价(好评榜)

	private String merchantids;// 商户ID，逗号分隔

	public void setPage(Integer page) {
		this.page = page;
	}
	public void setLimit(Integer limit) {
		this.limit = limit;
	}
	public void setId(String id) {
		this.id = id;
	}
	public void setUserid(String userid) {
		this.userid = userid;
	}
	public void setState(String state) {
		this.state = state;
	}
	public void setCategoryid(String categoryid) {
		this.categoryid = categoryid;
	}
	public void setSalesnum(String salesnum) {
		this.salesnum = salesnum;
	}
	public void setAverageevaluation(String averageevaluation) {
		this.averageevaluation = averageevaluation;
	}
	public void setMerchantids(String merchantids) {
		this.merchantids = merchantids;
	}
}
