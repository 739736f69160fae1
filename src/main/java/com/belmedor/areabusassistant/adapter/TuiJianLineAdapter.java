/*
 * Fills a list with ride-share suggestions, one row each with date and time, start and end stop,
 * price and a confirm button. Tapping the button reads the stored uid at that moment: with a uid
 * it opens the join screen carrying the uid and the tapped item, otherwise the login screen.
 * updateUi swaps in a whole new list and asks the attached view to redraw.
 */
package com.belmedor.areabusassistant.adapter;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.belmedor.areabusassistant.baoding.R;
import com.belmedor.areabusassistant.baoding.activity.GongXiangJoinPingCheActivity;
import com.belmedor.areabusassistant.baoding.activity.custombus.LoginActivity;
import com.belmedor.areabusassistant.base.BaseActivity;
import com.belmedor.areabusassistant.info.GongXiangInfo;
import com.belmedor.areabusassistant.util.CollectRms;

import java.util.List;

/**
 * 预约拼车推荐列表数据填充器
 */
public class TuiJianLineAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	private List<GongXiangInfo> lines;
	/**
	 * Typed as BaseActivity rather than Context because the click handler calls its openActivity.
	 */
	private BaseActivity context;

	public TuiJianLineAdapter(BaseActivity context, List<GongXiangInfo> lines) {
		this.context = context;
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.lines = lines;
	}

	/**
	 * Replaces the list reference instead of copying it; call from the UI thread, since
	 * notifyDataSetChanged redraws the attached view.
	 */
	public void updateUi(List<GongXiangInfo> lines) {
		this.lines = lines;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		// Assumes lines is non-null, both from the constructor and from updateUi.
		return lines.size();
	}

	@Override
	public GongXiangInfo getItem(int position) {
		return lines.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			convertView = inflater.inflate(
					R.layout.adapter_gongxiang_tuijian_lines, null);
			holder = new ViewHolder();
			holder.txt_datetime = (TextView) convertView
					.findViewById(R.id.txt_datetime);
			holder.tv_price = (TextView) convertView
					.findViewById(R.id.tv_price);
			holder.tv_startAddress = (TextView) convertView
					.findViewById(R.id.tv_startAddress);
			holder.tv_endAddress = (TextView) convertView
					.findViewById(R.id.tv_endAddress);
			holder.btn_sure = (Button) convertView.findViewById(R.id.btn_sure);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Declared final so the click listener below can capture the row's item.
		final GongXiangInfo line = getItem(position);

		holder.btn_sure.setClickable(true);
		// A fresh listener is set on every bind, replacing the one from the row's previous item,
		// so a recycled button always acts on the row it now shows.
		holder.btn_sure.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The uid is read at click time, not bind time, so a login made after the list was
				// drawn takes effect without a refresh.
				String uid = new CollectRms(context).loadData("uid");
				if (!TextUtils.isEmpty(uid)) {
					Bundle bundle = new Bundle();
					bundle.putString("uid", uid);
					// putSerializable requires GongXiangInfo to be Serializable for the item to
					// travel in the bundle.
					bundle.putSerializable("line", line);
                    context.openActivity(GongXiangJoinPingCheActivity.class,bundle);
				} else
                    context.openActivity(LoginActivity.class, null);
			}
		});

		holder.txt_datetime.setText(line.getDateTime());
		holder.tv_startAddress.setText(line.getStartStationName());
		holder.tv_endAddress.setText(line.getEndStationName());
		// The amount is shown after a full-width yen sign, so money 12 reads "￥12".
		holder.tv_price.setText("￥" + line.getMoney());

		return convertView;
	}

	class ViewHolder {
		TextView txt_datetime, tv_price, tv_startAddress, tv_endAddress;
		Button btn_sure;
	}

}
