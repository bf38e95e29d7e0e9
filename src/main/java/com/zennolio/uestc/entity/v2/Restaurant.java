/*
 * Serializable bean carrying one restaurant record: contact details, sales and rating figures, and
 * start/end pairs for booking, ordering and delivery windows. Every field is a String read and
 * written through plain accessors with no parsing, validation or derived values. Any time
 * comparison or arithmetic is left to the code that reads these values, and a field that was never
 * set reads as null.
 */
package com.zennolio.uestc.entity.v2;

import java.io.Serializable;

public class Restaurant implements Serializable {
	private String address;
	/**
	 * Booking, ordering and delivery windows are each split into a start field and an end field.
	 * Nothing here checks their format or that a start comes before its end, so a caller comparing
	 * times must parse both values and handle null or malformed text.
	 */
	private String afterBookingEndTime;
	private String afterBookingStartTime;
	private String contact;
	/**
	 * 创建时间
	 */
	private String createtime;
	/**
	 * 创建用户
	 */
	private String createuserid;
	/**
	 * 配送服务结束时间(下午顾客 ）
	 */
	private String deliveryAfternoonEndTime;
	/**
	 * 配送服务开始时间(下午顾客 ）
	 */
	private String deliveryAfternoonStartTime;
	/**
	 * 配送服务结束时间(晚上顾客）
	 */
	private String deliveryNightEndTime;
	/**
	 * The night and noon delivery pairs use the same start/end split as the afternoon pair above.
	 * Setting one pair leaves the others unchanged.
	 */
	private String deliveryNightStartTime;
	private String deliveryNoonEndTime;
	private String deliveryNoonStartTime;
	/**
	 * 好评最大值
	 */
	private String evaluateAvgMax;
	/**
	 * The identifier is text, so lookups must compare it with equals rather than ==.
	 */
	private String id;
	/**
	 * 商家类型
	 */
	private String merchantsMain;
	private String morningBookingEndTime;
	private String morningBookingStartTime;
	private String name;
	private String notice;
	/**
	 * The order windows repeat the afternoon, night and noon split used for delivery but are
	 * separate fields, so an order time and a delivery time can hold different values.
	 */
	private String orderAfternoonEndTime;
	private String orderAfternoonStartTime;
	private String orderNightEndTime;
	private String orderNightStartTime;
	private String orderNoonEndTime;
	private String orderNoonStartTime;
	private String phone;
	/**
	 * Stored as given; nothing derives it from name, so the two can disagree if only one is set.
	 */
	private String pinyinname;
	private String reserveNotice;
	/**
	 * These accessors sit among the field declarations, but placement has no effect; like the
	 * others they just store or return the reference.
	 */
	public String getReserveNotice() {
		return reserveNotice;
	}
	public void setReserveNotice(String reserveNotice) {
		this.reserveNotice = reserveNotice;
	}
	/**
	 * 销量数量
	 */
	private String salesCount;
	/**
	 * Independent of salesCount; neither setter reads or updates the other.
	 */
	private String salesMax;
	/**
	 * Any string is accepted, since no set of allowed values is checked here.
	 */
	private String state;
	/**
	 * Separate from phone and contact: each of the three is set on its own, and none falls back to
	 * another when null.
	 */
	private String telephone;
	private String thumbnail;
	
