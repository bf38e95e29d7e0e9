/*
 * Binds LostAndFoud items to rows with the item name, contact address, contact person, phone and a
 * thumbnail, and forwards delete taps to LostAndFoundCallback. The constructor loads ConfigManager
 * from the app's assets so the web host is ready when rows put it in front of image paths. The
 * public isMyself flag decides whether delete icons show, and a change takes effect on the next
 * bind.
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
import com.zennolio.uestc.entity.v2.LostAndFoud;
import com.zennolio.uestc.util.AsyncImageLoader;

import java.util.List;

public class LostAndFoundAdapter extends BaseAdapter {

	private Context mContext;
	private List<LostAndFoud> mList;
	/**
	 * This is read on every bind. True shows the delete icon on all rows and false hides it.
	 */
	public boolean isMyself=false;
	private LostAndFoundCallback callback;
	private AsyncImageLoader loader;
	public LostAndFoundAdapter(List<LostAndFoud> mList, Context mContext) {
		super();
		this.mList = mList;
		this.mContext = mContext;
		this.loader = new AsyncImageLoader(mContext.getApplicationContext());
		ConfigManager.getInstance().loader(mContext.getAssets());
	}

	public void setOnLostAndFoundCallback(LostAndFoundCallback callback){
		this.callback = callback;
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
			convertView = LayoutInflater.from(mContext).inflate(R.layout.lost_and_found_item, null);
			holder = new MyHolder();
			holder.name_txt = (TextView) convertView.findViewById(R.id.name_txt);
			holder.address_txt = (TextView) convertView.findViewById(R.id.address_txt);
			holder.contanct_txt = (TextView) convertView.findViewById(R.id.contanct_txt);
			holder.mobile_txt = (TextView) convertView.findViewById(R.id.mobile_txt);
			holder.goods_image = (ImageView) convertView.findViewById(R.id.goods_image);
			holder.delete_image = (ImageView) convertView.findViewById(R.id.delete_image);
			convertView.setTag(holder);
		}else{
			holder = (MyHolder) convertView.getTag();
		}
		// The position stored in the tag is read at click time, so a recycled row reports the item
		// it shows now.
		holder.delete_image.setTag(position);
		holder.delete_image.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				int poz = (Integer) v.getTag();
				callback.onDelete(mList.get(poz).getId());
			}
		});
		if(isMyself){
			holder.delete_image.setVisibility(View.VISIBLE);
		}else{
			holder.delete_image.setVisibility(View.GONE);
		}
		holder.name_txt.setText(mList.get(position).getGoodsName());
		holder.address_txt.setText("联系地址："+mList.get(position).getPickupAddress());
		holder.contanct_txt.setText("联系人："+mList.get(position).getPickupName());
		holder.mobile_txt.setText("联系电话："+mList.get(position).getPickupNamePhone());
		// Only the first image in the item's list is used, through its getNewMinImage path. An
		// empty list clears the thumbnail instead of loading one.
		if(!mList.get(position).getLostAndFoundImage().isEmpty()){
			loadImg(ConfigManager.getInstance().getConfig().getWebHost() + mList.get(position).getLostAndFoundImage().get(0).getNewMinImage(), holder.goods_image);
		}else{
			holder.goods_image.setImageDrawable(null);
		}
		return convertView;
	}

	
	public void loadImg(String url, final ImageView image) {
		// The cache settings are applied again on each call, so images are cached to files under
		// the app cache directory.
		loader.setCache2File(true);
		loader.setCachedDir(mContext.getCacheDir().getAbsolutePath());
		loader.downloadImage(url, true, new AsyncImageLoader.ImageCallback() {
			@Override
			public void onImageLoaded(Bitmap bitmap, String imageUrl) {
				// A null bitmap leaves whatever the view already shows.
				if (bitmap != null) {
					image.setImageBitmap(bitmap);
				}
			}
		});
	}
	public interface LostAndFoundCallback{
		public void onDelete(String id);
	}
	private class MyHolder{
		TextView name_txt;//物品名称
		TextView address_txt;//联系地址
		TextView contanct_txt;//联系人
		TextView mobile_txt;//联系电话
		ImageView goods_image;//物品图片
		ImageView delete_image;//删除图片
	}
}
