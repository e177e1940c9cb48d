/*
 * Binds a list of MsgItem to rows of a layout chosen by the caller, for a ListView. getView reuses
 * recycled rows through a ListItemView holder kept in the view tag. It then fills four text views:
 * a bracketed label picked by type, the creation time, the content, and the title. The list is
 * kept by reference, so changes the caller makes to it show up the next time the view is redrawn.
 */
package cn.bridabex.vehicle.adapter;

import android.content.Context;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.bridabex.vehicle.R;
import cn.bridabex.vehicle.bean.MsgItem;

import java.util.List;

public class ListMsgAdapter extends BaseAdapter {

	private List<MsgItem> listItems;
	private LayoutInflater inflater;
	private int itemViewResource;
	private Context context;

	public ListMsgAdapter(Context context, List<MsgItem> data, int resource) {
		this.context = context;
		this.inflater = LayoutInflater.from(context);
		this.itemViewResource = resource;
		this.listItems = data;
	}

	// 获取条目数量
	@Override
	public int getCount() {
		return listItems.size();
	}

	// 得到条目
	@Override
	public Object getItem(int position) {
		return listItems.get(position);
	}

	// 得到id
	@Override
	public long getItemId(int position) {
		// The position is used as the id, so ids follow the row order rather than the item.
		return position;
	}

	// 提供视图
	// 取显示的数据，缓存并显示出来
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ListItemView listItemView = null;
		if (convertView == null) {
			// 获取list_item布局文件的视图
			convertView = inflater.inflate(this.itemViewResource, null);
			listItemView = new ListItemView();
			listItemView.licence_num = (TextView) convertView
					.findViewById(R.id.licence_num);
			listItemView.alarm_type = (TextView) convertView
					.findViewById(R.id.alarm_type);
			listItemView.msg_time = (TextView) convertView
					.findViewById(R.id.msg_time);
			listItemView.msg_content = (TextView) convertView
					.findViewById(R.id.msg_content);
			convertView.setTag(listItemView);
		} else {
			listItemView = (ListItemView) convertView.getTag();
		}
		MsgItem msgItem = (MsgItem) getItem(position);
		// Only type 1 gets the alarm label; every other value, including 0, gets the system label.
		if (msgItem.type == 1) {
			listItemView.licence_num.setText("[报警]");
		} else {
			listItemView.licence_num.setText("[系统]");
		}
		// Shows only the hour and minute of created, such as 14:05, with no date.
		listItemView.msg_time.setText(DateFormat.format("kk:mm", msgItem.created));
		listItemView.msg_content.setText(msgItem.content);
		// When there is a fence, its name is put in brackets after the title: title "Overspeed"
		// with fence "A" shows "Overspeed(A)".
		if (null != msgItem.fence) {
			listItemView.alarm_type.setText(msgItem.title+"("+msgItem.fence.Name+")");
		}else
		listItemView.alarm_type.setText(msgItem.title);
		return convertView;
	}

	/**
	 * Holds the looked-up text views, so a recycled row skips the findViewById calls.
	 */
	static class ListItemView { // 包含自字符的TextView
		TextView licence_num;
		TextView alarm_type;
		TextView msg_time;
		TextView msg_content;
	}

}