	public String getAddress() {
		return address;
	}
	public void setAddress(String address) {
		this.address = address;
	}
	public String getAfterBookingEndTime() {
		return afterBookingEndTime;
	}
	public void setAfterBookingEndTime(String afterBookingEndTime) {
		this.afterBookingEndTime = afterBookingEndTime;
	}
	public String getAfterBookingStartTime() {
		return afterBookingStartTime;
	}
	public void setAfterBookingStartTime(String afterBookingStartTime) {
		this.afterBookingStartTime = afterBookingStartTime;
	}
	public String getContact() {
		return contact;
	}
	public void setContact(String contact) {
		this.contact = contact;
	}
	public String getCreatetime() {
		return createtime;
	}
	/**
	 * Stores the text unchanged with no date parsing, so the format is whatever the caller
	 * supplied.
	 */
	public void setCreatetime(String createtime) {
		this.createtime = createtime;
	}
	public String getCreateuserid() {
		return createuserid;
	}
	public void setCreateuserid(String createuserid) {
		this.createuserid = createuserid;
	}
	public String getDeliveryAfternoonEndTime() {
		return deliveryAfternoonEndTime;
	}
	public void setDeliveryAfternoonEndTime(String deliveryAfternoonEndTime) {
		this.deliveryAfternoonEndTime = deliveryAfternoonEndTime;
	}
	public String getDeliveryAfternoonStartTime() {
		return deliveryAfternoonStartTime;
	}
	public void setDeliveryAfternoonStartTime(String deliveryAfternoonStartTime) {
		this.deliveryAfternoonStartTime = deliveryAfternoonStartTime;
	}
	public String getDeliveryNightEndTime() {
		return deliveryNightEndTime;
	}
	public void setDeliveryNightEndTime(String deliveryNightEndTime) {
		this.deliveryNightEndTime = deliveryNightEndTime;
	}
	public String getDeliveryNightStartTime() {
		return deliveryNightStartTime;
	}
	public void setDeliveryNightStartTime(String deliveryNightStartTime) {
		this.deliveryNightStartTime = deliveryNightStartTime;
	}
	public String getDeliveryNoonEndTime() {
		return deliveryNoonEndTime;
	}
	public void setDeliveryNoonEndTime(String deliveryNoonEndTime) {
		this.deliveryNoonEndTime = deliveryNoonEndTime;
	}
	public String getDeliveryNoonStartTime() {
		return deliveryNoonStartTime;
	}
	public void setDeliveryNoonStartTime(String deliveryNoonStartTime) {
		this.deliveryNoonStartTime = deliveryNoonStartTime;
	}
	public String getEvaluateAvgMax() {
		return evaluateAvgMax;
	}
	public void setEvaluateAvgMax(String evaluateAvgMax) {
		this.evaluateAvgMax = evaluateAvgMax;
	}
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getMerchantsMain() {
		return merchantsMain;
	}
	public void setMerchantsMain(String merchantsMain) {
		this.merchantsMain = merchantsMain;
	}
	public String getMorningBookingEndTime() {
		return morningBookingEndTime;
	}
	public void setMorningBookingEndTime(String morningBookingEndTime) {
		this.morningBookingEndTime = morningBookingEndTime;
	}
	public String getMorningBookingStartTime() {
		return morningBookingStartTime;
	}
	public void setMorningBookingStartTime(String morningBookingStartTime) {
		this.morningBookingStartTime = morningBookingStartTime;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getNotice() {
		return notice;
	}
	public void setNotice(String notice) {
		this.notice = notice;
	}
	public String getOrderAfternoonEndTime() {
		return orderAfternoonEndTime;
	}
	public void setOrderAfternoonEndTime(String orderAfternoonEndTime) {
		this.orderAfternoonEndTime = orderAfternoonEndTime;
	}
	public String getOrderAfternoonStartTime() {
		return orderAfternoonStartTime;
	}
	public void setOrderAfternoonStartTime(String orderAfternoonStartTime) {
		this.orderAfternoonStartTime = orderAfternoonStartTime;
	}
	public String getOrderNightEndTime() {
		return orderNightEndTime;
	}
	public void setOrderNightEndTime(String orderNightEndTime) {
		this.orderNightEndTime = orderNightEndTime;
	}
	public String getOrderNightStartTime() {
		return orderNightStartTime;
	}
	public void setOrderNightStartTime(String orderNightStartTime) {
		this.orderNightStartTime = orderNightStartTime;
	}
	public String getOrderNoonEndTime() {
		return orderNoonEndTime;
	}
	public void setOrderNoonEndTime(String orderNoonEndTime) {
		this.orderNoonEndTime = orderNoonEndTime;
	}
	public String getOrderNoonStartTime() {
		return orderNoonStartTime;
	}
	public void setOrderNoonStartTime(String orderNoonStartTime) {
		this.orderNoonStartTime = orderNoonStartTime;
	}
	public String getPhone() {
		return phone;
	}
	public void setPhone(String phone) {
		this.phone = phone;
	}
	public String getPinyinname() {
		return pinyinname;
	}
	public void setPinyinname(String pinyinname) {
		this.pinyinname = pinyinname;
	}
	public String getSalesCount() {
		return salesCount;
	}
	public void setSalesCount(String salesCount) {
		this.salesCount = salesCount;
	}
	public String getSalesMax() {
		return salesMax;
	}
	public void setSalesMax(String salesMax) {
		this.salesMax = salesMax;
	}
	public String getState() {
		return state;
	}
	public void setState(String state) {
		this.state = state;
	}
	public String getTelephone() {
		return telephone;
	}
	public void setTelephone(String telephone) {
		this.telephone = telephone;
	}
	public String getThumbnail() {
		return thumbnail;
	}
	public void setThumbnail(String thumbnail) {
		this.thumbnail = thumbnail;
	}
	
}
