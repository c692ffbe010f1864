/*
 * renderContent is called for each visible slot with an AlbumEntry. It picks the texture, draws it
 * at the entry's rotation, adds the video overlay for media type 4, then the selection mark, and
 * returns request flags to the caller. Marks show only while the selection manager is in selection
 * mode.
 */
package com.ixmelio.album.ui;

import com.andorid.gallery3d.glrender.FadeInTexture;
import com.andorid.gallery3d.glrender.GLCanvas;
import com.andorid.gallery3d.glrender.ResourceTexture;
import com.andorid.gallery3d.glrender.Texture;
import com.ixmelio.album.AbstractAppActivity;
import com.ixmelio.album.R;

/**
 * Draws a grid slot: the thumbnail, fading in when it arrives, and in selection mode a selected or
 * unselected mark in the top right corner.
 */
public class SelectionSlotRenderer extends AbstractSlotRenderer {
    private final ResourceTexture mSelectOn;
    private final ResourceTexture mSelectOff;

    public SelectionSlotRenderer(AbstractAppActivity activity, GLSlotView slotView) {
        super(activity, slotView, true);
        mSelectOn = new ResourceTexture(activity, R.drawable.select_on);
        mSelectOff = new ResourceTexture(activity, R.drawable.select_off);
    }

    @Override
    protected int renderContent(GLCanvas canvas, AbstractSlidingWindow.AbstractEntry slotEntry,
            int width, int height, int left, int top) {
        AlbumSlidingWindow.AlbumEntry entry = (AlbumSlidingWindow.AlbumEntry) slotEntry;
        int renderRequestFlags = 0;
        // A null entry draws nothing and requests nothing.
        if (entry == null) return renderRequestFlags;
        Texture content = checkTexture(entry.content);
        // While no texture is ready, the waiting texture is drawn and isWaitDisplayed is set, so
        // the arrival can fade in. Flag 4 is requested only while a content loader exists.
        if (content == null) {
            content = mWaitLoadingTexture;
            entry.isWaitDisplayed = true;
            if (entry.contentLoader != null) renderRequestFlags |= 4;
        } else if (entry.isWaitDisplayed) {
            entry.isWaitDisplayed = false;
            // A 240 ms fade from the placeholder colour. It is stored in entry.content so later
            // frames reuse it, and isWaitDisplayed is cleared so it is built only once.
            content = new FadeInTexture(PLACEHOLDER_COLOR, entry.bitmapTexture, 240);
            entry.content = content;
        }
        drawContent(canvas, content, width, height, entry.rotation);
        // Flag 2 is requested for as long as the fade runs.
        if (content instanceof FadeInTexture && ((FadeInTexture) content).isAnimating()) {
            renderRequestFlags |= 2;
        }
        if (entry.mediaType == 4) drawVideoOverlay(canvas, width, height);
        drawMarks(canvas, entry, width, height);
        return renderRequestFlags;
    }

    protected void drawMarks(GLCanvas canvas, AlbumSlidingWindow.AlbumEntry entry, int width,
            int height) {
        if (mSelectionManager == null || !mSelectionManager.inSelectionMode()
                || entry.item == null) {
            return;
        }
        drawSelectMark(canvas, mSelectionManager.isItemSelected(entry.item.getPath()), width);
    }

    /** The mark takes a quarter of the slot width, inset by an eighth of its size. */
    protected void drawSelectMark(GLCanvas canvas, boolean selected, int width) {
        // For width 200, size is 50 and the inset is 6, so the mark sits at x 144, y 6.
        int size = width / 4;
        (selected ? mSelectOn : mSelectOff).draw(canvas, width - size - size / 8, size / 8, size,
                size);
    }

    @Override
    protected Texture getLabelTexture(AbstractSlidingWindow.AbstractEntry entry) {
        return null;
    }
}
