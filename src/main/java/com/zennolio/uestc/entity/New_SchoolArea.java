/*
 * Area, campus or building node whose id and name are settable; buildnum has only a getter, so it
 * arrives already filled.
 */
package com.zennolio.uestc.entity;

/**
 * 学校的区域、校区或楼栋；楼层由 buildnum 在本地生成
 */
public class New_SchoolArea {
	private Integer id;

	private String areaname;// 名称

	private Integer buildnum;// 楼栋的楼层数

	public Integer getId() {
		return id;
	}
	public void setId(Integer id) {
		this.id = id;
	}
	public String getAreaname() {
		return areaname;
	}
	public void setAreaname(String areaname) {
		this.areaname = areaname;
	}
	public Integer getBuildnum() {
		return buildnum;
	}
}
