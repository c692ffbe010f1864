package com.ixmelio.album.data;

import com.ixmelio.album.GalleryApp;

/** "/cluster/{<set path>}/time": the set's items grouped by day. */
public class ClusterSource extends FilterSource {
    public ClusterSource(GalleryApp application) {
        // This reuses FilterSource's path matching. Only the set built from the base differs.
        super(application, "cluster", "/cluster/*/time");
    }

    @Override
    protected MediaSet createSet(Path path, MediaSet base) {
        return new TimeClusterSet(path, base);
    }
}
