/*
 * Shows a paged news list for the signed-in user's school. It reads the stored user from DBManager
 * and builds a pull-to-refresh ZrcListView. It then fetches pages of ten from "selectNewsByPage"
 * through ThreadHelper, whose run result (the response or the caught exception) goes to result.
 * Each response's "data" field is DES-decrypted and parsed by Gson into New_News items. refresh
 * resets page to 1 and replaces the shared news list, while loadMore increments page and appends
 * to it. MyAdapter and the click listener read that same list, rows load thumbnails
 * asynchronously, and a tap passes the row's fields to NewsInfoActivity.
 */
package com.zennolio.uestc.fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.zennolio.uestc.activity.App;
import com.zennolio.uestc.activity.NewsInfoActivity;
import com.zennolio.uestc.activity.R;
import com.zennolio.uestc.commons.ThreadHandler;
import com.zennolio.uestc.commons.ThreadHelper;
import com.zennolio.uestc.config.ConfigManager;
import com.zennolio.uestc.db.DBManager;
import com.zennolio.uestc.entity.New_News;
import com.zennolio.uestc.entity.New_Temp_News;
import com.zennolio.uestc.entity.New_User;
import com.zennolio.uestc.util.AsyncImageLoader;
import com.zennolio.uestc.util.DESUtil;
import com.zennolio.uestc.util.HttpUtil;
import com.zennolio.uestc.util.LogUtits;
import com.zennolio.uestc.util.SimpleFooter;
import com.zennolio.uestc.util.SimpleHeader;
import com.zennolio.uestc.util.ZrcListView;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class NewsFragment extends Fragment {

	private static final String TAG = "NewsFragment";
	/**
	 * Null until the first successful refresh, which getCount treats as zero rows; refresh
	 * replaces it wholesale and loadMore appends to it.
	 */
	private List<New_News> news = null;
	/**
	 * Rebuilt on every request with one "json" parameter holding the serialized New_Temp_News.
	 */
	private List<NameValuePair> params;
	private ZrcListView listView;
	/**
	 * The Handler binds to the looper of the thread that constructs this fragment.
	 */
	private ThreadHelper helper = new ThreadHelper(new Handler());
	private MyAdapter adapter;
	/**
	 * One-based index of the last requested page: refresh sets it to 1, and loadMore increments it
	 * before sending, so the first load-more after a refresh asks for page 2.
	 */
	private int page;
	private DBManager dbManager;
	/**
	 * Must be non-null once requests start, since both request builders call user.getSchool() to
	 * scope the news to a school.
	 */
	private New_User user;
	private View footer_button;
	AsyncImageLoader loader;

	public NewsFragment() {
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		dbManager = new DBManager(getActivity());
		user = dbManager.queryUser();
		View mainView = inflater.inflate(R.layout.news, container, false);
		footer_button = getActivity().getLayoutInflater().inflate(
				R.layout.footer_button_small, null);
		// Config must be loaded here because getView later reads getConfig().getWebHost() to build
		// thumbnail URLs.
		ConfigManager.getInstance().loader(getActivity().getAssets());
		loader = new AsyncImageLoader(getActivity().getApplicationContext());
		listView = (ZrcListView) mainView.findViewById(R.id.zListView);
		// 设置下拉刷新的样式（可选，但如果没有Header则无法下拉刷新）
		SimpleHeader header = new SimpleHeader(getActivity());
		header.setTextColor(App.title_orange);
		header.setCircleColor(App.title_orange);
		listView.setHeadable(header);

		// 设置加载更多的样式（可选）
		SimpleFooter footer = new SimpleFooter(getActivity());
		footer.setCircleColor(App.title_orange);
		listView.setFootable(footer);

		// 设置列表项动画
		listView.setItemAnimForTopIn(R.anim.topitem_in);
		listView.setItemAnimForBottomIn(R.anim.bottomitem_in);

		// 设置下拉刷新的听者
		listView.setOnRefreshStartListener(new ZrcListView.OnStartListener() {
			@Override
			public void onStart() {
				refresh();
			}
		});

		// 设置加载更多的听者
		listView.setOnLoadMoreStartListener(new ZrcListView.OnStartListener() {
			@Override
			public void onStart() {
				loadMore();
			}
		});

		adapter = new MyAdapter();
		// 设置ListView的数据适配器
		listView.setAdapter(adapter);
		// Starting the header refresh fires the refresh listener, so the very first page load goes
		// through refresh().
		listView.refresh();

		listView.setOnItemClickListener(new ZrcListView.OnItemClickListener() {
			@Override
			public void onItemClick(ZrcListView parent, View view,
					int position, long id) {
				Intent intent = new Intent();
				Bundle bundle = new Bundle();
				// position indexes news directly, so the list must match what the adapter last
				// reported.
				bundle.putString("title", news.get(position).getTitle());
				bundle.putString("content", news.get(position).getContent());
				bundle.putString("createTime", news.get(position)
						.getCreateDate());
				bundle.putString("creator", news.get(position).getPublishname());
				intent.putExtras(bundle);
				intent.setClass(getActivity(), NewsInfoActivity.class);
				startActivity(intent);
			}
		});
		return mainView;
	}

	// 第一次获取数据与刷新最新数据等同
	private void refresh() {
		helper.dataHander(new ThreadHandler() {
			@Override
			public Object run() {
				Object obj = null;
				params = new ArrayList<NameValuePair>();
				page = 1;
				New_Temp_News request = new New_Temp_News();
				request.setLimit(10);
				request.setPage(page);
				// Requests ten items per page, filtered by the user's school.
				request.setMark(1);
				request.setSchoolid(user.getSchool());
				Gson gson = new Gson();
				params.add(new BasicNameValuePair("json", gson.toJson(request)));

				String url = "selectNewsByPage";
				try {
					obj = new HttpUtil().excute(getActivity(), params, url);
				} catch (Exception e2) {
					obj = e2;
					e2.printStackTrace();
				}
				return obj;
			}

			@SuppressLint("NewApi")
			@Override
			public void result(Object result) {
				// When result is an exception its toString is not JSON, the parse throws, and
				// decryptData stays null; the instanceof check below then reports the failure.
				String decryptData = null;
				try {
					decryptData = new JSONObject(result.toString())
							.getString("data");
					decryptData = DESUtil.decrypt(decryptData);
					LogUtits.e(TAG, "selectNewsByPage decryptData："
							+ decryptData);
				} catch (Exception e1) {
					e1.printStackTrace();
				}

				if (result instanceof Exception) {
					listView.setRefreshSuccess("加载异常");
				} else {
					try {
						// Null also covers a missing "data" key or a failed decryption, since
						// either leaves the initial null in place.
						if (decryptData == null) {
							listView.setRefreshSuccess("无数据");
						} else {
							Gson gson = new Gson();
							// Replaces the whole list, dropping any pages appended earlier.
							news = gson.fromJson(decryptData,
									new TypeToken<List<New_News>>() {
									}.getType());
							adapter.notifyDataSetChanged();
							listView.setRefreshSuccess("加载成功");
							// Load-more is only enabled after a first page has parsed, which also
							// guarantees news is non-null before loadMore appends.
							listView.startLoadMore(); // 开启LoadingMore功能
						}

					} catch (Exception e) {
						e.printStackTrace();
						Log.e("liupan", "error===" + e);
						listView.setRefreshSuccess("加载失败");

					}
				}
			}
		});
	}

	// 加载下一页数据并追加到列表
	private void loadMore() {
		helper.dataHander(new ThreadHandler() {
			@Override
			public Object run() {
				Object obj = null;
				try {
					// Incremented before the request and not rolled back, so a failed fetch still
					// advances the page counter.
					page++;
					params = new ArrayList<NameValuePair>();
					New_Temp_News request = new New_Temp_News();
					request.setLimit(10);
					request.setPage(page);
					request.setMark(1);
					request.setSchoolid(user.getSchool());
					Gson gson = new Gson();
					params.add(new BasicNameValuePair("json", gson
							.toJson(request)));
					String url = "selectNewsByPage";
					obj = new HttpUtil().excute(getActivity(), params, url);

				} catch (Exception e) {
					obj = e;
					e.printStackTrace();
				}
				return obj;
			}

			@Override
			public void result(Object result) {

				String decryptData = null;
				try {
					decryptData = new JSONObject(result.toString())
							.getString("data");
					decryptData = DESUtil.decrypt(decryptData);
				} catch (Exception e1) {
					e1.printStackTrace();
				}
				if (result instanceof Exception) {
					listView.stopLoadMore();
				} else {
					try {
						// An empty decrypted array means the server has no further page, so
						// load-more is switched off instead of appending.
						if ("[]".equals(decryptData)) {
							listView.setRefreshSuccess("无数据");
							listView.stopLoadMore(); // 停止LoadingMore功能
						} else {
							Gson gson = new Gson();
							List<New_News> moreNews = gson.fromJson(
									decryptData,
									new TypeToken<List<New_News>>() {
									}.getType());
							// Appends after the existing rows; with ten per page, two successful
							// load-mores after a refresh give up to thirty rows.
							news.addAll(moreNews);
						}
						// Both branches finish the footer's loading state and redraw with the
						// updated list.
						listView.setLoadMoreSuccess();
						adapter.notifyDataSetChanged();

					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		});
	}
	
	//异步获取图片
	public void loadImg(String url, final ImageView image) {
		// Bitmaps are cached to files under the activity's cache directory.
		loader.setCache2File(true);
		loader.setCachedDir(this.getActivity().getCacheDir().getAbsolutePath());
		// The URL is tagged on the view so a recycled row can tell whether a late callback still
		// belongs to it.
		image.setTag(url);
		loader.downloadImage(url, true, new AsyncImageLoader.ImageCallback() {

			@Override
			public void onImageLoaded(Bitmap imageDrawable, String imageUrl) {
				// If a row first bound to URL A is reused for URL B before A's bitmap arrives, the
				// tag is B, so A's bitmap is dropped.
				if (imageDrawable != null && imageUrl.equals(image.getTag())) {
					image.setImageBitmap(imageDrawable);
				}

			}
		});
	}

	private class MyAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			// Zero rows while news is null, so the list can render before any data arrives.
			return news == null ? 0 : news.size();
		}

		@Override
		public Object getItem(int position) {
			return news.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@SuppressLint("ViewHolder")
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			Viewholder holder  = null;

			// A new row is inflated only when there is none to recycle; recycled rows reuse the
			// Viewholder stored in their tag, avoiding repeated findViewById.
			if (convertView == null) {
				convertView = LayoutInflater.from(getActivity()).inflate(
						R.layout.new_main_news_item, null);
				holder = new Viewholder();
				holder.tv_news_title = (TextView) convertView.findViewById(R.id.tv_news_title);
				holder.tv_createTime = (TextView) convertView.findViewById(R.id.tv_createtime);
				holder.tv_content = (TextView) convertView.findViewById(R.id.tv_content);
				holder.tv_news_publisher = (TextView) convertView.findViewById(R.id.tv_news_publisher);
				holder.iv_thumbnail=(ImageView) convertView.findViewById(R.id.iv_thumbnail);
				convertView.setTag(holder);
			} else {
				holder = (Viewholder) convertView.getTag();
			}
			
			// The thumbnail field is joined directly after the configured web host, so it is
			// expected to be a path relative to that host.
			String path=ConfigManager.getInstance().getConfig()
						.getWebHost()+news.get(position).getThumbnail();
			loadImg(path, holder.iv_thumbnail);
			holder.tv_news_title.setText(news.get(position).getTitle());
			holder.tv_createTime.setText(news.get(position).getCreateDate());
			holder.tv_news_publisher.setText(news.get(position).getPublishname());
			holder.tv_content.setText(news.get(position).getTitle());
			return convertView;
		}
	}
	/**
	 * Holds one row's looked-up child views so that getView can rebind them without searching the
	 * layout again.
	 */
	private class Viewholder{
		TextView tv_news_title;
		TextView tv_createTime;
		TextView tv_news_publisher;
		TextView tv_content;
		ImageView iv_thumbnail;
		
	}
}
