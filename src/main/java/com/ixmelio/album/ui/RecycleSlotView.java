package com.ixmelio.album.ui;

import com.ixmelio.album.AbstractAppActivity;

/** The recycle bin's grid of removed photos. */
public class RecycleSlotView extends SelectionSlotView {

    public RecycleSlotView(AbstractAppActivity activity, Spec spec) {
        // The same square grid as the picker, laid out from the given spec.
        super(activity, spec);
    }
}
