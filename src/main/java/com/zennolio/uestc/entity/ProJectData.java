/*
 * Holds one project record's name, code, origin and price together with its pinyin and wubi lookup
 * codes. Every field is a string with a plain getter and setter.
 */
package com.zennolio.uestc.entity;

public class ProJectData {
private static final long serialVersionUID = 1L;
	
	private String    socialSecuritrName;	//医保目录内名称
	private String    socialSecuritrCode;	//社保目录内编码
	private String 	  drugOrigin;					//项目来源	
	/**
	 * Stored as text, so nothing here checks that it is numeric, and any price arithmetic needs
	 * the caller to parse it first.
	 */
	private String 	  drugPrice;                   //项目价格
	/**
	 * Like the other fields, the lookup codes are kept exactly as set, with no trimming or case
	 * change.
	 */
	private String    pinYinCodes;				//拼音码
	private String    wuBiCodes;				//五笔码
	
	
	public String getSocialSecuritrName() {
		return socialSecuritrName;
	}
	public void setSocialSecuritrName(String socialSecuritrName) {
		this.socialSecuritrName = socialSecuritrName;
	}
	public String getSocialSecuritrCode() {
		return socialSecuritrCode;
	}
	public void setSocialSecuritrCode(String socialSecuritrCode) {
		this.socialSecuritrCode = socialSecuritrCode;
	}
	public String getDrugOrigin() {
		return drugOrigin;
	}
	public void setDrugOrigin(String drugOrigin) {
		this.drugOrigin = drugOrigin;
	}
	public String getDrugPrice() {
		return drugPrice;
	}
	public void setDrugPrice(String drugPrice) {
		this.drugPrice = drugPrice;
	}
	public String getPinYinCodes() {
		return pinYinCodes;
	}
	public void setPinYinCodes(String pinYinCodes) {
		this.pinYinCodes = pinYinCodes;
	}
	public String getWuBiCodes() {
		return wuBiCodes;
	}
	public void setWuBiCodes(String wuBiCodes) {
		this.wuBiCodes = wuBiCodes;
	}
	
	
	
}
