/*
 * Holds paging values, page and limit, and an optional submitter id, all primitive ints that
 * default to 0.
 */
package com.zennolio.uestc.entity;

/**
 * 优惠券
 */
public class New_Coupon {
	
	private int page,limit,submitterid;
	
	public New_Coupon(int page, int limit,int submitterid) {
		this.page=page;
		this.limit=limit;
		this.submitterid=submitterid;
	}
	
	/**
	 * Leaves submitterid at 0.
	 */
	public New_Coupon(int page, int limit) {
		this.page = page;
		this.limit = limit;
	}

	public New_Coupon() {
	}
	
	public int getPage() {
		return page;
	}
	public void setPage(int page) {
		this.page = page;
	}
	public int getLimit() {
		return limit;
	}
	public void setLimit(int limit) {
		this.limit = limit;
	}
	public int getSubmitterid() {
		return submitterid;
	}
	public void setSubmitterid(int submitterid) {
		this.submitterid = submitterid;
	}

	@Override
	public String toString() {
		// The label in this text reads New_Page, so a log search for the class name New_Coupon
		// will not find it.
		return "New_Page [page=" + page + ", limit=" + limit + ", submitterid="
				+ submitterid + "]";
	}
	
}
