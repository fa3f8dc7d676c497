/*
 * Shows the same two-button question as CustomDialog inside BaseDialog, whose annotations inject
 * the views and bind the clicks. Chained setters store the title and both labels. initViews copies
 * them onto the views, and each button click is passed to the listener.
 */
package com.pelnoro.service.widget;

import android.widget.TextView;

import com.pelnoro.appframework.LayoutInject;
import com.pelnoro.appframework.OnClick;
import com.pelnoro.appframework.ViewInject;
import com.pelnoro.service.R;
import com.pelnoro.service.base.BaseDialog;

/**
 * CustomDialog as a dialog fragment, with a settable negative button text.
 */
@LayoutInject(R.layout.dialog_custom)
public class CustomFragmentDialog extends BaseDialog {
	@ViewInject(R.id.tv_dialog_title)
	TextView tvTitle;
	@ViewInject(R.id.positive)
	TextView btnPositive;
	@ViewInject(R.id.negtive)
	TextView btnNegtive;

	private String title;
	/**
	 * The positive and negative defaults apply unless setPositive or setNegtive is called before
	 * the views are set up.
	 */
	private String positive = "确定";
	private String negtive = "取消";
	private OnBtnClickListener onBtnClickListener;

	public CustomFragmentDialog setTitle(String title) {
		this.title = title;
		return this;
	}

	public CustomFragmentDialog setPositive(String positive) {
		this.positive = positive;
		return this;
	}

	public CustomFragmentDialog setNegtive(String negtive) {
		this.negtive = negtive;
		return this;
	}

	public CustomFragmentDialog setOnBtnClickListener(OnBtnClickListener onBtnClickListener) {
		this.onBtnClickListener = onBtnClickListener;
		return this;
	}

	/**
	 * The setters only store fields, so text changed after this runs never reaches the views.
	 */
	@Override
	protected void initViews() {
		tvTitle.setText(title);
		btnPositive.setText(positive);
		btnNegtive.setText(negtive);
	}

	@Override
	protected void initViewObservers() {
	}

	@OnClick(R.id.positive)
	void onPositiveClick() {
		onBtnClickListener.onPositiveClick();
	}

	@OnClick(R.id.negtive)
	void onNegtiveClick() {
		onBtnClickListener.onNegtiveClick();
	}

	/**
	 * Extends CustomDialog's listener so that one implementation can serve both dialogs.
	 */
	public interface OnBtnClickListener extends CustomDialog.OnBtnClickListener {
	}
}
