/*
 * Getter-only record of one submitted opinion and its reply; with no setters or constructor
 * arguments, its private fields can only be filled reflectively.
 */
package com.zennolio.uestc.entity.v2;

/**
 * 意见建议记录及后勤回复
 */
public class AdviceRecord {

	private String id;
	private String content;// 意见内容
	private String opinionTime;// 提交时间
	private int replyState;// 0 未回复
	private String replyContent;// 回复内容

	public String getId() {
		return id;
	}
	public String getContent() {
		return content;
	}
	public String getOpinionTime() {
		return opinionTime;
	}
	public int getReplyState() {
		return replyState;
	}
	public String getReplyContent() {
		return replyContent;
	}
}
