/*
 * Serializable record of an advertisement entry, carrying its image, jump content and type, time
 * strings, creator and state, plus coupon details such as amount, counts, code, text and two extra
 * image URLs. Apart from getImageurl, the accessors read and write fields unchanged. Identity for
 * equals and hashCode comes from id only, so two separately built instances with the same id count
 * as one entry in a hash set or as one key in a map.
 */
package com.zennolio.uestc.entity;

import java.io.Serializable;
import java.math.BigDecimal;

/**
 * 	该实体对应广告信息
 */
public class BizAction implements Serializable {

	/** 主键 */
	private Long id;
	/** 图片路径 */
	private String imageurl;
	/** 跳转内容 */
	private String content;
	/** 跳转类型 */
	private Integer type;
	/** 关联主键 */
	private Long relateid;
	/** 创建时间 */
	private String createtimesrc;
	/** 结束时间 */
	private String endtimesrc;
	/** 创建人 */
	private Long createid;
	/** 标志状态 */
	private Integer state;
	/** 创建人员名 */
	private String createname;
	/** 标题 */
	private String title;

	/** 优惠卷状态 */
	private Integer couponstate;
	/** 发放数量 */
	private Integer couponnum;
	/** 剩余数量 */
	private Integer leftnum;
	/** 优惠卷类型 */
	private String coupontype;
	/** 优惠券编号 */
	private String couponcode;
	/** 优惠券信息 */
	private String couponinfo;
	/** 优惠券名称 */
	private String couponname;
	
	/**
	 * Two further image URLs kept beside imageurl; their getters return them as stored, with no
	 * default-image fallback.
	 */
	private String maximgurl;
	private String minimgurl;
	/**
	 * @return the id
	 */
	public Long getId() {
		return id;
	}

	/**
	 * Start time string, kept beside createtimesrc and endtimesrc but with a name ending in str;
	 * its accessors follow that spelling.
	 */
	private String starttimestr; 

	public String getStarttimestr() {
		return starttimestr;
	}

	public void setStarttimestr(String starttimestr) {
		this.starttimestr = starttimestr;
	}

	/**
	 * @param id
	 *            the id to set
	 */
	public void setId(Long id) {
		this.id = id;
	}

	/**
	 * @return the type
	 */
	public Integer getType() {
		return type;
	}

	/**
	 * @param type
	 *            the type to set
	 */
	public void setType(Integer type) {
		this.type = type;
	}

	public String getImageurl() {
		// Returns a fixed relative path to a default picture when the stored URL is null or empty,
		// so callers never get null here. A URL made only of spaces is not empty and is returned
		// as is. The setter keeps the raw value, so the field itself may still be null.
		return imageurl == null||imageurl.isEmpty() ? "resources/img/user_photo.png" : imageurl;
	}

	public void setImageurl(String imageurl) {
		this.imageurl = imageurl;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public Long getRelateid() {
		return relateid;
	}

	public void setRelateid(Long relateid) {
		this.relateid = relateid;
	}

	public String getCreatetimesrc() {
		return createtimesrc;
	}

	public void setCreatetimesrc(String createtimesrc) {
		this.createtimesrc = createtimesrc;
	}

	public Long getCreateid() {
		return createid;
	}

	public void setCreateid(Long createid) {
		this.createid = createid;
	}

	public Integer getState() {
		return state;
	}

	public void setState(Integer state) {
		this.state = state;
	}

	public String getCreatename() {
		return createname;
	}

	public void setCreatename(String createname) {
		this.createname = createname;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getEndtimesrc() {
		return endtimesrc;
	}

	public void setEndtimesrc(String endtimesrc) {
		this.endtimesrc = endtimesrc;
	}

	
	public BigDecimal getCouponmoney() {
		return couponmoney;
	}

	public void setCouponmoney(BigDecimal couponmoney) {
		this.couponmoney = couponmoney;
	}

	/**
	 * Coupon amount as BigDecimal, which keeps decimal fractions exact.
	 */
	private BigDecimal couponmoney; 

	public Integer getCouponstate() {
		return couponstate;
	}

	public void setCouponstate(Integer couponstate) {
		this.couponstate = couponstate;
	}

	public Integer getCouponnum() {
		return couponnum;
	}

	public void setCouponnum(Integer couponnum) {
		this.couponnum = couponnum;
	}

	public Integer getLeftnum() {
		return leftnum;
	}

	public void setLeftnum(Integer leftnum) {
		this.leftnum = leftnum;
	}

	public String getCoupontype() {
		return coupontype;
	}

	public void setCoupontype(String coupontype) {
		this.coupontype = coupontype;
	}

	public String getCouponcode() {
		return couponcode;
	}

	public void setCouponcode(String couponcode) {
		this.couponcode = couponcode;
	}

	public String getMaximgurl() {
		return maximgurl;
	}

	public void setMaximgurl(String maximgurl) {
		this.maximgurl = maximgurl;
	}

	public String getMinimgurl() {
		return minimgurl;
	}

	public void setMinimgurl(String minimgurl) {
		this.minimgurl = minimgurl;
	}

	public String getCouponname() {
		return couponname;
	}

	public void setCouponname(String couponname) {
		this.couponname = couponname;
	}

	public String getCouponinfo() {
		return couponinfo;
	}

	public void setCouponinfo(String couponinfo) {
		this.couponinfo = couponinfo;
	}

	@Override
	public boolean equals(Object obj) {
		// The same reference is equal at once; otherwise true is reached only for another object
		// of exactly this class whose id has the same long value.
		if (this != obj) {
			if (obj == null) {
				return false;
			} else if (getClass() != obj.getClass()) {
				return false;
			} else {
				if (obj instanceof BizAction) {
					// Comparing longValue() avoids Long reference equality, which would report
					// false for two distinct boxed objects both holding, say, 1000.
					BizAction o = (BizAction) obj;
					// Equality rests on id alone. An object without an id equals only itself.
					if (o.getId() == null || this.getId() == null
							|| o.getId().longValue() != (this.getId().longValue())) {
						return false;
					}
				} else {
					return false;
				}
			}
		}
		return true;
	}

	@Override
	public int hashCode() {
		// From id alone, as equals.
		return id == null ? 0 : id.hashCode();
	}
}
