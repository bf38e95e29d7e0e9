/*
 * Write-only paging query for order lists: page, user id, a mark filter and page size, all boxed
 * so unset ones stay null.
 */
package com.zennolio.uestc.entity;

/**
 * 订单列表分页查询条件，Gson 序列化时未设置的字段不出现
 */
public class Order_Page {
	private Integer page;

	private Integer userId;

	private Integer mark;

	private Integer limit;

	public void setPage(Integer page) {
		this.page = page;
	}
	public void setUserId(Integer userId) {
		this.userId = userId;
	}
	public void setMark(Integer mark) {
		this.mark = mark;
	}
	public void setLimit(Integer limit) {
		this.limit = limit;
	}
}
