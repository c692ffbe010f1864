/*
 * Touch-driven 3x3 pattern grid. onTouchEvent feeds each pointer position, batched history points
 * included, to detectAndAddHit. That method maps the position to a cell, fills in a skipped middle
 * cell, and records the cell both in the ordered mPattern list and in the mPatternDrawLookup grid.
 * The notify methods are protected hooks that announce progress for accessibility and call the
 * listener; subclasses override them to change what a stroke means. onDraw draws the connecting
 * path, then each cell's button and circle, then a direction arrow for each step between
 * consecutive cells.
 */
package com.ixmelio.album.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.HapticFeedbackConstants;
import android.view.MotionEvent;
import android.view.View;

import com.ixmelio.album.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** A 3x3 gesture-lock grid: the user drags through cells and the listener gets the cell list. */
public class LockPatternView extends View {

    /**
     * Share of a cell's width and height, centred in it, that counts as a hit.
     */
    private static final float HIT_FACTOR = 0.6f;

    public static class Cell {
        /**
         * Nine shared instances, so Cells can be compared by identity and Cell.of allocates
         * nothing.
         */
        private static final Cell[][] sCells = new Cell[3][3];
        static {
            for (int i = 0; i < 3; i++) {
                for (int j = 0; j < 3; j++) {
                    sCells[i][j] = new Cell(i, j);
                }
            }
        }

        private final int row;
        private final int column;

        private Cell(int row, int column) {
            this.row = row;
            this.column = column;
        }

        public int getRow() {
            return row;
        }

        public int getColumn() {
            return column;
        }

        /**
         * Row and column must be 0 to 2; other values fall outside the table and throw.
         */
        public static Cell of(int row, int column) {
            return sCells[row][column];
        }
    }

    public enum DisplayMode {
        Correct, Wrong
    }

    public interface OnPatternListener {
        void onPatternStart();

        void onPatternCleared();

        void onPatternCellAdded(List<Cell> pattern);

        void onPatternfinished(List<Cell> pattern);

        void onPatternDetected(List<Cell> pattern);
    }

    private OnPatternListener mOnPatternListener;
    /**
     * Cells in the order they were entered; at most nine, since each cell can be entered only
     * once.
     */
    protected final ArrayList<Cell> mPattern = new ArrayList<Cell>(9);
    /**
     * The same cells indexed by row and column, used for the already-used check and for drawing.
     */
    private final boolean[][] mPatternDrawLookup = new boolean[3][3];
    /**
     * Last touch position, used to draw the trailing segment from the last cell to the finger.
     */
    private float mInProgressX = -1;
    private float mInProgressY = -1;
    protected DisplayMode mDisplayMode = DisplayMode.Correct;
    private boolean mInputEnabled = true;
    private boolean mEnableHapticFeedback;
    /**
     * True from the first cell hit in a stroke until UP or CANCEL.
     */
    private boolean mPatternInProgress;
    /**
     * One third of the area inside the padding, set in onSizeChanged.
     */
    protected float mSquareWidth;
    protected float mSquareHeight;

    /**
     * 0 keeps the view square, 1 limits the height to the width, and any other value limits the
     * width to the height.
     */
    private final int mAspect;
    private final int mLineRight;
    private final int mLineWrong;
    private final boolean mCircleScale;
    private final Drawable mBtnNormal, mBtnTouched, mCircleNormal, mCircleGreen, mCircleRed;
    private final Drawable mArrowGreenUp, mArrowRedUp;
    private final Paint mPathPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path mPath = new Path();

