/*
 * A confirm dialog with a title, a text body and two buttons, built on the `R.layout.dialog`
 * layout. The constructor finds every child view, so the setters can be called right after
 * construction. Button clicks are routed by view id to an optional `OnButtonClickListener`. A
 * custom view can replace the text body.
 */
package com.ixmelio.album.ui;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.ixmelio.album.R;

public class MyDialog extends Dialog implements View.OnClickListener {
	private TextView tvTitle;
	private TextView tvContent;
	private Button leftButton;
	private Button rightButton;
	private FrameLayout mLayoutContent;
	private OnButtonClickListener mListener;
	Context context;

	public MyDialog(Context context) {
		this(context, 0);
		// Redundant with the two-argument constructor, which already stores the context.
		this.context = context;
	}

	public MyDialog(Context context, int theme) {
		super(context, theme);
		this.context = context;
		// Calls the `Dialog.setContentView(int)` overload, not the `View` override below, so the
		// layout is inflated before the `findViewById` calls.
		setContentView(R.layout.dialog);
		tvTitle = (TextView) findViewById(R.id.title);
		tvContent = (TextView) findViewById(R.id.content);
		mLayoutContent = (FrameLayout) findViewById(R.id.layout_content);
		leftButton = (Button) findViewById(R.id.cancel);
		rightButton = (Button) findViewById(R.id.ensure);
		leftButton.setOnClickListener(this);
		rightButton.setOnClickListener(this);
		leftButton.setText(R.string.cancel);
		rightButton.setText(R.string.ensure);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	public void setButtonClickListener(OnButtonClickListener listener) {
		this.mListener = listener;
	}
	
	public void setTitleText(String title) {
		tvTitle.setText(title);
	}

	public void setContent(String textContent) {
		tvContent.setText(textContent);
	}

	@Override
	public void setContentView(View view) {
		tvContent.setVisibility(View.GONE);
		mLayoutContent.setVisibility(View.VISIBLE);
		mLayoutContent.addView(view);
	}

	public void setLeftButtonText(String text) {
		// A null text keeps the current label, which starts as `R.string.cancel`.
		if (text != null) {
			leftButton.setText(text);
		}
	}

	public void setRightButtonText(String text) {
		if (text != null) {
			rightButton.setText(text);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ensure:
			if (mListener != null) {
				mListener.onRightButtonClick();
			}
			break;
		case R.id.cancel:
			if (mListener != null) {
				mListener.onLeftButtonClick();
			}
			break;
		default:
			break;
		}
	}

	public interface OnButtonClickListener {

		public void onLeftButtonClick();

		public void onRightButtonClick();
	}

}
