/*
 * Shows a loading view whose message text and visibility come from fields set before the views are
 * set up.
 */
package com.pelnoro.service.widget;

import android.view.View;
import android.widget.TextView;

import com.pelnoro.appframework.LayoutInject;
import com.pelnoro.appframework.ViewInject;
import com.pelnoro.service.R;
import com.pelnoro.service.base.BaseDialog;

/**
 * Progress shown while a request runs, with an optional message.
 */
@LayoutInject(R.layout.dialog_loading)
public class LoadingDialog extends BaseDialog {
	@ViewInject(R.id.tv_loading_msg)
	TextView tvMsg;

	private String msg;
	/**
	 * Defaults to false, so the message stays hidden unless setMsgVisible(true) is called first.
	 */
	private boolean msgVisible;

	public void setMsg(String msg) {
		this.msg = msg;
	}

	public void setMsgVisible(boolean msgVisible) {
		this.msgVisible = msgVisible;
	}

	@Override
	protected void initViews() {
		tvMsg.setText(msg);
		// GONE rather than INVISIBLE, so a hidden message takes no space in the layout.
		tvMsg.setVisibility(msgVisible ? View.VISIBLE : View.GONE);
	}

	@Override
	protected void initViewObservers() {
	}
}
