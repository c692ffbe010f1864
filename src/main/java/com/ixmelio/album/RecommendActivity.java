/*
 * Collects feedback text plus optional email and phone, and on submit passes them as a map to
 * TaskExecutor's feedback action. The ProgressListener built in onCreate reports the outcome with
 * a toast and clears the three fields only on success.
 */
package com.ixmelio.album;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.ixmelio.album.ui.TaskExecutor;
import com.ixmelio.album.util.ToastUtil;

import java.util.HashMap;
import java.util.Map;

public class RecommendActivity extends BaseActivity implements View.OnClickListener{
	
	private ImageButton ib_return;
	
	private EditText mEditContent;
	private EditText mEditEmail;
	private EditText mEditPhone;
	
	private TaskExecutor mTaskExecutor;
	private TaskExecutor.ProgressListener mProgressListener;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.set_recommend);
		initView();
		mTaskExecutor = new TaskExecutor(this);

		// Only completion is handled; the progress and confirm-dialog callbacks are left empty.
		// Any result code other than 1, 2 or 4 shows nothing and leaves the fields as typed.
		mProgressListener = new TaskExecutor.ProgressListener() {
			public void onProgressUpdate(int percent) {
			}

			public void onConfirmDialogShown() {
			}

			public void onConfirmDialogDismissed(boolean confirmed) {
			}

			public void onProgressComplete(int result) {
				// 1: success, 2: failure, 4: no network
				if (result == 1) {
					ToastUtil.show("用户反馈提交成功！");
					mEditContent.setText("");
					mEditEmail.setText("");
					mEditPhone.setText("");
				} else if (result == 2) {
					ToastUtil.show("抱歉，用户反馈提交失败！");
				}else if(result == 4){
					ToastUtil.show("您的网络连接有问题，请修复后重试。");
				}
			}
		};
	}
	
	private void initView(){
		
		this.ib_return =  (ImageButton) this.findViewById(R.id.bar_return);
		this.ib_return.setOnClickListener(this);
		TextView tv = (TextView) this.findViewById(R.id.bar_title_text);
		tv.setText(R.string.recommend);
		mEditContent = (EditText) this.findViewById(R.id.recommend_et_content);
		mEditPhone = (EditText) this.findViewById(R.id.recommend_et_phone);
		mEditEmail = (EditText) this.findViewById(R.id.recommend_et_email);
		this.findViewById(R.id.recommend_btn_submit).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		Map<String, String> params = null;
		switch(v.getId()){
		case R.id.recommend_btn_submit:
			// Only the content is required. Email and phone are sent trimmed even when empty, so
			// the map always holds all three keys.
			String content = mEditContent.getText().toString().trim();
			if (content != null && !"".equals(content)) {
				params = new HashMap<String, String>();
				params.put("content", content);
				params.put("email", mEditEmail.getText().toString().trim());
				params.put("phone", mEditPhone.getText().toString().trim());
				// mProgressListener is built in onCreate right after initView, so it is already
				// set before any click can reach this call.
				mTaskExecutor.startNetAction(R.id.action_feedback, params,
						mProgressListener);
			} else {
				ToastUtil.show("反馈内容不能为空");
			}
			break;
			
		case R.id.bar_return:
			this.backToLastActivity();
			break;
		}
	}
}
