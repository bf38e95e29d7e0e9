/*
 * Measures every row through the adapter and sets the ListView height to their total, so every row
 * is shown inside a scroll container.
 */
package com.zennolio.uestc.util;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * 让嵌在 ScrollView 中的 ListView 显示全部条目
 */
public class ListViewHeightUtils {

	/**
	 * 把所有条目高度与分隔线高度之和设为列表的高度
	 */
	public static void setListViewHeight(ListView listView) {
		ListAdapter adapter = listView.getAdapter();
		if (adapter == null) {
			return;
		}
		int count = adapter.getCount();
		int totalHeight = 0;
		for (int i = 0; i < count; i++) {
			View item = adapter.getView(i, null, listView);
			item.measure(0, 0);
			totalHeight += item.getMeasuredHeight();
		}
		ViewGroup.LayoutParams params = listView.getLayoutParams();
		// Dividers sit only between rows; for example, 3 rows of 50 px with 1 px dividers give 152
		// px.
		params.height = totalHeight + (count > 0 ? listView.getDividerHeight() * (count - 1) : 0);
		listView.setLayoutParams(params);
	}
}
