/*
 * Runs the screen that creates a secret album's password and then offers to bind an email, as two
 * pages of a pager: the password page first, the email page second. The mode in the intent picks
 * one of two paths. In the gesture path, a LockPatternView and the Stage state machine need a
 * pattern of at least four cells, drawn twice. In the advanced path, a LockPatternSeniorView and
 * SeniorStage collect up to six digits in mPassBuffer, entered twice. A confirmed password goes to
 * saveChosenPatternAndFinish, which creates and opens a SecretHouse and sends the password as a
 * network action; the shared progress listener then moves the pager to the email page. The finish
 * button sends the email-binding action, and its completion opens SecretGallery;
 * backToLastActivity reports the outcome to the caller.
 */
package com.ixmelio.album;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixmelio.album.common.Log;
import com.ixmelio.album.data.DataManager;
import com.ixmelio.album.data.SecretHouse;
import com.ixmelio.album.ui.LockPatternSeniorView;
import com.ixmelio.album.ui.LockPatternView;
import com.ixmelio.album.ui.MyDialog;
import com.ixmelio.album.ui.NoGestureViewPager;
import com.ixmelio.album.ui.TaskExecutor;
import com.ixmelio.album.ui.ValidateUtil;
import com.ixmelio.album.util.LockPatternUtils;
import com.ixmelio.album.util.ToastUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/*
 * 创建密码界面
 */

