// Stand-in for the flip library's paper controller: maps an index to a paper; no owner view group is set here.
package com.anodrid.flip;

public class FlipController {
    private final FlipBox mBox;

    FlipController(FlipBox box) {
        mBox = box;
    }

    public FlipPaper getPaper(int paperIndex) {
        return mBox.getPaper(paperIndex);
    }

    public boolean isVisibleOfOwnerViewGroup() {
        return false;
    }

    public void hideOwnerViewGroup() {
    }

    public void showOwnerViewGroup() {
    }
}
