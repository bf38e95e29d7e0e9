/*
 * Serializable record of one disease catalogue entry: id, coding, name, English chemical name,
 * type and two lookup code strings. The fields are public as well as having getters and setters,
 * so other code can bypass the accessors; both routes read and write the same fields.
 */
package com.zennolio.uestc.entity;

import java.io.Serializable;

public class DiseaseDirctory implements Serializable {
	/**
	 * Boxed Integer id, null until assigned; equals and hashCode are not overridden, so instances
	 * compare by reference.
	 */
	public Integer id;
    public String aaz164;
    public String diseaseCoding;
    public String diseaseName;
    public String englishChemicalName;
    public Integer diseaseType;
    public String wbCode;
    public String pyCode;
	public Integer getId() {
		return id;
	}
	public void setId(Integer id) {
		this.id = id;
	}
	public String getAaz164() {
		return aaz164;
	}
	public void setAaz164(String aaz164) {
		this.aaz164 = aaz164;
	}
	public String getDiseaseCoding() {
		return diseaseCoding;
	}
	public void setDiseaseCoding(String diseaseCoding) {
		this.diseaseCoding = diseaseCoding;
	}
	public String getDiseaseName() {
		return diseaseName;
	}
	public void setDiseaseName(String diseaseName) {
		this.diseaseName = diseaseName;
	}
	public String getEnglishChemicalName() {
		return englishChemicalName;
	}
	public void setEnglishChemicalName(String englishChemicalName) {
		this.englishChemicalName = englishChemicalName;
	}
	public Integer getDiseaseType() {
		return diseaseType;
	}
	public void setDiseaseType(Integer diseaseType) {
		this.diseaseType = diseaseType;
	}
	public String getWbCode() {
		return wbCode;
	}
	public void setWbCode(String wbCode) {
		this.wbCode = wbCode;
	}
	public String getPyCode() {
		return pyCode;
	}
	public void setPyCode(String pyCode) {
		this.pyCode = pyCode;
	}
    
}
