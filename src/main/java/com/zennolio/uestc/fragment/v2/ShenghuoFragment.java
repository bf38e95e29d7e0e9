/*
 * Shows a paged list of news items for the stored user's school, with pull-to-refresh and
 * load-more. onCreateView reads the user, sets up the list's header, footer and listeners, then
 * starts a refresh, which runs refresh() to fetch page 1. Both refresh() and loadMore() build a
 * New_Temp_News request and send it through ThreadHelper as a Gson "json" form parameter to
 * "selectNewsByPage". Each then DES-decrypts the response's "data" field and parses it into
 * New_News objects. The fields news and page are the shared state: refresh replaces news and
 * resets page to 1, while loadMore advances page and appends. MyAdapter renders news, and loadImg
 * fills thumbnails asynchronously.
 */
package com.zennolio.uestc.fragment.v2;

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
import com.zennolio.uestc.util.SimpleFooter;
import com.zennolio.uestc.util.SimpleHeader;
import com.zennolio.uestc.util.ZrcListView;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class ShenghuoFragment extends Fragment {

	private ZrcListView listView;
	private MyAdapter adapter;
	/**
	 * Null until the first successful refresh, and getCount reports zero rows while it is null.
	 */
	private List<New_News> news = null;
	private ThreadHelper helper = new ThreadHelper(new Handler());
	/**
	 * Number of the last page requested: 1 after refresh, then 2, 3 and so on as load-more runs.
	 */
	private int page;
	private List<NameValuePair> params;
	private DBManager dbManager;
	private New_User user;
	private View footer_button;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater
				.inflate(R.layout.v2_fragment_shenghuo, container, false);
		dbManager = new DBManager(getActivity());
		// Queried once here, and its school id is sent with every page request.
		user = dbManager.queryUser();
		footer_button = getActivity().getLayoutInflater().inflate(
				R.layout.footer_button_small, null);
		// Must run before any row is drawn, because getView builds thumbnail URLs from the loaded
		// config's web host.
		ConfigManager.getInstance().loader(getActivity().getAssets());
		loader = new AsyncImageLoader(getActivity().getApplicationContext());
		listView = (ZrcListView) view.findViewById(R.id.zListView);

		// 设置下拉刷新的样式
		SimpleHeader header = new SimpleHeader(getActivity());
		header.setTextColor(App.title_orange);
		header.setCircleColor(App.title_orange);
		listView.setHeadable(header);

		// 设置加载更多的样式
		SimpleFooter footer = new SimpleFooter(getActivity());
		footer.setCircleColor(App.title_orange);
		listView.setFootable(footer);

		// 设置列表项出现动画
		listView.setItemAnimForTopIn(R.anim.topitem_in);
		listView.setItemAnimForBottomIn(R.anim.bottomitem_in);

		// 下拉刷新事件回调
		listView.setOnRefreshStartListener(new ZrcListView.OnStartListener() {
			@Override
			public void onStart() {
				refresh();
			}
		});

		// 加载更多事件回调
		listView.setOnLoadMoreStartListener(new ZrcListView.OnStartListener() {
			@Override
			public void onStart() {
				loadMore();
			}
		});
		// 设置适配器
		adapter = new MyAdapter();
		listView.setAdapter(adapter);

		// 开始自动刷新
		listView.refresh();
		listView.setOnItemClickListener(new ZrcListView.OnItemClickListener() {
			@Override
			public void onItemClick(ZrcListView parent, View view,
					int position, long id) {
				Intent intent = new Intent();
				Bundle b = new Bundle();
				// The clicked position indexes news directly, and four of its fields go to
				// NewsInfoActivity as extras.
				b.putString("title", news.get(position).getTitle());
				b.putString("content", news.get(position).getContent());
				b.putString("createTime", news.get(position).getCreateDate());
				b.putString("creator", news.get(position).getPublishname());
				intent.putExtras(b);
				intent.setClass(getActivity(), NewsInfoActivity.class);
				startActivity(intent);
			}
		});
		return view;
	}

	private void refresh() {
		helper.dataHander(new ThreadHandler() {
			@Override
			public Object run() {
				Object obj = null;
				// The params field is replaced on every request rather than added to.
				params = new ArrayList<NameValuePair>();
				page = 1;
				// Requests 10 items of mark 2 for the user's school, starting at page 1.
				New_Temp_News news = new New_Temp_News();
				news.setLimit(10);
				news.setPage(page);
				news.setMark(2);
				news.setSchoolid(user.getSchool());
				Gson gson = new Gson();
				params.add(new BasicNameValuePair("json", gson
						.toJson(news)));
				try {
					obj = new HttpUtil().excute(getActivity(), params,
							"selectNewsByPage");
				} catch (Exception e) {
					// A failure is returned as the result itself, so result() can tell it apart
					// with instanceof.
					obj = e;
					e.printStackTrace();
				}
				return obj;
			}

			@SuppressLint("NewApi")
			@Override
			public void result(Object data) {
				String decryptData = null;
				// Decryption is tried before the failure check; when data is an exception the JSON
				// parse throws, the exception is caught, and decryptData stays null.
				try {
					decryptData = DESUtil.decrypt(new JSONObject(data.toString())
							.getString("data"));
				} catch (Exception e) {
					e.printStackTrace();
				}
				if (data instanceof Exception) {
					listView.setRefreshSuccess("加载异常");
				} else {
					try {
						// A null value means the response had no decryptable "data" field, so the
						// list shows the no-data message.
						if (decryptData == null) {
							listView.setRefreshSuccess("无数据");
						} else {
							Gson gson = new Gson();
							// Replaces the whole list, dropping any pages appended by earlier
							// load-more calls.
							ShenghuoFragment.this.news = gson
									.fromJson(
											decryptData,
											new TypeToken<List<New_News>>() {
											}.getType());
							adapter.notifyDataSetChanged();
							listView.setRefreshSuccess("加载成功"); // 通知加载成功
							// Load-more is turned on only after a page has loaded successfully.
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

	private void loadMore() {
		helper.dataHander(new ThreadHandler() {
			public Object run() {
				Object obj = null;
				try {
					// Incremented before the request is built, so the first load-more after a
					// refresh asks for page 2; the increment stays even if the request throws.
					page++;
					params = new ArrayList<NameValuePair>();
					New_Temp_News news = new New_Temp_News();
					news.setLimit(10);
					news.setPage(page);
					news.setMark(2);
					news.setSchoolid(user.getSchool());
					Gson gson = new Gson();
					params.add(new BasicNameValuePair("json", gson
							.toJson(news)));
					obj = new HttpUtil().excute(getActivity(), params,
							"selectNewsByPage");
				} catch (Exception e) {
					obj = e;
					e.printStackTrace();
				}
				return obj;
			}

			public void result(Object data) {
				String decryptData = null;
				try {
					decryptData = DESUtil.decrypt(new JSONObject(data.toString())
							.getString("data"));
				} catch (Exception e) {
					e.printStackTrace();
				}

				if (data instanceof Exception) {
					listView.stopLoadMore();
				} else {
					try {
						// An empty JSON array marks the end of the data: load-more is stopped and
						// nothing is appended.
						if ("[]".equals(decryptData)) {
							listView.setRefreshSuccess("无数据");
							listView.stopLoadMore();
						} else {
							Gson gson = new Gson();
							List<New_News> moreNews = gson
									.fromJson(
											decryptData,
											new TypeToken<List<New_News>>() {
											}.getType());
							// Appended after the items already shown, so earlier pages stay in
							// place.
							ShenghuoFragment.this.news.addAll(moreNews);
						}
						// Reached both after an append and at the end of the data, so the footer's
						// loading state always ends.
						listView.setLoadMoreSuccess(); // 通知加载成功
						adapter.notifyDataSetChanged();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		});
	}

	private class MyAdapter extends BaseAdapter {

		@Override
		public int getCount() {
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
			Viewholder viewholder = null;
			// A row view is inflated, and its child views looked up, only when no recycled view is
			// passed in; recycled views reuse the Viewholder stored in their tag.
			if (convertView == null) {
				convertView = LayoutInflater.from(getActivity()).inflate(
						R.layout.new_main_news_item, null);
				viewholder = new Viewholder();
				viewholder.tv_news_title = (TextView) convertView
						.findViewById(R.id.tv_news_title);
				viewholder.tv_createTime = (TextView) convertView
						.findViewById(R.id.tv_createtime);
				viewholder.tv_content = (TextView) convertView
						.findViewById(R.id.tv_content);
				viewholder.tv_news_publisher = (TextView) convertView
						.findViewById(R.id.tv_news_publisher);
				viewholder.iv_thumbnail = (ImageView) convertView
						.findViewById(R.id.iv_thumbnail);
				convertView.setTag(viewholder);
			} else {
				viewholder = (Viewholder) convertView.getTag();
			}
			// The thumbnail URL is the configured web host followed by the item's thumbnail path.
			String path = ConfigManager.getInstance().getConfig().getWebHost()
					+ news.get(position).getThumbnail();
			loadImg(path, viewholder.iv_thumbnail);
			viewholder.tv_news_title.setText(news.get(position).getTitle());
			viewholder.tv_createTime.setText(news.get(position).getCreateDate());
			viewholder.tv_news_publisher.setText(news.get(position)
					.getPublishname());
			viewholder.tv_content.setText(news.get(position)
					.getTitle());
			return convertView;
		}

	}

	/**
	 * Caches a row's child views in that row's tag so that recycled rows skip findViewById.
	 */
	private class Viewholder {
		TextView tv_news_title;
		TextView tv_createTime;
		TextView tv_content;
		TextView tv_news_publisher;
		ImageView iv_thumbnail;
	}

	/**
	 * 后台，新开线程异步加载图片
	 */
	AsyncImageLoader loader;

	/**
	 * Cache-to-file and the app cache directory are set on the shared loader on every call, before
	 * each download.
	 */
	public void loadImg(String url, final ImageView image) {
		loader.setCache2File(true);
		loader.setCachedDir(getActivity().getCacheDir().getAbsolutePath());
		// The URL tag lets the callback confirm that the ImageView still belongs to this item; a
		// recycled row re-tagged for another position discards the late bitmap.
		image.setTag(url);

		loader.downloadImage(url, true, new AsyncImageLoader.ImageCallback() {
			@Override
			public void onImageLoaded(Bitmap bitmap, String imageUrl) {
				// A null bitmap or a changed tag leaves the ImageView's current image as it is.
				if (bitmap != null && imageUrl.equals(image.getTag())) {
					image.setImageBitmap(bitmap);
				}
			}
		});
	}
}
