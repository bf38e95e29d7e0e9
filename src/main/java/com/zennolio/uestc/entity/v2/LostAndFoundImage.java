/*
 * Holds four image strings for a lost-and-found item behind plain accessors with no checks, so
 * each field stays null until its setter runs.
 */
package com.zennolio.uestc.entity.v2;

import java.io.Serializable;

public class LostAndFoundImage implements Serializable {

	/**
	 * Every field is stored exactly as passed, and nothing ties the three new values to one
	 * another or to oldImage.
	 */
	private String newImage;
	private String newMaxImage;
	private String newMinImage;
	private String oldImage;
	
	public String getNewImage() {
		return newImage;
	}
	public void setNewImage(String newImage) {
		this.newImage = newImage;
	}
	public String getNewMaxImage() {
		return newMaxImage;
	}
	public void setNewMaxImage(String newMaxImage) {
		this.newMaxImage = newMaxImage;
	}
	public String getNewMinImage() {
		return newMinImage;
	}
	public void setNewMinImage(String newMinImage) {
		this.newMinImage = newMinImage;
	}
	public String getOldImage() {
		return oldImage;
	}
	public void setOldImage(String oldImage) {
		this.oldImage = oldImage;
	}
	
}
