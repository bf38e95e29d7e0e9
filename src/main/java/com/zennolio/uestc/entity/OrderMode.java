/*
 * Mutable row model for the payment chooser: id, icon resource, title, description and a selected
 * flag.
 */
package com.zennolio.uestc.entity;

/**
 * 支付方式(列表项)
 */
public class OrderMode {
	private int id;// 0 支付宝, 1 微信

	/**
	 * A drawable resource id, 0 until set.
	 */
	private int img;// 图标资源ID

	private String title;

	private String des;

	/**
	 * Primitive, so a new row starts unselected.
	 */
	private boolean choose;// 是否选中

	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}
	public int getImg() {
		return img;
	}
	public void setImg(int img) {
		this.img = img;
	}
	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public String getDes() {
		return des;
	}
	public void setDes(String des) {
		this.des = des;
	}
	public boolean isChoose() {
		return choose;
	}
	public void setChoose(boolean choose) {
		this.choose = choose;
	}
}
