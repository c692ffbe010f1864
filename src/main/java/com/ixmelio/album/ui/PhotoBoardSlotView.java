package com.ixmelio.album.ui;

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

    public PhotoBoardSlotView(AbstractAppActivity activity, Spec spec) {
        super(activity);
        // The grid takes its cell sizes from the spec's common fields.
        mLayout = new AbstractLayout.GridLayout(spec);
    }

    /** The board page turns this off once; its slots play no flip of their own. */
    public void setFlipEnabled(boolean enabled) {
    }

    /** The tapped photo, taken from its slot, to fall back into the card page. */
    public PhotoFallbackEffect buildFallbackEffect(GLRootPane rootPane, GLCanvas canvas,
            int slotIndex) {
        // BoardIncoming draws no black backdrop, unlike Outgoing; only the photo moves. The canvas
        // is not needed for this.
        return newFallbackEffect(PhotoFallbackEffect.Transition.BoardIncoming, rootPane, slotIndex);
    }
}
