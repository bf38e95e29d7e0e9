/*
 * Getter-only record of one home-screen entry; it is Serializable, so a whole instance can be put
 * into an Intent or a Bundle.
 */
package com.zennolio.uestc.entity.v2;

import java.io.Serializable;

/**
 * 首页的一项(功能入口等)；pkid 决定点击后打开的页面
 */
public class HomeItemEntity implements Serializable {

	private Integer pkid;// 功能标识
	private String name;// 显示名称
	private String imageurl;// 图标(相对 webHost 的路径)

	public Integer getPkid() {
		return pkid;
	}
	public String getName() {
		return name;
	}
	public String getImageurl() {
		return imageurl;
	}
}
