/*
 * Shows the about screen: a title bar whose return button leaves the screen, the app name with its
 * installed version, and a scrollable about text. Tapping the logo or the version text starts an
 * update check through UpdateManager.
 */
package com.ixmelio.album;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

public class AboutusActivity extends BaseActivity implements View.OnClickListener {
	private ImageButton ib_return;
	private TextView tv_appContext;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.set_about);
		initView();
	}

	private void initView() {
		ib_return = (ImageButton) findViewById(R.id.bar_return);
		ib_return.setOnClickListener(this);
		ImageButton ib_more = (ImageButton) findViewById(R.id.bar_more);
		// GONE hides the bar's more button and frees its space, so only the return button and the
		// title stay on the bar.
		ib_more.setVisibility(View.GONE);

		TextView tv_title = (TextView) findViewById(R.id.bar_title_text);
		tv_title.setText(R.string.aboutus);
		View iv_appLogo = findViewById(R.id.app_logo);
		iv_appLogo.setOnClickListener(this);
		tv_appContext = (TextView) findViewById(R.id.app_context);
		tv_appContext.setOnClickListener(this);
		String versionNmaeString = getVersionName(this);
		// getVersionName returns null when the package lookup fails, and then the text view keeps
		// the text set in the layout.
		if (versionNmaeString != null) {
			tv_appContext.setText("瓶子相册\n" + versionNmaeString);
		}

		TextView tv_about = (TextView)findViewById(R.id.aboutus);
		// ScrollingMovementMethod lets the TextView scroll its own text when it is taller than the
		// view, with no ScrollView around it.
		tv_about.setMovementMethod(ScrollingMovementMethod.getInstance());
		tv_about.setText("示例开发团队( dev@mail.example)");
	}

	/**
	 * Looks up this app's own PackageInfo with flags 0 and returns its versionName. If the lookup
	 * throws NameNotFoundException, it prints the stack trace and returns null.
	 */
	public String getVersionName(Context context) {
		PackageManager pm = context.getPackageManager();
		PackageInfo pinfo;
		try {
			pinfo = pm.getPackageInfo(context.getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			return null;
		}
		return pinfo.versionName;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.bar_return:
			backToLastActivity();
			break;
		case R.id.app_logo:
		// The logo and the version text fall through to the same case, so a tap on either one runs
		// the same update check with the argument true.
		case R.id.app_context:
			UpdateManager.newInstance(this).checkUpdate(true);
			break;
		default:
			break;
		}
	}
}
