/*
 * Overlay that draws a set of GLButtons in an arc around a point and runs the rest of a long-press
 * gesture on them. The caller sets the current slot and item, places the ring with
 * setCenterPointAndInitBox, then calls startShowAnimation. While the animation runs, render scales
 * the ring up from its centre. Touches arrive through onTouch, which marks the button under the
 * finger as pressed; on UP over a button it hides the tool and reports that button with the stored
 * slot and item.
 */
package com.ixmelio.album.ui;

import android.content.res.Resources;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.animation.DecelerateInterpolator;

import com.andorid.gallery3d.glrender.GLCanvas;
import com.android.gallery3d.anim.AnimationTime;
import com.android.gallery3d.anim.FloatAnimation;
import com.ixmelio.album.AbstractAppActivity;
import com.ixmelio.album.R;
import com.ixmelio.album.data.MediaItem;

/**
 * A ring of buttons that pops up over the long-pressed point. The finger keeps the gesture: the
 * button it is released on is reported together with the slot and item, and the tool closes.
 */
public class InstantTool extends GLView {
    private static final int SHOW_DURATION = 200;

    public interface InstantToolButtonListener {
        void onInitButton(int id, GLButton button);

        void onItemSelected(int id, GLButton button, int slotIndex, MediaItem item);
    }

    private final InstantToolButtonListener mListener;
    private final GLButton[] mButtons;
    private final int mRadius;
    private final int mButtonLength;
    private final int mBgColor;
    private FloatAnimation mShowAnimation;
    private boolean mShown;
    private int mCenterX;
    private int mCenterY;
    /**
     * Stays -1 until setCurrentItem is called.
     */
    private int mSlotIndex = -1;
    private MediaItem mItem;

    public InstantTool(AbstractAppActivity activity, int buttonCount, InstantToolButtonListener listener) {
        mListener = listener;
        Resources r = activity.getResources();
        mRadius = r.getDimensionPixelSize(R.dimen.intantTool_radius);
        mButtonLength = r.getDimensionPixelSize(R.dimen.intantTool_button_length);
        int padding = r.getDimensionPixelSize(R.dimen.intantTool_button_padding);
        int fontSize = r.getDimensionPixelSize(R.dimen.intantTool_button_fontSize);
        mBgColor = r.getColor(R.color.instanttool_bg);
        mButtons = new GLButton[buttonCount];
        for (int i = 0; i < buttonCount; i++) {
            // Each button's id is its index, which getButtonById relies on when it indexes the
            // array.
            GLButton button = new GLButton(i, activity);
            button.setTextSize(fontSize);
            button.setPadding(padding, padding, padding, padding);
            // The listener configures each button before the button is stored and added as a
            // child.
            mListener.onInitButton(i, button);
            mButtons[i] = button;
            addComponent(button);
        }
    }

    public int size() {
        return mButtons.length;
    }

    public GLButton getButtonById(int id) {
        return mButtons[id];
    }

    public boolean isShown() {
        return mShown;
    }

    public void hide() {
        mShown = false;
        // setVisibility also invalidates, so the ring disappears on the next frame.
        setVisibility(INVISIBLE);
    }

    public void setCurrentItem(int slotIndex, MediaItem item) {
        mSlotIndex = slotIndex;
        mItem = item;
    }

    /**
     * Moves the centre inside the tool so that the whole ring fits, then places the buttons on an
     * arc above it, from the left to the right.
     */
    public void setCenterPointAndInitBox(int x, int y) {
        // reach is the distance from the centre to a button's outer edge. Example: radius 100 and
        // button length 60 give reach 130, so in a tool 720 wide x = 50 becomes 130 and x = 700
        // becomes 590; y is raised to at least 130 and lowered to at most the height.
        int reach = mRadius + mButtonLength / 2;
        mCenterX = Math.max(reach, Math.min(getWidth() - reach, x));
        mCenterY = Math.max(reach, Math.min(getHeight(), y));
        int n = mButtons.length;
        for (int i = 0; i < n; i++) {
            // Angles fall evenly from 150 to 30 degrees, with the first button at the upper left;
            // three buttons sit at 150, 90 and 30. A single button sits straight above at 90.
            double angle = Math.toRadians(n == 1 ? 90 : 150 - 120.0 * i / (n - 1));
            int cx = mCenterX + (int) Math.round(mRadius * Math.cos(angle));
            // Subtracted because screen y grows downward, so a positive sine puts the buttons
            // above the centre.
            int cy = mCenterY - (int) Math.round(mRadius * Math.sin(angle));
            mButtons[i].setBounds(cx - mButtonLength / 2, cy - mButtonLength / 2,
                    cx + mButtonLength / 2, cy + mButtonLength / 2);
        }
    }

    public void startShowAnimation() {
        mShown = true;
        setVisibility(VISIBLE);
        mShowAnimation = new FloatAnimation(0f, 1f, SHOW_DURATION);
        mShowAnimation.setInterpolator(new DecelerateInterpolator());
        mShowAnimation.start();
        invalidate();
    }

    @Override
    protected void render(GLCanvas canvas) {
        float scale = 1f;
        FloatAnimation anim = mShowAnimation;
        if (anim != null) {
            // calculate returns true while the animation runs, so another frame is requested; once
            // it ends the animation is dropped, but its final value is still used for this frame.
            if (anim.calculate(AnimationTime.get())) invalidate();
            else mShowAnimation = null;
            scale = anim.get();
        }
        canvas.save(GLCanvas.SAVE_FLAG_MATRIX);
        // Translating, scaling and translating back scales around the ring's centre instead of the
        // tool's corner.
        canvas.translate(mCenterX, mCenterY);
        canvas.scale(scale, scale, 1f);
        canvas.translate(-mCenterX, -mCenterY);
        for (GLButton button : mButtons) {
            Rect b = button.bounds();
            // Backgrounds are filled inside the scaled matrix and before super.render, so they
            // grow with the buttons and lie under them.
            canvas.fillRect(b.left, b.top, b.width(), b.height(), mBgColor);
        }
        super.render(canvas);
        canvas.restore();
    }

    /** The rest of the long-press gesture: pressed look under the finger, selection on release. */
    @Override
    protected boolean onTouch(MotionEvent event) {
        // Returning false while hidden tells the parent this event was not taken.
        if (!mShown) return false;
        int x = (int) event.getX();
        int y = (int) event.getY();
        int action = event.getActionMasked();
        GLButton hit = null;
        for (GLButton button : mButtons) {
            // CANCEL counts as outside every button, so all pressed states clear; a repaint is
            // requested only when a state flips.
            boolean inside = action != MotionEvent.ACTION_CANCEL && button.bounds().contains(x, y);
            if (inside) hit = button;
            if (button.isPressed != inside) {
                button.isPressed = inside;
                invalidate();
            }
        }
        // An UP away from every button clears the pressed looks but leaves the tool shown.
        if (action == MotionEvent.ACTION_UP && hit != null) {
            hit.isPressed = false;
            // Hidden before the callback, so the listener already sees the tool closed.
            hide();
            mListener.onItemSelected(hit.getId(), hit, mSlotIndex, mItem);
        }
        return true;
    }
}
