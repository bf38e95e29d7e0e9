/*
 * Serializable attachment record: the user-facing file name, the stored file name, a storage path
 * and a display path, plus a type key and a numeric value for that key. Accessors pass values
 * through, and toString prints every field.
 */
package com.zennolio.uestc.entity;

import java.io.Serializable;

public class New_Attachment implements Serializable{
	/**
	 * A fixed serialVersionUID keeps serialized instances readable after compatible edits; change
	 * it only when the stored form must stop being compatible.
	 */
	private static final long serialVersionUID = -3680488632429172186L;
	//主键
	 private Integer id;
	 //真实文件名称
	 private String realfilename;
	 //存储 文件名称
	 private String filename;
	 //存储 文件 路径  
	 private String spath;
	 //显示 文件 路径 
	 private String lpath;
	 //类型
	 private String typekey;
	 //类型对应的值
	 private Long typevalue;
	public Integer getId() {
		return id;
	}
	public void setId(Integer id) {
		this.id = id;
	}
	public String getRealfilename() {
		return realfilename;
	}
	public void setRealfilename(String realfilename) {
		this.realfilename = realfilename;
	}
	public String getFilename() {
		return filename;
	}
	public void setFilename(String filename) {
		this.filename = filename;
	}
	public String getSpath() {
		return spath;
	}
	public void setSpath(String spath) {
		this.spath = spath;
	}
	public String getLpath() {
		return lpath;
	}
	public void setLpath(String lpath) {
		this.lpath = lpath;
	}
	public String getTypekey() {
		return typekey;
	}
	public void setTypekey(String typekey) {
		this.typekey = typekey;
	}
	public Long getTypevalue() {
		return typevalue;
	}
	public void setTypevalue(Long typevalue) {
		this.typevalue = typevalue;
	}
	@Override
	public String toString() {
		// Null fields print as the word null.
		return "New_Attachment [id=" + id + ", realfilename=" + realfilename
				+ ", filename=" + filename + ", spath=" + spath + ", lpath="
				+ lpath + ", typekey=" + typekey + ", typevalue=" + typevalue
				+ "]";
	}
}
