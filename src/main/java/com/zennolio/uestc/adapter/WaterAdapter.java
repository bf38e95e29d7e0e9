/*
 * Binds BizGoods items to rows with the name, unit price in yuan, sold count, description and a
 * thumbnail. The list is the caller's own object, so the activity refills it and calls
 * notifyDataSetChanged rather than passing in a new list.
 */
package com.zennolio.uestc.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zennolio.uestc.activity.R;
import com.zennolio.uestc.config.ConfigManager;
import com.zennolio.uestc.entity.BizGoods;
import com.zennolio.uestc.util.AsyncImageLoader;

import java.util.List;

public class WaterAdapter extends BaseAdapter {

	private Context mContext;
	private List<BizGoods> mList;
	private AsyncImageLoader loader;
	public WaterAdapter(List<BizGoods> mList, Context mContext) {
		super();
		this.mList = mList;
		this.mContext = mContext;
		this.loader = new AsyncImageLoader(mContext.getApplicationContext());
		ConfigManager.getInstance().loader(mContext.getAssets());
	}

	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public Object getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		MyHolder holder = null;
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.water_deliver_item, null);
			holder = new MyHolder();
			holder.name_txt = (TextView) convertView.findViewById(R.id.name_txt);
			holder.price_txt = (TextView) convertView.findViewById(R.id.price_txt);
			holder.num_txt = (TextView) convertView.findViewById(R.id.num_txt);
			holder.content_txt = (TextView) convertView.findViewById(R.id.content_txt);
			holder.goods_image = (ImageView) convertView.findViewById(R.id.goods_image);
			convertView.setTag(holder);
		}else{
			holder = (MyHolder) convertView.getTag();
		}
		holder.name_txt.setText(mList.get(position).getGoodsname());
		// For example, a price of 3 shows as 单价：3元.
		holder.price_txt.setText("单价："+mList.get(position).getPrice()+"元");
		holder.num_txt.setText("已售： "+mList.get(position).getSalesnum());
		holder.content_txt.setText(mList.get(position).getDescription());
		// The thumbnail URL is the web host loaded from assets in the constructor, followed by the
		// item's thumbnail path.
		loadImg(ConfigManager.getInstance().getConfig().getWebHost() + mList.get(position).getThumbnail(), holder.goods_image);
		return convertView;
	}

	
	public void loadImg(String url, final ImageView image) {
		image.setImageDrawable(null);// 复用的行先清掉上一个商品的图片
		// The URL tag records which image this view wants now, and the callback checks against it.
		image.setTag(url);
		loader.setCache2File(true);
		loader.setCachedDir(mContext.getCacheDir().getAbsolutePath());
		// Example: a row first bound to URL A is recycled for URL B. When A finishes later the tag
		// is B, so A's bitmap is dropped and only B's is shown.
		loader.downloadImage(url, true, new AsyncImageLoader.ImageCallback() {
			@Override
			public void onImageLoaded(Bitmap bitmap, String imageUrl) {
				if (bitmap != null && imageUrl.equals(image.getTag())) {// 行已换给别的商品时不显示
					image.setImageBitmap(bitmap);
				}
			}
		});
	}

	private class MyHolder{
		TextView name_txt;//商品名称
		TextView price_txt;//价格
		TextView num_txt;//已售数量
		TextView content_txt;//内容
		ImageView goods_image;//商品图片
	}
}
