/*
 * Reuses WaterAdapter's goods rows unchanged for one merchant's goods; only the constructor is
 * forwarded.
 */
package com.zennolio.uestc.adapter;

import android.content.Context;

import com.zennolio.uestc.entity.BizGoods;

import java.util.List;

/**
 * 商城某商户的商品列表：行与送水商品相同
 */
public class MallGoodsListAdapter extends WaterAdapter {

	public MallGoodsListAdapter(List<BizGoods> mList, Context mContext) {
		super(mList, mContext);
	}
}
