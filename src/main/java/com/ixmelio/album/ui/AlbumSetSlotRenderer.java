package com.ixmelio.album.ui;

import com.ixmelio.album.AbstractAppActivity;

/** The album grid's renderer; the pages keep one only as a field type and never make one. */
public abstract class AlbumSetSlotRenderer extends AbstractSlotRenderer {

    protected AlbumSetSlotRenderer(AbstractAppActivity activity, GLSlotView slotView) {
        // Always passes true to the base renderer, whatever the subclass.
        super(activity, slotView, true);
    }
}
