/*
 * Runs the unlock screen for the advanced secret space. The user draws on a LockPatternSeniorView,
 * and each detected step appends its count to mPassBuffer and lights one of six preview dots. The
 * finished password is looked up as an advanced SecretHouse. If the house is available and opens
 * with that password, startSecretActivity launches SecretGallery and finishes this activity.
 * Otherwise a red shaking notice replaces the dots, and mClearSeniorPatternRunnable resets the
 * view two seconds later. The create button shows a confirmation dialog and then opens
 * CreatePasswordActivity for a result, and onActivityResult turns that result into the same
 * gallery launch.
 */
package com.ixmelio.album;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixmelio.album.common.Log;
import com.ixmelio.album.data.DataManager;
import com.ixmelio.album.data.SecretHouse;
import com.ixmelio.album.ui.LockPatternSeniorView;
import com.ixmelio.album.ui.LockPatternView;
import com.ixmelio.album.ui.MyDialog;
import com.ixmelio.album.util.GalleryUtils;
import com.ixmelio.album.util.ToastUtil;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;

public class UnlockSecretSpaceActivity extends BaseActivity implements View.OnClickListener {

    private static final String TAG = "UnlockSecretSpaceActivity";

    private RelativeLayout rl_normal;
    private RelativeLayout rl_senior;

