/*
 * Moves the photo at the path given by the KEY_TARGETPATH extra into a secret album once the user
 * unlocks that album on this screen. The normal mode unlocks one of three default houses with a
 * gesture pattern. The senior mode, shown when the sliding drawer opens, looks up an advanced
 * house by a six-step pattern. Both paths end in putPhotoToSecretAlbum, which points the
 * TaskExecutor at the album and starts the import; its completion callback leaves the screen.
 * mCurrentPositon and mUnlockMode are shared by the listeners, the drawer callbacks and
 * onActivityResult, and they decide which house is used.
 */
package com.ixmelio.album;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SlidingDrawer;
import android.widget.TextView;

import com.ixmelio.album.data.DataManager;
import com.ixmelio.album.data.SecretAlbum;
import com.ixmelio.album.data.SecretHouse;
import com.ixmelio.album.ui.LockPatternSeniorView;
import com.ixmelio.album.ui.LockPatternView;
import com.ixmelio.album.ui.TaskExecutor;
import com.ixmelio.album.util.LockPatternUtils;
import com.ixmelio.album.util.ToastUtil;

import java.util.List;

public class PutPhotoActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * Intent extra holding the destination passed to TaskExecutor.setTarget when the import
	 * starts.
	 */
	public static final String KEY_TARGETPATH = "key_targetpath";

	public static final int RESULT_ERROR = 1;
	private static final String TAG = "UnlockActivity";
	/**
	 * Text shown for each default house, indexed by mCurrentPositon in updateNormalUI; it has the
	 * same three slots as mSecretHouseState.
	 */
	private int[] content = { R.string.text_business, R.string.text_family,
			R.string.text_others };
	/**
	 * Cached isAvailable() of default houses 1..3, stored at indexes 0..2; filled in onCreate and
	 * set to true after a house is created.
	 */
	private boolean[] mSecretHouseState = new boolean[3];
	private TextView tv_content;
	private ImageView iv_image;
	private View backgroud1;
	private View backgroud2;
	private Animation mShakeAnim;
	private AlphaAnimation showAnim;
	private AlphaAnimation hideAnim;
	private CheckBox cb_normal;
	private CheckBox cb_senior;

	private RelativeLayout rlPanelOpen;
	private RelativeLayout rlPanelPut;
	private RelativeLayout ll_normal;
	private LockPatternView mLockPatternView;

	private SlidingDrawer mDrawer;
	private ImageButton mHandleButton;

	private TextView mNoticeText;
	/**
	 * Switched to senior when the drawer opens and back to normal when it closes. It picks which
	 * checkbox marks the default secret and is sent to the create and forgot-password screens.
	 */
	private int mUnlockMode = Config.MODE_SECRET_NORMAL;
	private TaskExecutor mTaskExecutor;// 任务处理类，负责锁任务

	private TaskExecutor.ProgressListener mProgressListener;// 任务列表反馈结果接口，用此处来处理回调函数

	/**
	 * Counts wrong patterns of four or more cells; only the lockout countdown's onFinish resets it
	 * to zero.
	 */
	private int mFailedPatternAttemptsSinceLastTimeout = 0;
	private SecretAlbum mExecutorSource;// 锁任务的源相册

	private LockPatternSeniorView mLockPatternSeniorView; // 高级密码
	/**
	 * Holds one countNum per senior pattern detection, up to six characters; its length is how
	 * many preview dots are lit.
	 */
	private StringBuffer mPassBuffer; // 九宫格图案密码数组
	private View[] mPreviewViews = new View[6]; // 高级密码六个预览状态图片
	private LinearLayout llPreView; // 存放高级密码六个预览状态图片
	private TextView tvPreviewNotic; // 高级密码提示信息text
	private TextView tvForgetPassSenior;// 高级密码，忘记密码
	private CountDownTimer mCountdownTimer;
	private Handler mHandler;
	/**
	 * Index of the background and default house now shown; the default house id is this plus one.
	 * While the drawer is open it holds the last background index.
	 */
	private int mCurrentPositon;
	/**
	 * Saved when the drawer opens so that closing it restores the normal-mode background.
	 */
	private int mOpenPosition;

	private Runnable mClearPatternRunnable = new Runnable() {
		public void run() {
			mLockPatternView.clearPattern();
		}
	};

	protected LockPatternView.OnPatternListener mChooseNewLockPatternListener = new LockPatternView.OnPatternListener() {
		public void onPatternStart() {
			mLockPatternView.removeCallbacks(mClearPatternRunnable);
			patternInProgress();
		}

		public void onPatternCleared() {
			mLockPatternView.removeCallbacks(mClearPatternRunnable);
		}

		public void onPatternCellAdded(List<LockPatternView.Cell> pattern) {
		}

		public void onPatternfinished(List<LockPatternView.Cell> pattern) {
		}

		private void patternInProgress() {
		}

		// Checks the pattern against default house mCurrentPositon+1. For example, a third wrong
		// pattern gives retry 5-3=2 and shows that two tries remain; a fifth gives retry 0 and
		// also shows the 30-second toast; a negative retry shows no message.
		public void onPatternDetected(List<LockPatternView.Cell> pattern) {
			if (pattern != null) {
				SecretHouse house = getGalleryApplication()
						.getSecretHouseSet()
						.getDefaultHouse(mCurrentPositon+1);
				String pass = LockPatternUtils.patternToString(pattern);
				if (house.isAvailable() && house.open(SecretHouse.PASSWORD_GESTURE, pass)) {
					mLockPatternView
							.setDisplayMode(LockPatternView.DisplayMode.Correct);
					putPhotoToNormalSeecretAlbum();
				} else { // 解锁失败
					mLockPatternView
							.setDisplayMode(LockPatternView.DisplayMode.Wrong);
					// Patterns shorter than four cells only show a length toast and do not count
					// as an attempt.
					if (pattern.size() >= 4) {
						mFailedPatternAttemptsSinceLastTimeout++;
						// 显示剩余次数
						int retry = (5 - mFailedPatternAttemptsSinceLastTimeout);
						if (retry >= 0) {
							if (retry == 0) {
								ToastUtil.show("您已5次输错密码，请30秒后再试");
							}
							mNoticeText
									.setText("密码错误，还可以再输入" + retry + "次");
							mNoticeText.setTextColor(Color.RED);
							mNoticeText.startAnimation(mShakeAnim);
						}
					} else {
						ToastUtil.show("输入长度不够，请重试");
					}

					// 如果错误次数超过后30秒后再重试
					if (mFailedPatternAttemptsSinceLastTimeout >= 5) {
						mLockPatternView.setEnabled(false);
						mHandler.postDelayed(attemptLockout, 2000);
					} else {
						// 如果错误次数没有超过5次，则清除图案
						mLockPatternView.postDelayed(mClearPatternRunnable,
								2000);
					}
				}
			}
		}
	};

	/**
	 * Runs the 30-second lockout. A tick with 30001 ms left shows 30-1=29 seconds. Once less than
	 * 2000 ms remain, the prompt text and blue color come back. onFinish re-enables the view and
	 * resets the failure count.
	 */
	Runnable attemptLockout = new Runnable() {

		@Override
		public void run() {
			mLockPatternView.clearPattern();
			mLockPatternView.setEnabled(false);

			mCountdownTimer = new CountDownTimer(
					30001, 1000) {

				@Override
				public void onTick(long millisUntilFinished) {
					int secondsRemaining = (int) (millisUntilFinished / 1000) - 1;
					if (secondsRemaining > 0) {
						mNoticeText.setText(secondsRemaining + " 秒后重试");
					} else {
						mNoticeText.setText("请绘制手势密码");
						mNoticeText.setTextColor(getResources().getColor(
								R.color.blue_font));
					}
				}

				@Override
				public void onFinish() {
					mLockPatternView.setEnabled(true);
					mFailedPatternAttemptsSinceLastTimeout = 0;
				}
			}.start();

		}

	};

	/**
	 * Posted 2 s after a failed senior pattern so the wrong pattern stays visible briefly before
	 * the senior view resets.
	 */
	private Runnable mClearSeniorPatternRunnable = new Runnable() {

		@Override
		public void run() {
			canclePatternSeniorView();
		}
	};

	/**
	 * The senior view reports each detected step through onPatternDetected and the full string
	 * through onPatternfinished. The string selects an advanced house directly, so no default
	 * house or position is involved.
	 */
	protected LockPatternSeniorView.OnPatternListener mChooseSeniorLockPatternListener = new LockPatternSeniorView.OnPatternListener() {

		@Override
		public void onPatternStart() {
			// A new attempt resets the dots and empties the buffer, so lit dots never carry over
			// from an earlier try.
			initPreviewViews();
			llPreView.setVisibility(View.VISIBLE);
			tvPreviewNotic.setVisibility(View.GONE);
			if (mPassBuffer != null) {
				mPassBuffer.delete(0, mPassBuffer.length());
			}
			mLockPatternSeniorView
					.removeCallbacks(mClearSeniorPatternRunnable);
		}

		@Override
		public void onPatternCleared() {
			mLockPatternSeniorView
					.removeCallbacks(mClearSeniorPatternRunnable);
		}

		@Override
		public void onPatternCellAdded(List<LockPatternView.Cell> pattern) {
		}

		@Override
		public void onPatternDetected(List<LockPatternView.Cell> pattern,
				String pass, int countNum) {
			if (pattern != null) {
				if (mPassBuffer == null) {
					mPassBuffer = new StringBuffer();
				}
				// The cap keeps updatePreviewViews within the six slots of mPreviewViews.
				if (mPassBuffer.length() < 6) {
					mPassBuffer.append(countNum);
				}
				updatePreviewViews(false);
			}
		}

		@Override
		public void onPatternfinished(String pass) {
			SecretHouse house = getGalleryApplication().getSecretHouseSet()
					.getAdvancedHouse(pass);
			// A null house means no advanced album matches this pattern; it is handled the same as
			// a wrong password.
			if (house != null && house.isAvailable() && house.open(pass)) {
				mLockPatternSeniorView
						.setDisplayMode(LockPatternSeniorView.DisplayMode.up);
				putPhotoToSecretAlbum(house);
			} else {
				tvPreviewNotic.setText("密码输入错误或者无此私密相册");
				tvPreviewNotic.setTextColor(getResources().getColor(
						R.color.red));
				llPreView.setVisibility(View.GONE);
				tvPreviewNotic.setVisibility(View.VISIBLE);
				tvPreviewNotic.startAnimation(mShakeAnim);

				mLockPatternSeniorView
						.setDisplayMode(LockPatternSeniorView.DisplayMode.Wrong);
				// The pending clear is removed before a new one is posted, so only one reset runs,
				// 2 s after the latest failure.
				mLockPatternSeniorView
						.removeCallbacks(mClearSeniorPatternRunnable);
				mLockPatternSeniorView.postDelayed(mClearSeniorPatternRunnable,
						2000);

			}

		}

	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// initView must run first because the drawer listeners below need mDrawer. The animations
		// must exist before setBackgroud(0), which cancels and starts them. initSecretHouseState
		// must precede updateNormalUI(0).
		super.onCreate(savedInstanceState);
		setContentView(R.layout.put_secret);
		initView();
		// backgroud1 fades in the new image while backgroud2 fades out the old one; backgroud2 is
		// hidden when the fade-in ends.
		showAnim = new AlphaAnimation(0.0f, 1.0f);
		hideAnim = new AlphaAnimation(1.0f, 0.0f);
		showAnim.setDuration(2000);
		hideAnim.setDuration(2000);
		showAnim.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
				backgroud1.setVisibility(View.VISIBLE);
				backgroud2.setVisibility(View.VISIBLE);
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				backgroud2.setVisibility(View.GONE);
			}
		});
		mTaskExecutor = new TaskExecutor(this);
		// Only completion is handled: when the import task finishes, whatever its result code, the
		// screen goes back.
		mProgressListener = new TaskExecutor.ProgressListener() {

			@Override
			public void onProgressComplete(int result) {
				backToLastActivity();
			}

			@Override
			public void onProgressUpdate(int index) {
			}

			@Override
			public void onConfirmDialogDismissed(boolean confirmed) {
			}

			@Override
			public void onConfirmDialogShown() {
			}
		};
		// Fades the normal panel as the handle moves: a handle at Y 300 over a 600-high panel
		// gives alpha 0.5. It returns false so the drawer still receives the drag.
		mDrawer.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (!ll_normal.isShown()) {
					ll_normal.setVisibility(View.VISIBLE);
				}
				float dragY = mHandleButton.getY();
				float panelHeight = ll_normal.getHeight();
				float alpha = dragY / panelHeight;
				ll_normal.setAlpha(alpha);
				return false;
			}
		});
		// Opening switches to senior mode and shows the last background, whose index becomes
		// mCurrentPositon, after saving the old index in mOpenPosition.
		mDrawer.setOnDrawerOpenListener(new SlidingDrawer.OnDrawerOpenListener() {
			@Override
			public void onDrawerOpened() {
				ll_normal.setVisibility(View.GONE);
				mOpenPosition = mCurrentPositon;
				setBackgroud(Config.BACKGROUDIMAGES.length - 1);
				mUnlockMode = Config.MODE_SECRET_SENIOR;
				cb_normal.setChecked(false);
			}
		});

		mDrawer.setOnDrawerCloseListener(new SlidingDrawer.OnDrawerCloseListener() {
			@Override
			public void onDrawerClosed() {
				ll_normal.setVisibility(View.VISIBLE);
				ll_normal.setAlpha(1f);
				setBackgroud(mOpenPosition);
				mUnlockMode = Config.MODE_SECRET_NORMAL;
				cb_senior.setChecked(false);
			}
		});
		mHandler = new Handler();
		initSecretHouseState();
		setBackgroud(0);

		updateNormalUI(0);
	}

	/**
	 * Shows the put panel if the default house at this index exists, otherwise the panel for
	 * creating it. The position must be 0..2 to fit the three-slot arrays.
	 */
	private void updateNormalUI(int position) {
		rlPanelPut.setVisibility(mSecretHouseState[position] ? View.VISIBLE : View.GONE);
		rlPanelOpen.setVisibility(mSecretHouseState[position] ? View.GONE : View.VISIBLE);
		iv_image.setImageResource(Config.ALBUMIMAGES[position]);
		tv_content.setText(content[position]);
	}

	private void initSecretHouseState() {
		for (int i = 0; i < mSecretHouseState.length; i++) {
			// Default house ids are 1-based, so index i asks for house i+1.
			mSecretHouseState[i] = getGalleryApplication().getSecretHouseSet()
					.getDefaultHouse(i+1).isAvailable();
		}
	}

	
	/**
	 * Positions beyond the array are ignored instead of throwing.
	 */
	private void updateSecretHouseState(int position, boolean state) {
		if (position < mSecretHouseState.length
				&& mSecretHouseState[position] != state) {
			mSecretHouseState[position] = state;
		}
	}

	/**
	 * backgroud2 takes the image at the old mCurrentPositon and backgroud1 the new one, so
	 * mCurrentPositon is updated only after both are set. Cancelling showAnim first stops an
	 * earlier fade from hiding backgroud2 halfway.
	 */
	public void setBackgroud(int position) {
		// 取消动画
		showAnim.cancel();
		backgroud1.setBackgroundResource(Config.BACKGROUDIMAGES[position]);
		backgroud2.setBackgroundResource(Config.BACKGROUDIMAGES[mCurrentPositon]);
		backgroud1.startAnimation(showAnim);
		backgroud2.startAnimation(hideAnim);
		mCurrentPositon = position;
	}

	private void initView() {
		//标题栏
		findViewById(R.id.bar_return).setOnClickListener(this);
		
		//顶部背景
		ll_normal = (RelativeLayout) findViewById(R.id.ll_secret_pass);
		backgroud1 = findViewById(R.id.background1);
		backgroud2 = findViewById(R.id.background2);

		//普通密码
		tvForgetPassSenior = (TextView) findViewById(R.id.forgetpass_senior);
		tvForgetPassSenior.setOnClickListener(this);
		mShakeAnim = AnimationUtils.loadAnimation(this, R.anim.shake_x);
		iv_image = (ImageView) findViewById(R.id.pass_image);
		tv_content = (TextView) findViewById(R.id.notice_content);
		findViewById(R.id.createalbum).setOnClickListener(this);
		findViewById(R.id.cancel_senior).setOnClickListener(this);
		rlPanelOpen = (RelativeLayout) findViewById(R.id.panel_open);
		rlPanelPut = (RelativeLayout) findViewById(R.id.panel_put);
		mNoticeText = (TextView) findViewById(R.id.pass_notice);
		mLockPatternView = (LockPatternView) findViewById(R.id.gesturepwd_create_lockview);
		mLockPatternView.setOnPatternListener(mChooseNewLockPatternListener);
		mLockPatternView.setTactileFeedbackEnabled(true);
		mShakeAnim = AnimationUtils.loadAnimation(this, R.anim.shake_x);
		mDrawer = (SlidingDrawer) findViewById(R.id.slidingdrawer);
		mHandleButton = (ImageButton) findViewById(R.id.handle);
		
		//高级密码
		mLockPatternSeniorView = (LockPatternSeniorView) findViewById(R.id.pwd_create_lockview);
		mLockPatternSeniorView.setMaxNumCount(6);
		mLockPatternSeniorView
				.setOnPatternListener(mChooseSeniorLockPatternListener);
		llPreView = (LinearLayout) findViewById(R.id.pass_preview);
		tvPreviewNotic = (TextView) findViewById(R.id.pass_preview_notice);
		cb_normal = (CheckBox) findViewById(R.id.use_normal_agin);
		cb_senior = (CheckBox) findViewById(R.id.use_senior_agin);
		
		//高级密码预览
		mPreviewViews[0] = findViewById(R.id.gesturepwd_setting_preview_0);
		mPreviewViews[1] = findViewById(R.id.gesturepwd_setting_preview_1);
		mPreviewViews[2] = findViewById(R.id.gesturepwd_setting_preview_2);
		mPreviewViews[3] = findViewById(R.id.gesturepwd_setting_preview_3);
		mPreviewViews[4] = findViewById(R.id.gesturepwd_setting_preview_4);
		mPreviewViews[5] = findViewById(R.id.gesturepwd_setting_preview_5);
	}

	/**
	 * Create passes the 1-based house position and request code 1, whose result comes back in
	 * onActivityResult. Forgot-password passes mCurrentPositon unchanged and expects no result.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.createalbum:
			Intent mIntent = new Intent(getApplicationContext(),
					CreatePasswordActivity.class);
			mIntent.putExtra("create-mode",
					mUnlockMode);
			mIntent.putExtra("create-position",
					mCurrentPositon + 1);
			startActivityForResult(mIntent, 1);
			overridePendingTransition(R.anim.layout_in_right, R.anim.layout_over);
			break;
		case R.id.bar_return:
			backToLastActivity();
			break;
		case R.id.cancel_senior:
			canclePatternSeniorView();
			break;
		case R.id.forgetpass_senior:
			Intent mIntentSenior = new Intent(getApplicationContext(), ForgetPasswordActivity.class);
			mIntentSenior.putExtra("create-mode",
					mUnlockMode);
			mIntentSenior.putExtra("create-position",
					mCurrentPositon);
			startActivity(mIntentSenior);
			break;
		default:
			break;

		}
	}

	/**
	 * Used after a correct normal gesture; the default house is mCurrentPositon+1 again, matching
	 * the one just opened.
	 */
	private void putPhotoToNormalSeecretAlbum() {
		SecretHouse house = getGalleryApplication()
				.getSecretHouseSet().getDefaultHouse(mCurrentPositon+1);
		putPhotoToSecretAlbum(house);
	}

	/**
	 * The album path is the house's top set path, built from its id and 1, plus "/" and the
	 * default album id; the result is cast to SecretAlbum. The checkbox of the current mode
	 * decides whether this album becomes the default secret. The import uses the
	 * action_import_secret menu id, and mProgressListener leaves the screen when it completes.
	 */
	private void putPhotoToSecretAlbum(SecretHouse house) {
		DataManager dm = getGalleryApplication().getDataManager();
		String path = dm.getSecretTopSetPath(house.getId(),
				1)
				+ "/" + dm.getSecretDefaultAlbumId();
		mExecutorSource = (SecretAlbum) dm.getMediaObject(path);
		if (mUnlockMode == Config.MODE_SECRET_NORMAL) {
			if (cb_normal.isChecked()) {
				((AlbumApp) getGalleryApplication())
						.setDefaultSecret(mExecutorSource);
			}
		} else {
			if (cb_senior.isChecked()) {
				((AlbumApp) getGalleryApplication())
						.setDefaultSecret(mExecutorSource);
			}
		}

		mTaskExecutor.setExecutorSource(mExecutorSource.getPath().toString());
		mTaskExecutor.setTarget(this.getIntent().getStringExtra(KEY_TARGETPATH));
		mTaskExecutor.onMenuClicked(R.id.action_import_secret,
				mProgressListener, false, true);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only resultCode is checked; a cancel (0) is ignored so this screen stays.
		switch (resultCode) {
		// In normal mode the house is marked available and the panels refreshed before the
		// returned password opens it. Senior mode looks up the advanced house by that password.
		// Any exception, such as null data causing a NullPointerException, ends the activity.
		case RESULT_OK:
			Log.i(TAG, "resultCode" + resultCode);
			try {
				String resultPass = data
						.getStringExtra("key_result_pass");
				
				boolean opened = false;
				SecretHouse house = null;
				if (mUnlockMode == Config.MODE_SECRET_NORMAL) {
					updateSecretHouseState(mCurrentPositon, true);
					updateNormalUI(mCurrentPositon);
					
					house = getGalleryApplication()
							.getSecretHouseSet().getDefaultHouse(mCurrentPositon+1);
					if(house.isAvailable() && house.open(SecretHouse.PASSWORD_GESTURE,resultPass)){
						opened = true;
					}
				} else {
					house = getGalleryApplication().getSecretHouseSet()
							.getAdvancedHouse(resultPass);
					if(house != null && house.isAvailable() && house.open(resultPass)){
						opened = true;
					}
				}
				// If opening fails, only an error is logged and the screen stays as it is.
				if(opened && (house != null)){
					putPhotoToSecretAlbum(house);
				} else {
					Log.e(TAG, "相册开启失败");
				}

			} catch (Exception e) {
				e.printStackTrace();
				finish();
			}
			break;
		}
	}

	/**
	 * Sets the first mPassBuffer.length() dots to the lit drawable, or to the unlit one when
	 * isClear is true. An empty or null buffer leaves the dots as they are.
	 */
	private void updatePreviewViews(boolean isClear) {
		if ((mPassBuffer == null) || (mPassBuffer.length() == 0)) {
			return;
		}
		for (int i = 0; i < mPassBuffer.length(); i++) {
			mPreviewViews[i]
					.setBackgroundResource(isClear ? R.drawable.pass_n
							: R.drawable.pass_s);
		}
	}

	/**
	 * Sets all six dots to unlit, whatever the buffer holds.
	 */
	private void initPreviewViews() {
		for (int i = 0; i < mPreviewViews.length; i++) {
			mPreviewViews[i].setBackgroundResource(R.drawable.pass_n);
		}
	}

	/**
	 * Shared by the cancel button and the delayed clear after a failure. It puts back the dot row
	 * in place of the error text, empties the buffer and clears the drawn pattern.
	 */
	private void canclePatternSeniorView() {
		initPreviewViews();
		llPreView.setVisibility(View.VISIBLE);
		tvPreviewNotic.setVisibility(View.GONE);
		if (mPassBuffer != null) {
			mPassBuffer.delete(0, mPassBuffer.length());
		}
		mLockPatternSeniorView.clearPattern();
	}
}
