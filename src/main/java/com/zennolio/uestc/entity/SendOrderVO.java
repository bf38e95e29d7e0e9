/*
 * Flattens a shipped order so it can be returned to a caller. Order-level data such as id, order
 * code, outtradeno, total price, address and payment status sits next to one product's name,
 * thumbnail, sold price and count. It also holds the buyer's ratings, contact and sender details,
 * and refund information. Each value is a field filled through its setter. Nothing is computed or
 * checked, and time values arrive already formatted as strings.
 */
package com.zennolio.uestc.entity;

import java.io.Serializable;
import java.math.BigDecimal;

/**
 * 
 * 用于成功发货订单的 返回
 */
public class SendOrderVO implements Serializable {
	/**
	 * Kept as a string rather than a boolean, so callers compare it against whatever text was set.
	 */
	private String issurportcashpayment;	//货到付款

	private Long id;
	private String ordercode;
	private String outtradeno;
	/**
	 * totalprice belongs to the whole order, while price and productcount below describe one
	 * product. The class does not relate them: for two units at 9.50, totalprice holds whatever
	 * was set, not a derived 19.00.
	 */
	private BigDecimal totalprice;// 该订单总价

	/**
	 * Preformatted text rather than a date type, so its format is whatever the code filling this
	 * object chose.
	 */
	private String createtimeStr;// 下单时间
	private String goodsname; // 卖出货物的名字
	private String thumbnail;// 缩略图
	private BigDecimal price;// 该商品卖出去时的价格
	private Integer productcount;// 这件商品下了多少

	/**
	 * The three ratings are boxed Integers and stay null until set.
	 */
	private Integer deliveryspeed;
	private Integer goodsquality;
	private Integer serviceattitude;
	/**
	 * Stored, not derived. With ratings of 5, 4 and 3 this stays null until a caller sets it, for
	 * example to 4.
	 */
	private Integer averagescore;// 平均评分
	private String evaluation;

	/**
	 * Boxed and unrestricted; the class does not limit which state numbers it accepts.
	 */
	private Integer state;
	private String address; // 发货地址

	private String contacter;
	private String contactphone;
	private String refundinfo; // 退款信息

	/**
	 * Sender name, group time and telephone are three separate strings, and nothing here keeps
	 * them consistent with each other.
	 */
	private String sendusername;
	private String sendgrouptime;

	private String sendusertel;

	/**
	 * A string rather than a number, unlike state, so the two status fields are read in different
	 * ways.
	 */
	private String paymentstatus; // 结单状态
	/**
	 * Like createtimeStr, this is a preformatted time string.
	 */
	private String paytimestr;
	private String payplatform; // 支付平台

	
	
	public String getIssurportcashpayment() {
		return issurportcashpayment;
	}

	public void setIssurportcashpayment(String issurportcashpayment) {
		this.issurportcashpayment = issurportcashpayment;
	}

	public String getAddress() {
		return address;
	}

	public Integer getAveragescore() {
		return averagescore;
	}

	public String getContacter() {
		return contacter;
	}

	public String getContactphone() {
		return contactphone;
	}

	public String getCreatetimeStr() {
		return createtimeStr;
	}

	public Integer getDeliveryspeed() {
		return deliveryspeed;
	}

	public String getEvaluation() {
		return evaluation;
	}

	public String getGoodsname() {
		return goodsname;
	}

	public Integer getGoodsquality() {
		return goodsquality;
	}

	public Long getId() {
		return id;
	}

	public String getOrdercode() {
		return ordercode;
	}

	public String getOuttradeno() {
		return outtradeno;
	}

	public String getPaymentstatus() {
		return paymentstatus;
	}

	public String getPayplatform() {
		return payplatform;
	}

	public String getPaytimestr() {
		return paytimestr;
	}

	public BigDecimal getPrice() {
		return price;
	}

	public Integer getProductcount() {
		return productcount;
	}

