package com.ixmelio.album.ui;

import com.ixmelio.album.AbstractAppActivity;

/** Draws the cloud folder's slots with the marks of the photos picked for removal. */
public class YunManagerSlotRenderer extends SelectionSlotRenderer {

    /**
     * Adds nothing; all marks come from SelectionSlotRenderer.
     */
    public YunManagerSlotRenderer(AbstractAppActivity activity, YunManagerSlotView slotView) {
        super(activity, slotView);
    }
}
