/*
 * Shows a school's news as a pull-to-refresh, load-more list and opens a tapped item in
 * NewsInfoActivity. refresh() and loadMore() each hand a ThreadHandler to the shared ThreadHelper.
 * Its run() posts a paged request for the stored user's school and returns either the response or
 * the caught exception. Its result() reads the response's data field, decrypts it and parses it
 * into New_News objects, which MyAdapter displays. refresh() replaces the list and resets page to
 * 1; loadMore() adds the next page to the end, so both share the page, params and news fields.
 */
package com.zennolio.uestc.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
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

public class NewsActivity extends Activity {

	/**
	 * Custom list that calls back to refresh() on pull-down and to loadMore() at the bottom.
	 */
	private ZrcListView listView;
	private MyAdapter adapter;
	/**
	 * The Handler is created while the activity is being built, so it is bound to that thread's
	 * looper.
	 */
	private ThreadHelper helper = new ThreadHelper(new Handler());
	/**
	 * Rebuilt for every request; holds the single "json" parameter carrying the serialized paging
	 * query.
	 */
	private List<NameValuePair> params;
	/**
	 * Page number last requested: refresh() sets it to 1, and each loadMore() increments it before
	 * building its query.
	 */
	private int page;
	/**
	 * Stays null until the first refresh parses a response; getCount() reports 0 until then.
	 */
	private List<New_News> news = null;
	AsyncImageLoader loader;

	private DBManager dbManager;
	/**
	 * Read once here; its school id is sent with every page request.
	 */
	private New_User user;

	@SuppressWarnings("deprecation")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before setContentView, because Android rejects window features requested after
		// content is added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.news);

		// 获取本地存储管理器
		dbManager = new DBManager(this);
		// 查询用户信息
		user = dbManager.queryUser();
		// Loads the configuration before any row is drawn, because getView reads the web host from
		// it.
		ConfigManager.getInstance().loader(getAssets());
		loader = new AsyncImageLoader(this.getApplicationContext());

		listView = (ZrcListView) findViewById(R.id.zListView);
		float density = getResources().getDisplayMetrics().density;
		// Offset of 50 dp turned into pixels, e.g. density 2.0 gives 100 px.
		listView.setFirstTopOffset((int) (50 * density));

		SimpleHeader header = new SimpleHeader(this);
		header.setTextColor(App.title_orange);
		header.setCircleColor(App.title_orange);
		listView.setHeadable(header);

		// 设置加载更多的样式（可选）
		SimpleFooter footer = new SimpleFooter(this);
		footer.setCircleColor(App.title_orange);
		listView.setFootable(footer);

		// 设置列表项出现动画（可选）
		listView.setItemAnimForTopIn(R.anim.topitem_in);
		listView.setItemAnimForBottomIn(R.anim.bottomitem_in);
		// 下拉刷新事件回调（必须处理）
		listView.setOnRefreshStartListener(new ZrcListView.OnStartListener() {
			@Override
			public void onStart() {
				refresh();
			}
		});
		// 加载更多事件回调（可选）

