/*
 * Read-only review summary: reviewer, time text and average score, filled only from outside
 * because there are no setters.
 */
package com.zennolio.uestc.entity;

import java.io.Serializable;

/**
 * 商品评价
 */
@SuppressWarnings("serial")
public class EvaluationVo implements Serializable {
	private String userName;// 评价人

	private String evaluationTime;// 评价时间 yyyy-MM-dd...

	private Integer averageScore;// 平均分

	public String getUserName() {
		return userName;
	}
	public String getEvaluationTime() {
		return evaluationTime;
	}
	public Integer getAverageScore() {
		return averageScore;
	}
}
