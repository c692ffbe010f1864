/*
 * Test screen that inflates its layout, prefills a text field with a 13-digit string, and on a
 * button click clears the result text and starts a background thread.
 */
package com.ixmelio.album;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

public class TestActivity extends BaseActivity {

	private static final String TAG = "TestActivity";
	Button btn;
	TextView showInfo;
	EditText editText_string;
	private ProgressDialog progressDialog;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_test);
		btn = (Button) findViewById(R.id.button1);
		showInfo = (TextView) findViewById(R.id.showResult);
		editText_string = (EditText)findViewById(R.id.editText_string);
		editText_string.setText("1234567890123");
	}

	/**
	 * Public, with a single View parameter, which is the signature an android:onClick layout
	 * attribute requires; onCreate sets no click listener itself.
	 */
	public void btnOnclick(View v) {
		showInfo.setText("");
		new Thread(new Runnable() {
			
			@Override
			public void run() {
			}
		}).start();
	}

}
