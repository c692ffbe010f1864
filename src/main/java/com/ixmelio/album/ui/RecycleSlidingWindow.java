package com.ixmelio.album.ui;

import com.ixmelio.album.AbstractAppActivity;

/** Album window of the recycle bin and of the picker, with micro thumbnails (mode 2). */
public class RecycleSlidingWindow extends AlbumSlidingWindow {

    public RecycleSlidingWindow(AbstractAppActivity activity, AbstractDataLoader source,
            int cacheSize) {
        // 2 selects the micro-thumbnail mode named in the class comment.
        super(activity, source, cacheSize, 2);
    }
}
