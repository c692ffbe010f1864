package com.ixmelio.album.ui;

/** The album grid; the code only reads its Spec (Config.mAlbumSetSpec). */
public class AlbumSetSlotView {

    public static class Spec extends AbstractLayout.AbstractSpec {
        public int unitColNum;
        public int unitGap;
        /**
         * Each Spec gets its own bar spec, so edits do not leak between specs.
         */
        public GLBarView.Spec barSpec = new GLBarView.Spec();
    }
}
