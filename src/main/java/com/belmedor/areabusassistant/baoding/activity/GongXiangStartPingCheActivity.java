package com.belmedor.areabusassistant.baoding.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.bigkoo.pickerview.TimePickerView;
import com.google.gson.Gson;
import com.belmedor.areabusassistant.baoding.R;
import com.belmedor.areabusassistant.baoding.activity.custombus.WebActivity;
import com.belmedor.areabusassistant.base.BaseActivity;
import com.belmedor.areabusassistant.info.GongXiangInfo;
import com.belmedor.areabusassistant.info.GongXiangOrdernfo;
import com.belmedor.areabusassistant.util.HttpUtils;
import com.belmedor.areabusassistant.util.ServerURL;

import java.util.Calendar;
import java.util.Date;

import net.tsz.afinal.http.AjaxParams;

import org.json.JSONException;
import org.json.JSONObject;

/** 直接发起拼车 **/
public class GongXiangStartPingCheActivity extends BaseActivity {
	TextView txt_title_name, txt_date_time, txt_line_length, txt_price,
			txt_start_station, txt_end_station, txt_start_time, txt_shu;
	ImageView img_jian, img_jia;
	Button btn_pingche;
	GongXiangInfo line;
	double totalPrice;
	TimePickerView.Builder timeBuilder;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_gongxiang_join);
		// The "line" extra is required, because the rest of onCreate reads from it at once.
		line = (GongXiangInfo) getIntent().getSerializableExtra("line");
		txt_title_name = (TextView) findViewById(R.id.txt_title_name);
		txt_title_name.setText("发起拼车");
		txt_date_time = (TextView) findViewById(R.id.txt_date_time);
		txt_line_length = (TextView) findViewById(R.id.txt_line_length);
		txt_price = (TextView) findViewById(R.id.txt_price);
		txt_start_station = (TextView) findViewById(R.id.txt_start_station);
		txt_end_station = (TextView) findViewById(R.id.txt_end_station);
		txt_start_time = (TextView) findViewById(R.id.txt_start_time);
		txt_start_time.setVisibility(View.VISIBLE);
		img_jian = (ImageView) findViewById(R.id.img_jian);
		txt_shu = (TextView) findViewById(R.id.txt_shu);
		img_jia = (ImageView) findViewById(R.id.img_jia);
		btn_pingche = (Button) findViewById(R.id.btn_pingche);
		// The layout is shared with the join screen. Here the time picker field is shown and the
		// fixed date is hidden.
		txt_date_time.setVisibility(View.GONE);
		txt_line_length.setText("全程"+line.getLineLength() + "km");
		txt_end_station.setText(line.getEndStationName());
		txt_start_station.setText(line.getStartStationName());
		txt_price.setText("￥" + line.getMoney() + "/人");
		// Sets the count to 1 before any server reply, so totalPrice and line.people already hold
		// values if the user submits early.
		setBtn_pingcheText(1);
		initEvent();
		timeBuilder=getTimePickerViewBuilder(txt_start_time);
		getCarpooling();
	}

	private void initEvent() {
		img_jia.setOnClickListener(layoutClick);
		img_jian.setOnClickListener(layoutClick);
		btn_pingche.setOnClickListener(layoutClick);
		txt_start_time.setOnClickListener(layoutClick);
		findViewById(R.id.btn_back).setOnClickListener(layoutClick);
	}

	View.OnClickListener layoutClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (v.getId() == R.id.btn_back) {
				onBackPressed();
			} else if (v.getId() == R.id.txt_start_time) {
				showDateDialog(timeBuilder);
			} else if (v.getId() == R.id.btn_pingche) {
				// The time field's hint is reused as the prompt when no departure time has been
				// picked.
				if(TextUtils.isEmpty(txt_start_time.getText().toString())){
					showCustomToast(txt_start_time.getHint().toString());
				}else{
					/**发起拼车**/
					startPingChe();
				}
			} else if (R.id.img_jia == v.getId()) {
				int shu = Integer.parseInt(txt_shu.getText().toString());
				// The count is held between 1 and 10. At either limit, the text and total are
				// rewritten to the limit instead of changing.
				if (shu >= 10) {
					showCustomToast("最多10人");
					txt_shu.setText("10");
					setBtn_pingcheText(10);
				} else {
					shu++;
					txt_shu.setText(shu + "");

					setBtn_pingcheText(shu);
				}
			} else if (R.id.img_jian == v.getId()) {
				int shu = Integer.parseInt(txt_shu.getText().toString());
				if (shu <= 1) {
					showCustomToast("最少1人");
					txt_shu.setText("1");
					setBtn_pingcheText(1);
				} else {
					shu--;
					txt_shu.setText(shu + "");
					setBtn_pingcheText(shu);
				}
			}
		}
	};

	/** 发起拼车 **/
	private void startPingChe() {

		final ProgressDialog dialog = showProgressDialog(null, "请稍后...", null);
		AjaxParams params = new AjaxParams();
		params.put("startPlace", line.getStartPlace());
		// people was last written by setBtn_pingcheText, so it matches the count on the button.
		params.put("people", line.getPeople()+"");
		params.put("endPlace", line.getEndPlace());
		params.put("leaveTime", txt_start_time.getText().toString());
		params.put("totalPrice", totalPrice+"");
		params.put("customerId", crm.loadData("uid"));
		// No line id is sent for a carpool started directly.
		params.put("lineId", "");
		params.put("payType", "0");
		params.put("lineLength", line.getLineLength());
		
		HttpUtils.getSington(context).post(ServerURL.url_createOrder, params,
				false, new HttpUtils.ResultCallBack() {
					@Override
					public void onSuccess(Object t) {
						dialog.dismiss();
						try {
							final JSONObject object = new JSONObject(t
									.toString());
							showCustomToast(object.getString("msg"));
							// The server's msg is shown whether or not the order was created. Only
							// on success does the screen move to payment.
							if (object.getBoolean("state")) {
								/*-------------进入支付界面-------------------*/
								final GongXiangOrdernfo order=new Gson().fromJson(object.getJSONObject("data").toString(), GongXiangOrdernfo.class);
								
								// The extras are set in an initializer block of an anonymous
								// Intent subclass. The payment URL is url_pay_do followed by the
								// new order's id.
								startActivity(new Intent(
										GongXiangStartPingCheActivity.this,
										WebActivity.class) {
									{
										putExtra("title", "订单支付");
										putExtra("url", ServerURL.url_pay_do+order
												.getId());
									}
								});
								// Closing this form means backing out of payment does not return
								// to it.
								finish();
							}

						} catch (JSONException e) {
							e.printStackTrace();
							showCustomToast("返回数据格式异常");
						}
					}

					@Override
					public void onStart() {

					}

					@Override
					public void onFailure(Throwable t, int errorNo,
							String strMsg) {
						dialog.dismiss();
						showCustomToast("服务器异常");
					}
				});
	}

	/** 根据起终点站名获取距离和价格 **/
	private void getCarpooling() {
		final ProgressDialog dialog = showProgressDialog(null, "请稍后...", null);
		AjaxParams params = new AjaxParams();
		params.put("startName", line.getStartStationName());
		params.put("endName", line.getEndStationName());
		HttpUtils.getSington(context).post(ServerURL.url_carpooling, params,
				false, new HttpUtils.ResultCallBack() {
					@Override
					public void onSuccess(Object t) {
						dialog.dismiss();
						try {
							JSONObject object = new JSONObject(t.toString());
							if (object.getBoolean("state")) {
								JSONObject data = object.getJSONObject("data");
								String dis = data.getString("dis");
								line.setLineLength(dis);
								double money = data.getDouble("money");
								line.setPrice(money);
								txt_line_length.setText("全程"+line.getLineLength()
										+ "km");
								txt_price.setText("￥" + money + "/人");
								// After the price and distance arrive, the button total is
								// recomputed for a count of 1.
								setBtn_pingcheText(1);
							} else {
								showCustomToast(object.getString("msg"));
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onStart() {
					}

					@Override
					public void onFailure(Throwable t, int errorNo,
							String strMsg) {
						dialog.dismiss();
					}
				});
	}

	/** 更新人数及按钮上的总价 **/
	private void setBtn_pingcheText(int shu) {
		String text = "发起拼车";
		// The total is the unit price times the number of people. For example, 12.5 per person for
		// 3 people gives 37.5. startPingChe sends this value as totalPrice.
		totalPrice = line.getMoney() * shu;
		line.setPeople(shu);
		btn_pingche
				.setText("￥" + totalPrice + "\t\t" + text);
	}
	
	@Override
	public void showDateDialog(TimePickerView.Builder builder) {
		TimePickerView pvTime = builder.build();
		Calendar calendar = Calendar.getInstance();
		// The picker always opens at the current time, not at a previously chosen one.
		pvTime.setDate(calendar);
		pvTime.show();
	}
	
	@Override
	public TimePickerView.Builder getTimePickerViewBuilder(
			final TextView txt_calander) {
		TimePickerView.Builder builder = new TimePickerView.Builder(this,
				new TimePickerView.OnTimeSelectListener() {
					@Override
					public void onTimeSelect(Date date, View v) {
						// The chosen Date is kept in the view's tag. The text uses "yyyy-MM-dd
						// HH:mm", and leaveTime sends exactly this text.
						txt_calander.setTag(date);
						txt_calander.setText(getDateToString(date,
								"yyyy-MM-dd HH:mm"));
					}
				}).setTitleSize(16).setType(
				new boolean[] { true, true, true, true, true, false });
		return builder;
	}
}
