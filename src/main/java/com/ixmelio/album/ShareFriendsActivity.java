/*
 * Shows the share-with-friends screen from the set_share layout, titles its bar with the
 * sharefriends string, and goes back to the previous screen when the bar's return button is
 * tapped.
 */
package com.ixmelio.album;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

public class ShareFriendsActivity extends BaseActivity implements
		View.OnClickListener {
	private ImageButton ib_return;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.set_share);
		initView();
	}

	private void initView() {
		ib_return = (ImageButton) findViewById(R.id.bar_return);
		// The activity is its own listener, so the tap lands in onClick below.
		ib_return.setOnClickListener(this);
		((TextView) findViewById(R.id.bar_title_text))
				.setText(R.string.sharefriends);
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.bar_return:
			backToLastActivity();
			break;
		default:
			break;
		}
	}

};
