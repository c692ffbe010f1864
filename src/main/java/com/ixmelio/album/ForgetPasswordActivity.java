/*
 * Runs the forgotten-password screen as a two-page pager: the first page takes an email address
 * and the second shows the send result. The intent extras choose the mode and the album position,
 * which select the background, the icons, the albumId sent and the label of the continue button.
 * When the finish button is clicked, the email is checked and a network action is started through
 * TaskExecutor. That action reports back through mProgressListener, which moves to the result page
 * on success or shows a toast otherwise. The return and continue buttons both go back to the
 * previous activity.
 */
package com.ixmelio.album;

import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixmelio.album.data.SecretHouse;
import com.ixmelio.album.ui.NoGestureViewPager;
import com.ixmelio.album.ui.TaskExecutor;
import com.ixmelio.album.ui.ValidateUtil;
import com.ixmelio.album.util.ToastUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ForgetPasswordActivity extends BaseActivity implements
        View.OnClickListener {
    /**
     * Intent extra keys read in onCreate. Callers set them to choose the mode and the album
     * position.
     */
    public static final String KEY_CREATE_MODE = "create-mode";
    public static final String KEY_CREATE_POSITION = "create-position";

    private EditText etEmail;
    private TextView tvNoticeContent;
    private Button btnFinish;
    private TextView btnContinue;

    private NoGestureViewPager viewPager;
    private View viewEmail;
    private View viewResult;

    /**
     * Index of the pager page being shown. It starts at 0, the email page, and is advanced only by
     * a successful result.
     */
    private int currentIndex;
    private ArrayList<View> viewList;

    /**
     * Used when the intent lacks the extras.
     */
    private int mMode = Config.MODE_SECRET_NORMAL;
    private int mAlbumPostion = 0;

    private ImageButton ib_return;

    private String mEmail;

    private TaskExecutor mTaskExecutor;
    private TaskExecutor.ProgressListener mProgressListener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.view_group);

        // Read before initView, because initView chooses the drawables and the button label from
        // these values.
        mMode = getIntent().getIntExtra(KEY_CREATE_MODE, Config.MODE_SECRET_NORMAL);
        mAlbumPostion = getIntent().getIntExtra(KEY_CREATE_POSITION, 0);

        initView();

        mTaskExecutor = new TaskExecutor(this);

        // Created after initView, since its callbacks use viewPager and tvNoticeContent. Only
        // onProgressComplete does anything.
        mProgressListener = new TaskExecutor.ProgressListener() {

            @Override
            public void onProgressUpdate(int current) {
            }

            @Override
            public void onProgressComplete(int result) {
                // Result 1 means the email was sent. Result 2 shows a toast saying no password was
                // sent, possibly because this email is not bound. Result 4 shows a toast about a
                // network connection problem. Any other code is ignored without feedback.
                if (result == 1) {
                    // Moves from the email page at index 0 to the result page at index 1.
                    currentIndex += 1;
                    viewPager.setCurrentItem(currentIndex);
                    tvNoticeContent.setText(R.string.bindmail_notice4);
                } else if (result == 2) {
                    ToastUtil.show("找回密码发送失败,您可能没有绑定此邮箱");
                } else if (result == 4) {
                    ToastUtil.show("您的网络连接有问题，请修复后重试。");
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
        View tv_bar_title = findViewById(R.id.bar_title_text);
        tv_bar_title.setVisibility(View.GONE);
        LayoutInflater lf = LayoutInflater.from(this);

        viewList = new ArrayList<View>();
        viewEmail = lf.inflate(R.layout.forget_pass, null);
        viewResult = lf.inflate(R.layout.result, null);
        ib_return = (ImageButton) findViewById(R.id.bar_return);
        ib_return.setOnClickListener(this);

        ImageView ivPassImage1 = (ImageView) viewEmail.findViewById(R.id.pass_image);
        ImageView ivPassImage2 = (ImageView) viewResult.findViewById(R.id.pass_image);
        // In normal secret mode the position indexes both drawable arrays as position minus one,
        // so it must be between 1 and 4.
        if (mMode == Config.MODE_SECRET_NORMAL) {
            rl_backgroud.setBackgroundResource(Config.BACKGROUDIMAGES[mAlbumPostion - 1]);
            ivPassImage1.setImageResource(Config.ALBUMIMAGES[mAlbumPostion - 1]);
            ivPassImage2.setImageResource(Config.ALBUMIMAGES[mAlbumPostion - 1]);
        } else {
            // Other modes use the shared fourth background. The email page icon is made INVISIBLE,
            // so it keeps its space, while the result page icon is GONE and its space collapses.
            rl_backgroud.setBackgroundResource(Config.BACKGROUDIMAGES[3]);
            ivPassImage1.setVisibility(View.INVISIBLE);
            ivPassImage2.setVisibility(View.GONE);
        }

        // The order of adding sets the page indices: the email view is 0 and the result view is 1.
        viewList.add(viewEmail);
        viewList.add(viewResult);

        viewPager = (NoGestureViewPager) findViewById(R.id.viewpager);
        viewPager.setAdapter(new MyViewPagerAdapter(viewList));

        etEmail = (EditText) viewEmail.findViewById(R.id.et_email);
        btnFinish = (Button) viewEmail.findViewById(R.id.finish);
        btnFinish.setOnClickListener(this);

        tvNoticeContent = (TextView) viewResult.findViewById(R.id.notice_content);
        btnContinue = (TextView) viewResult.findViewById(R.id.go_on);
        TextView title = (TextView) viewResult.findViewById(R.id.title);
        title.setText(R.string.sendsuccess);
        // The continue button's label reflects where going back leads: to the private album in
        // normal secret mode, to the senior one otherwise.
        btnContinue.setText(mMode == Config.MODE_SECRET_NORMAL ? R.string.return_private
                : R.string.return_senior);
        btnContinue.setOnClickListener(this);
    }

    /**
     * Serves a fixed list of views that are built in advance. instantiateItem adds the same View
     * it returns, so the identity check in isViewFromObject matches each page to its key.
     * destroyItem detaches that view again.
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

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.finish:
                mEmail = etEmail.getText().toString();
                // Only a non-empty address that ValidateUtil.isEmail accepts gets past these
                // checks. Otherwise a toast asks for an address or a real address, and no request
                // is sent.
                if(mEmail == null || "".equals(mEmail)){
                    ToastUtil.show("请填写邮箱地址！");
                }else if(ValidateUtil.isEmail(mEmail)==false){
                    ToastUtil.show("请填写真实的邮箱地址！");
                }else{
                    Map<String, String> parms = new HashMap<String, String>();
                    // "0" marks normal secret mode and "1" marks any other mode.
                    String albumType = (mMode == Config.MODE_SECRET_NORMAL ? "0" : "1");
                    parms.put("email", mEmail);
                    parms.put("albumType", albumType);
                    // Only normal secret mode sends an albumId, taken from the default house at the
                    // album position.
                    if (mMode == Config.MODE_SECRET_NORMAL) {
                        SecretHouse secretHouse = getGalleryApplication().
                                getSecretHouseSet().getDefaultHouse(mAlbumPostion);
                        String albumId = getGalleryApplication()
                                .getSecretHouseSet().getHouseUniqueId(secretHouse);
                        parms.put("albumId", albumId);
                    }
                    // The action runs through mTaskExecutor, and its outcome arrives later in
                    // mProgressListener.onProgressComplete.
                    mTaskExecutor.startNetAction(R.id.action_findpassword,
                            parms, mProgressListener);
                }
                break;
            // Return and continue both leave the screen the same way.
            case R.id.bar_return:
                backToLastActivity();
                break;
            case R.id.go_on:
                backToLastActivity();
                break;
        }
    }
}
