/*
 * Serializable record of one mall or water-delivery receiving address: owner id, recipient name,
 * phone and address text, plus a state flag that marks the default address. Every field is boxed
 * or a string, so any unset value stays null.
 */
package com.zennolio.uestc.entity;

import java.io.Serializable;

/**
 * 商城(送水)收货地址
 */
@SuppressWarnings("serial")
public class BizMallreceiveaddress implements Serializable {
	private Long id;

	private Long userid;// 用户ID

	private String receiveuser;// 收货人

	private String receivetel;// 收货电话

	private String receiveaddress;// 收货地址

	private Integer state;// 2为默认地址，0为非默认

	public Long getId() {
		return id;
	}
	public void setId(Long id) {
		this.id = id;
	}
	public Long getUserid() {
		return userid;
	}
	public void setUserid(Long userid) {
		this.userid = userid;
	}
	public String getReceiveuser() {
		return receiveuser;
	}
	public void setReceiveuser(String receiveuser) {
		this.receiveuser = receiveuser;
	}
	public String getReceivetel() {
		return receivetel;
	}
	public void setReceivetel(String receivetel) {
		this.receivetel = receivetel;
	}
	public String getReceiveaddress() {
		return receiveaddress;
	}
	public void setReceiveaddress(String receiveaddress) {
		this.receiveaddress = receiveaddress;
	}
	public Integer getState() {
		return state;
	}
	public void setState(Integer state) {
		this.state = state;
	}
	@Override
	public String toString() {
		// Every field, including the recipient's phone and address, appears in the output, so any
		// log of it carries them.
		return "BizMallreceiveaddress [id=" + id + ", userid=" + userid
				+ ", receiveuser=" + receiveuser + ", receivetel=" + receivetel
				+ ", receiveaddress=" + receiveaddress + ", state=" + state
				+ "]";
	}
}
