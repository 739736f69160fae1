/*
 * Two-button AlertDialog whose clicks go straight to the caller's listeners without dismissing, so
 * a listener must call dismiss itself. getDialog registers both buttons with null listeners and
 * keeps the real ones in fields. Once the buttons exist, show replaces each button's click
 * handler.
 */
package com.belmedor.areabusassistant.base;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;

/**
 * 确认对话框。按钮不自动关闭对话框，由监听器决定何时关闭
 */
public class BaseDialog extends AlertDialog {
	private DialogInterface.OnClickListener positiveListener, negativeListener;

	private BaseDialog(Context context) {
		super(context);
	}

	public static BaseDialog getDialog(Context context, String title, String message, String positive,
			DialogInterface.OnClickListener positiveListener, String negative,
			DialogInterface.OnClickListener negativeListener) {
		BaseDialog dialog = new BaseDialog(context);
		dialog.setTitle(title);
		dialog.setMessage(message);
		dialog.positiveListener = positiveListener;
		dialog.negativeListener = negativeListener;
		// Buttons must be registered before show, or getButton would have nothing to return. The
		// null listeners here are replaced in show.
		dialog.setButton(BUTTON_POSITIVE, positive, (DialogInterface.OnClickListener) null);
		dialog.setButton(BUTTON_NEGATIVE, negative, (DialogInterface.OnClickListener) null);
		return dialog;
	}

	@Override
	public void show() {
		// super.show must run first, because the dialog's button views are created only then.
		super.show();
		// Setting the view's own click listener bypasses the dialog's built-in button handling,
		// which would dismiss after calling the listener.
		getButton(BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				positiveListener.onClick(BaseDialog.this, BUTTON_POSITIVE);
			}
		});
		getButton(BUTTON_NEGATIVE).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				negativeListener.onClick(BaseDialog.this, BUTTON_NEGATIVE);
			}
		});
	}
}
