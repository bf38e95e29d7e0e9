/*
 * Feeds a grid of home function cells, each an icon and a name taken from a HomeItemEntity list.
 * getView recycles cells through a holder kept in the view tag, sets the name at once and passes
 * the icon's URL to one shared AsyncImageLoader, whose callback sets the bitmap when it arrives.
 * The list is held by reference, so its changes show after the grid is notified.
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
import com.zennolio.uestc.entity.v2.HomeItemEntity;
import com.zennolio.uestc.util.AsyncImageLoader;
import com.zennolio.uestc.util.ImageUtil;

import java.util.List;

/**
 * 首页功能宫格：图标 + 名称
 */
public class FuncGridViewAdapter extends BaseAdapter {

	private Context mContext;
	private List<HomeItemEntity> mList;
	private AsyncImageLoader loader;
	public FuncGridViewAdapter(Context mContext, List<HomeItemEntity> mList) {
		super();
		this.mContext = mContext;
		this.mList = mList;
		this.loader = new AsyncImageLoader(mContext.getApplicationContext());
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
		// A cell is inflated only when the grid offers none to reuse; the holder keeps the two
		// looked-up views so findViewById runs once per cell.
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.func_gridview_item_item, null);
			holder = new MyHolder();
			holder.imgIcon = (ImageView) convertView.findViewById(R.id.imgIcon);
			holder.txtName = (TextView) convertView.findViewById(R.id.txtName);
			convertView.setTag(holder);
		}else{
			holder = (MyHolder) convertView.getTag();
		}
		holder.txtName.setText(mList.get(position).getName());
		// ImageUtil turns the entity's stored image value into the URL that is downloaded.
		loadImg(ImageUtil.getImageUrl(mContext, mList.get(position).getImageurl()), holder.imgIcon);
		return convertView;
	}

	public void loadImg(String url, final ImageView image) {
		// The cache settings are applied again on every call and point file caching at the app's
		// cache directory.
		loader.setCache2File(true);
		loader.setCachedDir(mContext.getCacheDir().getAbsolutePath());
		loader.downloadImage(url, true, new AsyncImageLoader.ImageCallback() {
			@Override
			public void onImageLoaded(Bitmap bitmap, String imageUrl) {
				// A null bitmap leaves the image view showing whatever it had before.
				if (bitmap != null) {
					image.setImageBitmap(bitmap);
				}
			}
		});
	}

	private class MyHolder{
		ImageView imgIcon;//功能图标
		TextView txtName;//功能名称
	}
}
