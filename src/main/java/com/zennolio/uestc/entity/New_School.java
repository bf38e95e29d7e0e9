/*
 * Serializable school record with id, code, name and status, all mutable and boxed so missing
 * values stay null.
 */
package com.zennolio.uestc.entity;

import java.io.Serializable;

/**
 * 学校(校区)
 */
@SuppressWarnings("serial")
public class New_School implements Serializable {
	/**
	 * An Integer id, unlike the Long ids of the address entities.
	 */
	private Integer id;

	private String schoolcode;// 学校编码

	private String schoolname;// 学校名称

	private Integer state;// 记录状态

	public Integer getId() {
		return id;
	}
	public void setId(Integer id) {
		this.id = id;
	}
	public String getSchoolcode() {
		return schoolcode;
	}
	public void setSchoolcode(String schoolcode) {
		this.schoolcode = schoolcode;
	}
	public String getSchoolname() {
		return schoolname;
	}
	public void setSchoolname(String schoolname) {
		this.schoolname = schoolname;
	}
	public Integer getState() {
		return state;
	}
	public void setState(Integer state) {
		this.state = state;
	}
}
