/*
 * Serializable delivery address for errand and meal orders, built as a chain of school area,
 * campus, building and floor, where each level keeps both an id and a display name, plus contact,
 * door details and a default flag. Ids and names have separate setters, and nothing here keeps a
 * level's id and name in step.
 */
package com.zennolio.uestc.entity;

import java.io.Serializable;

/**
 * 跑腿(送餐)收货地址
 */
@SuppressWarnings("serial")
public class BizSendAddress implements Serializable {
	/**
	 * All ids are boxed Long, so an unset level reads as null rather than 0.
	 */
	private Long id;

	private Long userid;// 用户ID

	private String contacter;// 联系人

	private String contactphone;// 联系电话

	private Long schoolareaId;// 区域ID

	private String schoolareaName;// 区域名

	private Long areaid;// 校区ID

	private String areaname;// 校区名

	private Long buildid;// 楼栋ID

	private String buildname;// 楼栋名

	/**
	 * floorid holds display text while floornum holds the count; they are set independently.
	 */
	private String floorid;// 楼层，如"3楼"

	private Integer floornum;// 楼层数

	private String address;// 门牌号等详细地址

	private Integer defaultaddress;// 1为默认地址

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
	public String getContacter() {
		return contacter;
	}
	public void setContacter(String contacter) {
		this.contacter = contacter;
	}
	public String getContactphone() {
		return contactphone;
	}
	public void setContactphone(String contactphone) {
		this.contactphone = contactphone;
	}
	public Long getSchoolareaId() {
		return schoolareaId;
	}
	public void setSchoolareaId(Long schoolareaId) {
		this.schoolareaId = schoolareaId;
	}
	public String getSchoolareaName() {
		return schoolareaName;
	}
	public void setSchoolareaName(String schoolareaName) {
		this.schoolareaName = schoolareaName;
	}
	public Long getAreaid() {
		return areaid;
	}
	public void setAreaid(Long areaid) {
		this.areaid = areaid;
	}
	public String getAreaname() {
		return areaname;
	}
	public void setAreaname(String areaname) {
		this.areaname = areaname;
	}
	public Long getBuildid() {
		return buildid;
	}
	public void setBuildid(Long buildid) {
		this.buildid = buildid;
	}
	public String getBuildname() {
		return buildname;
	}
	public void setBuildname(String buildname) {
		this.buildname = buildname;
	}
	public String getFloorid() {
		return floorid;
	}
	public void setFloorid(String floorid) {
		this.floorid = floorid;
	}
	public Integer getFloornum() {
		return floornum;
	}
	public void setFloornum(Integer floornum) {
		this.floornum = floornum;
	}
	public String getAddress() {
		return address;
	}
	public void setAddress(String address) {
		this.address = address;
	}
	public Integer getDefaultaddress() {
		return defaultaddress;
	}
	public void setDefaultaddress(Integer defaultaddress) {
		this.defaultaddress = defaultaddress;
	}
	@Override
	public String toString() {
		// The output includes the contact's name and phone with every other field.
		return "BizSendAddress [id=" + id + ", userid=" + userid
				+ ", contacter=" + contacter + ", contactphone=" + contactphone
				+ ", schoolareaId=" + schoolareaId + ", schoolareaName="
				+ schoolareaName + ", areaid=" + areaid + ", areaname="
				+ areaname + ", buildid=" + buildid + ", buildname="
				+ buildname + ", floorid=" + floorid + ", floornum="
				+ floornum + ", address=" + address + ", defaultaddress="
				+ defaultaddress + "]";
	}
}
