/*
 * Lets the user change the password of one secret album, using either a gesture grid or a
 * six-digit "senior" pad, picked by an intent extra. Each mode runs its own stage machine:
 * updateStage shows the stage's header and notice, then drives the next step. That step checks the
 * old password against the SecretHouse, takes a new one, and asks for it again. On confirmation,
 * saveChosenPatternAndFinish changes the password through the house set and, on success, starts a
 * network action whose completion listener shows a toast and goes back. initView looks up only the
 * current mode's views, so the other mode's view fields stay null.
 */
package com.ixmelio.album;

import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixmelio.album.common.Log;
import com.ixmelio.album.data.DataManager;
import com.ixmelio.album.data.SecretAlbum;
import com.ixmelio.album.data.SecretHouse;
import com.ixmelio.album.ui.LockPatternSeniorView;
import com.ixmelio.album.ui.LockPatternView;
import com.ixmelio.album.ui.TaskExecutor;
import com.ixmelio.album.util.LockPatternUtils;
import com.ixmelio.album.util.ToastUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Modify secretAlbum Passsword
 * 
 */
public class ModifyPasswordActivity extends BaseActivity implements
		View.OnClickListener {
	private final static String TAG = "ModifyPasswordActivity";

	/**
	 * Header and notice id for ChoiceConfirmed; updateStage skips the header when it sees this
	 * value and sets the notice to an empty string.
	 */
	private static final int ID_EMPTY_MESSAGE = -1;

	/**
	 * Intent extra with the data manager path of the album; the second element of its split path,
	 * parsed as an integer, selects the SecretHouse.
	 */
	public static final String KEY_MEDIA_PATH = "media-path";
	
	/**
	 * Modify mode: 0 uses the gesture pattern, otherwise the senior password
	 */
	public static final String KEY_MODIFY_MODE = "modify-mode";
	
	/**
	 * Album Flag
	 */
	public static final String KEY_MODIFY_ALBUM_FLAG = "modify-flag";
	
	/**
	 * Replaced in onCreate by the intent extra, which defaults to MODE_SECRET_SENIOR when absent.
	 */
	private int mMode = Config.MODE_SECRET_NORMAL;
	/**
	 * One-based; initView subtracts 1 to index Config.BACKGROUDIMAGES and Config.ALBUMIMAGES in
	 * gesture mode.
	 */
	private int mAlbumFlag = 0;

	// 对于个人默认密码模式
	private LockPatternUtils mLockPatternUtils;
	private TextView mHeaderText;
	private TextView mNoticeText;
	private Stage mUiStage = Stage.InputOld;
	private LockPatternView mLockPatternView;
	/**
	 * Holds the old pattern while it is checked, then the first new pattern, which the
	 * confirmation entry is compared with; saveChosenPatternAndFinish serializes it with
	 * patternToString.
	 */
	protected List<LockPatternView.Cell> mChosenPattern = null;

	private SecretHouse mHouse;
	private Object mMediaSet;
	private String newPassword;
	/**
	 * Set when the old entry is submitted, reset to null when checkPassword rejects it, and passed
	 * to modifyPassword as the old value.
	 */
	private String oldPassword;
	private TaskExecutor mTaskExecutor;
	private TaskExecutor.ProgressListener mProgressListener;

	private ImageButton ib_return;

	// 对于个人高级密码模式
	private LockPatternSeniorView mLockPatternSeniorView;
	private SeniorStage mUiSeniorStage = SeniorStage.InputOld;
	private LinearLayout llPreView;
	/**
	 * Digits reported by the senior view, at most six; its length decides how many preview dots
	 * are filled. It is created lazily by resetSeniorPassword.
	 */
	private StringBuffer mPassBuffer;
	private Animation mShakeAnim;
	/**
	 * First entry of the new senior password, taken from mPassBuffer at InputNew and compared with
	 * the confirmation entry.
	 */
	private String mFistPass;
	private View[] mPreviewViews = new View[6];

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.modify_pass);
		mLockPatternUtils = new LockPatternUtils(this);

		mMode = getIntent().getIntExtra(KEY_MODIFY_MODE, Config.MODE_SECRET_SENIOR);
		mAlbumFlag = getIntent().getIntExtra(KEY_MODIFY_ALBUM_FLAG, 0);
		initView();

		String path = getIntent().getStringExtra(KEY_MEDIA_PATH);
		DataManager dm = getGalleryApplication().getDataManager();

		mMediaSet = dm.getMediaSet(path);
		mHouse = getGalleryApplication().getSecretHouseSet().getSecretHouse(
				Integer.valueOf(((SecretAlbum) mMediaSet).getPath().split()[1]));

		// finish() does not return early, so the rest of onCreate still runs and builds the
		// executor and listener.
		if (mHouse == null) {
			Log.e(TAG, "House为空");
			finish();
		}

		mTaskExecutor = new TaskExecutor(this);
		// Only completion acts: it reports success and leaves. The network action is started from
		// saveChosenPatternAndFinish.
		mProgressListener = new TaskExecutor.ProgressListener() {

			@Override
			public void onProgressUpdate(int value) {

			}

			@Override
			public void onProgressComplete(int result) {
				ToastUtil.show("新密码设置成功！");
				ModifyPasswordActivity.this.backToLastActivity();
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
		if (mMode == Config.MODE_SECRET_NORMAL) {
			// A flag of 1 selects index 0 of each image array; senior mode below always uses
			// background index 3.
			rl_backgroud.setBackgroundResource(Config.BACKGROUDIMAGES[mAlbumFlag - 1]);
			findViewById(R.id.ll_secret_pass).setVisibility(View.VISIBLE);
			mHeaderText = (TextView) findViewById(R.id.pass_head);
			mNoticeText = (TextView) findViewById(R.id.pass_notice);
			mLockPatternView = (LockPatternView) findViewById(R.id.gesturepwd_create_lockview);
			mLockPatternView
					.setOnPatternListener(mChooseNewLockPatternListener);
			mLockPatternView.setTactileFeedbackEnabled(true);
			ImageView ivPassImage = (ImageView) findViewById(R.id.pass_image);
			ivPassImage.setImageResource(Config.ALBUMIMAGES[mAlbumFlag - 1]);
			// Stage InputOld sets the texts, enables input and clears the grid.
			updateStage(mUiStage);
		} else {
			rl_backgroud.setBackgroundResource(Config.BACKGROUDIMAGES[3]);
			findViewById(R.id.ll_secret_senior).setVisibility(View.VISIBLE);
			mHeaderText = (TextView) findViewById(R.id.pass_head);
			mLockPatternSeniorView = (LockPatternSeniorView) findViewById(R.id.pwd_create_lockview);
			// Caps the senior pad at six entries, matching the six preview dots.
			mLockPatternSeniorView.setMaxNumCount(6);
			mLockPatternSeniorView
					.setOnPatternListener(mChooseSeniorLockPatternListener);

			llPreView = (LinearLayout) findViewById(R.id.pass_preview);
			mNoticeText = (TextView) findViewById(R.id.pass_preview_notice);

			findViewById(R.id.cancel).setOnClickListener(this);
			initPreviewViews();
			// Runs after initPreviewViews so the dots exist. The InputOld branch calls
			// resetSeniorPassword, which creates mPassBuffer before any digit arrives.
			updateStage(mUiSeniorStage);
		}
		mShakeAnim = AnimationUtils.loadAnimation(this, R.anim.shake_x);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.bar_return:
			this.backToLastActivity();
			break;

		// Only the senior layout has this button: it drops the digits typed so far and shows the
		// notice again in place of the dots.
		case R.id.cancel:
			mNoticeText.setVisibility(View.VISIBLE);
			llPreView.setVisibility(View.GONE);
			resetSeniorPassword();
			break;
		}
	}

	/**
	 * Both modes keep the house's current password type for the old and the new value. On success
	 * it sends the password, an album type and the album id to the network action. A false result
	 * or any exception shows a failure toast and goes back.
	 */
	private void saveChosenPatternAndFinish() {
		try {
			if (mMode == Config.MODE_SECRET_NORMAL) {
				newPassword = LockPatternUtils.patternToString(mChosenPattern);
			} else {
				newPassword = mFistPass;
			}
			boolean success = getGalleryApplication().getSecretHouseSet()
					.modifyPassword(mHouse, mHouse.getPasswordType(),
							oldPassword, mHouse.getPasswordType(), newPassword);
			Log.i(TAG, "modifyPassword result : " + success);
			if (success) {

				Map<String, String> params = new HashMap<String, String>();
				// Gesture mode reports "0" and senior mode "1".
				String albumType = (mMode == Config.MODE_SECRET_NORMAL) ? "0" : "1";
				String albumId = getGalleryApplication().getSecretHouseSet()
						.getHouseUniqueId(mHouse);
				params.put("password", newPassword);
				params.put("albumType", albumType);
				params.put("albumId", albumId);

				mTaskExecutor.startNetAction(R.id.action_modifypassword,
						params, mProgressListener);
			} else {
				ToastUtil.show("新密码设置失败");
				backToLastActivity();
			}
		} catch (Exception e) {
			ToastUtil.show("新密码设置失败");
			backToLastActivity();
		}
	}

	/**
	 * Keep track internally of where the user is in choosing a pattern.
	 */
	protected enum Stage {
		/**
		 * The third argument enables input; the two Valid stages disable it because updateStage
		 * moves on from them at once.
		 */
		InputOld(R.string.modifypass, R.string.lockpattern_modify_old, true), 
		InputOldValid(R.string.modifypass, R.string.lockpattern_modify_old_Valid, false), 
		InputOldWrong(R.string.modifypass, R.string.lockpattern_modify_old_wrong, true), 
		InputNew(R.string.modifypass, R.string.lockpattern_modify_new, true), 
		ChoiceTooShort(R.string.modifypass, R.string.lockpattern_recording_incorrect_too_short, true), 
		FirstChoiceValid(R.string.modifypass, R.string.lockpattern_pattern_entered_header, false), 
		NeedToConfirm(R.string.modifypass, R.string.lockpattern_need_to_confirm, true),
		ConfirmWrong(R.string.modifypass, R.string.lockpattern_need_to_unlock_wrong, true), 
		ChoiceConfirmed(ID_EMPTY_MESSAGE, ID_EMPTY_MESSAGE, false);

		Stage(int headerMessage, int noticMessage, boolean patternEnabled) {
			this.headerMessage = headerMessage;
			this.noticMessage = noticMessage;
			this.patternEnabled = patternEnabled;
		}

		final int headerMessage;
		final int noticMessage;
		final boolean patternEnabled;
	}

	/**
	 * The pattern listener that responds according to user choices.
	 */
	protected LockPatternView.OnPatternListener mChooseNewLockPatternListener = new LockPatternView.OnPatternListener() {

		// Cancels a pending delayed clear so a drawing just started is not wiped two seconds
		// later.
		public void onPatternStart() {
			mNoticeText.setTextColor(getResources()
					.getColor(R.color.blue_font));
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

		// Routes each finished drawing by stage. Old entries are taken with no length check. New
		// ones need at least four cells, so a three-cell drawing gives ChoiceTooShort. The
		// confirmation must equal the stored copy cell for cell, in order.
		public void onPatternDetected(List<LockPatternView.Cell> pattern) {
			if (pattern != null) {
				if (mUiStage == Stage.InputOld) {
					mChosenPattern = new ArrayList<LockPatternView.Cell>(
							pattern);
					updateStage(Stage.InputOldValid);
				} else if (mUiStage == Stage.InputOldWrong) {
					mChosenPattern = new ArrayList<LockPatternView.Cell>(
							pattern);
					updateStage(Stage.InputOldValid);
				} else if (mUiStage == Stage.NeedToConfirm
						|| mUiStage == Stage.ConfirmWrong) {
					if (mChosenPattern == null)
						throw new IllegalStateException(
								"null chosen pattern in stage 'need to confirm");
					if (mChosenPattern.equals(pattern)) {
						updateStage(Stage.ChoiceConfirmed);
					} else {
						updateStage(Stage.ConfirmWrong);
					}
				} else if (mUiStage == Stage.InputNew
						|| mUiStage == Stage.ChoiceTooShort) {
					if (pattern.size() < 4) {
						updateStage(Stage.ChoiceTooShort);
					} else {
						mChosenPattern = new ArrayList<LockPatternView.Cell>(
								pattern);
						updateStage(Stage.FirstChoiceValid);
					}
				} else {
					// The Valid stages and ChoiceConfirmed leave input disabled, so a drawing
					// there is treated as a broken state.
					throw new IllegalStateException("Unexpected stage "
							+ mUiStage + " when "
							+ "entering the pattern.");
				}
			}
		}

		private void patternInProgress() {
			mNoticeText
					.setText(R.string.lockpattern_recording_inprogress);
		}
	};

	/**
	 * Stores the stage first, because the switch below may recurse. InputOldValid moves on to
	 * InputNew or InputOldWrong, FirstChoiceValid moves to NeedToConfirm, and ChoiceConfirmed
	 * saves. Error stages color the notice red; all others use blue.
	 */
	private void updateStage(Stage stage) {
		mUiStage = stage;
		if (stage.headerMessage != ID_EMPTY_MESSAGE)
			mHeaderText.setText(stage.headerMessage);

		if (stage == Stage.ChoiceTooShort || stage == Stage.ConfirmWrong
				|| stage == Stage.InputOldWrong) {
			mNoticeText.setTextColor(getResources().getColor(R.color.red));
			mNoticeText.setText(stage.noticMessage);
		} else if (stage == Stage.ChoiceConfirmed) {
			mNoticeText.setText("");
		} else {
			mNoticeText.setTextColor(getResources()
					.getColor(R.color.blue_font));
			mNoticeText.setText(stage.noticMessage);
		}

		if (stage.patternEnabled) {
			mLockPatternView.enableInput();
		} else {
			mLockPatternView.disableInput();
		}

		// Resets to Correct on every stage; the Wrong stages then override it in the switch.
		mLockPatternView
				.setDisplayMode(LockPatternView.DisplayMode.Correct);

		switch (mUiStage) {
		case InputOld:
			mLockPatternView.clearPattern();
			break;
		case InputOldValid:
			oldPassword = LockPatternUtils.patternToString(mChosenPattern);
			if (mHouse.checkPassword(oldPassword)) {
				updateStage(Stage.InputNew);
			} else {
				// Clearing it means a rejected pattern is never passed to modifyPassword as the
				// old value.
				oldPassword = null;
				updateStage(Stage.InputOldWrong);
			}
			break;
		case InputOldWrong:
		case ChoiceTooShort:
			mLockPatternView.setDisplayMode(LockPatternView.DisplayMode.Wrong);
			// Shows the red pattern, then clears it after two seconds.
			postClearPatternRunnable();
			break;
		case InputNew:
			mLockPatternView.clearPattern();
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
			// 保存密码
			saveChosenPatternAndFinish();
			break;
		}
	}

	// Clear the recorded pattern
	private Runnable mClearPatternRunnable = new Runnable() {
		public void run() {
			mLockPatternView.clearPattern();
		}
	};

	// Wrong pattern entered, post a clear pattern routine so that it disappears
	// eventually
	private void postClearPatternRunnable() {
		mLockPatternView.removeCallbacks(mClearPatternRunnable);
		// Removing first keeps only one clear pending, so repeated errors restart the two-second
		// delay.
		mLockPatternView.postDelayed(mClearPatternRunnable, 2000);
	}

	// 以下是高级密码模式
	// 表示Activity当前所处的各种状态
	protected enum SeniorStage {
		/**
		 * Unlike Stage, there is no input flag, no too-short stage and no FirstChoiceValid;
		 * InputNew goes straight to NeedToConfirm.
		 */
		InputOld(R.string.modifypass, R.string.lockpattern_modify_senior_old), InputOldValid(
				R.string.modifypass,
				R.string.lockpattern_modify_senior_old_Valid), InputOldWrong(
				R.string.modifypass,
				R.string.lockpattern_modify_senior_old_wrong), InputNew(
				R.string.modifypass, R.string.lockpattern_modify_senior_new), NeedToConfirm(
				R.string.modifypass, R.string.lockpattern_modify_senior_confirm), ConfirmWrong(
				R.string.modifypass, R.string.lockpattern_need_to_unlock_wrong), ChoiceConfirmed(ID_EMPTY_MESSAGE, ID_EMPTY_MESSAGE);
		SeniorStage(int headerMessage, int noticMessage) {
			this.headerMessage = headerMessage;
			this.noticMessage = noticMessage;
		}

		final int headerMessage;
		final int noticMessage;
	}

	/**
	 * Fires two seconds after a wrong entry, emptying the digits, the dots and the pad.
	 */
	private Runnable mClearSeniorPatternRunnable = new Runnable() {

		@Override
		public void run() {
			resetSeniorPassword();
		}
	};

	protected LockPatternSeniorView.OnPatternListener mChooseSeniorLockPatternListener = new LockPatternSeniorView.OnPatternListener() {

		@Override
		public void onPatternStart() {
			// Each new entry starts from an empty buffer and swaps the notice text for the preview
			// dots.
			resetSeniorPassword();
			llPreView.setVisibility(View.VISIBLE);
			mNoticeText.setVisibility(View.GONE);
			mNoticeText.setTextColor(getResources().getColor(
					R.color.blue_font));
			mLockPatternSeniorView.removeCallbacks(mClearSeniorPatternRunnable);
		}

		@Override
		public void onPatternCleared() {
			mLockPatternSeniorView.removeCallbacks(mClearSeniorPatternRunnable);
		}

		@Override
		public void onPatternCellAdded(List<LockPatternView.Cell> pattern) {
		}

		@Override
		public void onPatternDetected(List<LockPatternView.Cell> pattern,
				String pass, int countNum) {

			if (pattern != null) {
				// Once six digits are stored, later detections are ignored, yet the dots are still
				// refreshed.
				if (mPassBuffer.length() < 6) {
					mPassBuffer.append(countNum);
				}
				updatePreviewViews(false);
				// Logged at error level, as in onPatternfinished.
				Log.e("onPatternDetected", "pattern detected");
			}
		}

		@Override
		public void onPatternfinished(String pass) {
			Log.e("onPatternfinished", "pattern finished");
			if (mUiSeniorStage == SeniorStage.InputOld) {
				oldPassword = pass;
				updateStage(SeniorStage.InputOldValid);
			} else if (mUiSeniorStage == SeniorStage.InputOldWrong) {
				oldPassword = pass;
				updateStage(SeniorStage.InputOldValid);
			} else if (mUiSeniorStage == SeniorStage.NeedToConfirm
					|| mUiSeniorStage == SeniorStage.ConfirmWrong) {
				if (mFistPass.equals(pass)) {
					updateStage(SeniorStage.ChoiceConfirmed);
				} else {
					updateStage(SeniorStage.ConfirmWrong);
				}
			} else {
				if (mUiSeniorStage == SeniorStage.InputNew) {
					mFistPass = mPassBuffer.toString();
					updateStage(SeniorStage.NeedToConfirm);
				} else {
					throw new IllegalStateException("Unexpected mUiSeniorStage "
							+ mUiSeniorStage + " when entering the pattern.");
				}
			}
		}

	};

	/**
	 * Like the gesture version, it stores the stage before recursing: InputOldValid checks the old
	 * password and moves on, and ChoiceConfirmed saves.
	 */
	private void updateStage(SeniorStage stage) {
		mUiSeniorStage = stage;
		if (stage.headerMessage != ID_EMPTY_MESSAGE)
			mHeaderText.setText(stage.headerMessage);

		if (stage == SeniorStage.ConfirmWrong
				|| stage == SeniorStage.InputOldWrong) {
			mNoticeText.setTextColor(getResources().getColor(R.color.red));
			mNoticeText.setText(stage.noticMessage);
		} else if (stage == SeniorStage.ChoiceConfirmed) {
			mNoticeText.setText("");
		} else {
			mNoticeText.setTextColor(getResources()
					.getColor(R.color.blue_font));
			mNoticeText.setText(stage.noticMessage);
		}

		// Stages waiting for a fresh entry show the notice, hide the dots and clear any digits.
		switch (mUiSeniorStage) {
		case InputOld:
		case InputNew:
		case NeedToConfirm:
			mNoticeText.setVisibility(View.VISIBLE);
			llPreView.setVisibility(View.GONE);
			resetSeniorPassword();
			break;
		case InputOldValid:
			if (mHouse.checkPassword(oldPassword)) {
				updateStage(SeniorStage.InputNew);
			} else {
				oldPassword = null;
				updateStage(SeniorStage.InputOldWrong);
			}
			break;
		case InputOldWrong:
		case ConfirmWrong:
			mNoticeText.setVisibility(View.VISIBLE);
			llPreView.setVisibility(View.GONE);
			// Shakes the red notice, shows the pad as Wrong and schedules
			// mClearSeniorPatternRunnable after two seconds, replacing any pending one.
			mNoticeText.startAnimation(mShakeAnim);
			mLockPatternSeniorView
					.setDisplayMode(LockPatternSeniorView.DisplayMode.Wrong);
			mLockPatternSeniorView
					.removeCallbacks(mClearSeniorPatternRunnable);
			mLockPatternSeniorView.postDelayed(mClearSeniorPatternRunnable,
					2000);
			break;

		case ChoiceConfirmed:
			// 保存密码
			saveChosenPatternAndFinish();
			break;
		}
	}

	private void initPreviewViews() {
		mPreviewViews[0] = findViewById(R.id.gesturepwd_setting_preview_0);
		mPreviewViews[1] = findViewById(R.id.gesturepwd_setting_preview_1);
		mPreviewViews[2] = findViewById(R.id.gesturepwd_setting_preview_2);
		mPreviewViews[3] = findViewById(R.id.gesturepwd_setting_preview_3);
		mPreviewViews[4] = findViewById(R.id.gesturepwd_setting_preview_4);
		mPreviewViews[5] = findViewById(R.id.gesturepwd_setting_preview_5);

	}

	/**
	 * Paints the first len dots with pass_n when clearing and pass_s otherwise; with three digits,
	 * dots 0 to 2 change and 3 to 5 are left as they are. It does nothing while the buffer is null
	 * or empty.
	 */
	private void updatePreviewViews(boolean isClear) {
		if (mPassBuffer == null || mPassBuffer.length() == 0)
			return;

		int len = mPassBuffer.length();
		for (int i = 0; i < len; i++) {
			mPreviewViews[i]
					.setBackgroundResource(isClear ? R.drawable.pass_n
							: R.drawable.pass_s);
		}
	}

	/**
	 * The dots are cleared before the buffer is emptied, since updatePreviewViews uses the buffer
	 * length to know how many to repaint.
	 */
	private void resetSeniorPassword() {
		if (mPassBuffer == null) {
			mPassBuffer = new StringBuffer();
		}
		updatePreviewViews(true);
		mPassBuffer.delete(0, mPassBuffer.length());
		mLockPatternSeniorView.clearPattern();
	}
}
