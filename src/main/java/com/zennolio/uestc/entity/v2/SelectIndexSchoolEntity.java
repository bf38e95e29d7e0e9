/*
 * Groups five lists of HomeItemEntity for one index response, each with its own accessors. Setters
 * keep the caller's list reference and getters return that same reference, so edits made through
 * either side are shared; a list that was never set reads as null.
 */
package com.zennolio.uestc.entity.v2;

import java.io.Serializable;
import java.util.List;

public class SelectIndexSchoolEntity implements Serializable {

	/**
	 * Each list may be null or empty independently of the others.
	 */
	private List<HomeItemEntity> read;//文学
	private List<HomeItemEntity> ad;//广告栏
	private List<HomeItemEntity> carousel;//轮播图
	private List<HomeItemEntity> dishes;//菜品
	private List<HomeItemEntity> roller;//滚动图
	public List<HomeItemEntity> getRead() {
		return read;
	}
	public void setRead(List<HomeItemEntity> read) {
		this.read = read;
	}
	public List<HomeItemEntity> getAd() {
		return ad;
	}
	public void setAd(List<HomeItemEntity> ad) {
		this.ad = ad;
	}
	public List<HomeItemEntity> getCarousel() {
		return carousel;
	}
	public void setCarousel(List<HomeItemEntity> carousel) {
		this.carousel = carousel;
	}
	public List<HomeItemEntity> getDishes() {
		return dishes;
	}
	public void setDishes(List<HomeItemEntity> dishes) {
		this.dishes = dishes;
	}
	public List<HomeItemEntity> getRoller() {
		return roller;
	}
	public void setRoller(List<HomeItemEntity> roller) {
		this.roller = roller;
	}
	
}
