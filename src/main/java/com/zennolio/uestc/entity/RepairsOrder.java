/*
 * Describes one repair request: who reported it, where, what is wrong, when it was submitted and
 * taken, who took it, its state and the service feedback. Category and area are held as
 * RepairsCategory and RepairsArea objects, while times, contact details and text stay as strings.
 * Every field is set and read through plain accessors with no checks, so nothing here ties the
 * state value to whether the receiver fields are filled.
 */
package com.zennolio.uestc.entity;

import java.io.Serializable;

/**
 * 维修单
 *
 */
public class RepairsOrder implements Serializable {
	/**
	 * An explicit value, so Java serialization checks this number instead of one computed from the
	 * class shape, and adding a field does not by itself stop older serialized data from being
	 * read.
	 */
	private static final long serialVersionUID = 1L;
	private Integer id;
	/**
	 * Both times are plain strings with no parsing, so putting them in order depends on their text
	 * format.
	 */
	private String submitDate;// 提交时间
	
	private String receiveTime;// 接单时间
	
	// 故障大类目
	private RepairsCategory repairsCategory;
	
	// 空间区域
	private RepairsArea repairsArea;
	
	private String detailArea;// 详细空间	比如102	
	private String contacts;// 联系人		报修的用户
	private String contactPhone;		// 联系电话
	
	private String repairsContent;// 报修内容
	private String otherComment;// 其他说明
	
	/**
	 * A boxed Integer that is null until set; the class does not restrict which values it takes.
	 */
	private Integer orderState;// 维修单状态
	/**
	 * The receiver's name and receiverUserId are separate fields, and setting one leaves the other
	 * unchanged.
	 */
	private String receiver;// 接单人
	private String serviceComment;// 客户服务反馈
	
	private Integer repairsUserId;// 报修人Id
	private Integer receiverUserId;// 接单人Id

	public Integer getId() {
		return id;
	}

	public void setId(Integer id) {
		this.id = id;
	}

	public String getSubmitDate() {
		return submitDate;
	}

	public void setSubmitDate(String submitDate) {
		this.submitDate = submitDate;
	}

	public String getReceiveTime() {
		return receiveTime;
	}

	public void setReceiveTime(String receiveTime) {
		this.receiveTime = receiveTime;
	}

	public RepairsCategory getRepairsCategory() {
		return repairsCategory;
	}

	public void setRepairsCategory(RepairsCategory repairsCategory) {
		this.repairsCategory = repairsCategory;
	}

	public RepairsArea getRepairsArea() {
		return repairsArea;
	}

	public void setRepairsArea(RepairsArea repairsArea) {
		this.repairsArea = repairsArea;
	}

	public String getDetailArea() {
		return detailArea;
	}

	public void setDetailArea(String detailArea) {
		this.detailArea = detailArea;
	}

	public String getContacts() {
		return contacts;
	}

	public void setContacts(String contacts) {
		this.contacts = contacts;
	}

	public String getContactPhone() {
		return contactPhone;
	}

	public void setContactPhone(String contactPhone) {
		this.contactPhone = contactPhone;
	}

	public String getRepairsContent() {
		return repairsContent;
	}

	public void setRepairsContent(String repairsContent) {
		this.repairsContent = repairsContent;
	}

	public String getOtherComment() {
		return otherComment;
	}

	public void setOtherComment(String otherComment) {
		this.otherComment = otherComment;
	}

	public Integer getOrderState() {
		return orderState;
	}

	public void setOrderState(Integer orderState) {
		this.orderState = orderState;
	}

	public String getReceiver() {
		return receiver;
	}

	public void setReceiver(String receiver) {
		this.receiver = receiver;
	}

	public String getServiceComment() {
		return serviceComment;
	}

	public void setServiceComment(String serviceComment) {
		this.serviceComment = serviceComment;
	}

	public Integer getRepairsUserId() {
		return repairsUserId;
	}

	public void setRepairsUserId(Integer repairsUserId) {
		this.repairsUserId = repairsUserId;
	}

	public Integer getReceiverUserId() {
		return receiverUserId;
	}

	public void setReceiverUserId(Integer receiverUserId) {
		this.receiverUserId = receiverUserId;
	}

	
}
