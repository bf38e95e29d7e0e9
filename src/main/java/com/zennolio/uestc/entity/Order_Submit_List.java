/*
 * Bundles a whole submission: the list of Order_Submit lines together with delivery address,
 * telephone, user and address ids, and two reservation time strings.
 */
package com.zennolio.uestc.entity;

import java.io.Serializable;
import java.util.List;

public class Order_Submit_List implements Serializable {
	/**
	 * Null until setDetails is called. The list is stored and returned as the same reference, so
	 * changes made through getDetails affect this object.
	 */
	private List<Order_Submit> details;
	private String address;
	private String telephone;
	/**
	 * Both ids are primitive ints and read as 0 when never set.
	 */
	private int userId;
	private int addressId;
    private String reserveTime;//预约时间
	
    private String specifiedtime;//填预约预约值

	public String getAddress() {
		return address;
	}

	public String getReserveTime() {
		return reserveTime;
	}

	public void setReserveTime(String reserveTime) {
		this.reserveTime = reserveTime;
	}

	public int getAddressId() {
		return addressId;
	}

	public List<Order_Submit> getDetails() {
		return details;
	}



	public String getSpecifiedtime() {
		return specifiedtime;
	}

	
	
	public String getTelephone() {
		return telephone;
	}

	public int getUserId() {
		return userId;
	}



	public void setAddress(String address) {
		this.address = address;
	}

	public void setAddressId(int addressId) {
		this.addressId = addressId;
	}

	public void setDetails(List<Order_Submit> details) {
		this.details = details;
	}



	public void setSpecifiedtime(String specifiedtime) {
		this.specifiedtime = specifiedtime;
	}

	public void setTelephone(String telephone) {
		this.telephone = telephone;
	}

	public void setUserId(int userId) {
		this.userId = userId;
	}

	

	/**
	 * Prints the lines, contact fields, ids and specifiedtime; reserveTime is not part of this
	 * text.
	 */
	@Override
	public String toString() {
		return "Order_Submit_List [details=" + details + ", address=" + address
				+ ", telephone=" + telephone + ", userId=" + userId
				+ ", addressId=" + addressId + ", specifiedtime="
				+ specifiedtime + "]";
	}



	
}
