package com.ixmelio.album.ui;

import com.ixmelio.album.AbstractAppActivity;

/** Album window of the team manager, with micro thumbnails (mode 2). */
public class TeamManagerSlidingWindow extends AlbumSlidingWindow {

    public TeamManagerSlidingWindow(AbstractAppActivity activity, AbstractDataLoader source,
            int cacheSize) {
        super(activity, source, cacheSize, 2);
    }
}
