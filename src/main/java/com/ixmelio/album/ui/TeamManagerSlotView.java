package com.ixmelio.album.ui;

import com.ixmelio.album.AbstractAppActivity;

/** The grid of one album's photos in which a team is regrouped. */
public class TeamManagerSlotView extends SelectionSlotView {

    /**
     * Adds nothing to SelectionSlotView; the layout comes from spec.
     */
    public TeamManagerSlotView(AbstractAppActivity activity, Spec spec) {
        super(activity, spec);
    }
}
