/*
 * Fills the view in white: first as a circle at the start point whose radius an ObjectAnimator
 * grows, then, once finished, as a full rectangle. The listener hears each real change of state: 1
 * when the fill starts, and 2 when it ends or when setToFinishedFrame skips ahead.
 */
package com.ixmelio.album.ui;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AccelerateInterpolator;

import com.ixmelio.album.R;

/** A full-screen background that grows as a circle from a start point, reporting its state. */
public class RevealBackgroundView extends View {
    private static final int STATE_NOT_STARTED = 0;
    private static final int STATE_FILL_STARTED = 1;
    private static final int STATE_FINISHED = 2;

    private static final int FILL_TIME = 400;

    private final Paint mFillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int mState = STATE_NOT_STARTED;
    private int mCurrentRadius;
    private int mStartX;
    private int mStartY;
    private OnStateChangeListener mListener;

    public interface OnStateChangeListener {
        void onStateChange(int state);
    }

    public RevealBackgroundView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mFillPaint.setStyle(Paint.Style.FILL);
        mFillPaint.setColor(getResources().getColor(R.color.white));
    }

    public void setOnStateChangeListener(OnStateChangeListener listener) {
        mListener = listener;
    }

    public void startFromLocation(int[] location) {
        changeState(STATE_FILL_STARTED);
        // location holds x in [0] and y in [1], in this view's drawing coordinates.
        mStartX = location[0];
        mStartY = location[1];
        // The view's diagonal reaches every corner from any point inside it. For 1080x1920 the
        // radius ends at 2202. ObjectAnimator finds setCurrentRadius through the name
        // currentRadius, so renaming that setter stops the growth.
        ObjectAnimator anim = ObjectAnimator.ofInt(this, "currentRadius", 0,
                (int) Math.hypot(getWidth(), getHeight())).setDuration(FILL_TIME);
        anim.setInterpolator(new AccelerateInterpolator());
        anim.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                changeState(STATE_FINISHED);
            }
        });
        anim.start();
    }

    public void setToFinishedFrame() {
        changeState(STATE_FINISHED);
        invalidate();
    }

    public void setCurrentRadius(int radius) {
        mCurrentRadius = radius;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Once finished, the whole view is filled, independent of the last radius.
        if (mState == STATE_FINISHED) {
            canvas.drawRect(0, 0, getWidth(), getHeight(), mFillPaint);
        } else {
            canvas.drawCircle(mStartX, mStartY, mCurrentRadius, mFillPaint);
        }
    }

    private void changeState(int state) {
        // A repeat of the current state is dropped, so the listener hears each state once per
        // change.
        if (mState == state) return;
        mState = state;
        if (mListener != null) mListener.onStateChange(state);
    }
}
