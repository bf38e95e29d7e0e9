package com.zennolio.uestc.adapter;

import android.content.Context;

import com.zennolio.uestc.entity.v2.Restaurant;

import java.util.List;

/**
 * 商城的商户列表：行与外卖餐厅相同
 */
public class MallListAdapter extends TakeOutRestaurantAdapter {

	public MallListAdapter(List<Restaurant> mList, Context mContext) {
		super(mList, mContext);
	}
}
