/*
 * Base renderer for one slot: renderSlot looks up the sliding-window entry for the index, has the
 * subclass draw it through renderContent, then tints the pressed slot. It also ties the slot view
 * to the sliding window. setModel passes the current slot width and visible range, and later range
 * and size changes are forwarded the same way. Helpers draw content rotated to fill the slot, a
 * centred video icon and a panorama border.
 */
package com.ixmelio.album.ui;

import com.andorid.gallery3d.glrender.ColorTexture;
import com.andorid.gallery3d.glrender.GLCanvas;
import com.andorid.gallery3d.glrender.ResourceTexture;
import com.andorid.gallery3d.glrender.Texture;
import com.ixmelio.album.AbstractAppActivity;
import com.ixmelio.album.R;

/**
 * Draws one slot from its sliding-window entry: content through the subclass, then the pressed
 * highlight. Render flags: 2 = animating, draw again; 4 = waiting for content.
 */
public abstract class AbstractSlotRenderer {
    /**
     * Drawn over the whole pressed slot after its content.
     */
    private static final int PRESSED_COLOR = 0x44FFFFFF;

    /** Lets a transition hide slots while it draws them itself. */
    public interface SlotFilter {
        boolean acceptSlot(int index);
    }

    protected final AbstractAppActivity mActivity;
    protected GLSlotView mSlotView;
    protected AbstractSlidingWindow mSlidingWindow;
    protected ColorTexture mWaitLoadingTexture;
    /**
     * The constructor reads this to build the waiting texture, so a subclass that assigns it in
     * its own constructor does so after that texture was made.
     */
    protected int PLACEHOLDER_COLOR = 0xFF222222;
    protected SlotFilter mSlotFilter;
    protected SelectionManager mSelectionManager;
    protected int mPressedIndex = -1;
    private final boolean mShowPressed;
    private ResourceTexture mVideoOverlay;

    /** showPressed: whether a pressed slot is highlighted. */
    public AbstractSlotRenderer(AbstractAppActivity activity, GLSlotView slotView, boolean showPressed) {
        mActivity = activity;
        mSlotView = slotView;
        mShowPressed = showPressed;
        mWaitLoadingTexture = new ColorTexture(PLACEHOLDER_COLOR);
        mWaitLoadingTexture.setSize(1, 1);
    }

    public void setModel(AbstractSlidingWindow model) {
        mSlidingWindow = model;
        int width = mSlotView.getLayout().getSlotWidth();
        // A width that is zero or less is not passed on.
        if (width > 0) model.onSlotSizeChanged_Entry(width);
        // Sends the current visible range at once, so the window fills without waiting for a
        // scroll.
        model.setActiveWindow(mSlotView.getVisibleStart(), mSlotView.getVisibleEnd());
    }

    public AbstractSlidingWindow getSlidingWindow() {
        return mSlidingWindow;
    }

    public void setSlotFilter(SlotFilter filter) {
        mSlotFilter = filter;
    }

    public void setSelectionManager(SelectionManager selectionManager) {
        mSelectionManager = selectionManager;
    }

    public void setPressedIndex(int index) {
        // Redraws only when the pressed slot changes; -1 means none.
        if (mPressedIndex == index) return;
        mPressedIndex = index;
        mSlotView.invalidate();
    }

    public void setPressedUp() {
        setPressedIndex(-1);
    }

    void onVisibleRangeChanged(int start, int end) {
        if (mSlidingWindow != null) mSlidingWindow.setActiveWindow(start, end);
    }

    void onSlotSizeChanged(int width, int height) {
        if (mSlidingWindow != null) mSlidingWindow.onSlotSizeChanged_Entry(width);
    }

    /** Called when a frame finished with nothing left to load or animate. */
    public void renderFinished() {
    }

    public int renderSlot(GLCanvas canvas, int index, int pass, int width, int height,
            int left, int top) {
        AbstractSlidingWindow.AbstractEntry entry =
                mSlidingWindow == null ? null : mSlidingWindow.get(index);
        int flags = renderContent(canvas, entry, width, height, left, top);
        // Drawn after the content so it tints it across the whole slot.
        if (mShowPressed && index == mPressedIndex) {
            canvas.fillRect(0, 0, width, height, PRESSED_COLOR);
        }
        return flags;
    }

    protected abstract int renderContent(GLCanvas canvas, AbstractSlidingWindow.AbstractEntry entry,
            int width, int height, int left, int top);

    protected abstract Texture getLabelTexture(AbstractSlidingWindow.AbstractEntry entry);

    /** A texture that is not there yet counts as missing. */
    protected Texture checkTexture(Texture texture) {
        return texture;
    }

    protected void drawContent(GLCanvas canvas, Texture content, int width, int height,
            int rotation) {
        drawContentRect(canvas, content, width, height, rotation);
    }

    /** Draws a photo so that it fills the slot. */
    protected void drawContentRect(GLCanvas canvas, Texture content, int width, int height,
            int rotation) {
        canvas.save(GLCanvas.SAVE_FLAG_MATRIX);
        // Rotates about the slot centre; at 90 or 270 degrees width and height swap so the rotated
        // content covers the slot. Example: a 200x100 slot at 90 translates by (100, 50), then by
        // (-50, -100), and draws 100x200.
        if (rotation != 0) {
            canvas.translate(width / 2, height / 2);
            canvas.rotate(rotation, 0, 0, 1);
            if (rotation % 180 != 0) {
                int tmp = width;
                width = height;
                height = tmp;
            }
            canvas.translate(-width / 2, -height / 2);
        }
        content.draw(canvas, 0, 0, width, height);
        // Restores the matrix saved above so the rotation does not carry into later drawing.
        canvas.restore();
    }

    protected void drawVideoOverlay(GLCanvas canvas, int width, int height) {
        // The icon texture is made on first use and kept.
        if (mVideoOverlay == null) {
            mVideoOverlay = new ResourceTexture(mActivity, R.drawable.ic_video_thumb);
        }
        // The icon side is a third of the shorter side, centred. Example: 300x200 gives 66, drawn
        // at (117, 67).
        int size = Math.min(width, height) / 3;
        mVideoOverlay.draw(canvas, (width - size) / 2, (height - size) / 2, size, size);
    }

    protected void drawPanoramaBorder(GLCanvas canvas, int width, int height) {
        // Thickness is 1% of the width, at least one pixel; only the top and bottom edges are
        // drawn.
        int border = Math.max(1, width / 100);
        canvas.fillRect(0, 0, width, border, 0xFFFFFFFF);
        canvas.fillRect(0, height - border, width, border, 0xFFFFFFFF);
    }
}
