/*
 * Password pad built on LockPatternView that turns each finished stroke into one digit, the number
 * of cells in it, and appends that digit to a running string. The string survives between strokes
 * because the base view's touch reset clears only the cells. clearPattern empties it, and so does
 * the first stroke after it reached the maximum length. Each stroke reports the string so far, and
 * onPatternfinished fires once its length reaches the maximum, six by default.
 */
package com.ixmelio.album.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;

import com.ixmelio.album.R;

import java.util.List;

/**
 * The senior password pad: each stroke over the grid gives one digit, its number of cells;
 * after the maximum count of strokes the whole digit string is delivered.
 */
public class LockPatternSeniorView extends LockPatternView {

    /**
     * up maps to the base view's Correct mode, and Wrong to Wrong.
     */
    public enum DisplayMode {
        up, Wrong
    }

    public interface OnPatternListener {
        void onPatternStart();

        void onPatternCleared();

        void onPatternCellAdded(List<LockPatternView.Cell> pattern);

        void onPatternDetected(List<LockPatternView.Cell> pattern, String pass, int countNum);

        void onPatternfinished(String pass);
    }

    private OnPatternListener mOnPatternListener;
    private final StringBuilder mPass = new StringBuilder();
    private int mMaxNumCount = 6;
    private final int mCountColorRight;
    private final int mCountColorWrong;
    private final Paint mCountPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public LockPatternSeniorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.LockPatternView);
        mCountColorRight = a.getColor(R.styleable.LockPatternView_count_color_right, Color.WHITE);
        mCountColorWrong = a.getColor(R.styleable.LockPatternView_count_color_wrong, Color.RED);
        mCountPaint.setTextSize(a.getDimension(R.styleable.LockPatternView_count_size,
                getResources().getDimension(R.dimen.lockpattern_count_size)));
        a.recycle();
        mCountPaint.setTextAlign(Paint.Align.CENTER);
    }

    public void setMaxNumCount(int count) {
        mMaxNumCount = count;
    }

    public void setOnPatternListener(OnPatternListener listener) {
        mOnPatternListener = listener;
    }

    public void setDisplayMode(DisplayMode mode) {
        setDisplayMode(mode == DisplayMode.Wrong ? LockPatternView.DisplayMode.Wrong
                : LockPatternView.DisplayMode.Correct);
    }

    @Override
    public void clearPattern() {
        super.clearPattern();
        mPass.setLength(0);
    }

    @Override
    protected void notifyPatternStarted() {
        // A stroke begun after the string reached the limit starts a new string; onPatternStart
        // fires only for the first stroke of each string. Unlike the base method, no accessibility
        // announcement is made.
        if (mPass.length() >= mMaxNumCount) mPass.setLength(0);
        if (mPass.length() == 0 && mOnPatternListener != null) mOnPatternListener.onPatternStart();
    }

    @Override
    protected void notifyCellAdded() {
        if (mOnPatternListener != null) mOnPatternListener.onPatternCellAdded(mPattern);
    }

    @Override
    protected void notifyPatternDetected() {
        // The count is at most nine, so each stroke adds exactly one character: strokes of 4, 2
        // and 9 cells give "429".
        int countNum = mPattern.size();
        mPass.append(countNum);
        String pass = mPass.toString();
        // The digit is kept even when no listener is set.
        if (mOnPatternListener == null) return;
        mOnPatternListener.onPatternDetected(mPattern, pass, countNum);
        if (pass.length() >= mMaxNumCount) mOnPatternListener.onPatternfinished(pass);
    }

    @Override
    protected void notifyPatternCleared() {
        if (mOnPatternListener != null) mOnPatternListener.onPatternCleared();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        mCountPaint.setColor(mDisplayMode == LockPatternView.DisplayMode.Wrong
                ? mCountColorWrong : mCountColorRight);
        // ascent is negative, so subtracting the mean of ascent and descent moves the baseline
        // down and centres the text on the cell.
        float offset = (mCountPaint.ascent() + mCountPaint.descent()) / 2;
        // Each touched cell is labelled with its position in the stroke, counting from 1.
        for (int i = 0; i < mPattern.size(); i++) {
            Cell c = mPattern.get(i);
            canvas.drawText(String.valueOf(i + 1), getCenterX(c.getColumn()),
                    getCenterY(c.getRow()) - offset, mCountPaint);
        }
    }
}
