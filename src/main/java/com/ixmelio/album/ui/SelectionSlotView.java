package com.ixmelio.album.ui;

import com.ixmelio.album.AbstractAppActivity;

/** The picker's grid: square thumbnails, each with its selection mark. */
public class SelectionSlotView extends GLSlotView {

    public static class Spec extends AbstractLayout.AbstractSpec {
    }

    public SelectionSlotView(AbstractAppActivity activity, Spec spec) {
        super(activity);
        // Square cells sized from the spec; the renderer draws the marks.
        mLayout = new AbstractLayout.GridLayout(spec);
    }
}
