/*
 * Binds notices to rows that show title, creation time and content. Rows are recycled through a
 * holder stored in the view tag, and the list is read by reference on every call, so edits to it
 * appear after the list is notified.
 */
package com.zennolio.uestc.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zennolio.uestc.activity.R;
import com.zennolio.uestc.entity.Notice;

import java.util.List;

/**
 * 通知公告列表：标题、时间、内容
 */
public class NoticeAdapter extends BaseAdapter {

	private Context mContext;
	private List<Notice> mList;
	public NoticeAdapter(List<Notice> mList, Context mContext) {
		super();
		this.mList = mList;
		this.mContext = mContext;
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
		// The position doubles as the id, so ids are not stable if the list is reordered.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		MyHolder holder = null;
		// A new row is inflated only when none is offered for reuse; storing the holder as the tag
		// lets a recycled row get its three text views back in the else branch without lookups.
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.notice_item, null);
			holder = new MyHolder();
			holder.title_txt = (TextView) convertView.findViewById(R.id.title_txt);
			holder.time_txt = (TextView) convertView.findViewById(R.id.time_txt);
			holder.content_txt = (TextView) convertView.findViewById(R.id.content_txt);
			convertView.setTag(holder);
		}else{
			holder = (MyHolder) convertView.getTag();
		}
		holder.title_txt.setText(mList.get(position).getTitle());
		holder.time_txt.setText(mList.get(position).getCreateDate());
		holder.content_txt.setText(mList.get(position).getContent());
		return convertView;
	}

	private class MyHolder{
		TextView title_txt;//标题
		TextView time_txt;//时间
		TextView content_txt;//内容
	}
}
