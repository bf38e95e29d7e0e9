/*
 * Holds one settable goods id to send as a request body.
 */
package com.zennolio.uestc.entity;

/**
 * 商品ID，查询配送时间时使用
 */
public class TempId {
	private Integer id;

	public void setId(Integer id) {
		this.id = id;
	}
}
