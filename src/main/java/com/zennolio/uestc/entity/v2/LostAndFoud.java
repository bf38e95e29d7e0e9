/*
 * Getter-only record of one lost-and-found item with its contact details and its images; it is
 * Serializable so it can be passed between screens whole.
 */
package com.zennolio.uestc.entity.v2;

import java.io.Serializable;
import java.util.List;

/**
 * 失物招领信息
 */
public class LostAndFoud implements Serializable {

	private String id;
	private String goodsName;// 物品名称
	private String pickupAddress;// 联系地址
	private String pickupName;// 联系人
	private String pickupNamePhone;// 联系电话
	/**
	 * Java serialization walks this list too, so serializing the item succeeds only if
	 * LostAndFoundImage is itself Serializable.
	 */
	private List<LostAndFoundImage> lostAndFoundImage;// 物品图片

	public String getId() {
		return id;
	}
	public String getGoodsName() {
		return goodsName;
	}
	public String getPickupAddress() {
		return pickupAddress;
	}
	public String getPickupName() {
		return pickupName;
	}
	public String getPickupNamePhone() {
		return pickupNamePhone;
	}
	public List<LostAndFoundImage> getLostAndFoundImage() {
		return lostAndFoundImage;
	}
}