public class CreatePasswordActivity extends BaseActivity implements
		View.OnClickListener {

	private static final String TAG = "CreatePasswordActivity";
	/**
	 * Both updateStage methods skip setting the header when it equals this value, so
	 * ChoiceConfirmed leaves the previous header on screen.
	 */
	private static final int ID_EMPTY_MESSAGE = -1; // empty is used to hide
													// messages
	private TaskExecutor mTaskExecutor;
	/**
	 * Shared by both network actions; it tells them apart through mCurrentAction, which must be
	 * set before each startNetAction call.
	 */
	private TaskExecutor.ProgressListener mProgressListener;
	private int mCurrentAction;
	/* params list */
	public static final String KEY_CREATE_MODE = "create-mode";
	/**
	 * Normal mode indexes the image arrays with this value minus one, so it expects a position of
	 * at least 1; senior mode uses it unchanged.
	 */
	public static final String KEY_CREATE_POSITION = "create-position";
	public static final String KEY_RESULT_PASS = "key_result_pass";
	/**
	 * Put with the boolean mAlbumCreated in backToLastActivity.
	 */
	public static final String KEY_RESULT_ALUMPATH = "key_result_alumpath";

	private Animation mShakeAnim;
	/**
	 * Set only by saveChosenPatternAndFinish and read by startSecretActivity, so email binding and
	 * the skip dialog need a confirmed password first.
	 */
	private SecretHouse mHouse;
	/**
	 * The first advanced entry, captured when the Introduction stage ends and compared with each
	 * confirmation attempt.
	 */
	private String mFistPass;
	private String mFinalCreatePass;

	private int mMode = Config.MODE_SECRET_NORMAL;
	private int mAlbumPostion = 0;
	private ArrayList<View> viewList;
	private EditText etEmail;
	private Button btnFinish;
	private NoGestureViewPager viewPager;
	private ImageButton ib_return;
	private View viewPass;
	private View viewEmail;
	/**
	 * Starts at 0, the password page; the progress listener pre-increments it to 1 to show the
	 * email page.
	 */
	private int currentIndex;
	// password
	private LockPatternView mLockPatternView;
	private LockPatternSeniorView mLockPatternSeniorView;

	private TextView mHeaderText;
	private TextView mNoticeText;
	private LinearLayout llPreView;
	private TextView tvPreviewNotic;

	/**
	 * True only once the house is available and opened; it gates email binding, the skip dialog's
	 * jump to the gallery, and RESULT_OK.
	 */
	private boolean mAlbumCreated;
	private String mEmail;
	private String mAlbumId;

	// 初级密码的几种状态
	protected enum Stage {
		/**
		 * Each stage carries a header string, a notice string and whether input is accepted. The
		 * normal flow is Introduction, then ChoiceTooShort or FirstChoiceValid, then
		 * NeedToConfirm, then ConfirmWrong or ChoiceConfirmed.
		 */
		Introduction(R.string.lockscreen_pass_setting,
				R.string.lockpattern_recording_intro_header, true),
		ChoiceTooShort(R.string.lockscreen_pass_setting,
				R.string.lockpattern_recording_incorrect_too_short, true),
		FirstChoiceValid(R.string.lockscreen_pass_setting,
				R.string.lockpattern_pattern_entered_header, false),
		NeedToConfirm(R.string.lockscreen_pass_ensure,
				R.string.lockpattern_need_to_confirm, true), ConfirmWrong(
				R.string.lockscreen_pass_ensure,
				R.string.lockpattern_need_to_unlock_wrong, true), ChoiceConfirmed(
				ID_EMPTY_MESSAGE, ID_EMPTY_MESSAGE, false);

		/**
		 * 
		 * @param headerMessage
		 *            头部显示的大标题.
		 * @param noticMessage
		 *            显示的提示文件.
		 * @param patternEnabled
		 *            可以被touched?
		 */
		Stage(int headerMessage, int noticMessage, boolean patternEnabled) {
			this.headerMessage = headerMessage;
			this.noticMessage = noticMessage;
			this.patternEnabled = patternEnabled;
		}

		final int headerMessage;
		final int noticMessage;
		final boolean patternEnabled;
	}

	private Stage mUiStage = Stage.Introduction;

	/**
	 * A copy of the first valid pattern; the confirmation pattern must be equal to it by
	 * List.equals.
	 */
	protected List<LockPatternView.Cell> mChosenPattern = null;

	protected enum SeniorStage {
		/**
		 * There is no length-check stage here: any finished first entry is accepted and moves on
		 * to confirmation.
		 */
		Introduction(R.string.lockscreen_pass_setting), NeedToConfirm(
				R.string.lockscreen_pass_ensure), ConfirmWrong(
				R.string.lockscreen_pass_ensure), ChoiceConfirmed(
				ID_EMPTY_MESSAGE);

		/**
		 * 
		 * @param headerMessage
		 *            头部显示的大标题.
		 */
		SeniorStage(int headerMessage) {
			this.headerMessage = headerMessage;
		}

		final int headerMessage;
	}

	private SeniorStage mUiSeniorStage = SeniorStage.Introduction;

	/**
	 * Six slots, one for each digit in mPassBuffer, filled by initPreviewViews in senior mode
	 * only.
	 */
	private View[] mPreviewViews;

	/**
	 * Created lazily on the first detected cell, capped at six characters, and emptied by
	 * canclePatternSeniorView.
	 */
	private StringBuffer mPassBuffer;// 储存高级密码的

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The mode, the position and mPreviewViews must be set before initView, because it
		// branches on mMode, indexes by mAlbumPostion and fills mPreviewViews.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.view_group);
		mPreviewViews = new View[6];
		mMode = getIntent().getIntExtra(KEY_CREATE_MODE, Config.MODE_SECRET_SENIOR);
		mAlbumPostion = getIntent().getIntExtra(KEY_CREATE_POSITION, 0);
		initView();
		mTaskExecutor = new TaskExecutor(this);
		// Result codes 1, 2 and 4 show a sent, a failed or a no-network message for email binding
		// and then open the gallery. For the password action, the same three codes just move to
		// the email page. Any other code leaves the screen through backToLastActivity.
		mProgressListener = new TaskExecutor.ProgressListener() {
			@Override
			public void onProgressUpdate(int index) {

			}

			@Override
			public void onProgressComplete(int result) {
				if (result == 1) {

					if (mCurrentAction == R.id.action_bindemail) {
						ToastUtil.show("邮件已发送，请您登录邮箱进行激活绑定");
						startSecretActivity(mHouse);
					} else if (mCurrentAction == R.id.action_modifypassword) {
						viewPager.setCurrentItem(++currentIndex);
					}
				} else if (result == 2) {

					if (mCurrentAction == R.id.action_bindemail) {
						ToastUtil.show("抱歉，邮箱绑定失败！");
						startSecretActivity(mHouse);
					} else if (mCurrentAction == R.id.action_modifypassword) {
						viewPager.setCurrentItem(++currentIndex);
					}
				} else if (result == 4) {
					// 没有网络
					if (mCurrentAction == R.id.action_bindemail) {
						ToastUtil
								.show("您的网路有问题，可以在私密相册内重新绑定");
						startSecretActivity(mHouse);
					} else if (mCurrentAction == R.id.action_modifypassword) {
						viewPager.setCurrentItem(++currentIndex);
					}
				} else {
					// When this follows the password action, mAlbumCreated is already true, so the
					// caller still gets RESULT_OK with the password.
					backToLastActivity();
				}
			}

			@Override
			public void onConfirmDialogShown() {
			}

			@Override
			public void onConfirmDialogDismissed(boolean confirmed) {
			}
		};
	}

	private void initView() {
		RelativeLayout rl_backgroud = (RelativeLayout) findViewById(R.id.rl_backgroud);
		ib_return = (ImageButton) findViewById(R.id.bar_return);
		ib_return.setOnClickListener(this);
		TextView title = (TextView) findViewById(R.id.bar_title_text);
		title.setText(this.getResources().getText(R.string.createalbum));

		LayoutInflater lf = LayoutInflater.from(this);
		viewList = new ArrayList<View>();

		// The email page is inflated before the branch so that normal mode can set its album
		// image.
		viewEmail = lf.inflate(R.layout.create_album_bindemail, null);
		ImageView ivPassImage2 = (ImageView) viewEmail
				.findViewById(R.id.pass_image);

		if (mMode == Config.MODE_SECRET_NORMAL) {
			// Example: at position 3, normal mode uses entry 2 of each image array, while senior
			// mode uses entry 3 for the background.
			rl_backgroud
					.setBackgroundResource(Config.BACKGROUDIMAGES[mAlbumPostion - 1]);
			viewPass = lf.inflate(R.layout.create_pass, null);
			mHeaderText = (TextView) viewPass.findViewById(R.id.pass_head);
			mNoticeText = (TextView) viewPass.findViewById(R.id.pass_notice);
			mLockPatternView = (LockPatternView) viewPass
					.findViewById(R.id.gesturepwd_create_lockview);
			mLockPatternView
					.setOnPatternListener(mChooseNewLockPatternListener);
			mLockPatternView.setTactileFeedbackEnabled(true);
			ImageView ivPassImage1 = (ImageView) viewPass
					.findViewById(R.id.pass_image);
			ivPassImage1
					.setImageResource(Config.ALBUMIMAGES[mAlbumPostion - 1]);
			ivPassImage2
					.setImageResource(Config.ALBUMIMAGES[mAlbumPostion - 1]);
		} else {
			rl_backgroud
					.setBackgroundResource(Config.BACKGROUDIMAGES[mAlbumPostion]);
			viewPass = lf.inflate(R.layout.create_senior_pass, null);
			mHeaderText = (TextView) viewPass.findViewById(R.id.pass_head);
			mLockPatternSeniorView = (LockPatternSeniorView) viewPass
					.findViewById(R.id.pwd_create_lockview);
			// Six matches the preview slots and the mPassBuffer cap.
			mLockPatternSeniorView.setMaxNumCount(6);
			mLockPatternSeniorView
					.setOnPatternListener(mChooseSeniorLockPatternListener);
			llPreView = (LinearLayout) viewPass
					.findViewById(R.id.pass_preview);
			tvPreviewNotic = (TextView) viewPass
					.findViewById(R.id.pass_preview_notice);
			viewPass.findViewById(R.id.cancel).setOnClickListener(this);
			ivPassImage2.setVisibility(View.INVISIBLE);
			initPreviewViews();
		}

		viewList.add(viewPass);
		viewList.add(viewEmail);
		viewPager = (NoGestureViewPager) findViewById(R.id.viewpager);
		viewPager.setAdapter(new MyViewPagerAdapter(viewList));
		etEmail = (EditText) viewEmail.findViewById(R.id.et_email);
		btnFinish = (Button) viewEmail.findViewById(R.id.finish);
		// The email page image is shown only in normal mode; the senior branch has already hidden
		// it as well.
		ivPassImage2.setVisibility(mMode == Config.MODE_SECRET_NORMAL ? View.VISIBLE
				: View.INVISIBLE);
		btnFinish.setOnClickListener(this);
		mShakeAnim = AnimationUtils.loadAnimation(this, R.anim.shake_x);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.bar_return:
			backToLastActivity();
			break;
		case R.id.cancel:
			canclePatternSeniorView();
			break;
		case R.id.finish:
			// An empty field opens a dialog asking whether to skip; only its confirm button leaves
			// the screen, and only after the album exists.
			if (etEmail.length() == 0) {
				showDialog("您的邮箱还没有填写，是否跳过？\n您也可以在私密相册内重新绑定。");
			} else {
				mEmail = etEmail.getText().toString();
				if (mEmail == null || "".equals(mEmail)) {
					ToastUtil.show("请填写邮箱地址！");
					break;
				} else if (!ValidateUtil.isEmail(mEmail)) {
					ToastUtil.show("请填写真实的邮箱地址！");
					break;
				} else if (mAlbumCreated) {
					Map<String, String> params = new HashMap<String, String>();
					String albumType = (mMode == Config.MODE_SECRET_NORMAL ? "0"
							: "1");
					params.put("email", mEmail);
					params.put("albumType", albumType);
					params.put("albumId", mAlbumId);
					mCurrentAction = R.id.action_bindemail;
					mTaskExecutor.startNetAction(R.id.action_bindemail, params,
							mProgressListener);
				}
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Builds the gallery path as the house's top set path plus "/" plus the default album id, for
	 * example "<top>/<id>"; house must not be null. finish() follows so that Back does not return
	 * here.
	 */
	public void startSecretActivity(SecretHouse house) {
		DataManager dataManager = getGalleryApplication().getDataManager();
		String topSetPath = dataManager.getSecretTopSetPath(house.getId(), 1);
		String albumName = dataManager.getSecretDefaultAlbumId();
		topSetPath = topSetPath + "/" + albumName;
		Log.e(TAG, "path: " + topSetPath);

		Intent request = new Intent(CreatePasswordActivity.this,
				SecretGallery.class);
		request.putExtra("media-path", topSetPath);
		request.putExtra("show-mode", mMode);
		request.putExtra("secret_flag", mAlbumPostion);
		startActivityByAnim(request);
		finish();
	}

	public void showDialog(String message) {
		String lbuttonText = this.getResources().getText(R.string.cancel)
				.toString();
		String rbuttonText = this.getResources().getText(R.string.ensure)
				.toString();
		final MyDialog dialog = new MyDialog(this, R.style.MyDialog);
		dialog.setTitleText(this.getResources().getText(R.string.comfirmation)
				.toString());
		dialog.setContent(message);
		dialog.setButtonClickListener(new MyDialog.OnButtonClickListener() {
			@Override
			public void onRightButtonClick() {
				dialog.dismiss();
				if (mAlbumCreated) {
					startSecretActivity(mHouse);
				}
			}

			@Override
			public void onLeftButtonClick() {
				dialog.dismiss();
			}
		});

		dialog.setLeftButtonText(lbuttonText);
		dialog.setRightButtonText(rbuttonText);
		dialog.show();
	}

	// 完成后的回调
	@Override
	public void backToLastActivity() {

		// Reuses the launching intent as the result. On success it carries the created flag and
		// the final password with RESULT_OK; otherwise RESULT_FIRST_USER is returned with no data.
		if (mAlbumCreated) {
			Intent intent = getIntent();
			intent.putExtra(KEY_RESULT_ALUMPATH, mAlbumCreated);
			intent.putExtra(KEY_RESULT_PASS, mFinalCreatePass);
			setResult(RESULT_OK, intent);
		} else {
			setResult(RESULT_FIRST_USER);
		}
		super.backToLastActivity();
	}

	@Override
	public void onBackPressed() {
		// Back goes through the same path, so the caller always receives a result code.
		backToLastActivity();
	}

	/**
	 * In normal mode, a house is created only when the default house for the position is not yet
	 * available. If it already exists, opened stays false and the method ends without creating,
	 * sending or leaving the screen. In senior mode, a null house from createAdvancedHouse takes
	 * the "already exists" branch.
	 */
	private void saveChosenPatternAndFinish() {
		mHouse = null;
		boolean opened = false;
		if (mMode == Config.MODE_SECRET_NORMAL) {
			mHouse = getGalleryApplication().getSecretHouseSet()
					.getDefaultHouse(mAlbumPostion);
			if (!mHouse.isAvailable()) {
				mFinalCreatePass = LockPatternUtils.patternToString(mChosenPattern);
				getGalleryApplication().getSecretHouseSet().createDefaultHouse(
						mHouse, SecretHouse.PASSWORD_GESTURE,
						mFinalCreatePass);
				if (mHouse != null) {
					opened = mHouse.open(SecretHouse.PASSWORD_GESTURE,
							mFinalCreatePass);
				}
			}
		} else {
			mFinalCreatePass = mPassBuffer.toString();
			mHouse = getGalleryApplication().getSecretHouseSet()
					.createAdvancedHouse(mFinalCreatePass);
			if (mHouse != null) {
				opened = mHouse.open(mFinalCreatePass);
			}
		}
		if (mHouse != null) {
			if (mHouse.isAvailable() && opened) {
				mAlbumCreated = true;
				mAlbumId = getGalleryApplication().getSecretHouseSet()
						.getHouseUniqueId(mHouse);

				// Sends the password with the album type and id; the progress listener moves to
				// the email page on result 1, 2 or 4.
				Map<String, String> params = new HashMap<String, String>();
				String albumType = (mMode == Config.MODE_SECRET_NORMAL ? "0"
						: "1");
				params.put("password", mFinalCreatePass);
				params.put("albumType", albumType);
				params.put("albumId", mAlbumId);
				mCurrentAction = R.id.action_modifypassword;
				mTaskExecutor.startNetAction(R.id.action_modifypassword,
						params, mProgressListener);
				Log.i(TAG, "SecretHouse opened");
			}
		} else {
			ToastUtil.show("抱歉，相册已存在!");
			backToLastActivity();

		}

	}

	/**
	 * The D-pad keys are not passed to super, so they never reach the pager or any other view.
	 */
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		switch (event.getKeyCode()) {
		case KeyEvent.KEYCODE_DPAD_RIGHT:
		case KeyEvent.KEYCODE_DPAD_LEFT:
			// Left and right D-pad keys are dropped and not handled.
			return false;
		}
		return super.dispatchKeyEvent(event);
	}

	/**
	 * Serves a fixed list of pages. Each page view is its own key, so isViewFromObject compares by
	 * identity, and destroyItem removes that same view.
	 */
	public class MyViewPagerAdapter extends PagerAdapter {
		private List<View> mListViews;

		public MyViewPagerAdapter(List<View> mListViews) {
			this.mListViews = mListViews;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView(mListViews.get(position));
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			container.addView(mListViews.get(position), 0);
			return mListViews.get(position);
		}

		@Override
		public int getCount() {
			return mListViews.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

	}

	/*
	 * 初级密码的监听类
	 */
	private Runnable mClearPatternRunnable = new Runnable() {
		// Posted two seconds after a wrong or too-short pattern; onPatternStart and
		// onPatternCleared remove it so it cannot wipe a pattern in progress.
		public void run() {
			mLockPatternView.clearPattern();
		}
	};
	protected LockPatternView.OnPatternListener mChooseNewLockPatternListener = new LockPatternView.OnPatternListener() {

		public void onPatternStart() {
			// Resets the notice color to gray, since the error stages set it to red.
			mNoticeText
					.setTextColor(getResources().getColor(R.color.gray_font));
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
			mNoticeText.setText(R.string.lockpattern_recording_inprogress);
		}

		// Example: three cells while in Introduction gives ChoiceTooShort; four cells are copied
		// and give FirstChoiceValid, which updateStage turns at once into NeedToConfirm. In a
		// confirm stage, an equal pattern gives ChoiceConfirmed and any other gives ConfirmWrong.
		public void onPatternDetected(List<LockPatternView.Cell> pattern) {
			if (pattern == null)
				return;
			if (mUiStage == Stage.NeedToConfirm
					|| mUiStage == Stage.ConfirmWrong) {
				if (mChosenPattern == null)
					throw new IllegalStateException(
							"null chosen pattern in stage 'need to confirm");
				if (mChosenPattern.equals(pattern)) {
					updateStage(Stage.ChoiceConfirmed);
				} else {
					updateStage(Stage.ConfirmWrong);
				}
			} else if (mUiStage == Stage.Introduction
					|| mUiStage == Stage.ChoiceTooShort) {
				if (pattern.size() < 4) {
					updateStage(Stage.ChoiceTooShort);
				} else {
					// A new list is built from the one passed in, so later changes to that list
					// object do not alter the stored choice.
					mChosenPattern = new ArrayList<LockPatternView.Cell>(
							pattern);
					updateStage(Stage.FirstChoiceValid);
				}
			} else {
				// FirstChoiceValid never rests, because updateStage moves straight on; so this
				// throws only in ChoiceConfirmed, when input is disabled.
				throw new IllegalStateException("Unexpected stage " + mUiStage
						+ " when " + "entering the pattern.");
			}
		}
	};

	/**
	 * Sets the texts and input state from the stage, then takes the stage-specific step.
	 * FirstChoiceValid calls this method again with NeedToConfirm, and ChoiceConfirmed saves the
	 * password.
	 */
	private void updateStage(Stage stage) {
		mUiStage = stage;
		if (stage.headerMessage != ID_EMPTY_MESSAGE) {
			mHeaderText.setText(stage.headerMessage);
		}

		if (stage == Stage.ChoiceTooShort || stage == Stage.ConfirmWrong) {
			mNoticeText.setTextColor(getResources().getColor(R.color.red));
			mNoticeText.setText(stage.noticMessage);
		} else if (stage == Stage.ChoiceConfirmed) {
			mNoticeText.setText("");
		} else {
			mNoticeText.setText(stage.noticMessage);
		}

		// same for whether the pattern is enabled
		if (stage.patternEnabled) {
			mLockPatternView.enableInput();
		} else {
			mLockPatternView.disableInput();
		}

		// the rest of the stuff varies enough that it is easier just to handle
		// on a case by case basis.
		mLockPatternView.setDisplayMode(LockPatternView.DisplayMode.Correct);

		switch (mUiStage) {
		case Introduction:
			mLockPatternView.clearPattern();
			break;
		case ChoiceTooShort:
			mLockPatternView.setDisplayMode(LockPatternView.DisplayMode.Wrong);
			postClearPatternRunnable();
			break;
		case FirstChoiceValid:
			updateStage(Stage.NeedToConfirm);
			break;
		case NeedToConfirm:
			mLockPatternView.clearPattern();
			break;
		case ConfirmWrong:
			mLockPatternView.setDisplayMode(LockPatternView.DisplayMode.Wrong);
			postClearPatternRunnable();
			break;
		case ChoiceConfirmed:
			saveChosenPatternAndFinish();
			break;
		}
	}

	private void postClearPatternRunnable() {
		// Removing before posting keeps at most one clear pending, so the two-second delay
		// restarts from the latest error.
		mLockPatternView.removeCallbacks(mClearPatternRunnable);
		mLockPatternView.postDelayed(mClearPatternRunnable, 2000);
	}

	/*
	 * 高级密码的监听类
	 */

	protected LockPatternSeniorView.OnPatternListener mChooseSeniorLockPatternListener = new LockPatternSeniorView.OnPatternListener() {
		@Override
		public void onPatternStart() {
			// Restores the preview row in place of the mismatch notice that ConfirmWrong shows.
			llPreView.setVisibility(View.VISIBLE);
			tvPreviewNotic.setVisibility(View.GONE);
			mLockPatternSeniorView.removeCallbacks(mClearSeniorPatternRunnable);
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
		public void onPatternfinished(String curPwd) {
			Log.e("onPatternfinished", "pattern finished");
			if (mUiSeniorStage == SeniorStage.NeedToConfirm
					|| mUiSeniorStage == SeniorStage.ConfirmWrong) {
				if (mFistPass.equals(curPwd)) {
					updateStage(SeniorStage.ChoiceConfirmed);
				} else {
					updateStage(SeniorStage.ConfirmWrong);
				}
			} else if (mUiSeniorStage == SeniorStage.Introduction) {
				mFistPass = mPassBuffer.toString();
				updateStage(SeniorStage.NeedToConfirm);
			} else {
				throw new IllegalStateException("Unexpected mUiSeniorStage "
						+ mUiSeniorStage + " when " + "entering the pattern.");
			}
		}

		// Appends each cell's countNum to mPassBuffer until it holds six characters, then lights
		// the slots: digits 1, 5 and 3 give "153" and fill slots 0 to 2.
		@Override
		public void onPatternDetected(List<LockPatternView.Cell> pattern,
				String curPwd, int countNum) {
			if (pattern != null) {
				if (mPassBuffer == null) {
					mPassBuffer = new StringBuffer();
				}
				if (mPassBuffer.length() < 6) {
					mPassBuffer.append(countNum);
				}
				updatePreviewViews(false);
				Log.e("onPatternDetected", "pattern detected");
			}
		}
	};

	private Runnable mClearSeniorPatternRunnable = new Runnable() {
		// Posted two seconds after a mismatch, so the preview row and the pattern reset after the
		// shake.
		public void run() {
			canclePatternSeniorView();
		}
	};

	private void initPreviewViews() {
		mPreviewViews[0] = viewPass
				.findViewById(R.id.gesturepwd_setting_preview_0);
		mPreviewViews[1] = viewPass
				.findViewById(R.id.gesturepwd_setting_preview_1);
		mPreviewViews[2] = viewPass
				.findViewById(R.id.gesturepwd_setting_preview_2);
		mPreviewViews[3] = viewPass
				.findViewById(R.id.gesturepwd_setting_preview_3);
		mPreviewViews[4] = viewPass
				.findViewById(R.id.gesturepwd_setting_preview_4);
		mPreviewViews[5] = viewPass
				.findViewById(R.id.gesturepwd_setting_preview_5);
	}

	/**
	 * Touches only the first mPassBuffer.length() slots, using pass_n when clearing and pass_s
	 * when filled. Callers must clear before emptying the buffer, or the lit slots stay on.
	 */
	private void updatePreviewViews(boolean isClear) {
		if (mPassBuffer != null && mPassBuffer.length() != 0) {
			for (int i = 0; i < mPassBuffer.length(); i++) {
				mPreviewViews[i]
						.setBackgroundResource(isClear ? R.drawable.pass_n
								: R.drawable.pass_s);
			}
		}
	}

	/**
	 * NeedToConfirm empties mPassBuffer after mFistPass is taken, so the second entry starts
	 * fresh. ChoiceConfirmed saves while the buffer still holds the matching second entry.
	 */
	private void updateStage(SeniorStage seniorStage) {
		mUiSeniorStage = seniorStage;
		if (seniorStage.headerMessage != ID_EMPTY_MESSAGE) {
			mHeaderText.setText(seniorStage.headerMessage);
		}
		if (seniorStage == SeniorStage.ConfirmWrong
				|| seniorStage == SeniorStage.NeedToConfirm) {
		}
		// the rest of the stuff varies enough that it is easier just to handle
		// on a case by case basis.
		switch (mUiSeniorStage) {
		case Introduction:
			mLockPatternSeniorView.clearPattern();
			break;
		case NeedToConfirm:
			canclePatternSeniorView();
			break;
		case ConfirmWrong:
			// Clears at once, swaps the preview row for the shaking notice, shows the Wrong
			// display mode and schedules a second clear two seconds later.
			canclePatternSeniorView();
			llPreView.setVisibility(View.GONE);
			tvPreviewNotic.setVisibility(View.VISIBLE);
			tvPreviewNotic.startAnimation(mShakeAnim);
			mLockPatternSeniorView.setDisplayMode(LockPatternSeniorView.DisplayMode.Wrong);
			mLockPatternSeniorView.removeCallbacks(mClearSeniorPatternRunnable);
			mLockPatternSeniorView.postDelayed(mClearSeniorPatternRunnable,
					2000);
			break;
		case ChoiceConfirmed:
			saveChosenPatternAndFinish();
			break;
		}
	}

	private void canclePatternSeniorView() {
		// Resets the previews before deleting the buffer, because updatePreviewViews sizes its
		// loop by the buffer length.
		updatePreviewViews(true);
		llPreView.setVisibility(View.VISIBLE);
		tvPreviewNotic.setVisibility(View.GONE);
		if (mPassBuffer != null) {
			mPassBuffer.delete(0, mPassBuffer.length());
		}
		mLockPatternSeniorView.clearPattern();
	}
	
}
