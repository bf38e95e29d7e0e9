/*
 * Carries one product line of a submitted order: product id and count, old and total prices as
 * BigDecimal, an optional coupon id and an outtradeno string. All of these are set and read
 * through plain accessors.
 */
package com.zennolio.uestc.entity;

import java.io.Serializable;
import java.math.BigDecimal;

public class Order_Submit implements Serializable {

	private BigDecimal oldprice;
	/**
	 * Primitive ints default to 0, so an unset product id or count looks the same as an explicit
	 * zero.
	 */
	private int productcount;
	private int productid;
	private BigDecimal totalprice;
	/**
	 * A boxed Long, so unlike the int fields it can be null.
	 */
	private Long usercouponid;
	private String outtradeno;

	
	
	
	public Long getUsercouponid() {
		return usercouponid;
	}

	public void setUsercouponid(Long usercouponid) {
		this.usercouponid = usercouponid;
	}

	public String getOuttradeno() {
		return outtradeno;
	}

	public void setOuttradeno(String outtradeno) {
		this.outtradeno = outtradeno;
	}

	/**
	 * Lets an instance be created empty and then filled through the setters.
	 */
	public Order_Submit() {
		super();
	}

	public BigDecimal getOldprice() {
		return oldprice;
	}

	public void setOldprice(BigDecimal oldprice) {
		this.oldprice = oldprice;
	}

	public int getProductcount() {
		return productcount;
	}

	public void setProductcount(int productcount) {
		this.productcount = productcount;
	}

	public int getProductid() {
		return productid;
	}

	public void setProductid(int productid) {
		this.productid = productid;
	}

	public BigDecimal getTotalprice() {
		return totalprice;
	}

	public void setTotalprice(BigDecimal totalprice) {
		this.totalprice = totalprice;
	}

	@Override
	public String toString() {
		return "Order_Submit [oldprice=" + oldprice + ", productcount="
				+ productcount + ", productid=" + productid + ", totalprice="
				+ totalprice + ", usercouponid=" + usercouponid
				+ ", outtradeno=" + outtradeno + "]";
	}

}
