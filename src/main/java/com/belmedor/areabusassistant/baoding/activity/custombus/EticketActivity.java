/*
 * Shows the electronic ticket for one order. onCreate reads the order number and the request
 * address from the Intent extras "corderNo" and "url_ticket", fetches the ticket through HttpUtils
 * and writes the reply into two text views. When "state" is true, the code view gets the check
 * code and the detail view gets the route, departure time, head count and order number. Otherwise
 * the code view shows the server's "msg" or an error text.
 */
package com.belmedor.areabusassistant.baoding.activity.custombus;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.belmedor.areabusassistant.baoding.R;
import com.belmedor.areabusassistant.base.BaseActivity;
import com.belmedor.areabusassistant.util.HttpUtils;

import net.tsz.afinal.http.AjaxParams;

import org.json.JSONObject;

/**
 * 订单的电子车票
 */
public class EticketActivity extends BaseActivity {
	private TextView tvCode, tvDetail;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_poi_map);
		((TextView) findViewById(R.id.tv_title)).setText("电子车票");
		tvCode = (TextView) findViewById(R.id.textView1);
		tvDetail = (TextView) findViewById(R.id.textView2);
		// The layout's confirm button is hidden, so only back stays usable.
		findViewById(R.id.btn_sure).setVisibility(View.GONE);
		findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		AjaxParams params = new AjaxParams();
		params.put("corderNo", getIntent().getStringExtra("corderNo"));
		// The request starts once, in onCreate, with no retry. Every outcome, failure included,
		// ends as text in tvCode.
		HttpUtils.getSington(context).get(getIntent().getStringExtra("url_ticket"), params, new HttpUtils.ResultCallBack() {
			@Override
			public void onSuccess(Object t) {
				try {
					JSONObject obj = new JSONObject(t.toString());
					if (obj.getBoolean("state")) {
						JSONObject ticket = obj.getJSONObject("data");
						tvCode.setText("检票码 " + ticket.getString("code"));
						tvDetail.setText(ticket.getString("startPlace") + " → " + ticket.getString("endPlace") + "\n发车时间 "
								+ ticket.getString("startTime") + "\n人数 " + ticket.getInt("people") + "\n订单号 "
								+ ticket.getString("orderNo"));
					} else {
						tvCode.setText(obj.getString("msg"));
					}
				} catch (Exception e) {
					e.printStackTrace();
					tvCode.setText("服务器返回数据异常");
				}
			}

			@Override
			public void onStart() {
			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				tvCode.setText("服务器异常");
			}
		});
	}
}
