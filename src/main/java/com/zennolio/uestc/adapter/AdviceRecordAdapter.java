/*
 * Binds AdviceRecord items to rows that show the user's message, its time and, when there is one,
 * the reply. Delete taps are reported through AdviceRecordCallback. The caller owns the list and
 * must register a callback with setOnAdviceRecordCallback before any delete icon is tapped.
 */
package com.zennolio.uestc.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zennolio.uestc.activity.R;
import com.zennolio.uestc.entity.v2.AdviceRecord;

import java.util.List;

public class AdviceRecordAdapter extends BaseAdapter {

	private Context mContext;
	private List<AdviceRecord> mList;
	private AdviceRecordCallback callback;
	public AdviceRecordAdapter(List<AdviceRecord> mList, Context mContext) {
		super();
		this.mList = mList;
		this.mContext = mContext;
	}

	public void setOnAdviceRecordCallback(AdviceRecordCallback callback){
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
		// The id is just the row position, not the record's id.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Child views are looked up once per inflated row and kept in the row's tag, so recycled
		// rows skip findViewById.
		MyHolder holder = null;
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.advice_record_item, null);
			holder = new MyHolder();
			holder.reply_txt = (TextView) convertView.findViewById(R.id.reply_txt);
			holder.time_txt = (TextView) convertView.findViewById(R.id.time_txt);
			holder.content_txt = (TextView) convertView.findViewById(R.id.content_txt);
			holder.delete_image = (ImageView) convertView.findViewById(R.id.delete_image);
			convertView.setTag(holder);
		}else{
			holder = (MyHolder) convertView.getTag();
		}
		// The position is stored on the icon and read back at click time, so a recycled row
		// reports the record it shows now.
		holder.delete_image.setTag(position);
		holder.delete_image.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				int poz = (Integer) v.getTag();
				// The callback receives the record's id string, not its position.
				callback.onDelete(mList.get(poz).getId());
			}
		});
		// A replyState of 0 hides the reply line, and any other value shows it with the reply
		// content.
		if(mList.get(position).getReplyState()==0){
			holder.reply_txt.setVisibility(View.GONE);
		}else{
			holder.reply_txt.setVisibility(View.VISIBLE);
			holder.reply_txt.setText("后勤回复："+mList.get(position).getReplyContent());
		}
		holder.time_txt.setText(mList.get(position).getOpinionTime());
		holder.content_txt.setText("我："+mList.get(position).getContent());
		return convertView;
	}
	
	public interface AdviceRecordCallback{
		public void onDelete(String id);
	}
	private class MyHolder{
		TextView reply_txt;//后勤回复
		TextView time_txt;//时间
		TextView content_txt;//内容
		ImageView delete_image;//删除图片
	}
}
