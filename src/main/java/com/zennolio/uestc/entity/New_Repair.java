/*
 * Read-only id and name pair, filled from outside because there are no setters.
 */
package com.zennolio.uestc.entity;

/**
 * 报修类型或报修区域(树节点)
 */
public class New_Repair {
	private Integer id;

	private String parentname;// 名称

	public Integer getId() {
		return id;
	}
	public String getParentname() {
		return parentname;
	}
}
