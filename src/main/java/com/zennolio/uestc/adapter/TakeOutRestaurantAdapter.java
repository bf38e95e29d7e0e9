/*
 * Binds Restaurant items to rows with the name, main business, best-selling dish with total sales,
 * best-rated dish and a round thumbnail. The constructor loads ConfigManager from assets because
 * every bind puts the configured web host in front of the thumbnail path.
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
import com.zennolio.uestc.entity.v2.Restaurant;
import com.zennolio.uestc.util.AsyncImageLoader;
import com.zennolio.uestc.util.CircleImageView;

import java.util.List;

public class TakeOutRestaurantAdapter extends BaseAdapter {

	private Context mContext;
	private List<Restaurant> mList;
	private AsyncImageLoader loader;
	public TakeOutRestaurantAdapter(List<Restaurant> mList, Context mContext) {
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
			// Inflating with a null parent means the ListView's layout params are not applied to
			// the item layout's root.
			convertView = LayoutInflater.from(mContext).inflate(R.layout.takeout_resuar_item, null);
			holder = new MyHolder();
			holder.name_txt = (TextView) convertView.findViewById(R.id.name_txt);
			holder.merchantsmain_txt = (TextView) convertView.findViewById(R.id.merchantsmain_txt);
			holder.evaluateavgmax_txt = (TextView) convertView.findViewById(R.id.evaluateavgmax_txt);
			holder.salesmax_txt = (TextView) convertView.findViewById(R.id.salesmax_txt);
			holder.goods_image = (CircleImageView) convertView.findViewById(R.id.goods_image);
			convertView.setTag(holder);
		}else{
			holder = (MyHolder) convertView.getTag();
		}
		
		// Each call sets all four text fields again, so a recycled row never keeps the previous
		// restaurant's text.
		holder.name_txt.setText(mList.get(position).getName());
		holder.merchantsmain_txt.setText("主营："+mList.get(position).getMerchantsMain());
		// Two values share one line: the best-seller name, then a fixed run of spaces, then the
		// total sales count.
		holder.salesmax_txt.setText("热销菜品:"+mList.get(position).getSalesMax()+"      总销量："+mList.get(position).getSalesCount());
		holder.evaluateavgmax_txt.setText("最赞菜品："+mList.get(position).getEvaluateAvgMax());
		// The thumbnail is requested on every bind, including each rebind of a recycled row.
		loadImg(ConfigManager.getInstance().getConfig().getWebHost() + mList.get(position).getThumbnail(), holder.goods_image);
		
		return convertView;
	}

	
	/**
	 * Turns on file caching under the app cache directory and then starts the download. The
	 * callback sets the bitmap only when one came back.
	 */
	public void loadImg(String url, final ImageView image) {
		loader.setCache2File(true);
		loader.setCachedDir(mContext.getCacheDir().getAbsolutePath());
		loader.downloadImage(url, true, new AsyncImageLoader.ImageCallback() {
			@Override
			public void onImageLoaded(Bitmap bitmap, String imageUrl) {
				if (bitmap != null) {
					image.setImageBitmap(bitmap);
				}
			}
		});
	}

	private class MyHolder{
		TextView name_txt;//店名
		TextView merchantsmain_txt;//主营
		TextView salesmax_txt;//热销菜品
		TextView evaluateavgmax_txt;//最赞菜品
		CircleImageView goods_image;//商铺图片
	}
}
