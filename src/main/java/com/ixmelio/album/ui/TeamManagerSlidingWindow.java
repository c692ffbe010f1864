package com.ixmelio.album.ui;

import com.ixmelio.album.AbstractAppActivity;

/** Album window of the team manager, like the recycle bin's. */
public class TeamManagerSlidingWindow extends RecycleSlidingWindow {

    /**
     * Adds no behaviour; everything comes from RecycleSlidingWindow.
     */
    public TeamManagerSlidingWindow(AbstractAppActivity activity, AbstractDataLoader source,
            int cacheSize) {
        super(activity, source, cacheSize);
    }
}
