/*
 * Shows a full-screen splash, starts location and line loading, then moves on to MainActivity
 * through startActivityDelayed. At 2 s it asks the server for ad entries, and a 5 s fallback moves
 * on if nothing cancels it first. A good answer picks one entry at random and loads its image.
 * Once the image shows, a countdown on the skip button runs down, and at its end the app moves on.
 * Every path, whether skip, countdown end, fallback, an empty or bad answer, a network failure or
 * an image failure, ends in the same single exit.
 */
package com.belmedor.areabusassistant.baoding.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager.LayoutParams;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.belmedor.areabusassistant.AppContext;
import com.belmedor.areabusassistant.baoding.R;
import com.belmedor.areabusassistant.base.BaseActivity;
import com.belmedor.areabusassistant.info.AllLineInfo;
import com.belmedor.areabusassistant.util.HttpUtils;
import com.belmedor.areabusassistant.util.HttpUtils.ResultCallBack;
import com.belmedor.areabusassistant.util.LocationUtil;
import com.belmedor.areabusassistant.util.ServerURL;

import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LoadingActivity extends BaseActivity {
	
	LinearLayout layout_bg;
	RelativeLayout layout_ad;
	ImageView img_ad;
	Button btn_gonext;
	
	/**
	 * Seconds shown on the skip button. Each countdown tick lowers it by one.
	 */
	int count=4;
	final int HANDLER_CODE_TIMER=1000;
	final int HANDLER_CODE_LOADING_ADIMG=2000;
	final int ONE_SECOND=1000;
	int goNextAfterSec=2;
	/**
	 * Fallback that moves on if the ad answer never comes. It is dropped once the server answers.
	 */
	Runnable runGoNext;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 全屏
		getWindow().setFlags(LayoutParams.FLAG_FULLSCREEN,LayoutParams.FLAG_FULLSCREEN);
		context = this;
		setContentView(R.layout.activity_loading);
		
		// 开启定位
		LocationUtil.startLoction(getApplicationContext());
		AllLineInfo.getAllLines(context);
		
		layout_bg=(LinearLayout)findViewById(R.id.layout_bg);
		layout_ad=(RelativeLayout)findViewById(R.id.layout_ad);
		img_ad=(ImageView)findViewById(R.id.img_ad);
		btn_gonext=(Button)findViewById(R.id.btn_gonext);
		
		layout_ad.setVisibility(View.GONE);
		layout_bg.setVisibility(View.VISIBLE);
		
		btn_gonext.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivityDelayed();
			}
		});
		
		runGoNext=new Runnable() {
			@Override
			public void run() {
				startActivityDelayed();
			}
		};
		// The ad request goes out at 2 s and the fallback fires at 5 s. So the request has about 3
		// s to answer before the splash moves on without an ad.
		updateTimeHandler.postDelayed(runGoNext, 5000);
		updateTimeHandler.sendEmptyMessageDelayed(HANDLER_CODE_LOADING_ADIMG, 2000);
	}
	
	/**
	 * Built as a field initializer, so it exists before onCreate posts to it. Countdown ticks and
	 * the delayed ad request both come through here.
	 */
	Handler updateTimeHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if(msg.what==HANDLER_CODE_TIMER){
				// Trace from count=4. The first tick shows "跳过4s" and count drops to 3, and so on.
				// The tick that shows "跳过0s" drops count to -1, and no further tick is posted. So
				// the exit comes about 4 s after the ad appears.
				btn_gonext.setText("跳过"+count+"s");
				count--;
				if(count>=0){
					updateTimeHandler.sendEmptyMessageDelayed(HANDLER_CODE_TIMER, ONE_SECOND);
				}else{
					startActivityDelayed();
				}
			}else if(msg.what==HANDLER_CODE_LOADING_ADIMG){
				loadImgad();
			}
		}
	};
	
	@Override
	protected void onStop() {
		// Clears the fallback, ticks and the ad message so none of them fires while the activity
		// is stopped.
		updateTimeHandler.removeCallbacksAndMessages(null);
		if(layout_ad!=null){
			layout_ad.removeAllViews();
		}
		super.onStop();
	}
	
	@Override
	protected void onRestart() {
		super.onRestart();
		// The ad and its pending steps went at onStop, so coming back goes on to the home screen.
		startActivityDelayed();
	}
	
	private void startActivityDelayed() {
		// Drops the pending fallback, countdown ticks and ad message. This keeps a later tick from
		// starting MainActivity a second time after finish, as does an ad answer that comes late.
		if (isFinishing()) {
			return;
		}
		updateTimeHandler.removeCallbacksAndMessages(null);
		startActivity(new Intent(context, MainActivity.class));
		finish();
		// Uses a left-slide animation for the switch to MainActivity.
		overridePendingTransition(R.anim.push_left_in,R.anim.push_left_out);
	}
	
	private void loadImgad() {
		HttpUtils.getSington(context).post(ServerURL.url_adLoading, null, new ResultCallBack() {          
			@Override
			public void onSuccess(Object result) {
				try{
					// Any server answer ends the 5 s fallback. From here the splash moves on only
					// through the countdown, the skip button, or one of the failure branches
					// below.
					updateTimeHandler.removeCallbacks(runGoNext);
					JSONArray jsArray=new JSONArray(result.toString());
					if(jsArray.length()>0){
						// Picks one entry uniformly. With 3 entries, nextInt(3) yields 0, 1 or 2.
						int randomIndex=new Random().nextInt(jsArray.length());
						JSONObject obj=jsArray.getJSONObject(randomIndex);
						// The image address is the main server base plus the entry's "path".
						// optString gives "" when the key is absent.
						String imgUrl=ServerURL.IP_MAIN + obj.optString("path");
						final String url=obj.optString("url");
						// The ad only becomes tappable when the entry has a non-empty "url". A tap
						// opens it with ACTION_VIEW in whatever app handles the link.
						if(!TextUtils.isEmpty(url)){
							img_ad.setOnClickListener(new OnClickListener() {
								@Override
								public void onClick(View v) {
									Intent intent= new Intent(Intent.ACTION_VIEW,Uri.parse(url));   
									context.startActivity(intent);
								}
							});
						}
						
						((AppContext)getApplication()).imageLoader.displayImage(imgUrl, img_ad, new ImageLoadingListener() {
							@Override
							public void onLoadingStarted(String imageUri, View view) {
							}
							@Override
							public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
								startActivityDelayed();
							}
							@Override
							public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
								// The ad layout replaces the plain background only after the
								// bitmap arrives. The countdown starts only then, so it never runs
								// over an empty ad.
								img_ad.setImageBitmap(loadedImage);
								layout_ad.setVisibility(View.VISIBLE);
								layout_bg.setVisibility(View.GONE);
								
								updateTimeHandler.sendEmptyMessage(HANDLER_CODE_TIMER);
							}
							@Override
							public void onLoadingCancelled(String imageUri, View view) {
							}
						});
					}else{
						startActivityDelayed();
					}
				} catch (JSONException e) {
					e.printStackTrace();
					startActivityDelayed();
				}
			}
			
			@Override
			public void onStart() {
			}
			
			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				startActivityDelayed();
			}
		});
	}
	
}
