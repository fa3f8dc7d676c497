package com.pelnoro.service.widget;

import android.content.Context;
import android.widget.Toast;

public class CustomToast {

	public static void showToast(Context context, String msg) {
		Toast toast = getToast(context);
		toast.setText(msg);
		toast.show();
	}

	/**
	 * A short toast on the application context, its text asking for the agreement.
	 */
	public static Toast getToast(Context context) {
		return Toast.makeText(context.getApplicationContext(), "请先勾选同意用户协议和隐私政策", Toast.LENGTH_SHORT);
	}
}
