/*
 * Supplies AbstractDataLoader with one MediaSet's item count and item ranges, each read straight
 * from the source passed to the constructor; the base class holds that source and the cache size.
 */
package com.ixmelio.album.ui;

import com.ixmelio.album.AbstractAppActivity;
import com.ixmelio.album.data.MediaObject;
import com.ixmelio.album.data.MediaSet;

import java.util.List;

/** Loads the items of one MediaSet by index. */
public class AlbumDataLoader extends AbstractDataLoader {

    public AlbumDataLoader(AbstractAppActivity activity, MediaSet source, int cacheSize) {
        super(activity, source, cacheSize);
    }

    @Override
    protected int loadSize() {
        return mSource.getMediaItemCount();
    }

    @Override
    protected List<? extends MediaObject> loadData(int start, int count) {
        return mSource.getMediaItem(start, count);
    }
}