    public LockPatternView(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.LockPatternView);
        mAspect = a.getInt(R.styleable.LockPatternView_aspect, 0);
        mLineRight = a.getColor(R.styleable.LockPatternView_line_right, Color.WHITE);
        mLineWrong = a.getColor(R.styleable.LockPatternView_line_wrong, Color.RED);
        // getDimension returns pixels, so the fallback of 6 is in pixels too.
        mPathPaint.setStrokeWidth(a.getDimension(R.styleable.LockPatternView_line_Diameter, 6));
        mCircleScale = a.getBoolean(R.styleable.LockPatternView_circleScale, true);
        mBtnNormal = a.getDrawable(R.styleable.LockPatternView_btnNormal);
        mBtnTouched = a.getDrawable(R.styleable.LockPatternView_btnTouched);
        mCircleNormal = a.getDrawable(R.styleable.LockPatternView_circleNormal);
        mCircleGreen = a.getDrawable(R.styleable.LockPatternView_circleGreen);
        mCircleRed = a.getDrawable(R.styleable.LockPatternView_circleRed);
        mArrowGreenUp = a.getDrawable(R.styleable.LockPatternView_arrowGreenUp);
        mArrowRedUp = a.getDrawable(R.styleable.LockPatternView_arrowRedUp);
        a.recycle();
        mPathPaint.setStyle(Paint.Style.STROKE);
        mPathPaint.setStrokeJoin(Paint.Join.ROUND);
        mPathPaint.setStrokeCap(Paint.Cap.ROUND);
        setClickable(true);
    }

    public void setOnPatternListener(OnPatternListener listener) {
        mOnPatternListener = listener;
    }

    public void setTactileFeedbackEnabled(boolean enabled) {
        mEnableHapticFeedback = enabled;
    }

    public void setDisplayMode(DisplayMode displayMode) {
        mDisplayMode = displayMode;
        invalidate();
    }

    public void clearPattern() {
        resetPattern();
    }

    public void enableInput() {
        mInputEnabled = true;
    }

    public void disableInput() {
        mInputEnabled = false;
    }

    /**
     * Leaves mPatternInProgress alone; callers set it themselves.
     */
    private void resetPattern() {
        mPattern.clear();
        for (boolean[] row : mPatternDrawLookup) {
            Arrays.fill(row, false);
        }
        mDisplayMode = DisplayMode.Correct;
        invalidate();
    }

    protected void notifyPatternStarted() {
        announceForAccessibility(getContext().getString(R.string.lockscreen_access_pattern_start));
        if (mOnPatternListener != null) mOnPatternListener.onPatternStart();
    }

    protected void notifyCellAdded() {
        announceForAccessibility(getContext().getString(R.string.lockscreen_access_pattern_cell_added));
        if (mOnPatternListener != null) mOnPatternListener.onPatternCellAdded(mPattern);
    }

    protected void notifyPatternDetected() {
        announceForAccessibility(getContext().getString(R.string.lockscreen_access_pattern_detected));
        if (mOnPatternListener != null) {
            mOnPatternListener.onPatternfinished(mPattern);
            mOnPatternListener.onPatternDetected(mPattern);
        }
    }

    protected void notifyPatternCleared() {
        announceForAccessibility(getContext().getString(R.string.lockscreen_access_pattern_cleared));
        if (mOnPatternListener != null) mOnPatternListener.onPatternCleared();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int w = MeasureSpec.getSize(widthMeasureSpec);
        int h = MeasureSpec.getSize(heightMeasureSpec);
        // Example with 1080 by 1500 available: aspect 0 and aspect 1 both give 1080 by 1080, any
        // other value keeps 1080 by 1500.
        if (mAspect == 0) { // square
            w = h = Math.min(w, h);
        } else if (mAspect == 1) { // lockWidth
            h = Math.min(w, h);
        } else { // lockHeight
            w = Math.min(w, h);
        }
        setMeasuredDimension(w, h);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        mSquareWidth = (w - getPaddingLeft() - getPaddingRight()) / 3.0f;
        mSquareHeight = (h - getPaddingTop() - getPaddingBottom()) / 3.0f;
    }

    protected float getCenterX(int column) {
        return getPaddingLeft() + column * mSquareWidth + mSquareWidth / 2f;
    }

    protected float getCenterY(int row) {
        return getPaddingTop() + row * mSquareHeight + mSquareHeight / 2f;
    }

    private int getHit(float pos, float offset, float square) {
        // Example: a 100-pixel square gives a 60-pixel hit zone, so cell 0 spans offset+20 to
        // offset+80, and points in the 40-pixel gaps between neighbouring zones return -1.
        float hitSize = square * HIT_FACTOR;
        for (int i = 0; i < 3; i++) {
            float start = offset + square * i + (square - hitSize) / 2f;
            if (pos >= start && pos <= start + hitSize) return i;
        }
        return -1;
    }

    private void detectAndAddHit(float x, float y) {
        int row = getHit(y, getPaddingTop(), mSquareHeight);
        int column = getHit(x, getPaddingLeft(), mSquareWidth);
        // Points outside every zone, and cells already used, are ignored.
        if (row < 0 || column < 0 || mPatternDrawLookup[row][column]) return;
        // The first hit of a stroke, not the DOWN itself, starts the pattern and resets the
        // display to Correct.
        if (!mPatternInProgress) {
            mPatternInProgress = true;
            mDisplayMode = DisplayMode.Correct;
            notifyPatternStarted();
        }
        if (!mPattern.isEmpty()) {
            Cell last = mPattern.get(mPattern.size() - 1);
            int dRow = row - last.row;
            int dColumn = column - last.column;
            // A middle cell is filled only when neither difference is 1, so both are 0 or 2: (0,0)
            // to (0,2) adds (0,1), (0,0) to (2,2) adds (1,1), while a knight move to (1,2) adds
            // nothing.
            if (Math.abs(dRow) != 1 && Math.abs(dColumn) != 1) {
                int midRow = last.row + dRow / 2;
                int midColumn = last.column + dColumn / 2;
                // The middle cell is skipped when already used, so no cell is added twice.
                if (!mPatternDrawLookup[midRow][midColumn]) addCell(Cell.of(midRow, midColumn));
            }
        }
        addCell(Cell.of(row, column));
    }

    private void addCell(Cell cell) {
        mPatternDrawLookup[cell.row][cell.column] = true;
        mPattern.add(cell);
        if (mEnableHapticFeedback) {
            // The flags make it vibrate even when the view or the system setting has haptics
            // turned off.
            performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY,
                    HapticFeedbackConstants.FLAG_IGNORE_VIEW_SETTING
                            | HapticFeedbackConstants.FLAG_IGNORE_GLOBAL_SETTING);
        }
        notifyCellAdded();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning false while input is off leaves the event untaken.
        if (!mInputEnabled || !isEnabled()) return false;
        float x = event.getX();
        float y = event.getY();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Every DOWN starts from an empty grid; if it lands on no cell, the listener is
                // told the pattern was cleared.
                resetPattern();
                mPatternInProgress = false;
                detectAndAddHit(x, y);
                if (!mPatternInProgress) notifyPatternCleared();
                break;
            case MotionEvent.ACTION_MOVE:
                // Points batched between frames are replayed in order, so a fast swipe still adds
                // every cell it passed over.
                for (int i = 0; i < event.getHistorySize(); i++) {
                    detectAndAddHit(event.getHistoricalX(i), event.getHistoricalY(i));
                }
                detectAndAddHit(x, y);
                break;
            case MotionEvent.ACTION_UP:
                // An UP reports the pattern only if the stroke hit at least one cell.
                if (mPatternInProgress) {
                    mPatternInProgress = false;
                    notifyPatternDetected();
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                mPatternInProgress = false;
                resetPattern();
                notifyPatternCleared();
                break;
        }
        // Recorded for every action, so the trailing segment ends at the latest finger position.
        mInProgressX = x;
        mInProgressY = y;
        invalidate();
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        boolean wrong = mDisplayMode == DisplayMode.Wrong;
        int count = mPattern.size();
        if (count > 0) {
            mPath.rewind();
            for (int i = 0; i < count; i++) {
                Cell c = mPattern.get(i);
                if (i == 0) mPath.moveTo(getCenterX(c.column), getCenterY(c.row));
                else mPath.lineTo(getCenterX(c.column), getCenterY(c.row));
            }
            // While the stroke is in progress, the path runs on to the finger.
            if (mPatternInProgress) mPath.lineTo(mInProgressX, mInProgressY);
            mPathPaint.setColor(wrong ? mLineWrong : mLineRight);
            canvas.drawPath(mPath, mPathPaint);
        }
        for (int i = 0; i < 3; i++) {
            for (int j = 0; j < 3; j++) {
                boolean drawn = mPatternDrawLookup[i][j];
                float cx = getCenterX(j), cy = getCenterY(i);
                drawCentered(canvas, drawn ? mBtnTouched : mBtnNormal, cx, cy);
                // Touched cells get a red or green circle by display mode, untouched cells the
                // normal circle, drawn over the button.
                drawCentered(canvas, !drawn ? mCircleNormal : wrong ? mCircleRed : mCircleGreen, cx, cy);
            }
        }
        // One arrow for each pair of consecutive cells, drawn at the first cell of the pair.
        for (int i = 0; i + 1 < count; i++) {
            Cell from = mPattern.get(i), to = mPattern.get(i + 1);
            float cx = getCenterX(from.column), cy = getCenterY(from.row);
            // atan2 gives the direction to the next cell, with 0 degrees pointing right; adding 90
            // turns a drawable that points up at no rotation toward that cell. Example: a next
            // cell directly to the right gives 90 degrees.
            float degrees = (float) Math.toDegrees(Math.atan2(getCenterY(to.row) - cy,
                    getCenterX(to.column) - cx)) + 90;
            canvas.save();
            canvas.rotate(degrees, cx, cy);
            drawCentered(canvas, wrong ? mArrowRedUp : mArrowGreenUp, cx, cy);
            canvas.restore();
        }
    }

    private void drawCentered(Canvas canvas, Drawable d, float cx, float cy) {
        // A drawable attribute that was not set is simply not drawn.
        if (d == null) return;
        // With scaling on, or without an intrinsic size, the drawable fills the smaller side of a
        // cell; otherwise it keeps its own size. Either way it is centred on the cell.
        int size = (int) Math.min(mSquareWidth, mSquareHeight);
        int w = mCircleScale || d.getIntrinsicWidth() <= 0 ? size : d.getIntrinsicWidth();
        int h = mCircleScale || d.getIntrinsicHeight() <= 0 ? size : d.getIntrinsicHeight();
        d.setBounds((int) cx - w / 2, (int) cy - h / 2, (int) cx + w / 2, (int) cy + h / 2);
        d.draw(canvas);
    }
}
