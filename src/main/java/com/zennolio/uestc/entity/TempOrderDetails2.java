/*
 * Has the same shape as TempOrderDetails but without categoryid. Its toString still uses the
 * TempOrderDetails label, so log lines from both classes start alike.
 */
package com.zennolio.uestc.entity;

//用于中间传递

public class TempOrderDetails2 {
	private String merchantid; // 商家的id

	

	private int page;

	

	public String getMerchantid() {
		return merchantid;
	}

	public int getPage() {
		return page;
	}

	

	public void setMerchantid(String merchantid) {
		this.merchantid = merchantid;
	}

	public void setPage(int page) {
		this.page = page;
	}

	@Override
	public String toString() {
		return "TempOrderDetails [merchantid=" + merchantid + ", page=" + page + "]";
	}

	

}
