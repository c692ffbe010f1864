/*
 * Album sliding window that creates YunEntry instances, passes 2 as the superclass's fourth
 * argument, and ignores slot size changes.
 */
package com.ixmelio.album.ui;

import com.ixmelio.album.AbstractAppActivity;

public class YunManagerSlidingWindow extends AlbumSlidingWindow {

    public YunManagerSlidingWindow(AbstractAppActivity activity,
            AbstractDataLoader source, int cacheSize) {
        super(activity, source, cacheSize, 2);
    }

    @Override
    protected AlbumEntry newAlbumEntry() {
        return new YunEntry();
    }

    public class YunEntry extends AlbumEntry {
    };

    @Override
    public void onSlotSizeChanged_Entry(int slotWidth) {
    
    }


}
