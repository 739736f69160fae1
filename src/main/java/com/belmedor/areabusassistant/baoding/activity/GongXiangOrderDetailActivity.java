/*
 * Shows one carpool order and lets the user pay for it, cancel it for a refund, or dial the
 * driver. The order from the "info" extra is shown at once, then reloaded from the server on
 * create and on every restart, so changes made on the payment web page appear on return.
 * setViewText is the single render path. It fills the line fields, shows the bus number row only
 * when a number exists, sets the status label from the status code, and decides whether the refund
 * button shows from the checked flag, the status and the start time. Each successful reload
 * replaces the order field, so the pay and refund actions use the latest id and start time.
 */
package com.belmedor.areabusassistant.baoding.activity;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.google.gson.Gson;
import com.belmedor.areabusassistant.baoding.R;
import com.belmedor.areabusassistant.baoding.activity.custombus.WebActivity;
import com.belmedor.areabusassistant.base.BaseActivity;
import com.belmedor.areabusassistant.base.BaseDialog;
import com.belmedor.areabusassistant.info.GongXiangLineBean;
import com.belmedor.areabusassistant.info.GongXiangOrdernfo;
import com.belmedor.areabusassistant.util.HttpUtils;
import com.belmedor.areabusassistant.util.ServerURL;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import net.tsz.afinal.http.AjaxParams;

import org.json.JSONObject;

