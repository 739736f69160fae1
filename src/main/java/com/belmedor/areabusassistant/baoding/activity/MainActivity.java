/*
 * Home screen with two tabs, shared bus and booked bus, plus entries for search, reminders and
 * orders. The two order entries need a logged-in uid. openWithUid starts LoginActivity when no uid
 * is stored and remembers the target in afterLogin. After a successful login, onActivityResult
 * resumes push and reopens that target.
 */
package com.belmedor.areabusassistant.baoding.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;

import cn.jpush.android.api.JPushInterface;

import com.belmedor.areabusassistant.baoding.R;
import com.belmedor.areabusassistant.baoding.activity.custombus.LoginActivity;
import com.belmedor.areabusassistant.base.BaseActivity;
import com.belmedor.areabusassistant.fragment.GongxiangFragment;
import com.belmedor.areabusassistant.fragment.YuyueFragment;

/**
 * 首页：共享巴士、预约班车两个页签，以及搜索、提醒、订单的入口
 */
public class MainActivity extends BaseActivity implements View.OnClickListener {
	public static final int REQUEST_LOGIN = 3;
	private Fragment gongxiangFragment, yuyueFragment;
	// 等登录后再进入的入口
	private Class<?> afterLogin;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		for (int id : new int[] { R.id.btn_search, R.id.btn_geton, R.id.btn_getoff, R.id.btn_orders,
				R.id.btn_myyuyue, R.id.btn_tab_gongxiang, R.id.btn_tab_yuyue }) {
			findViewById(id).setOnClickListener(this);
		}
		gongxiangFragment = GongxiangFragment.newInstance("gongxiang");
		yuyueFragment = YuyueFragment.newInstance("yuyue");
		// Both fragments are added once and switched by show and hide, so neither is recreated and
		// each keeps its state across tab changes.
		getSupportFragmentManager().beginTransaction().add(R.id.layout_fragment, gongxiangFragment)
				.add(R.id.layout_fragment, yuyueFragment).hide(yuyueFragment).commit();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_search:
			openActivity(SearchActivity.class, null);
			break;
		case R.id.btn_geton:
			openActivity(AlarmGetonActivity.class, null);
			break;
		case R.id.btn_getoff:
			openActivity(AlarmGetoffActivity.class, null);
			break;
		case R.id.btn_orders:
			openWithUid(GongXiangOrdersActivity.class);
			break;
		case R.id.btn_myyuyue:
			openWithUid(MyYuYueOrderActivity.class);
			break;
		case R.id.btn_tab_gongxiang:
			getSupportFragmentManager().beginTransaction().show(gongxiangFragment).hide(yuyueFragment).commit();
			break;
		case R.id.btn_tab_yuyue:
			getSupportFragmentManager().beginTransaction().show(yuyueFragment).hide(gongxiangFragment).commit();
			break;
		}
	}

	/**
	 * 带上登录用户的 uid 打开，未登录时先登录
	 */
	private void openWithUid(Class<?> cls) {
		String uid = crm.loadData("uid");
		// An empty stored uid is treated as not logged in.
		if (uid.length() == 0) {
			afterLogin = cls;
			startActivityForResult(new Intent(this, LoginActivity.class), REQUEST_LOGIN);
		} else {
			Bundle bundle = new Bundle();
			bundle.putString("uid", uid);
			openActivity(cls, bundle);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		Class<?> next = afterLogin;
		// Cleared on any result, so a cancelled login does not leave a stale target for a later
		// one.
		afterLogin = null;
		// 登录成功（也包括两个页签发起的登录）：开启推送，再进入登录前点的入口
		if ((requestCode & 0xffff) == REQUEST_LOGIN && resultCode == RESULT_OK) {
			JPushInterface.resumePush(this);
			// Only the activity's own request, exactly 3, reopens the saved entry; openWithUid
			// then reads the newly stored uid.
			if (requestCode == REQUEST_LOGIN && next != null) {
				openWithUid(next);
			}
		}
	}
}
