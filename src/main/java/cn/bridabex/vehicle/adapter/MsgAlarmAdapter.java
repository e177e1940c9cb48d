/*
 * Shows a list of labelled toggles and keeps listResult in step with them. A toggle is on exactly
 * when its row's id is in listResult. Turning a toggle on or off adds or removes that id.
 * listResult is the same list object the caller passed in and that getList returns, so the caller
 * reads the user's choices from it after editing.
 */
package cn.bridabex.vehicle.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.ToggleButton;

import cn.bridabex.vehicle.R;

import java.util.List;

/**
 * list gives each row's label and ids the id at the same index, so ids must be at least as
 * long as list. listResult holds the ids switched on.
 */
public class MsgAlarmAdapter extends BaseAdapter {
	private List<String> list;
	private List<Long> ids;
	private LayoutInflater inflater;
	private List<Long> listResult;
	private Context context;

	public MsgAlarmAdapter(Context context, List<String> list,
			List<Long> ids, List<Long> listResult) {
		this.context = context;
		this.list = list;
		this.ids = ids;
		this.listResult = listResult;
		this.inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return this.list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position is used as the id; the real ids live in the ids list.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ListItemView listItemView = null;
		if (convertView == null) {
			// 获取list_item布局文件的视图
			convertView = inflater.inflate(R.layout.msg_set_one_item, null);
			listItemView = new ListItemView();
			listItemView.msg_alarm_name = (TextView) convertView
					.findViewById(R.id.msg_alarm_name);
			listItemView.msg_alarm_switch = (ToggleButton) convertView
					.findViewById(R.id.msg_alarm_switch);
			convertView.setTag(listItemView);
		} else {
			listItemView = (ListItemView) convertView.getTag();
		}
		listItemView.msg_alarm_name.setText((String) getItem(position));
		// 复用视图时先移除旧的监听，避免 setChecked 触发上一行的回调
		listItemView.msg_alarm_switch.setOnCheckedChangeListener(null);
		// contains compares Long values with equals, so the id matches by value and not by
		// identity.
		if (listResult.contains(ids.get(position))) {
			listItemView.msg_alarm_switch.setChecked(true);
		} else {
			listItemView.msg_alarm_switch.setChecked(false);
		}
		// A new listener is attached on every bind, so a recycled row always acts on its current
		// position rather than the one it showed before.
		listItemView.msg_alarm_switch
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						if (isChecked) {
							listResult.add(ids.get(position));
						} else {
							if (listResult.contains(ids.get(position))) {
								// The argument is a Long object, so this calls remove(Object) and
								// drops one matching id by value, not the element at that index.
								listResult.remove(ids.get(position));
							}
						}
					}
				});

		return convertView;
	}

	static class ListItemView { // 包含自字符的TextView
		TextView msg_alarm_name;
		ToggleButton msg_alarm_switch;
	}

	/**
	 * Returns the live list that the toggles change, not a copy.
	 */
	public List<Long> getList() {
		return listResult;
	}
}
