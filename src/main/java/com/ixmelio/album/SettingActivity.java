/*
 * Shows a settings panel that slides in from above on first creation and slides back down before
 * the activity finishes on back. Its rows open other activities, share a text, fade a guide
 * overlay in, or ask for confirmation and delete cached files on the application's thread pool.
 * Touching the guide records in shared preferences that it has been shown, then fades it out and
 * hides it.
 */
package com.ixmelio.album;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.ixmelio.album.util.ThreadPool;
import com.ixmelio.album.util.ToastUtil;

import java.io.File;

public class SettingActivity extends BaseActivity implements View.OnClickListener{
	
	private RelativeLayout rl_sharefriends;
	private RelativeLayout rl_clearcache;
	private RelativeLayout rl_recyclebox;
	private RelativeLayout rl_help;
	private RelativeLayout rl_recommend;
	private RelativeLayout rl_aboutus;
	private ImageButton ib_return;
	private Dialog noticeDialog;
	private ImageView iv_guide;
	
	private RelativeLayout rl_content;
	/** 设置布局距离顶点的位置 */
	private int drawingStartLocation;
	/**
	 * Not read in this class; drawingStartLocation is fixed in onCreate instead.
	 */
	public static final String ARG_DRAWING_START_LOCATION = "reveal_start_location";
	/**
	 * The intro runs only when savedInstanceState is null, so a recreated activity does not replay
	 * it. The pre-draw listener waits until rl_content is laid out, removes itself so the
	 * animation starts once, and returns true so the frame still draws.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.settting);
		initView();
		// The same 1280-pixel offset is used both ways: the panel starts at -1280 on entry and
		// moves to +1280 on exit.
		drawingStartLocation = 1280;
		if (savedInstanceState == null) {
			rl_content.getViewTreeObserver().addOnPreDrawListener(
					new ViewTreeObserver.OnPreDrawListener() {
						@Override
						public boolean onPreDraw() {
							rl_content.getViewTreeObserver()
									.removeOnPreDrawListener(this);
							startIntroAnimation();
							return true;
						}
					});
		}
	}
	/**
	 * The window background is made transparent so whatever lies underneath shows while the panel
	 * slides.
	 */
	@Override
	public void setContentView(int layoutResID) {
		super.setContentView(layoutResID);
		getWindow().setBackgroundDrawableResource(R.color.transparent);
	}
	private void initView() {
		rl_content = (RelativeLayout) findViewById(R.id.rl_content);
		
		rl_sharefriends=(RelativeLayout) findViewById(R.id.sharefriends);
		rl_clearcache=(RelativeLayout) findViewById(R.id.clearcache);
		rl_recyclebox=(RelativeLayout) findViewById(R.id.recyclebox);
		rl_help=(RelativeLayout) findViewById(R.id.help);
		rl_recommend=(RelativeLayout) findViewById(R.id.recommend);
		rl_aboutus=(RelativeLayout) findViewById(R.id.aboutus);
		ib_return=(ImageButton) findViewById(R.id.bar_return);
		
		rl_sharefriends.setOnClickListener(this);
		rl_clearcache.setOnClickListener(this);
		rl_recyclebox.setOnClickListener(this);
		rl_help.setOnClickListener(this);
		rl_recommend.setOnClickListener(this);
		rl_aboutus.setOnClickListener(this);
		ib_return.setOnClickListener(this);
		
		iv_guide = (ImageView) findViewById(R.id.guide);
		iv_guide.setOnTouchListener(new View.OnTouchListener() {
			
			// Consumes the touch, marks the guide as shown, fades it out over 300 ms, and sets it
			// to GONE at the end so it stops covering the rows.
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				getGalleryApplication().getSharedPreferencesConfig().setGuideFirstShowed();
				AlphaAnimation alpha = new AlphaAnimation(1f, 0f);
				alpha.setDuration(300);
				alpha.setAnimationListener(new Animation.AnimationListener() {
					
					@Override
					public void onAnimationStart(Animation animation) {
						
					}
					
					@Override
					public void onAnimationRepeat(Animation animation) {
						
					}
					
					@Override
					public void onAnimationEnd(Animation animation) {
						iv_guide.setVisibility(View.GONE);
					}
				});
				iv_guide.startAnimation(alpha);
				return true;
			}
		});
	}

	/**
	 * The share row wraps a plain-text send intent in a chooser titled with the activity's title;
	 * the other rows either open activities with startActivityByAnim or act on this screen.
	 */
	@Override
	public void onClick(View v) {
		Intent mIntent;
		switch (v.getId()) {
		case R.id.recommend:
			mIntent=new Intent(getApplicationContext(), RecommendActivity.class);
			startActivityByAnim(mIntent);
			break;
			
		case R.id.sharefriends:
			mIntent=new Intent(Intent.ACTION_SEND);
			mIntent.setType("text/plain");
			mIntent.putExtra(Intent.EXTRA_SUBJECT, "分享");
			mIntent.putExtra(Intent.EXTRA_TEXT,"快来下载瓶子相册吧！\n http://www.app.example/");
			mIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(Intent.createChooser(mIntent, getTitle()));
			break;
			
			
		case R.id.clearcache:
			clearCacheDialog();
			break;
			
		case R.id.recyclebox:
			mIntent=new Intent(getApplicationContext(), RecycleActivity.class);
			startActivityByAnim(mIntent);
			break;
			
		// Makes the guide visible first so the 300 ms fade-in is drawn.
		case R.id.help:
			iv_guide.setVisibility(View.VISIBLE);
			AlphaAnimation alpha = new AlphaAnimation(0f, 1f);
			alpha.setDuration(300);
			iv_guide.startAnimation(alpha);
			break;
			
		case R.id.aboutus:
			mIntent=new Intent(getApplicationContext(), AboutusActivity.class);
			startActivityByAnim(mIntent);
			break;
			
		case R.id.bar_return:
			onBackPressed();
			break;
			

			
		default:
			break;
		}
	}
	
	/**
	 * Confirming dismisses the dialog and submits a job that lists the cache folder under external
	 * storage and deletes each file whose name contains "c."; listFiles returns null when the
	 * folder is missing, in which case nothing is deleted, and the success toast is shown either
	 * way.
	 */
	private void clearCacheDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("清除缓存");
		builder.setMessage("您确定要清空所有缓存?");
		builder.setPositiveButton("清空",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						noticeDialog.dismiss();
						getGalleryApplication().getThreadPool().submit(new ThreadPool.Job<Void>() {
              	@Override
              	public Void run(ThreadPool.JobContext jc) {
	        		String path = Environment.getExternalStorageDirectory() + "/ixmelio/1/";
	        		File saveDir = new File(path);
	        		File[] files = saveDir.listFiles();
	        		if (files != null) {
	        			for(File file :files){
	        				if (file.getName().indexOf("c.")!= -1){
	        					file.delete();
	        				}
	        			}
	        		}
	        		ToastUtil.show("清空成功");
					return null;
              	}}, null);
			}
		});
		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				noticeDialog.dismiss();
			}
		});
		noticeDialog = builder.create();
		noticeDialog.show();
	}

	/**
	 * Moves the panel up by drawingStartLocation with its pivot at the top, then animates it back
	 * to 0 over 400 ms with an accelerating curve.
	 */
	private void startIntroAnimation() {
		rl_content.setTranslationY(-drawingStartLocation);
		rl_content.setPivotY(0);
		rl_content.animate().translationY(0).setDuration(400)
				.setInterpolator(new AccelerateInterpolator()).start();
	}
	
	/**
	 * Slides the panel down over 200 ms and only then performs the real back;
	 * overridePendingTransition(0, 0) turns off the window animation so the slide is the only exit
	 * motion.
	 */
	@Override
	public void onBackPressed() {
		rl_content.animate()
		.translationY(drawingStartLocation)
		.setDuration(200)
		.setListener(new AnimatorListenerAdapter() {
			@Override
			public void onAnimationEnd(Animator animation) {
				SettingActivity.super.onBackPressed();
				overridePendingTransition(0, 0);
			}
		}).start();
	}
}
