/*
 * Lets the user bind a new email to a secret album. onCreate resolves the album from the intent's
 * media path and finds its secret house. The bind button checks the typed address and submits it,
 * with the album type and house id, as a network action, and the listener reports the outcome by
 * toast. A successful bind, the later button and the return button all leave with the back slide
 * animation.
 */
package com.ixmelio.album;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.ixmelio.album.common.Log;
import com.ixmelio.album.data.SecretAlbum;
import com.ixmelio.album.data.SecretHouse;
import com.ixmelio.album.ui.TaskExecutor;
import com.ixmelio.album.ui.ValidateUtil;
import com.ixmelio.album.util.ToastUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * Re-binds the recovery email of a secret album on the album server.
 */
public class ModifyEmailActivity extends BaseActivity implements View.OnClickListener {
    private static final String TAG = "ModifyEmailActivity";

    private int mMode;
    private SecretHouse mHouse;
    private EditText etEmail;
    private TaskExecutor mTaskExecutor;
    private TaskExecutor.ProgressListener mProgressListener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.modify_email_edit);
        // Any mode other than MODE_SECRET_NORMAL, including this default, is sent as album type
        // "1".
        mMode = getIntent().getIntExtra(ModifyPasswordActivity.KEY_MODIFY_MODE, Config.MODE_SECRET_SENIOR);
        String path = getIntent().getStringExtra(ModifyPasswordActivity.KEY_MEDIA_PATH);
        SecretAlbum album = (SecretAlbum) getGalleryApplication().getDataManager().getMediaSet(path);
        mHouse = getGalleryApplication().getSecretHouseSet().getSecretHouse(
                Integer.valueOf(album.getPath().split()[1]));
        // Without a house the screen closes at once, before any click handler or task executor is
        // set up.
        if (mHouse == null) {
            Log.e(TAG, "House为空");
            finish();
            return;
        }
        findViewById(R.id.bar_return).setOnClickListener(this);
        ((TextView) findViewById(R.id.bar_title_text)).setText(R.string.modfiyemail);
        etEmail = (EditText) findViewById(R.id.et_email);
        findViewById(R.id.bind).setOnClickListener(this);
        findViewById(R.id.later).setOnClickListener(this);

        mTaskExecutor = new TaskExecutor(this);
        mProgressListener = new TaskExecutor.ProgressListener() {
            public void onProgressUpdate(int value) {
            }

            // Only the codes 1, 2 and 4 show a toast; any other result is ignored.
            public void onProgressComplete(int result) {
                // 1: success, 2: failure, 4: no network
                if (result == 1) {
                    ToastUtil.show("邮件已发送，请您登录邮箱进行激活绑定");
                    backToLastActivity();
                } else if (result == 2) {
                    ToastUtil.show("抱歉，邮箱绑定失败！");
                } else if (result == 4) {
                    ToastUtil.show("您的网络连接有问题，请修复后重试。");
                }
            }

            public void onConfirmDialogShown() {
            }

            public void onConfirmDialogDismissed(boolean confirmed) {
            }
        };
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bind:
                String email = etEmail.getText().toString();
                // An empty address and an address ValidateUtil rejects each get their own toast,
                // and nothing is sent.
                if ("".equals(email)) {
                    ToastUtil.show("请填写邮箱地址！");
                } else if (!ValidateUtil.isEmail(email)) {
                    ToastUtil.show("请填写真实的邮箱地址！");
                } else {
                    Map<String, String> params = new HashMap<String, String>();
                    params.put("email", email);
                    params.put("albumType", mMode == Config.MODE_SECRET_NORMAL ? "0" : "1");
                    params.put("albumId", getGalleryApplication().getSecretHouseSet()
                            .getHouseUniqueId(mHouse));
                    // The outcome arrives later through mProgressListener, and the screen closes
                    // only on success.
                    mTaskExecutor.startNetAction(R.id.action_bindemail, params, mProgressListener);
                }
                break;
            case R.id.later:
            case R.id.bar_return:
                backToLastActivity();
                break;
        }
    }
}
