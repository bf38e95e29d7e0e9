/*
 * Read-only notice with title, content and creation time text; having no setters, it gets its
 * values from deserialization.
 */
package com.zennolio.uestc.entity;

/**
 * 通知公告
 */
public class Notice {
	private String title;

	private String content;

	private String createDate;// 发布时间

	public String getTitle() {
		return title;
	}
	public String getContent() {
		return content;
	}
	public String getCreateDate() {
		return createDate;
	}
}
