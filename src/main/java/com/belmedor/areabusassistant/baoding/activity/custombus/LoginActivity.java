/*
 * Signs a user in. The confirm button posts the trimmed name and the password to
 * ServerURL.url_login, and the server's "msg" is toasted whatever the state. When "state" is true,
 * the id under "data" is stored as "uid" through the shared CollectRms, the result is set to
 * RESULT_OK and the screen closes. A caller started for result can therefore tell a login from a
 * plain back press, which leaves the default cancelled result.
 */
package com.belmedor.areabusassistant.baoding.activity.custombus;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.belmedor.areabusassistant.baoding.R;
import com.belmedor.areabusassistant.base.BaseActivity;
import com.belmedor.areabusassistant.util.HttpUtils;
import com.belmedor.areabusassistant.util.ServerURL;

import net.tsz.afinal.http.AjaxParams;

import org.json.JSONObject;

/**
 * 登录，成功后保存 uid 并返回 RESULT_OK
 */
public class LoginActivity extends BaseActivity implements View.OnClickListener {
	private EditText etName, etPassword;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		etName = (EditText) findViewById(R.id.et_name);
		etPassword = (EditText) findViewById(R.id.et_password);
		findViewById(R.id.btn_back).setOnClickListener(this);
		findViewById(R.id.btn_sure).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Only the back and confirm buttons have this listener, so any other id is the confirm
		// button.
		if (v.getId() == R.id.btn_back) {
			finish();
		} else {
			login();
		}
	}

	private void login() {
		AjaxParams params = new AjaxParams();
		params.put("name", etName.getText().toString().trim());
		// The password is sent exactly as typed, without trim, so leading or trailing spaces
		// count.
		params.put("password", etPassword.getText().toString());
		HttpUtils.getSington(context).post(ServerURL.url_login, params, new HttpUtils.ResultCallBack() {
			@Override
			public void onSuccess(Object t) {
				try {
					JSONObject obj = new JSONObject(t.toString());
					showCustomToast(obj.getString("msg"));
					if (obj.getBoolean("state")) {
						// The uid is saved before setResult and finish, so it is in place by the
						// time the screen closes.
						crm.saveData("uid", obj.getJSONObject("data").getString("id"));
						setResult(RESULT_OK);
						finish();
					}
				} catch (Exception e) {
					e.printStackTrace();
					showCustomToast("服务器返回数据异常");
				}
			}

			@Override
			public void onStart() {
			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				showCustomToast("服务器异常");
			}
		});
	}
}
