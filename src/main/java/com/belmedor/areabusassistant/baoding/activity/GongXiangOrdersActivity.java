package com.belmedor.areabusassistant.baoding.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.belmedor.areabusassistant.baoding.R;
import com.belmedor.areabusassistant.baoding.activity.custombus.EticketActivity;
import com.belmedor.areabusassistant.base.BaseActivity;
import com.belmedor.areabusassistant.info.GongXiangLineBean;
import com.belmedor.areabusassistant.info.GongXiangOrdernfo;
import com.belmedor.areabusassistant.util.HttpUtils;
import com.belmedor.areabusassistant.util.ServerURL;

import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.http.AjaxParams;

import org.json.JSONObject;

public class GongXiangOrdersActivity extends BaseActivity {

	List<GongXiangOrdernfo> orderList = new ArrayList<>();
	GongXiangAdapter adapter;
	ListView listView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_gongxiang_orders);
		listView = (ListView) findViewById(R.id.listView);
		// The item listener reads adapter only when a row is clicked, so the adapter can be
		// created after this call.
		initEvent();
		adapter = new GongXiangAdapter();
		listView.setAdapter(adapter);
	    getGongXiangOrders();
	}

	private void initEvent() {
		findViewById(R.id.btn_back).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						onBackPressed();
					}
				});
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				GongXiangOrdernfo info = adapter.getItem(position);
				Intent it=new Intent(GongXiangOrdersActivity.this,GongXiangOrderDetailActivity.class);
				// The whole order goes to the detail screen as an extra, so GongXiangOrdernfo must
				// be Serializable or Parcelable.
				it.putExtra("info", info);
				startActivity(it);
			}
		});
	}

	/** 获取拼车订单 **/
	private void getGongXiangOrders() {
		final ProgressDialog dialog = showProgressDialog(null, "获取数据...", null);
		final AjaxParams params = new AjaxParams();
		// Orders are fetched for the user id stored under "uid".
		params.put("id", crm.loadData("uid"));
		HttpUtils.getSington(context).get(ServerURL.url_busOrderList, params,
				false, new HttpUtils.ResultCallBack() {
					@Override
					public void onSuccess(Object t) {
						dialog.dismiss();
						if (TextUtils.isEmpty(t.toString())) {
							showCustomToast("没有订单信息");
						} else {
							try {
								JSONObject obj = new JSONObject(t.toString());
								if (obj.getBoolean("state")) {
									// The field is replaced rather than filled in place. The
									// adapter still shows the new orders because it reads
									// orderList on every call and keeps no copy.
									orderList = new Gson().fromJson(
											obj.getJSONArray("data").toString(),
											new TypeToken<List<GongXiangOrdernfo>>() {
											}.getType());
									// A successful reply with an empty array gets the same "no
									// orders" toast as an empty body, and the list is not redrawn.
									int size = orderList.size();
									if (size > 0) {
										adapter.notifyDataSetChanged();
									} else {
										showCustomToast("没有订单信息");
									}
								} else {
									showCustomToast(obj.getString("msg"));
								}
							} catch (Exception e) {
								e.printStackTrace();
								showCustomToast("服务器返回数据格式不正确");
							}
						}
					}

					@Override
					public void onStart() {
					}

					@Override
					public void onFailure(Throwable t, int errorNo,
							String strMsg) {
						dialog.dismiss();
						showCustomToast("接口服务异常");
					}
				});
	}

	class GongXiangAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return orderList.size();
		}

		@Override
		public GongXiangOrdernfo getItem(int position) {
			return orderList.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Row ids are just list positions.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			final GongXiangOrdernfo orderInfo = getItem(position);
			ViewHolder holder;
			if (convertView == null) {
				convertView = getLayoutInflater().inflate(
						R.layout.adapter_gongxiang_order, null);
				holder = new ViewHolder();
				holder.txt_date_time = (TextView) convertView
						.findViewById(R.id.txt_date_time);
				holder.txt_start_end_station = (TextView) convertView
						.findViewById(R.id.txt_start_end_station);
				holder.txt_tiket = (TextView) convertView
						.findViewById(R.id.txt_tiket);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// Each order is expected to carry its line. The start time and the "start--->end"
			// label come from it.
			GongXiangLineBean line = orderInfo.getLine();
			holder.txt_date_time.setText(line.getStartTime());
			holder.txt_start_end_station.setText(line.getStartPlace() + "--->"
					+ line.getEndPlace());
			// A new listener is set on every bind, so a recycled row opens the ticket of the order
			// it now shows, not the one it was first built for.
			holder.txt_tiket.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Bundle bundle = new Bundle();
					bundle.putString("corderNo", orderInfo.getOrderNo());
					bundle.putString("url_ticket", ServerURL.url_Ticket);
					openActivity(EticketActivity.class, bundle);
				}
			});
			return convertView;
		}

		class ViewHolder {
			TextView txt_date_time;
			TextView txt_start_end_station;
			TextView txt_tiket;
		}
	}
}
