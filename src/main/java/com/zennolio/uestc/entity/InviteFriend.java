/*
 * Holds one invitation: the inviter's numeric id and phone number and the invitee's phone number,
 * with plain accessors.
 */
package com.zennolio.uestc.entity;

public class InviteFriend {
	// 邀请人id
	private long suserid;
	//邀请人手机
	private String suserphoneno;
	//受邀请人手机
	private String ruserphoneno;
	/**
	 * suserid is a primitive long, so it reads 0 rather than null when never set.
	 */
	public long getSuserid() {
		return suserid;
	}
	public void setSuserid(long suserid) {
		this.suserid = suserid;
	}
	public String getSuserphoneno() {
		return suserphoneno;
	}
	public void setSuserphoneno(String suserphoneno) {
		this.suserphoneno = suserphoneno;
	}
	public String getRuserphoneno() {
		return ruserphoneno;
	}
	public void setRuserphoneno(String ruserphoneno) {
		this.ruserphoneno = ruserphoneno;
	}
	

}
