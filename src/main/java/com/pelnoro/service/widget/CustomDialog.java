/*
 * Builds a two-button dialog whose title and positive label come from chained setters. onCreate
 * inflates the layout, copies those fields onto the views and routes both clicks to the listener.
 * onCreate reads the fields when the dialog is first created, so the setters must be called before
 * that.
 */
package com.pelnoro.service.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.pelnoro.service.R;

/**
 * Question with a positive and a negative button; the listener decides what each does.
 */
public class CustomDialog extends Dialog {
	private String title;
	/**
	 * Default positive label, used when setPositive is never called.
	 */
	private String positive = "确定";
	private OnBtnClickListener onBtnClickListener;

	public CustomDialog(Context context) {
		super(context);
	}

	public CustomDialog setTitle(String title) {
		this.title = title;
		return this;
	}

	public CustomDialog setPositive(String positive) {
		this.positive = positive;
		return this;
	}

	public CustomDialog setOnBtnClickListener(OnBtnClickListener onBtnClickListener) {
		this.onBtnClickListener = onBtnClickListener;
		return this;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_custom);
		((TextView) findViewById(R.id.tv_dialog_title)).setText(title);
		TextView btnPositive = findViewById(R.id.positive);
		btnPositive.setText(positive);
		btnPositive.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBtnClickListener.onPositiveClick();
			}
		});
		// The negative button keeps the text its layout gives it, since this class has no setter
		// for it.
		findViewById(R.id.negtive).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBtnClickListener.onNegtiveClick();
			}
		});
	}

	/**
	 * Button callbacks. Neither click dismisses the dialog here, so the listener must dismiss it
	 * if that is wanted.
	 */
	public interface OnBtnClickListener {
		void onPositiveClick();

		void onNegtiveClick();
	}
}
