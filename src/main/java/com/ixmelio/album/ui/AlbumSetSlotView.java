package com.ixmelio.album.ui;

import com.ixmelio.album.AbstractAppActivity;

/** A grid of albums, each a block of unitColNum thumbnails over a name bar. */
public class AlbumSetSlotView extends GLSlotView {

    public static class Spec extends AbstractLayout.AbstractSpec {
        public int unitColNum;
        public int unitGap;
        public GLBarView.Spec barSpec = new GLBarView.Spec();
    }

    public AlbumSetSlotView(AbstractAppActivity activity, Spec spec) {
        super(activity);
        mLayout = new AbstractLayout.GridLayout(spec);
    }
}
