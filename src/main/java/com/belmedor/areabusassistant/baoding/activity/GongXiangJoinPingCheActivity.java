/*
 * Shows a shared carpool line passed in the "line" intent extra and lets the user join it as a
 * paid order. The screen shows the line's time, length, stations and per-person price. The user
 * picks a passenger count from 1 to 10. When the screen opens it also asks the server for the
 * current distance and price between the line's places and refreshes the view. setBtn_pingcheText
 * is the one place that sets both totalPrice and the line's people count, so the button label and
 * the order request agree. A successful order opens the payment web page for the new order id and
 * closes this screen.
 */
package com.belmedor.areabusassistant.baoding.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.belmedor.areabusassistant.baoding.R;
import com.belmedor.areabusassistant.baoding.activity.custombus.WebActivity;
import com.belmedor.areabusassistant.base.BaseActivity;
import com.belmedor.areabusassistant.info.GongXiangInfo;
import com.belmedor.areabusassistant.info.GongXiangOrdernfo;
import com.belmedor.areabusassistant.util.HttpUtils;
import com.belmedor.areabusassistant.util.ServerURL;

import net.tsz.afinal.http.AjaxParams;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 参与公共拼车
 */
public class GongXiangJoinPingCheActivity extends BaseActivity {

	TextView txt_date_time,txt_line_length,txt_price,txt_start_station,
	txt_end_station,txt_shu;
	ImageView img_jia,img_jian;
	Button btn_pingche;
	GongXiangInfo line;
	/**
	 * Per-person money times the chosen passenger count; it is recomputed only by
	 * setBtn_pingcheText and sent as the order's totalPrice.
	 */
	double totalPrice;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_gongxiang_join);
		// Every later step reads line, so the starting intent must carry this extra.
		line = (GongXiangInfo) getIntent().getSerializableExtra("line");
		
		txt_date_time = (TextView) findViewById(R.id.txt_date_time);
		txt_line_length = (TextView) findViewById(R.id.txt_line_length);
		txt_price = (TextView) findViewById(R.id.txt_price);
		txt_start_station = (TextView) findViewById(R.id.txt_start_station);
		txt_end_station = (TextView) findViewById(R.id.txt_end_station);
		img_jian = (ImageView) findViewById(R.id.img_jian);
		txt_shu = (TextView) findViewById(R.id.txt_shu);
		img_jia = (ImageView) findViewById(R.id.img_jia);
		btn_pingche = (Button) findViewById(R.id.btn_pingche);
		
		txt_date_time.setText(line.getDateTime());
		txt_line_length.setText("全程"+line.getLineLength()+"km");
		txt_end_station.setText(line.getEndStationName());
		txt_start_station.setText(line.getStartStationName());
		txt_price.setText("￥"+line.getMoney()+"/人");
		// Starting at one passenger sets totalPrice and the line's people count before any request
		// is made.
		setBtn_pingcheText(1);
		initEvent();
		// This runs after the views are filled, so the intent's values show until the server's
		// distance and price replace them.
		getCarpooling();
	}
	private void initEvent() {
		
		img_jia.setOnClickListener(layoutClick);
		img_jian.setOnClickListener(layoutClick);
		btn_pingche.setOnClickListener(layoutClick);
		findViewById(R.id.btn_back).setOnClickListener(layoutClick);
	}
	View.OnClickListener layoutClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if(v.getId()==R.id.btn_back){
				onBackPressed();
			}else if(v.getId()==R.id.btn_pingche){//拼车
				joinPingChe();
			}else if(R.id.img_jia==v.getId()){
				// The count is read back from the displayed text. At 10, pressing plus shows a
				// toast, keeps 10 and stops; otherwise 3 becomes 4 and the button shows money
				// times 4.
				int shu = Integer.parseInt(txt_shu.getText().toString());
				if(shu>=10){
					showCustomToast("最多10人");
					txt_shu.setText("10");
					setBtn_pingcheText(10);
					return;
				}
				shu++;
				txt_shu.setText(shu+"");
				setBtn_pingcheText(shu);
			}else if(R.id.img_jian==v.getId()){
				// This mirrors the plus button with a floor of 1: pressing minus at 1 keeps 1,
				// while 2 becomes 1.
				int shu = Integer.parseInt(txt_shu.getText().toString());
				if(shu<=1){
					showCustomToast("最少1人");
					txt_shu.setText("1");
					setBtn_pingcheText(1);
					return;
				}
				shu--;
				txt_shu.setText(shu+"");
				setBtn_pingcheText(shu);
			}
		}
	};	
	/**
	 * 拼车
	 */
	private void joinPingChe(){
		final ProgressDialog dialog = showProgressDialog(null, "请稍后...", null);
		AjaxParams ajaxParams = new AjaxParams();
		ajaxParams.put("startPlace",line.getStartPlace());
		ajaxParams.put("people", line.getPeople()+"");
		ajaxParams.put("endPlace",line.getEndPlace());
		ajaxParams.put("leaveTime", "");
		// The last value from setBtn_pingcheText, as text; with a price of 5.0 and 3 people it is
		// sent as "15.0".
		ajaxParams.put("totalPrice", totalPrice+"");
		ajaxParams.put("customerId", crm.loadData("uid"));
		ajaxParams.put("lineId", line.getId());
		ajaxParams.put("payType", "1");
		ajaxParams.put("lineLength", line.getLineLength());
		HttpUtils.getSington(context).post(ServerURL.url_createOrder, ajaxParams, false, new HttpUtils.ResultCallBack() {
			
			@Override
			public void onSuccess(Object obj) {
				dialog.dismiss();
				try {
					JSONObject json = new JSONObject(obj.toString());
					// The server message is shown whether or not the order succeeded.
					showCustomToast(json.getString("msg"));
					// The reply's data becomes an order, and its id is appended to the payment
					// URL. finish() removes this screen, so going back from payment does not
					// return here.
					if(json.getBoolean("state")){
						final GongXiangOrdernfo order = new Gson().fromJson(json.getJSONObject("data").toString(),GongXiangOrdernfo.class);
						startActivity(new Intent(GongXiangJoinPingCheActivity.this,WebActivity.class){{
							putExtra("title", "订单支付");
							putExtra("url",ServerURL.url_pay_do+order.getId());
						}});
						finish();
					}
				} catch (JSONException e) {
					// Malformed JSON is only logged; the progress dialog has already been
					// dismissed.
					e.printStackTrace();
				}
			}
			
			@Override
			public void onStart() {
				
			}
			
			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				dialog.dismiss();
				showCustomToast("接口异常");
			}
		});
		
	}
	private void setBtn_pingcheText(int shu){
		String text = "加入拼车";
		// With money 12.5 and shu 2, totalPrice is 25.0 and the button reads "￥25.0", two tabs,
		// then the join label.
		totalPrice = line.getMoney()*shu;
		// The stored count is what joinPingChe sends as people and what getCarpooling reuses when
		// it reprices.
		line.setPeople(shu);
		btn_pingche.setText("￥"+totalPrice+ "\t\t"+text);
	}
	private void getCarpooling(){
		final ProgressDialog dialog = showProgressDialog(null, "请稍后...", null);
		AjaxParams ajaxParams = new AjaxParams();
		ajaxParams.put("startName", line.getStartPlace());
		ajaxParams.put("endName", line.getEndPlace());
		HttpUtils.getSington(context).post(ServerURL.url_carpooling, ajaxParams, false, new HttpUtils.ResultCallBack() {
			@Override
			public void onSuccess(Object obj) {
				dialog.dismiss();
				try {
					JSONObject json = new JSONObject(obj.toString());
					
					if(!json.getBoolean("state")){
						showCustomToast(json.getString("msg"));
					}else{
						JSONObject jsonlist = json.getJSONObject("data");
						
						
						String dis = jsonlist.getString("dis");
						// The server's distance and money replace the line's length and price; the
						// button is then repriced with the current people count, so a count chosen
						// before the reply is kept.
						line.setLineLength(dis);
						double money = jsonlist.getDouble("money");
						line.setPrice(money);
						txt_line_length.setText("全程"+line.getLineLength()+"km");
						txt_price.setText("￥"+line.getMoney()+"/人");
						setBtn_pingcheText(line.getPeople());
					}
					
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onStart() {

			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				// On failure only the dialog closes; the values from the intent stay on screen.
				dialog.dismiss();
			}
		});
	}
}
