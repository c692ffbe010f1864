package com.ixmelio.album.ui;

import com.ixmelio.album.AbstractAppActivity;

/** The grid of the cloud folder's photos. */
public class YunManagerSlotView extends SelectionSlotView {

    /**
     * Adds nothing to SelectionSlotView; the layout comes from spec.
     */
    public YunManagerSlotView(AbstractAppActivity activity, Spec spec) {
        super(activity, spec);
    }
}
