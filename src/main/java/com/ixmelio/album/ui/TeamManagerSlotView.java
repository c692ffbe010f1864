package com.ixmelio.album.ui;

import com.ixmelio.album.AbstractAppActivity;

/** The grid of one album's photos in which a team is regrouped. */
public class TeamManagerSlotView extends GLSlotView {

    public static class Spec extends AbstractLayout.AbstractSpec {
    }

    public TeamManagerSlotView(AbstractAppActivity activity, Spec spec) {
        super(activity);
        mLayout = new AbstractLayout.GridLayout(spec);
    }
}