	public String getRefundinfo() {
		return refundinfo;
	}

	public String getSendgrouptime() {
		return sendgrouptime;
	}

	public String getSendusername() {
		return sendusername;
	}

	public String getSendusertel() {
		return sendusertel;
	}

	public Integer getServiceattitude() {
		return serviceattitude;
	}

	public Integer getState() {
		return state;
	}

	public String getThumbnail() {
		return thumbnail;
	}

	public BigDecimal getTotalprice() {
		return totalprice;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public void setAveragescore(Integer averagescore) {
		this.averagescore = averagescore;
	}

	public void setContacter(String contacter) {
		this.contacter = contacter;
	}

	public void setContactphone(String contactphone) {
		this.contactphone = contactphone;
	}

	public void setCreatetimeStr(String createtimeStr) {
		this.createtimeStr = createtimeStr;
	}

	public void setDeliveryspeed(Integer deliveryspeed) {
		this.deliveryspeed = deliveryspeed;
	}

	public void setEvaluation(String evaluation) {
		this.evaluation = evaluation;
	}

	public void setGoodsname(String goodsname) {
		this.goodsname = goodsname;
	}

	public void setGoodsquality(Integer goodsquality) {
		this.goodsquality = goodsquality;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public void setOrdercode(String ordercode) {
		this.ordercode = ordercode;
	}

	public void setOuttradeno(String outtradeno) {
		this.outtradeno = outtradeno;
	}

	public void setPaymentstatus(String paymentstatus) {
		this.paymentstatus = paymentstatus;
	}

	public void setPayplatform(String payplatform) {
		this.payplatform = payplatform;
	}

	public void setPaytimestr(String paytimestr) {
		this.paytimestr = paytimestr;
	}

	public void setPrice(BigDecimal price) {
		this.price = price;
	}

	public void setProductcount(Integer productcount) {
		this.productcount = productcount;
	}

	public void setRefundinfo(String refundinfo) {
		this.refundinfo = refundinfo;
	}

	public void setSendgrouptime(String sendgrouptime) {
		this.sendgrouptime = sendgrouptime;
	}

	public void setSendusername(String sendusername) {
		this.sendusername = sendusername;
	}

	public void setSendusertel(String sendusertel) {
		this.sendusertel = sendusertel;
	}

	public void setServiceattitude(Integer serviceattitude) {
		this.serviceattitude = serviceattitude;
	}

	public void setState(Integer state) {
		this.state = state;
	}

	public void setThumbnail(String thumbnail) {
		this.thumbnail = thumbnail;
	}

	public void setTotalprice(BigDecimal totalprice) {
		this.totalprice = totalprice;
	}

	/**
	 * Builds the text from all 26 fields in a fixed order, from id to issurportcashpayment.
	 * Logging the object therefore also writes its address and phone numbers.
	 */
	@Override
	public String toString() {
		return "SendOrderVO [id=" + id + ", ordercode=" + ordercode + ", outtradeno=" + outtradeno + ", totalprice="
				+ totalprice + ", createtimeStr=" + createtimeStr + ", goodsname=" + goodsname + ", thumbnail="
				+ thumbnail + ", price=" + price + ", productcount=" + productcount + ", deliveryspeed="
				+ deliveryspeed + ", goodsquality=" + goodsquality + ", serviceattitude=" + serviceattitude
				+ ", averagescore=" + averagescore + ", evaluation=" + evaluation + ", state=" + state + ", address="
				+ address + ", contacter=" + contacter + ", contactphone=" + contactphone + ", refundinfo="
				+ refundinfo + ", sendusername=" + sendusername + ", sendgrouptime=" + sendgrouptime + ", sendusertel="
				+ sendusertel + ", paymentstatus=" + paymentstatus + ", paytimestr=" + paytimestr + ", payplatform="
				+ payplatform + ", issurportcashpayment=" + issurportcashpayment + "]";
	}

	
}
