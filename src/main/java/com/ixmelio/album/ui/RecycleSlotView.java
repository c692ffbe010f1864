package com.ixmelio.album.ui;

import com.ixmelio.album.AbstractAppActivity;

/** The recycle bin's grid of removed photos. */
public class RecycleSlotView extends GLSlotView {

    public static class Spec extends AbstractLayout.AbstractSpec {
    }

    public RecycleSlotView(AbstractAppActivity activity, Spec spec) {
        super(activity);
        mLayout = new AbstractLayout.GridLayout(spec);
    }
}
