/*
 * Gives the sliding window the sub sets of the source set as its entries: the size is the sub set
 * count, and each page is fetched by index.
 */
package com.ixmelio.album.ui;

import com.ixmelio.album.AbstractAppActivity;
import com.ixmelio.album.data.MediaObject;
import com.ixmelio.album.data.MediaSet;

import java.util.ArrayList;
import java.util.List;

/** Loads the sub sets (time groups) of a cluster set by index. */
public class TimeLineDataLoader extends AbstractDataLoader {

    public TimeLineDataLoader(AbstractAppActivity activity, MediaSet source, int cacheSize) {
        super(activity, source, cacheSize);
    }

    @Override
    protected int loadSize() {
        return mSource.getSubMediaSetCount();
    }

    @Override
    protected List<? extends MediaObject> loadData(int start, int count) {
        ArrayList<MediaObject> sets = new ArrayList<MediaObject>();
        // Stops at the first null sub set, so the list may hold fewer than count sets, for example
        // when the source shrinks between loadSize and loadData.
        for (int i = start; i < start + count; i++) {
            MediaSet set = mSource.getSubMediaSet(i);
            if (set == null) break;
            sets.add(set);
        }
        return sets;
    }
}
