/*
 * Runs walking navigation between two points taken from the launching intent and asks for
 * confirmation before leaving it. onCreate sets up the navigation view, hides its built-in close
 * button and reads the start and end NaviLatLng extras. The inherited navigator reports init
 * success, which starts route calculation; a calculated route starts navigation, and each spoken
 * prompt goes to the inherited TTS manager. The on-screen back button and the hardware back key
 * both open a confirm dialog.
 */
package com.belmedor.areabusassistant.gaode;

import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.ViewGroup;

import com.amap.api.navi.AMapNaviView;
import com.amap.api.navi.model.NaviLatLng;
import com.belmedor.areabusassistant.baoding.R;
import com.belmedor.areabusassistant.baoding.activity.MapDisplayFromTransferSolutionDetailActivity;
import com.belmedor.areabusassistant.base.BaseDialog;

public class GaoDeBasicWalkNaviActivity extends GaoDeBaseActivity {

	private NaviLatLng mStartLatlng,mEndLatlng;
	private boolean isArriveDestination = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_basic_navi);
		mAMapNaviView = (AMapNaviView) findViewById(R.id.navi_view);
		// The navigation view needs the activity's lifecycle forwarded to it, starting with
		// onCreate and the saved state.
		mAMapNaviView.onCreate(savedInstanceState);
		mAMapNaviView.setAMapNaviViewListener(this);
		removeCloseBtn(mAMapNaviView);//隐藏关闭按钮
		// An absent extra yields null, which then goes straight into route calculation.
		mStartLatlng=getIntent().getParcelableExtra("mStartLatlng");
		mEndLatlng=getIntent().getParcelableExtra("mEndLatlng");
	}
	
	@Override
	public void onInitNaviSuccess() {
		// Route calculation waits for this callback, so it starts only once the navigator reports
		// it is ready.
		mAMapNavi.calculateWalkRoute(mStartLatlng, mEndLatlng);
	}
	
	@Override
	public void onCalculateRouteSuccess() {
		Log.i("MSG","GaoDeBasicWalkNaviActivity 的 onCalculateRouteSuccess()方法。");
		mAMapNavi.startNavi(1);
	}
	
	
	/**
	 * 导航界面返回按钮，确认后退出导航
	 */
	@Override
	public boolean onNaviBackClick() {
		final BaseDialog dialog = BaseDialog.getDialog(this, "导航", "确定退出导航?",
				"确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						GaoDeBasicWalkNaviActivity.this.finish();
					}
				}, "取消", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
		dialog.show();
		// Returning true consumes the click so the view takes no default action of its own.
		return true;
	}
	
	/**
	 * 导航过程中回调的播报文字
	 */
	@Override
	public void onGetNavigationText(int type, String text) {
		Log.i("MSG","播报类型/类型  "+type+"/"+text);
		mTtsManager.playText(text);
	}

	@Override
	public void onArriveDestination() {
		Log.i("MSG","GaoDeBasicWalkNaviActivity 的 onArriveDestination()方法。");
		isArriveDestination=true;
	}
	
	
	private Handler  handler=new Handler(){
		@Override
		public void handleMessage(Message msg) {
		}
	};
	
	
	/**
	 * button监听，返回键。
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean ret = false;
		// Only the back key is intercepted and consumed; every other key goes to the default
		// handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			final BaseDialog dialog=BaseDialog.getDialog(this, "导航", "确定退出自动导航?", "确定", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					GaoDeBasicWalkNaviActivity.this.finish();
					
					// Confirming also finishes the map display activity, so back returns past it.
					// Its getInstance must return a live instance.
					MapDisplayFromTransferSolutionDetailActivity mMapDisplayFromTransferSolutionDetailActivity = MapDisplayFromTransferSolutionDetailActivity.getInstance();
    				mMapDisplayFromTransferSolutionDetailActivity.finish();
				}
			}, "取消", new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			});
			dialog.show();
			ret = true;
		} else {
			ret = super.onKeyDown(keyCode, event);
		}
		return ret;
	}
	
	/**
	 * 移除关闭导航的按钮
	 * 
	 * @param mAMapNaviView 地图导航view
	 */
	private void removeCloseBtn(AMapNaviView mAMapNaviView) {

		// Depends on the view's internal child layout: the first child, its sixth child (index 5),
		// then that one's first child; a different structure makes a cast or lookup fail with
		// ClassCastException or NullPointerException.
		ViewGroup parent0 = (ViewGroup) mAMapNaviView.getChildAt(0);

		ViewGroup parent1 = (ViewGroup) parent0.getChildAt(5);
		ViewGroup parent2 = (ViewGroup) parent1.getChildAt(0);

		// 连续移除前两个子view
		parent2.removeViewAt(0);
		// Indices shift after a removal, so removing index 0 twice drops what were originally the
		// first two children.
		parent2.removeViewAt(0);
	}

}
