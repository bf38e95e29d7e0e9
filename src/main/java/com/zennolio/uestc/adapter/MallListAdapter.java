/*
 * Lists mall merchants with the takeout restaurant row, then replaces its sales line with best
 * seller and total sales and hides the rating line.
 */
package com.zennolio.uestc.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zennolio.uestc.activity.R;
import com.zennolio.uestc.entity.v2.Restaurant;

import java.util.List;

/**
 * 商城的商户列表：行与外卖餐厅相同，只显示热销商品与总销量
 */
public class MallListAdapter extends TakeOutRestaurantAdapter {

	public MallListAdapter(List<Restaurant> mList, Context mContext) {
		super(mList, mContext);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// The parent inflates or recycles the row first, so the text and visibility set afterwards
		// override whatever it put there.
		View row = super.getView(position, convertView, parent);
		Restaurant restaurant = (Restaurant) getItem(position);
		((TextView) row.findViewById(R.id.salesmax_txt)).setText("热销商品：" + restaurant.getSalesMax() + "      总销量：" + restaurant.getSalesCount());
		row.findViewById(R.id.evaluateavgmax_txt).setVisibility(View.GONE);
		return row;
	}
}
