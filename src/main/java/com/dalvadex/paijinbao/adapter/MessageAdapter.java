/*
 * List adapter for messages, binding each Message to a recycled row through a ViewHolder in the
 * row's tag. Every view is set on each bind because recycled rows keep old state. Null or literal
 * "null" text is shown as empty, the unread marker depends only on the status value, and the
 * content line is removed from the layout when there is no content.
 */
package com.dalvadex.paijinbao.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dalvadex.paijinbao.activity.R;
import com.dalvadex.paijinbao.model.Message;

import java.util.List;

/**
 * 消息列表(系统消息/个人消息)：每行显示标题、时间、内容，未读消息前面有圆点。
 * 列表按引用保存，修改后调用notifyDataSetChanged。
 */
public class MessageAdapter extends BaseAdapter {

	private LayoutInflater inflater;
	private List<Message> messages;

	public MessageAdapter(Context context, List<Message> messages) {
		inflater = LayoutInflater.from(context);
		this.messages = messages;
	}

	@Override
	public int getCount() {
		return messages.size();
	}

	@Override
	public Message getItem(int position) {
		return messages.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Uses the position as the id, so ids are not stable across list changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		// Inflated only when no recycled row is available; otherwise the holder from the tag is
		// reused.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.message_list_item, parent, false);
			holder = new ViewHolder();
			holder.tvMsgUnread = (TextView) convertView.findViewById(R.id.tvMsgUnread);
			holder.tvMsgTitle = (TextView) convertView.findViewById(R.id.tvMsgTitle);
			holder.tvMsgTime = (TextView) convertView.findViewById(R.id.tvMsgTime);
			holder.tvMsgContent = (TextView) convertView.findViewById(R.id.tvMsgContent);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		Message message = getItem(position);
		// status 0 未读，1 已读
		holder.tvMsgUnread.setVisibility(message.getStatus() == 0 ? View.VISIBLE : View.GONE);
		holder.tvMsgTitle.setText(emptyIfNull(message.getTitle()));
		holder.tvMsgTime.setText(emptyIfNull(message.getAdd_time()));
		String content = emptyIfNull(message.getContent());
		holder.tvMsgContent.setText(content);
		// GONE collapses the content line, so a message with only a title and time takes a shorter
		// row.
		holder.tvMsgContent.setVisibility(content.length() > 0 ? View.VISIBLE : View.GONE);
		return convertView;
	}

	private String emptyIfNull(String s) {
		// Turns null and the text "null" into "" so rows never display the word null.
		return (s == null || "null".equals(s)) ? "" : s;
	}

	class ViewHolder {
		TextView tvMsgUnread;// 未读标记
		TextView tvMsgTitle;// 标题
		TextView tvMsgTime;// 时间
		TextView tvMsgContent;// 内容
	}
}