    /**
     * One preview dot per pattern step, filled in by initView, and six in all to match the limit
     * given to the lock view.
     */
    private View[] mPreviewViews = new View[6];
    // 一般图案解锁
    private LockPatternSeniorView mLockPatternSeniorView;
    private LinearLayout llPreView;
    private TextView tvPreviewNotic;
    private Animation mShakeAnim;
    /**
     * Holds the characters of the pattern being drawn. It is created at the first detected step
     * and stays null until then, so every reset checks for null before clearing it.
     */
    private StringBuffer mPassBuffer;
    /**
     * Body text of the create confirmation dialog, read from assets. It stays empty if the asset
     * cannot be read.
     */
    private String mDetailText = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.unlock_senior_secret);
        initView();
    }

    private void initView() {
        findViewById(R.id.bar_return).setOnClickListener(this);
        ((TextView) findViewById(R.id.bar_title_text)).setText(getResources()
                .getText(R.string.secret_space));

        rl_senior = (RelativeLayout) findViewById(R.id.ll_secret_senior);
        rl_senior.setVisibility(View.VISIBLE);
        View backgroud1 = findViewById(R.id.background1);
        backgroud1.setBackgroundResource(Config.BACKGROUDIMAGES[3]);

        findViewById(R.id.forgetpass_senior).setOnClickListener(this);

        mShakeAnim = AnimationUtils.loadAnimation(this, R.anim.shake_x);

        mLockPatternSeniorView = (LockPatternSeniorView) findViewById(R.id.pwd_create_lockview);
        // Six steps, the same as the number of preview dots that updatePreviewViews fills by
        // index.
        mLockPatternSeniorView.setMaxNumCount(6);
        mLockPatternSeniorView.setOnPatternListener(mChooseSeniorLockPatternListener);
        llPreView = (LinearLayout) findViewById(R.id.pass_preview);
        tvPreviewNotic = (TextView) findViewById(R.id.pass_preview_notice);

        findViewById(R.id.create_senior).setOnClickListener(this);
        findViewById(R.id.cancel_senior).setOnClickListener(this);

        mPreviewViews[0] = findViewById(R.id.gesturepwd_setting_preview_0);
        mPreviewViews[1] = findViewById(R.id.gesturepwd_setting_preview_1);
        mPreviewViews[2] = findViewById(R.id.gesturepwd_setting_preview_2);
        mPreviewViews[3] = findViewById(R.id.gesturepwd_setting_preview_3);
        mPreviewViews[4] = findViewById(R.id.gesturepwd_setting_preview_4);
        mPreviewViews[5] = findViewById(R.id.gesturepwd_setting_preview_5);

        // A read failure is only printed, so mDetailText stays empty and the create dialog still
        // opens, with no body text.
        try {
            InputStream is = getAssets().open("secret_detail.txt");
            mDetailText = GalleryUtils.readTextFile(is);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only the result code is checked. CreatePasswordActivity, started with request code 1, is
        // the activity this class starts for a result.
        switch (resultCode) {
            case RESULT_CANCELED:
                // 这里应该对多层密码设置取消的回调进行处理
                break;
            case RESULT_OK:
                // The new password comes back under key_result_pass and is used to look up the
                // advanced house. The house must already report isOpen(), whereas the pattern path
                // calls open() itself.
                String resultPass = data.getStringExtra("key_result_pass");
                SecretHouse house = getGalleryApplication().getSecretHouseSet().getAdvancedHouse(
                        resultPass);

                if (house != null && house.isAvailable() && house.isOpen()) {
                    Log.e(TAG, "相册开启成功");
                    startSecretActivity(house);
                } else {
                    Log.e(TAG, "相册开启失败");
                }
                break;
        }
    }

    @Override
    public void onClick(View v) {
        MyDialog dialog = new MyDialog(this, R.style.MyDialog);
        switch (v.getId()) {
            case R.id.bar_return:
                backToLastActivity();
                break;

            case R.id.create_senior:
                // The dialog body is inflated without a parent so the dialog can own it; it shows
                // the asset text loaded in initView.
                View view = LayoutInflater.from(this).inflate(R.layout.details_protocol, null,
                        false);
                TextView text = (TextView) view.findViewById(R.id.text1);
                text.setText(mDetailText);
                dialog.setTitleText(getResources().getText(R.string.comfirmation).toString());
                dialog.setContentView(view);
                dialog.setButtonClickListener(new MyDialog.OnButtonClickListener() {
                    @Override
                    public void onRightButtonClick() {
                        // Confirming starts password creation in senior mode at position 3 with
                        // request code 1. The result is handled in onActivityResult.
                        Intent mIntent = new Intent(getApplicationContext(),
                                CreatePasswordActivity.class);
                        mIntent.putExtra("create-mode", Config.MODE_SECRET_SENIOR);
                        mIntent.putExtra("create-position", 3);
                        startActivityForResult(mIntent, 1);
                        overridePendingTransition(R.anim.layout_in_right, R.anim.layout_over);
                        dialog.dismiss();
                    }

                    @Override
                    public void onLeftButtonClick() {
                        dialog.dismiss();
                    }
                });
                dialog.show();
                break;
            case R.id.cancel_senior:
                canclePatternSeniorView();
                break;
            // Opens ForgetPasswordActivity with the same mode and position extras used for
            // creation, without waiting for a result.
            case R.id.forgetpass_senior:
                Intent mIntent = new Intent(getApplicationContext(), ForgetPasswordActivity.class);
                mIntent.putExtra("create-mode", Config.MODE_SECRET_SENIOR);
                mIntent.putExtra("create-position", 3);
                // 跳转到忘记密码界面
                startActivityByAnim(mIntent);
                break;
            default:
                break;
        }
    }

    /**
     * Builds the media path from the secret top set path for the house id, then "/" and the
     * default secret album id. It opens SecretGallery in senior mode with secret_flag 0, then
     * finishes this activity so the lock screen is left behind.
     */
    public void startSecretActivity(SecretHouse house) {
        DataManager dm = getGalleryApplication().getDataManager();
        String path = dm.getSecretTopSetPath(house.getId(), 1);
        path += "/" + dm.getSecretDefaultAlbumId();
        Log.e(TAG, "path: " + path);

        Intent intent = new Intent(this, SecretGallery.class);
        intent.putExtra("media-path", path);
        intent.putExtra("show-mode", Config.MODE_SECRET_SENIOR);
        intent.putExtra("secret_flag", 0);
        startActivityByAnim(intent);
        finish();
    }

    /**
     * 更新预览点状态
     * 
     * @param isClear 是否清除预览点
     */
    private void updatePreviewViews(boolean isClear) {
        // There is nothing to draw while the buffer is null or empty, for example before the first
        // step is detected.
        if (mPassBuffer == null || 0 == mPassBuffer.length()) {
            return;
        }
        // Sets one dot per buffer character. For example, "123" after three steps sets dots 0 to 2
        // to pass_s, or back to pass_n when isClear is true.
        for (int i = 0; i < mPassBuffer.length(); i++) {
            mPreviewViews[i]
                    .setBackgroundResource((isClear ? R.drawable.pass_n : R.drawable.pass_s));
        }
    }

    /**
     * 初始化预览点状态
     */
    private void initPreviewViews() {
        for (int i = 0; i < mPreviewViews.length; i++) {
            mPreviewViews[i].setBackgroundResource(R.drawable.pass_n);
        }
    }

    /**
     * 重置图案解锁UI
     */
    private void canclePatternSeniorView() {
        // Called by the cancel button, the delayed reset runnable and a successful unlock. It
        // restores every dot to pass_n, hides the notice, empties the buffer and clears the drawn
        // pattern.
        initPreviewViews();
        llPreView.setVisibility(View.VISIBLE);
        tvPreviewNotic.setVisibility(View.GONE);
        if (mPassBuffer != null) {
            mPassBuffer.delete(0, mPassBuffer.length());
        }
        mLockPatternSeniorView.clearPattern();
    }

    /**
     * Posted on the lock view after a wrong pattern, so the error stays visible until the reset
     * runs.
     */
    private Runnable mClearSeniorPatternRunnable = new Runnable() {
        public void run() {
            canclePatternSeniorView();
        }
    };

    protected LockPatternSeniorView.OnPatternListener mChooseSeniorLockPatternListener = new LockPatternSeniorView.OnPatternListener() {

        @Override
        public void onPatternStart() {
            // A new attempt repeats the reset steps, except that the pattern the user is now
            // drawing is not cleared.
            initPreviewViews();
            llPreView.setVisibility(View.VISIBLE);
            tvPreviewNotic.setVisibility(View.GONE);
            if (mPassBuffer != null) {
                mPassBuffer.delete(0, mPassBuffer.length());
            }
            // 调用外部取消任务代码，双保险避免提前重置密码解锁缓存
            mLockPatternSeniorView.removeCallbacks(mClearSeniorPatternRunnable);
        }

        @Override
        public void onPatternDetected(List<LockPatternView.Cell> pattern, String simplePassword,
                int countNum) {
            if (pattern != null) {
                if (mPassBuffer == null) {
                    mPassBuffer = new StringBuffer();
                }
                // The step count is appended only while fewer than six characters are stored. The
                // dots are then refreshed from index 0 up to the buffer length.
                if (mPassBuffer.length() < 6) {
                    mPassBuffer.append(countNum);
                }
                updatePreviewViews(false);
                Log.d("onPatternDetected", "pattern detected");
            }
        }

        public void onPatternfinished(String finalPassword) {
            Log.e("onPatternfinished", "pattern finished");
            SecretHouse house = getGalleryApplication().getSecretHouseSet().getAdvancedHouse(
                    finalPassword);
            // Thanks to short-circuit evaluation, open(finalPassword) is called only when the
            // house exists and is available.
            if (house != null && house.isAvailable() && house.open(finalPassword)) {
                mLockPatternSeniorView.setDisplayMode(LockPatternSeniorView.DisplayMode.up);
                startSecretActivity(house);
                // startSecretActivity has already called finish(), but the reset still clears the
                // buffer and the pattern on this instance.
                canclePatternSeniorView();
                ToastUtil.show("解锁成功");
            } else {
                tvPreviewNotic.setText("密码输入错误或者无此私密相册");
                tvPreviewNotic.setTextColor(UnlockSecretSpaceActivity.this.getResources().getColor(
                        R.color.red));
                llPreView.setVisibility(View.GONE);
                tvPreviewNotic.setVisibility(View.VISIBLE);
                tvPreviewNotic.startAnimation(mShakeAnim);
                mLockPatternSeniorView.setDisplayMode(LockPatternSeniorView.DisplayMode.Wrong);
                // Removing any pending reset before posting keeps a single reset scheduled, 2000
                // ms after the latest failure.
                mLockPatternSeniorView.removeCallbacks(mClearSeniorPatternRunnable);
                mLockPatternSeniorView.postDelayed(mClearSeniorPatternRunnable, 2000);
            }
        }

        public void onPatternCellAdded(List<LockPatternView.Cell> pattern) {

        }

        // Clearing the pattern cancels any pending delayed reset.
        public void onPatternCleared() {
            mLockPatternSeniorView.removeCallbacks(mClearSeniorPatternRunnable);
        }
    };

}
