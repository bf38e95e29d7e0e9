/*
 * Serializable mall or water-delivery order. Request fields (goods, quantity, address, user,
 * total, note, state) have setters, while codes, payment data, goods snapshot and recipient have
 * only getters and no constructor sets them, so they can arrive only through deserialization or
 * reflection. The review scores and text have setters only.
 */
package com.zennolio.uestc.entity;

import java.io.Serializable;
import java.math.BigDecimal;

/**
 * 商城(送水)订单，提交时一行购物车商品一个对象
 */
@SuppressWarnings("serial")
public class BizWaterOder implements Serializable {
	private Long id;

	private String ordercode;// 订单编号

	private String outtradeno;// 商户订单号(支付用)

	private Long addressid;// 收货地址ID

	private Long goodsid;// 商品ID

	/**
	 * Boxed, so an unset quantity is null and unboxing it in arithmetic throws.
	 */
	private Integer goodsnumber;// 商品数量

	private Long userid;// 用户ID

	/**
	 * BigDecimal keeps cents exact, e.g. a unit price of 2.50 × 3 gives 7.50 with no floating
	 * error; nothing here computes it, so the caller must set it.
	 */
	private BigDecimal totalprice;// 总价 = 单价 × 数量

	private String orderdescription;// 备注

	/**
	 * 1 已下单, 2 配送中, 3 已完成未评价, 4 已评价, 0 退款申请中, -1 已退款, -2 已取消
	 */
	private Integer state;

	private Integer paystate;// 0 未支付, 1 已支付

	private String paytype;// 支付方式

	private String refundinfo;// 退款信息

	private String createDate;// 下单时间

	private String goodsName;// 商品名称

	private BigDecimal goodsPrice;// 商品单价

	private String thumbnail;// 商品图片

	private String receiveuser;// 收货人

	private String receivetel;// 收货电话

	private String receiveaddress;// 收货地址

	/**
	 * The three review fields have no getters, so apart from toString this class never reads them
	 * back.
	 */
	private Integer deliveryspeed;// 评价：配送速度

	private Integer goodsquality;// 评价：商品质量

	private String evaluation;// 评价内容

	public Long getId() {
		return id;
	}
	public String getOrdercode() {
		return ordercode;
	}
	public String getOuttradeno() {
		return outtradeno;
	}
	public void setAddressid(Long addressid) {
		this.addressid = addressid;
	}
	public void setGoodsid(Long goodsid) {
		this.goodsid = goodsid;
	}
	public Integer getGoodsnumber() {
		return goodsnumber;
	}
	public void setGoodsnumber(Integer goodsnumber) {
		this.goodsnumber = goodsnumber;
	}
	public void setUserid(Long userid) {
		this.userid = userid;
	}
	public BigDecimal getTotalprice() {
		return totalprice;
	}
	public void setTotalprice(BigDecimal totalprice) {
		this.totalprice = totalprice;
	}
	public String getOrderdescription() {
		return orderdescription;
	}
	public void setOrderdescription(String orderdescription) {
		this.orderdescription = orderdescription;
	}
	public Integer getState() {
		return state;
	}
	public void setState(Integer state) {
		this.state = state;
	}
	public Integer getPaystate() {
		return paystate;
	}
	public String getPaytype() {
		return paytype;
	}
	public String getRefundinfo() {
		return refundinfo;
	}
	public String getCreateDate() {
		return createDate;
	}
	public String getGoodsName() {
		return goodsName;
	}
	public BigDecimal getGoodsPrice() {
		return goodsPrice;
	}
	public String getThumbnail() {
		return thumbnail;
	}
	public String getReceiveuser() {
		return receiveuser;
	}
	public String getReceivetel() {
		return receivetel;
	}
	public String getReceiveaddress() {
		return receiveaddress;
	}
	public void setDeliveryspeed(Integer deliveryspeed) {
		this.deliveryspeed = deliveryspeed;
	}
	public void setGoodsquality(Integer goodsquality) {
		this.goodsquality = goodsquality;
	}
	public void setEvaluation(String evaluation) {
		this.evaluation = evaluation;
	}
	@Override
	public String toString() {
		// Every field, including the recipient's name, phone and address, appears in the output.
		return "BizWaterOder [id=" + id + ", ordercode=" + ordercode
				+ ", outtradeno=" + outtradeno + ", addressid=" + addressid
				+ ", goodsid=" + goodsid + ", goodsnumber=" + goodsnumber
				+ ", userid=" + userid + ", totalprice=" + totalprice
				+ ", orderdescription=" + orderdescription + ", state="
				+ state + ", paystate=" + paystate + ", paytype=" + paytype
				+ ", refundinfo=" + refundinfo + ", createDate=" + createDate
				+ ", goodsName=" + goodsName + ", goodsPrice=" + goodsPrice
				+ ", thumbnail=" + thumbnail + ", receiveuser=" + receiveuser
				+ ", receivetel=" + receivetel + ", receiveaddress="
				+ receiveaddress + ", deliveryspeed=" + deliveryspeed
				+ ", goodsquality=" + goodsquality + ", evaluation="
				+ evaluation + "]";
	}
}
