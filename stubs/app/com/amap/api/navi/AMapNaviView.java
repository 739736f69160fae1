// Stand-in for the AMap navigation SDK's AMapNaviView: a plain title/back/close/settings view tree, no map rendering.
package com.amap.api.navi;

import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

public class AMapNaviView extends FrameLayout {
	private AMapNaviViewListener listener;

	public AMapNaviView(Context context) {
		this(context, null);
	}

	public AMapNaviView(Context context, AttributeSet attrs) {
		super(context, attrs);
		LinearLayout root = new LinearLayout(context);
		root.setOrientation(LinearLayout.VERTICAL);
		Button back = new Button(context);
		back.setText("返回");
		back.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (listener != null)
					listener.onNaviBackClick();
			}
		});
		root.addView(back);
		TextView title = new TextView(context);
		title.setText("步行导航");
		root.addView(title);
		// 占位，保持关闭/设置按钮在第 6 个子 view 中
		for (int i = 0; i < 3; i++)
			root.addView(new View(context));
		LinearLayout bar = new LinearLayout(context);
		LinearLayout buttons = new LinearLayout(context);
		Button close = new Button(context);
		close.setText("关闭");
		buttons.addView(close);
		Button settings = new Button(context);
		settings.setText("设置");
		buttons.addView(settings);
		bar.addView(buttons);
		root.addView(bar);
		addView(root);
	}

	public void onCreate(Bundle savedInstanceState) {
	}

	public void onResume() {
	}

	public void onPause() {
	}

	public void onDestroy() {
	}

	public void setAMapNaviViewListener(AMapNaviViewListener listener) {
		this.listener = listener;
	}
}
