/*
 * Represents one configuration record: its id, parent link, naming, values, start value, state,
 * code and owning system user id, plus a checked flag. Four of the string setters trim their
 * input, so those stored values lose surrounding spaces. The other setters store exactly what they
 * receive.
 */
package com.zennolio.uestc.entity;

import java.io.Serializable;

/**
 * 系统配置表实体
 */

public class SysConfigInfo implements Serializable {

	/**
	 * A primitive int, so it reads 0 until set, and it is left out of toString.
	 */
	private int checked;
	private Integer id; // 配置id
	/**
	 * Only the parent's id is stored here, with its name kept separately in parentname, and
	 * nothing keeps the two consistent.
	 */
	private Integer parentid; // 父类配置id
	private String parentname; // 父类配置名
	private String configprefix;// 配置名
	private String curvalue; // 当前所代表的值
	private String configkey; // 存储的值
	private String configvalue; // 配置记录
	private Integer startvalue; // 开始值
	private Integer state;// 配置状态

	private String configcode;// 配置编码

	private Long sysuserid; // 系统用户id

	public Integer getId() {
		return id;
	}

	public void setId(Integer id) {
		this.id = id;
	}

	public Integer getParentid() {
		return parentid;
	}

	public void setParentid(Integer parentid) {
		this.parentid = parentid;
	}

	public String getParentname() {
		return parentname;
	}

	public void setParentname(String parentname) {
		this.parentname = parentname;
	}

	public String getConfigprefix() {
		return configprefix;
	}

	public void setConfigprefix(String configprefix) {
		// Trims leading and trailing whitespace, so "  key " becomes "key", and passes null
		// through without a NullPointerException. The setters for curvalue, configkey and
		// configvalue follow the same rule.
		this.configprefix = configprefix == null ? null : configprefix.trim();
	}

	public String getCurvalue() {
		return curvalue;
	}

	public void setCurvalue(String curvalue) {
		this.curvalue = curvalue == null ? null : curvalue.trim();
	}

	public String getConfigkey() {
		return configkey;
	}

	public void setConfigkey(String configkey) {
		this.configkey = configkey == null ? null : configkey.trim();
	}

	public String getConfigvalue() {
		return configvalue;
	}

	public void setConfigvalue(String configvalue) {
		this.configvalue = configvalue == null ? null : configvalue.trim();
	}

	public Integer getStartvalue() {
		return startvalue;
	}

	public void setStartvalue(Integer startvalue) {
		this.startvalue = startvalue;
	}

	public Integer getState() {
		return state;
	}

	public void setState(Integer state) {
		this.state = state;
	}

	public Long getSysuserid() {
		return sysuserid;
	}

	public void setSysuserid(Long sysuserid) {
		this.sysuserid = sysuserid;
	}

	public String getConfigcode() {
		return configcode;
	}

	public void setConfigcode(String configcode) {
		// Stored untrimmed, unlike the four configuration strings above.
		this.configcode = configcode;
	}

	/**
	 * Covers id through state only; checked, configcode and sysuserid do not appear.
	 */
	@Override
	public String toString() {
		return "SysConfigInfo [id=" + id + ", parentid=" + parentid + ", parentname=" + parentname + ", configprefix="
				+ configprefix + ", curvalue=" + curvalue + ", configkey=" + configkey + ", configvalue=" + configvalue
				+ ", startvalue=" + startvalue + ", state=" + state + "]";
	}

	public int getChecked() {
		return checked;
	}

	public void setChecked(int checked) {
		this.checked = checked;
	}

}
