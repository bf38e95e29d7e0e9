/*
 * Write-only pair of an order id (Long) and a user id (Integer) for an order request.
 */
package com.zennolio.uestc.entity;

/**
 * 商城订单操作(取消/收货)的请求参数
 */
public class WaterTakeVo {
	private Long id;// 订单ID

	private Integer userid;

	public void setId(Long id) {
		this.id = id;
	}
	public void setUserid(Integer userid) {
		this.userid = userid;
	}
}
