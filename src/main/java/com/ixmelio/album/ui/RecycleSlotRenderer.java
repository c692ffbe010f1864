package com.ixmelio.album.ui;

import com.ixmelio.album.AbstractAppActivity;

/** Draws the recycle bin's slots; marks show once a photo is picked for recovery or deletion. */
public class RecycleSlotRenderer extends SelectionSlotRenderer {

    public RecycleSlotRenderer(AbstractAppActivity activity, RecycleSlotView slotView) {
        // Marks come from SelectionSlotRenderer and show only in selection mode.
        super(activity, slotView);
    }
}
