/*
 * Holds one repair service evaluation: an int id, text ratings for service attitude, work
 * efficiency and repair quality, and a free-text review, with plain accessors.
 */
package com.zennolio.uestc.entity;

public class New_Evaluate {
	/**
	 * Primitive int, so it reads 0 until set; the ratings are Strings, so no numeric range is
	 * enforced here.
	 */
	private int id;
	// 服务态度
	private String serviceattitude;
	// 工作效率
	private String serviceratae;
	// 维修质量
	private String repairquality;
	// 维修服务评价
	private String evaluation;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getServiceattitude() {
		return serviceattitude;
	}

	public void setServiceattitude(String serviceattitude) {
		this.serviceattitude = serviceattitude;
	}

	public String getServiceratae() {
		return serviceratae;
	}

	public void setServiceratae(String serviceratae) {
		this.serviceratae = serviceratae;
	}

	public String getRepairquality() {
		return repairquality;
	}

	public void setRepairquality(String repairquality) {
		this.repairquality = repairquality;
	}

	public String getEvaluation() {
		return evaluation;
	}

	public void setEvaluation(String evaluation) {
		this.evaluation = evaluation;
	}
}
