/*
 * Base adapter for the add-reminder and add-follow station lists. Subclasses supply the station
 * name to show and the add rule. getView numbers each row from 1 and wires its button to add, then
 * toasts success or the already-added message when add returns false.
 */
package com.belmedor.areabusassistant.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.belmedor.areabusassistant.baoding.R;

import java.util.List;

/**
 * 添加提醒或关注的站点列表：每行一个站点和“添加”按钮
 */
abstract class InsertAdapter<T> extends BaseAdapter {
	protected Context context;
	private List<T> items;

	InsertAdapter(Context context, List<T> items) {
		this.context = context;
		this.items = items;
	}

	abstract String stationName(T item);

	/**
	 * 已添加过时返回 false
	 */
	abstract boolean add(T item);

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public T getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.adapter_alarm, parent, false);
			// The row layout is shared with the reminder lists, so the switch and the second line
			// are hidden here. Hiding them only at inflation is enough because recycled views keep
			// that state.
			convertView.findViewById(R.id.checkbox_switch).setVisibility(View.GONE);
			convertView.findViewById(R.id.textView2).setVisibility(View.GONE);
		}
		final T item = getItem(position);
		((TextView) convertView.findViewById(R.id.textView1)).setText((position + 1) + ". " + stationName(item));
		Button button = (Button) convertView.findViewById(R.id.btn_sure);
		button.setText("添加");
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// add runs inside the click handler on the UI thread, so any database check a
				// subclass makes runs there too.
				Toast.makeText(context, add(item) ? "添加成功" : "已添加过", Toast.LENGTH_SHORT).show();
			}
		});
		return convertView;
	}
}
