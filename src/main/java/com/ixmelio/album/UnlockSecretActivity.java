/*
 * Runs a pattern-lock screen for a secret space, shown over an animated reveal background that
 * grows from a start point passed in the intent. On create and on each resume it reads whether
 * three default houses are available, and when any of them has changed it shows either the unlock
 * panel or the create panel for position 1. A drawn pattern is turned into a string and checked by
 * the selected house. A match opens the secret gallery at a path built from the data manager.
 * Wrong patterns of four or more cells count toward a limit of five, which starts a thirty-second
 * countdown lockout.
 */
package com.ixmelio.album;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixmelio.album.data.DataManager;
import com.ixmelio.album.data.SecretHouse;
import com.ixmelio.album.ui.LockPatternView;
import com.ixmelio.album.ui.RevealBackgroundView;
import com.ixmelio.album.util.LockPatternUtils;
import com.ixmelio.album.util.ToastUtil;

import java.util.List;

public class UnlockSecretActivity extends BaseActivity implements
	View.OnClickListener, RevealBackgroundView.OnStateChangeListener {

    /**
     * Intent extra key for the int array that setupRevealBackground uses as the reveal's start
     * point; it is read only when there is no saved state.
     */
    public static final String ARG_REVEAL_START_LOCATION = "reveal_start_location";

    private RelativeLayout rlContent;
    private FrameLayout vbackgroud;
    private LinearLayout llUnlockBottom;
    private TextView tvForgetPassNormal;
    private ImageView iv_passImage;
    private RelativeLayout rlPanelOpen;
    private RelativeLayout rlPanelUnlock;
    RevealBackgroundView vRevealBackground;

    /**
     * Cached availability of each house, where index i holds house i + 1; all entries start false,
     * so the first check counts every available house as a change.
     */
    private boolean[] mSecretHouseState = new boolean[3];
    /**
     * Sent on as the "create-mode" and "show-mode" extras; updateNormalUI sets it back to 0 each
     * time it runs.
     */
    private int mUnlockMode = 0;     // 0:一键解密
    /**
     * 1-based position of the house that patterns are checked against; it stays -1 until
     * updateNormalUI runs.
     */
    private int mCurrentAlumFlag = -1; //当前解密空间

    private LockPatternView mLockPatternView;
    private TextView mNoticeText;
    private Animation mShakeAnim;
    private Handler mHandler = new Handler();

    /**
     * Counts only wrong patterns of at least four cells; it goes back to 0 only when the lockout
     * countdown finishes.
     */
    private int mFailedPatternAttemptsSinceLastTimeout = 0;  // 输入错误次数

    // 清除锁密码
    private Runnable mClearPatternRunnable = new Runnable() {
		// Posted two seconds after a wrong pattern that is still under the limit; onPatternStart
		// and onPatternCleared remove it, so a new attempt is not wiped while it is being drawn.
		public void run() {
		    mNoticeText.setText(R.string.lockpattern_recording_intro_header);
		    mNoticeText.setTextColor(getResources().getColor(R.color.blue_font)); //蓝色
		    mLockPatternView.clearPattern();
		}
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
    	setContentView(R.layout.unlock_normal_secret);
    	initView(); //初始化UI

    	initSecretHouseState();

    	setupRevealBackground(savedInstanceState);
    }

    @Override
    protected void onResume() {
		super.onResume();
		// 更新UI
		initSecretHouseState();
    }

    private void setupRevealBackground(Bundle savedInstanceState) {
        vRevealBackground.setOnStateChangeListener(this);
        // A fresh start waits for the first pre-draw so the view has its size before the reveal
        // begins; a restored activity jumps straight to the finished frame instead.
        if (savedInstanceState == null) {
            final int[] startingLocation = getIntent().getIntArrayExtra(ARG_REVEAL_START_LOCATION);
            vRevealBackground.getViewTreeObserver().addOnPreDrawListener(
                    new ViewTreeObserver.OnPreDrawListener() {
                        @Override
                        public boolean onPreDraw() {
                        	// Removing the listener first makes the reveal start once rather than
                        	// on every frame, and returning false skips drawing this frame.
                        	vRevealBackground.getViewTreeObserver().removeOnPreDrawListener(this);
                        	vRevealBackground.startFromLocation(startingLocation);
                            return false;
                        }
                    });
        } else {
        	vRevealBackground.setToFinishedFrame();
        }
    }

    @Override
    public void setContentView(int layoutResID) {
		super.setContentView(layoutResID);
		// The transparent window background leaves the reveal view as the only thing shown behind
		// the content.
		getWindow().setBackgroundDrawableResource(R.color.transparent); //去掉底色
    }

	private void initView() {
		findViewById(R.id.bar_return).setOnClickListener(this);  //返回
		vRevealBackground = (RevealBackgroundView) findViewById(R.id.vRevealBackground);

        rlContent = (RelativeLayout) findViewById(R.id.content);
        vbackgroud = (FrameLayout) findViewById(R.id.background1);

        llUnlockBottom = (LinearLayout) findViewById(R.id.unlock_bottom);

        // 已创建，忘记密码
        tvForgetPassNormal = (TextView) findViewById(R.id.forgetpass_normal);
        tvForgetPassNormal.setOnClickListener(this);

        iv_passImage = (ImageView) findViewById(R.id.pass_image);  //解密空间图
        findViewById(R.id.createalbum).setOnClickListener(this);  //创建密码

        rlPanelOpen = (RelativeLayout) findViewById(R.id.panel_open);
        rlPanelUnlock = (RelativeLayout) findViewById(R.id.panel_unlock);

        mNoticeText = (TextView) findViewById(R.id.pass_notice); //密码提示
        mLockPatternView = (LockPatternView) findViewById(R.id.gesturepwd_create_lockview); //解密Lock视图
        mLockPatternView.setOnPatternListener(mChooseNewLockPatternListener); //手势监听
        //触感反馈
        mLockPatternView.setTactileFeedbackEnabled(true);
        mShakeAnim = AnimationUtils.loadAnimation(this, R.anim.shake_x);//抖动动画

        findViewById(R.id.secret_space).setOnClickListener(this);
	}

	// 判断解密空间的已开关状态
	private void initSecretHouseState() {
		// getDefaultHouse takes a 1-based position, hence i + 1. For example, if house 1 became
		// available since the last check, entry 0 flips to true and the UI is redrawn; a resume
		// with no changes leaves the display untouched.
		boolean changed = false;
		for(int i = 0; i < mSecretHouseState.length; i++){
    		boolean state = getGalleryApplication().getSecretHouseSet().getDefaultHouse(i + 1).isAvailable();
    		if(mSecretHouseState[i] != state){
    			mSecretHouseState[i] = state;
    			changed |= true;
    		}
    	}

		if(changed){
			// Position 1 is redrawn whichever entry changed.
			updateNormalUI(1);
		}
	}

	// 显示指定解密空间的界面
	protected void updateNormalUI(int position) {
		// The position is 1-based and index = position - 1 picks the image and the state; with
		// position 1 and house 1 available, the unlock panel and bottom bar show and the open
		// panel hides. Position 0 only resets the flag, mode and notice text.
		mCurrentAlumFlag = position;

		mUnlockMode = 0;
		mNoticeText.setText(R.string.lockpattern_recording_intro_header);
		mNoticeText.setTextColor(getResources().getColor(R.color.blue_font)); //蓝色
		int index = (position-1);
		if (position != 0) {
			iv_passImage.setImageResource(Config.ALBUMIMAGES[index]);
			// 是否有解密空间 (加密界面或解密界面)
			rlPanelUnlock.setVisibility(mSecretHouseState[index] ? View.VISIBLE : View.GONE);
			rlPanelOpen.setVisibility(mSecretHouseState[index] ? View.GONE : View.VISIBLE);
			llUnlockBottom.setVisibility(mSecretHouseState[index] ? View.VISIBLE : View.GONE);
		}
    }

	@Override
    public void onClick(View v) {
		Intent mIntent = null;
		switch (v.getId()) {
		// This case falls through, so both ids open password creation with the same extras; the
		// two forget-password ids below share one branch in the same way.
		case R.id.createalbum: //新建解密空间
			// 一键解密加密
		case R.id.create_senior: //新建解密空间加密密码
			mIntent = new Intent(getApplicationContext(), CreatePasswordActivity.class);
			mIntent.putExtra("create-mode", mUnlockMode);
			mIntent.putExtra("create-position", 1); //第一个解密空间
			startActivityByAnim(mIntent);
			break;
		case R.id.forgetpass_normal: //找回密码
			// 一键解密找回密码
		case R.id.forgetpass_senior:
			mIntent = new Intent(getApplicationContext(), ForgetPasswordActivity.class);
			mIntent.putExtra("create-mode", mUnlockMode);
			mIntent.putExtra("create-position", 1); //第一个解密空间
			startActivityByAnim(mIntent);
			break;
		case R.id.bar_return: //返回
			onBackPressed();
			break;

		case R.id.secret_space: //进入保密空间
			mIntent = new Intent(getApplicationContext(), UnlockSecretSpaceActivity.class);
			startActivityByAnim(mIntent);
			break;

	    default:
	    	break;
		}
	}

	// 锁图案监听
    protected LockPatternView.OnPatternListener mChooseNewLockPatternListener =
	new LockPatternView.OnPatternListener() {
		public void onPatternStart() {
			patternInProgress();
			mLockPatternView.removeCallbacks(mClearPatternRunnable);
		}

		public void onPatternCleared() {
			mLockPatternView.removeCallbacks(mClearPatternRunnable);
		}

		public void onPatternDetected(List<LockPatternView.Cell> pattern) {
			// A null pattern returns before any counter or display change.
			if (pattern == null) {
				return;
			}

			SecretHouse house = getGalleryApplication().getSecretHouseSet().getDefaultHouse(mCurrentAlumFlag);
			String password = LockPatternUtils.patternToString(pattern);

			// Unlocks only when the selected house is available and open(PASSWORD_GESTURE, password)
			// accepts the pattern string; on success the gallery opens before the toast shows.
			if (house.isAvailable() && house.open(SecretHouse.PASSWORD_GESTURE, password)) {
				mLockPatternView.setDisplayMode(LockPatternView.DisplayMode.Correct);
				startSecretActivity(house);//一键解密
				ToastUtil.show("解锁成功");

			} else {
				mLockPatternView.setDisplayMode(LockPatternView.DisplayMode.Wrong);
				// Short patterns only show a toast and are not counted. For example, the third
				// counted miss makes the counter 3 and retry 2, so the notice shows 2 in red and
				// shakes; the fifth gives retry 0, shows the toast too, and leads into the lockout
				// below.
				if (pattern.size() >= 4) {
					mFailedPatternAttemptsSinceLastTimeout++;
					int retry = 5 - mFailedPatternAttemptsSinceLastTimeout; //可输入次数
					if (retry >= 0) {
						if (retry == 0) {
							ToastUtil.show("您已5次输错密码，请30秒后再试"); //请30秒后重试
						}
						mNoticeText.setText("密码错误，还可以再输入"+ retry + "次");
						mNoticeText.setTextColor(Color.RED);
						mNoticeText.startAnimation(mShakeAnim); // 抖动效果
					}
				} else {
					ToastUtil.show("输入长度不够，请重试");
				}

				// At five misses the view is disabled and the lockout starts after two seconds,
				// which leaves the wrong pattern on screen until then; below five, only the
				// clearing runnable is queued.
				if (mFailedPatternAttemptsSinceLastTimeout >= 5) {
					mLockPatternView.setEnabled(false);
					mHandler.postDelayed(attemptLockout, 2000);
				} else {
					// 2秒之后清空
					mLockPatternView.postDelayed(mClearPatternRunnable, 2000);
				}
			}
		}

		public void onPatternCellAdded(List<LockPatternView.Cell> pattern) {

		}
		public void onPatternfinished(List<LockPatternView.Cell> pattern) {

		}

		private void patternInProgress() {

		}
	};

	// 屏蔽操作30秒
	Runnable attemptLockout = new Runnable() {
		@Override
		public void run() {
			mLockPatternView.clearPattern();
			mLockPatternView.setEnabled(false);
			// The timer runs for 30001 ms and ticks each second. The first tick, near 30001 ms,
			// shows 30 - 1 = 29 seconds; once fewer than 2000 ms remain, 1 - 1 = 0, so the blue
			// intro prompt comes back before the view is enabled again.
			new CountDownTimer(30000L + 1L, 1000L) {
				public void onTick(long millisUntilFinished) {
					int secondsRemaining = ((int) (millisUntilFinished / 1000)) - 1;
					if (secondsRemaining > 0) {
						mNoticeText.setText(secondsRemaining + " 秒后重试");
					} else {
						mNoticeText.setText(R.string.lockpattern_recording_intro_header);
						mNoticeText.setTextColor(getResources().getColor(R.color.blue_font));
					}
				}

				// The view is enabled again and the counter reset only here, so the full count of
				// five is restored after each lockout.
				public void onFinish() {
					mLockPatternView.setEnabled(true);
					mFailedPatternAttemptsSinceLastTimeout = 0;
				}
			}.start();
		}
	};

	public void startSecretActivity(SecretHouse house) {
		DataManager dm = getGalleryApplication().getDataManager();
		// The path is the top-set path for the house id with argument 1, then "/" and the default
		// album id; the flag goes with it so the gallery knows which space was unlocked.
		String path = dm.getSecretTopSetPath(house.getId(), 1);
		path = path + "/" + dm.getSecretDefaultAlbumId();     //私密相册
		final Intent intent = new Intent(getApplicationContext(), SecretGallery.class);
		intent.putExtra("media-path", path);
		intent.putExtra("show-mode", mUnlockMode);
		intent.putExtra("secret_flag", mCurrentAlumFlag);
		startActivityByAnim(intent);
	}

	@Override
    public void onBackPressed() {
        // The content slides up by its own height over 200 ms, and the real back action, with no
        // transition, runs only when the slide ends.
        rlContent.animate()
			.translationY(-rlContent.getHeight())
			.setDuration(200)
			.setListener(new AnimatorListenerAdapter() {
        		@Override
        		public void onAnimationEnd(Animator animation) {
		            UnlockSecretActivity.super.onBackPressed();
		            overridePendingTransition(0, 0);
        		}
        	}).start();
    }

    @Override
    public void onStateChange(int state) {
	// State value 2 shows the content and starts the intro; any other state keeps the content
	// INVISIBLE, which still lays it out so the intro can read the view heights.
	if (2 == state) {
	    rlContent.setVisibility(View.VISIBLE);
	    startIntroAnimation();
	} else {
	    rlContent.setVisibility(View.INVISIBLE);
	}
    }

    private void startIntroAnimation() {
        // The start values are set before anything animates: the image is moved up by its own
        // height and the panels are made transparent, so nothing flashes in its final place before
        // animateContent runs after the 500 ms background fade.
        rlContent.setPivotY(0);

        vbackgroud.setAlpha(0);

        iv_passImage.setTranslationY(-iv_passImage.getHeight());

        rlPanelOpen.setAlpha(0);
        rlPanelUnlock.setAlpha(0);
        llUnlockBottom.setAlpha(0);

        vbackgroud.animate()
	        .alpha(1)
	        .setDuration(500)
	        .setInterpolator(new AccelerateInterpolator())
	        .setListener(new AnimatorListenerAdapter() {
	            public void onAnimationEnd(Animator animation) {
	            	animateContent();
	            }
	        })
	        .start();
    }

    private void animateContent() {
    	DecelerateInterpolator dInterpolator = new DecelerateInterpolator();

    	// ViewPropertyAnimator starts on the next frame even without start(), so all four
    	// animations run together; the panels fade in after 100 ms over 400 ms while the image
    	// drops back in 300 ms.
    	iv_passImage.animate().translationY(0).setInterpolator(dInterpolator).setDuration(300);

    	rlPanelOpen.animate()
	    	.alpha(1)
	    	.setInterpolator(dInterpolator)
	    	.setStartDelay(100)
	    	.setDuration(400);
    	llUnlockBottom.animate()
	    	.alpha(1)
	    	.setInterpolator(dInterpolator)
	    	.setStartDelay(100)
	    	.setDuration(400);

    	rlPanelUnlock.animate()
	    	.alpha(1)
	    	.setInterpolator(dInterpolator)
	    	.setStartDelay(100)
	    	.setDuration(400)
	    	.start();
    }
}
