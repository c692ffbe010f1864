package com.ixmelio.album.ui;

import com.andorid.gallery3d.glrender.GLCanvas;
import com.andorid.gallery3d.glrender.Texture;
import com.ixmelio.album.AbstractAppActivity;

/** Draws an album slot with its cover thumbnail, or the placeholder while it loads. */
public class AlbumSetSlotRenderer extends AbstractSlotRenderer {

    public AlbumSetSlotRenderer(AbstractAppActivity activity, GLSlotView slotView) {
        super(activity, slotView, true);
    }

    @Override
    protected int renderContent(GLCanvas canvas, AbstractSlidingWindow.AbstractEntry entry,
            int width, int height, int left, int top) {
        Texture content = entry instanceof AlbumSlidingWindow.AlbumEntry
                ? checkTexture(((AlbumSlidingWindow.AlbumEntry) entry).content) : null;
        drawContent(canvas, content == null ? mWaitLoadingTexture : content, width, height, 0);
        return content == null ? 4 : 0;
    }

    @Override
    protected Texture getLabelTexture(AbstractSlidingWindow.AbstractEntry entry) {
        return null;
    }
}
