// Stand-in for the flip library's paper controller: maps an index to a paper and shows or hides the view group of non-GL papers.
package com.anodrid.flip;

import android.view.View;

public class FlipController {
    private final FlipBox mBox;
    private View mOwnerViewGroup;

    FlipController(FlipBox box) {
        mBox = box;
    }

    public void setOwnerViewGroup(View viewGroup) {
        mOwnerViewGroup = viewGroup;
    }

    public FlipPaper getPaper(int paperIndex) {
        return mBox.getPaper(paperIndex);
    }

    public boolean isVisibleOfOwnerViewGroup() {
        return mOwnerViewGroup != null && mOwnerViewGroup.getVisibility() == View.VISIBLE;
    }

    public void hideOwnerViewGroup() {
        setOwnerVisibility(View.GONE);
    }

    public void showOwnerViewGroup() {
        setOwnerVisibility(View.VISIBLE);
    }

    // Called from the flip's handler thread, so the change is posted to the view's thread.
    private void setOwnerVisibility(final int visibility) {
        final View group = mOwnerViewGroup;
        if (group == null) return;
        group.post(new Runnable() {
            @Override
            public void run() {
                group.setVisibility(visibility);
            }
        });
    }
}