		listView.setOnLoadMoreStartListener(new ZrcListView.OnStartListener() {

			@Override
			public void onStart() {
				loadMore();
			}
		});
		adapter = new MyAdapter();
		listView.setAdapter(adapter);
		// 自动触发下拉刷新
		listView.refresh();
		// 点击事件
		listView.setOnItemClickListener(new ZrcListView.OnItemClickListener() {  
            @Override  
            public void onItemClick(ZrcListView parent, View view, int position,  
                    long id) {  
            	Intent intent = new Intent();
            	/* 将要传递的值通过Bundle对象来传递 */
            	Bundle bundle = new Bundle();
            	// Position indexes news directly. The four extras use the same keys
            	// NewsInfoActivity reads back.
            	bundle.putString("title", news.get(position).getTitle());
            	bundle.putString("content", news.get(position).getContent());
            	bundle.putString("createTime", news.get(position).getCreateDate());
            	bundle.putString("creator", news.get(position).getPublishname());
            	intent.putExtras(bundle);
            	intent.setClass(NewsActivity.this, NewsInfoActivity.class);
            	startActivity(intent);
            }  
        });  

	}

	/**
	 * 下拉刷新
	 */
	private void refresh() {
		helper.dataHander(new ThreadHandler() {

			@Override
			public Object run() {
				// New parameters and page 1, so a refresh always starts the list over from the
				// first page.
				params = new ArrayList<NameValuePair>();
				page = 1;// 页码初始化
				// 数据请求，
				New_Temp_News tempNews = new New_Temp_News();
				tempNews.setLimit(10);
				tempNews.setPage(page);
				tempNews.setSchoolid(user.getSchool());
				Gson gson = new Gson();
				params.add(new BasicNameValuePair("json", gson
						.toJson(tempNews)));
				Object obj = null;
				try {
					HttpUtil http = new HttpUtil();
					// The raw response is returned as is. Decrypting and parsing happen in
					// result().
					obj = http.excute(getApplicationContext(), params,
							"selectNewsByPage");

				} catch (Exception e) {
					// Failures are handed to result() as the Exception object rather than
					// rethrown.
					obj = e;
					e.printStackTrace();
				}
				return obj;
			}

			@SuppressLint("NewApi")
			@Override
			public void result(Object result) {
				JSONObject jsonObject = null;
				String s = null;
				try {
					// An Exception result or unparsable text throws here and leaves s null. The
					// instanceof check below then decides the message.
					jsonObject = new JSONObject(result.toString());
					s = jsonObject.getString("data");
					s = DESUtil.decrypt(s);
				} catch (Exception e) {
					e.printStackTrace();
				}
				if (result instanceof Exception) {
					// 请求异常
					listView.setRefreshSuccess("加载异常");

				} else {
					try {
						if (s != null) {

							Gson gson = new Gson();
							// Replaces the whole list instead of appending, which discards any
							// pages added by loadMore().
							news = gson.fromJson(
									s,
									new TypeToken<List<New_News>>() {
									}.getType());

							for (int i = 0; i < news.size(); i++) {
								Log.e("NewsList", "news===" + news.toString());
							}
							
							adapter.notifyDataSetChanged();
							listView.setRefreshSuccess("加载成功"); 
							// Load-more starts only after a successful refresh, so loadMore() can
							// rely on news already being set.
							listView.startLoadMore();
						} else {
							listView.setRefreshSuccess("无数据");
						}
					} catch (Exception e) {
						e.printStackTrace();
						Log.e("NewsList", "error===" + e);
						listView.setRefreshSuccess("加载失败");
					}
				}
			}
		});
	}

	/**
	 * 加载更多
	 */
	private void loadMore() {
		helper.dataHander(new ThreadHandler() {

			@Override
			public Object run() {
				Object obj = null;
				try {
					// Advances before the query is built, so the first load after a refresh asks
					// for page 2 with limit 10.
					page++;
					params = new ArrayList<NameValuePair>();
					New_Temp_News tempNews = new New_Temp_News();
					tempNews.setLimit(10);
					tempNews.setPage(page);
					tempNews.setSchoolid(user.getSchool());
					Gson gson = new Gson();
					params.add(new BasicNameValuePair("json", gson
							.toJson(tempNews)));

					HttpUtil http = new HttpUtil();
					obj = http.excute(getApplicationContext(), params,
							"selectNewsByPage");
				} catch (Exception e) {
					obj = e;
					e.printStackTrace();
				}
				return obj;
			}

			@Override
			public void result(Object result) {
				JSONObject jsonObject = null;
				String s = null;
				try {
					jsonObject = new JSONObject(result.toString());
					s = jsonObject.getString("data");
					s = DESUtil.decrypt(s);
				} catch (Exception e) {
					e.printStackTrace();
				}
				if (result instanceof Exception) {
					// 请求异常
					listView.stopLoadMore();

				} else {
					// A null result fails the JSON parse above with s still null. This branch
					// reports no data without touching load-more.
					if (result == null) {
						listView.setRefreshSuccess("无数据");
					} else {
						try {
							// An unreadable response or an empty page counts as no data, and ends
							// loading more.
							if (s == null || "[]".equals(s)) {
								listView.setRefreshSuccess("无数据");
								listView.stopLoadMore();
							} else {
								Gson gson = new Gson();
								List<New_News> moreNews = gson.fromJson(
										s,
										new TypeToken<List<New_News>>() {
										}.getType());
								// Appends to the list set by refresh(), keeping earlier pages in
								// order ahead of the new one.
								news.addAll(moreNews);
							}
							adapter.notifyDataSetChanged();
							listView.setLoadMoreSuccess(); // 加载成功
						} catch (Exception e) {
							e.printStackTrace();
						}

					}
				}
			}
		});
	}
	/**
	 * 加载图片
	 * 
	 * @param url
	 * @param image
	 */
	public void loadImg(String url, final ImageView image) {
		loader.setCache2File(true);
		loader.setCachedDir(this.getCacheDir().getAbsolutePath());
		// Tags the view with the URL it should show. Rows are recycled, so the callback compares
		// against this tag and drops a bitmap that arrives after the view has been reused for
		// another URL.
		image.setTag(url);
		loader.downloadImage(url, true, new AsyncImageLoader.ImageCallback() {

			@Override
			public void onImageLoaded(Bitmap imageBitmap, String imageUrl) {
				if (imageBitmap != null && imageUrl.equals(image.getTag())) {
					image.setImageBitmap(imageBitmap);
				}
			}
		});
	}

	private class Viewholder {
		TextView tv_news_title;
		TextView tv_createTime;
		TextView tv_content;
		ImageView iv_thumbnail;
		TextView tv_news_publisher;
	}

	/**
	 * Draws one row per entry in news, reusing recycled row views through the Viewholder kept in
	 * each view's tag.
	 */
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
		public View getView(int position, View view, ViewGroup parent) {
			View inflateView = view;
			Viewholder holder;
			// Only a brand-new row is inflated and has its child views looked up. A recycled row
			// takes its holder from the tag set here.
			if (view == null) {
				inflateView = LayoutInflater.from(NewsActivity.this).inflate(
						R.layout.new_main_news_item, null);
				holder = new Viewholder();
				holder.tv_news_title = (TextView) inflateView
						.findViewById(R.id.tv_news_title);
				holder.tv_createTime = (TextView) inflateView
						.findViewById(R.id.tv_createtime);
				holder.tv_content = (TextView) inflateView
						.findViewById(R.id.tv_content);
				holder.tv_news_publisher = (TextView) inflateView
						.findViewById(R.id.tv_news_publisher);
				holder.iv_thumbnail = (ImageView) inflateView
						.findViewById(R.id.iv_thumbnail);
				inflateView.setTag(holder);
			} else {
				holder = (Viewholder) inflateView.getTag();
			}
			// 拼接图片路径
			String url = ConfigManager.getInstance().getConfig().getWebHost();
			// The thumbnail path is appended to the host by plain concatenation, with no separator
			// added.
			url += news.get(position).getThumbnail();
			loadImg(url, holder.iv_thumbnail);
			holder.tv_news_title.setText(news.get(position).getTitle());
			holder.tv_createTime.setText(news.get(position).getCreateDate());
			holder.tv_news_publisher.setText(news.get(position)
					.getPublishname());
			// Content is parsed as HTML so markup shows as styled text in the preview.
			holder.tv_content.setText(Html.fromHtml(news.get(position).getContent()));
			return inflateView;
		}

	}
}
