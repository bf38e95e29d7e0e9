/*
 * Serializable coupon query and result object: names, goods type, parent name, usage and query
 * dates, amount, code, type, state, table type, phone number, user id and paging values. Most
 * accessors pass values straight through; getCouponPrice alone derives a value, preferring the
 * explicit couponPrice and otherwise truncating couponMoney to an int.
 */
package com.zennolio.uestc.entity;

import java.io.Serializable;
import java.math.BigDecimal;

/**
 * 查询优惠券信息的实体
 */
public class CouponVo implements Serializable {
	private String couponName;
	private Integer coupongoodstypeid;
	public String getCouponName() {
		return couponName;
	}
	public void setCouponName(String couponName) {
		this.couponName = couponName;
	}
	public Integer getCoupongoodstypeid() {
		return coupongoodstypeid;
	}
	public void setCoupongoodstypeid(Integer coupongoodstypeid) {
		this.coupongoodstypeid = coupongoodstypeid;
	}
	public String getParentName() {
		return parentName;
	}
	public void setParentName(String parentName) {
		this.parentName = parentName;
	}
	private String parentName;
	/**
	 * Dates are held as plain strings; nothing here parses or validates their format.
	 */
	private String usestartdate;
	private String useenddate;
	public String getUsestartdate() {
		return usestartdate;
	}
	public void setUsestartdate(String usestartdate) {
		this.usestartdate = usestartdate;
	}
	public String getUseenddate() {
		return useenddate;
	}
	public void setUseenddate(String useenddate) {
		this.useenddate = useenddate;
	}

	private Long id;
	/**
	 * Exact decimal amount; getCouponPrice reads it only when couponPrice is null.
	 */
	private BigDecimal couponMoney;

	private String couponCode;
	private String couponType;

	/**
	 * state and tableType are stored and returned as given, with no set of allowed values checked
	 * here.
	 */
	private Integer state;
	private String tableType;
	/**
	 * Kept as a String, so leading zeros and a plus sign survive as typed.
	 */
	private String phoneNo;

	private Long userid;

	private String startDate;
	private String endDate;
	/**
	 * Boxed, so null here lets getCouponPrice fall back to couponMoney; setting 0 instead blocks
	 * that fallback and the getter returns 0.
	 */
	private Integer couponPrice;
	/**
	 * Paging values, boxed and null until set.
	 */
	private Integer page;
	private Integer limit;

	public BigDecimal getCouponMoney() {
		return couponMoney;
	}

	public String getCouponCode() {
		return couponCode;
	}

	public void setCouponCode(String couponCode) {
		this.couponCode = couponCode;
	}

	public Integer getCouponPrice() {
		// The couponPrice field when set; else the value derived from couponMoney, whose
		// intValue() drops the fraction toward zero: 12.75 gives 12, -3.9 gives -3. Null when
		// neither is set.
		if (couponPrice != null || couponMoney == null) {
			return couponPrice;
		}
		// Amounts outside the int range wrap, as intValue keeps only the low 32 bits: 3000000000
		// comes back as -1294967296.
		return couponMoney.intValue();
	}

	public String getCouponType() {
		return couponType;
	}

	public String getEndDate() {
		return endDate;
	}

	public Long getId() {
		return id;
	}

	public Integer getLimit() {
		return limit;
	}

	public Integer getPage() {
		return page;
	}

	public String getPhoneNo() {
		return phoneNo;
	}

	public String getStartDate() {
		return startDate;
	}

	public Integer getState() {
		return state;
	}

	public String getTableType() {
		return tableType;
	}

	public Long getUserid() {
		return userid;
	}

	public void setCouponMoney(BigDecimal couponMoney) {
		this.couponMoney = couponMoney;
	}

	public void setCouponPrice(Integer couponPrice) {
		this.couponPrice = couponPrice;
	}

	public void setCouponType(String couponType) {
		this.couponType = couponType;
	}

	public void setEndDate(String endDate) {
		this.endDate = endDate;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public void setLimit(Integer limit) {
		this.limit = limit;
	}

	public void setPage(Integer page) {
		this.page = page;
	}

	public void setPhoneNo(String phoneNo) {
		this.phoneNo = phoneNo;
	}

	public void setStartDate(String startDate) {
		this.startDate = startDate;
	}

	public void setState(Integer state) {
		this.state = state;
	}

	public void setTableType(String tableType) {
		this.tableType = tableType;
	}

	public void setUserid(Long userid) {
		this.userid = userid;
	}

	/**
	 * The parent name is labelled subParentName in the output, and couponName is not printed.
	 */
	@Override
	public String toString() {
		// Prints the couponPrice field itself; the getter falls back to couponMoney when it is null.
		return "CouponVo [id=" + id + ", couponMoney=" + couponMoney
				+ ", couponType=" + couponType + ", state=" + state
				+ ", tableType=" + tableType + ", phoneNo=" + phoneNo
				+ ", userid=" + userid + ", coupongoodstypeid="
				+ coupongoodstypeid + ", subParentName=" + parentName
				+ ", startDate=" + startDate + ", endDate=" + endDate
				+ ", usestartdate=" + usestartdate + ", useenddate="
				+ useenddate + ", couponPrice=" + couponPrice + ", page="
				+ page + ", limit=" + limit + ", couponCode=" + couponCode
				+ "]";
	}

}
