package com.ixmelio.album.ui;

import android.graphics.Rect;

import com.andorid.gallery3d.glrender.GLCanvas;
import com.ixmelio.album.AbstractAppActivity;
import com.ixmelio.album.GLRootPane;

/** The main photo grid: square thumbnails, team badges, a scroll bar with the date. */
public class PhotoBoardSlotView extends GLSlotView {
    private static final String TAG = "PhotoBoardSlotView";

    public static class Spec extends AbstractLayout.AbstractSpec {
        public int teamButtonPadding;
        public int posterViewGap;
    }

    private boolean mFlipEnabled;

    public PhotoBoardSlotView(AbstractAppActivity activity, Spec spec) {
        super(activity);
        mLayout = new AbstractLayout.GridLayout(spec);
    }

    /** Whether slots play their flip-in when they are prepared. */
    public void setFlipEnabled(boolean enabled) {
        mFlipEnabled = enabled;
        if (getSlotRenderer() != null) getSlotRenderer().setShowItemAnim(enabled);
    }

    @Override
    public void setSlotRenderer(AbstractSlotRenderer renderer) {
        super.setSlotRenderer(renderer);
        renderer.setShowItemAnim(mFlipEnabled);
    }

    /** The tapped photo, taken from its slot, to fall back into the card page. */
    public PhotoFallbackEffect buildFallbackEffect(GLRootPane rootPane, GLCanvas canvas,
            int slotIndex) {
        PhotoFallbackEffect effect =
                new PhotoFallbackEffect(PhotoFallbackEffect.Transition.BoardIncoming);
        Rect offset = new Rect();
        rootPane.getBoundsOf(this, offset);
        addFallbackEntry(effect, slotIndex, offset);
        return effect;
    }
}