public class GongXiangOrderDetailActivity extends BaseActivity implements
		View.OnClickListener {
	View layout_bus_num, layout_driverName, layout_driverPhone, layout_state;

	TextView txt_date_time, txt_bus_num, txt_driver_name, txt_driver_phone,
			txt_line_length, txt_price, txt_start_station, txt_end_station,
			txt_chashu, txt_shu, txt_order_state;
	/**
	 * First read from the intent, then replaced by each successful getOrderDetail; every click
	 * handler reads this field.
	 */
	GongXiangOrdernfo order;
	Button txt_paypiao, txt_tuipiao;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_gongxiang_order_detail);
		order = (GongXiangOrdernfo) getIntent().getSerializableExtra("info");
		initView();
		initEvent();
		setViewText(order);
		// The intent's copy is drawn first, so the screen is filled while this request is pending.
		getOrderDetail();
	}

	private void initView() {
		layout_state = findViewById(R.id.layout_state);
		layout_bus_num = findViewById(R.id.layout_bus_num);
		layout_driverName = findViewById(R.id.layout_driverName);
		layout_driverPhone = findViewById(R.id.layout_driverPhone);

		txt_bus_num = (TextView) findViewById(R.id.txt_bus_num);
		txt_driver_name = (TextView) findViewById(R.id.txt_driver_name);
		txt_driver_phone = (TextView) findViewById(R.id.txt_driver_phone);
		txt_order_state = (TextView) findViewById(R.id.txt_order_state);
		txt_date_time = (TextView) findViewById(R.id.txt_date_time);
		txt_line_length = (TextView) findViewById(R.id.txt_line_length);
		txt_price = (TextView) findViewById(R.id.txt_price);
		txt_start_station = (TextView) findViewById(R.id.txt_start_station);
		txt_end_station = (TextView) findViewById(R.id.txt_end_station);
		txt_shu = (TextView) findViewById(R.id.txt_shu);
		txt_chashu = (TextView) findViewById(R.id.txt_chashu);
		txt_paypiao = (Button) findViewById(R.id.txt_paypiao);
		txt_tuipiao = (Button) findViewById(R.id.txt_tuipiao);

	}

	/**
	 * 返回界面时重新加载订单数据
	 */
	@Override
	protected void onRestart() {
		super.onRestart();
		// Coming back from the payment WebActivity or the dialer lands here, and the order is
		// fetched again.
		getOrderDetail();
	}

	private void setViewText(GongXiangOrdernfo order) {
		// The order must carry a line, since every field below reads from it.
		GongXiangLineBean orderLine = order.getLine();

		txt_date_time.setText(orderLine.getStartTime());
		txt_end_station.setText(orderLine.getEndPlace());
		txt_start_station.setText(orderLine.getStartPlace());
		txt_price.setText("￥" + orderLine.getPrice() + "/人");
		// The order's passenger count followed by "/人".
		txt_shu.setText(order.getPeople() + "/人");
		txt_line_length.setText("全程" + orderLine.getLineLength() + "km");
		// 车牌号
		if (!TextUtils.isEmpty(orderLine.getCarNum())) {
			layout_bus_num.setVisibility(View.VISIBLE);
			txt_bus_num.setText(orderLine.getCarNum());
		} else {
			layout_bus_num.setVisibility(View.GONE);
		}
		// 司机姓名
		if (!TextUtils.isEmpty(orderLine.getDriverName())) {
			layout_driverName.setVisibility(View.GONE);
			txt_driver_name.setText(orderLine.getDriverName());
		} else {
			layout_driverName.setVisibility(View.GONE);
		}
		// 司机电话
		if (!TextUtils.isEmpty(orderLine.getDriverPhone())) {
			layout_driverPhone.setVisibility(View.GONE);
			txt_driver_phone.setText(orderLine.getDriverPhone());
		} else {
			layout_driverPhone.setVisibility(View.GONE);
		}
		// 购票状态
		getStateView(orderLine);
		// Checked orders never show the refund button; otherwise getTuiPiaoView decides.
		if (order.isChecked()) {
			txt_tuipiao.setVisibility(View.GONE);
		} else {
			getTuiPiaoView(orderLine);
		}
	}

	private void getStateView(GongXiangLineBean orderLine) {
		// 状态（0、待支付,1、已支付 ,2、申请退款,3、退款完成）
		if (order.getStatus() == 1) {// 已支付
			if (TextUtils.isEmpty(orderLine.getCarNum())) {// 没有车牌号
				txt_order_state.setText("已加入");
			} else {
				txt_order_state.setText("拼车成功");
			}

			txt_order_state.setVisibility(View.VISIBLE);
			layout_state.setVisibility(View.GONE);
		} else if (order.getStatus() == 2) {// 申请退款
			txt_order_state.setText("申请退款");
			txt_order_state.setVisibility(View.VISIBLE);
			layout_state.setVisibility(View.GONE);
		} else if (order.getStatus() == 3) {// 退款完成
			txt_order_state.setText("退款成功");
			txt_order_state.setVisibility(View.VISIBLE);
			layout_state.setVisibility(View.GONE);
		} else if (order.getStatus() == 0) {// 未支付
			txt_order_state.setText("未支付");
			txt_order_state.setVisibility(View.VISIBLE);
			layout_state.setVisibility(View.GONE);
		}

	}

	private void getTuiPiaoView(GongXiangLineBean orderLine) {
		// 退票功能
		if (order.getStatus() == 1) {
			txt_tuipiao.setVisibility(View.VISIBLE);
		} else {
			txt_tuipiao.setVisibility(View.GONE);
		}
		// -----------判断时间是否超时（退票功能）
		try {
			// The start time must read year-month-day hour:minute; once the current time is past
			// it, the button is hidden even for a paid order. If the start time cannot be parsed,
			// the error is logged and the status-based visibility stands.
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
			Date startDate = sdf.parse(orderLine.getStartTime());
			Date currentDate = new Date(System.currentTimeMillis());
			if (currentDate.after(startDate)) {// 已超时
				txt_tuipiao.setVisibility(View.GONE);
			}
		} catch (ParseException e) {
			e.printStackTrace();
		}
	}

	private void initEvent() {
		findViewById(R.id.btn_back).setOnClickListener(this);
		txt_tuipiao.setOnClickListener(this);
		txt_paypiao.setOnClickListener(this);
		txt_driver_phone.setOnClickListener(this);

	}

	/**
	 * 获取订单的详细数据
	 */
	private void getOrderDetail() {
		final ProgressDialog dialog = showProgressDialog(null, "获取数据...", null);
		AjaxParams ajaxParams = new AjaxParams();
		// The id comes from the current order, which may come from the intent or from an earlier
		// reload.
		ajaxParams.put("id", order.getId());
		HttpUtils.getSington(context).get(ServerURL.url_get_order, ajaxParams,
				false, new HttpUtils.ResultCallBack() {
					@Override
					public void onSuccess(Object obj) {
						dialog.dismiss();
						// An empty response shows a toast and leaves the previous view untouched.
						if (TextUtils.isEmpty(obj.toString())) {
							showCustomToast("没有订单信息");
							return;
						}

						try {
							JSONObject obj_result = new JSONObject(obj
									.toString());
							if (!obj_result.getBoolean("state")) {
								showCustomToast(obj_result.getString("msg"));
								return;
							}
							// A successful parse replaces the order field before the view is
							// redrawn from it.
							order = new Gson().fromJson(
									obj_result.getJSONObject("data")
											.toString(),
									GongXiangOrdernfo.class);
							if (order != null) {
								setViewText(order);
							} else {
								showCustomToast("没有订单信息");
							}
						} catch (Exception e) {
							e.printStackTrace();
							showCustomToast("服务器返回数据格式不正确");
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

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			onBackPressed();
			break;

		case R.id.txt_driver_phone:// 点击拨号
			// ACTION_DIAL opens the dialer with the number filled in from the tapped text; it does
			// not place the call.
			Intent phoneintent = new Intent(Intent.ACTION_DIAL);
			phoneintent.setData(Uri.parse("tel:"
					+ ((TextView) v).getText().toString()));
			startActivity(phoneintent);
			break;
		case R.id.txt_paypiao:// 支付
			startActivity(new Intent(GongXiangOrderDetailActivity.this,
					WebActivity.class) {
				{
					putExtra("title", "订单支付");
					// The same payment page as at join time: url_pay_do followed by the order id.
					putExtra("url", ServerURL.url_pay_do + order.getId());
				}
			});
			break;
		case R.id.txt_tuipiao:// 退票
			try {
				// The time is checked again on click, because the screen can stay open past the
				// start time after the button was shown.
				SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
				Date startDate = sdf.parse(order.getLine().getStartTime());
				Date currentDate = new Date(System.currentTimeMillis());
				if (currentDate.after(startDate)) {// 已超时
					showCustomToast("已超过发车时间,无法退票！");
					// The break leaves the switch, so no confirmation dialog appears.
					break;
				}
				BaseDialog bd = BaseDialog
						.getDialog(GongXiangOrderDetailActivity.this, "提示",
								"距离发车30分钟内退款扣除手续费,要退票吗?", "退票",
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(
											DialogInterface dialog, int which) {
										// The confirmation dialog is handed on so busReFund can
										// close it once the request ends.
										busReFund(dialog);
									}
								}, "取消",
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(
											DialogInterface dialog, int which) {
										dialog.dismiss();
									}
								});
				bd.show();

			} catch (ParseException e) {
				e.printStackTrace();

			}
			break;
		default:
			break;
		}

	}

	private void busReFund(final DialogInterface dialog) {
		final ProgressDialog waitDialog = showProgressDialog(null, "请稍后...",
				null);
		AjaxParams ajaxParams = new AjaxParams();
		// Only the order id is sent.
		ajaxParams.put("id", order.getId());

		HttpUtils.getSington(context).get(ServerURL.url_busReFund, ajaxParams,
				false, new HttpUtils.ResultCallBack() {
					@Override
					public void onSuccess(Object obj) {
						waitDialog.dismiss();
						// The progress dialog and the confirmation dialog both close before the
						// reply is read, and the failure path does the same.
						dialog.dismiss();
						if (TextUtils.isEmpty(obj.toString())) {
							showCustomToast("没有订单信息");
							return;
						}

						try {
							JSONObject obj_result = new JSONObject(obj
									.toString());
							showCustomToast(obj_result.getString("msg"));
							// A true state closes this screen and returns to the previous one; a
							// false state only shows the server message.
							if (obj_result.getBoolean("state")) {
								showCustomToast(obj_result.getString("msg"));
								finish();
							}
						} catch (Exception e) {
							e.printStackTrace();
							showCustomToast("服务器返回数据格式不正确");
						}
					}

					@Override
					public void onStart() {
					}

					@Override
					public void onFailure(Throwable t, int errorNo,
							String strMsg) {
						waitDialog.dismiss();
						dialog.dismiss();
						showCustomToast("接口服务异常");
					}
				});
	}

}
