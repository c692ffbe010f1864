package com.ixmelio.album.data;

import com.ixmelio.album.GalleryApp;

/** "/cluster/{<set path>}/time": the set's items grouped by day. */
public class ClusterSource extends MediaSource {
    private static final int CLUSTER_TIME = 0;

    private final GalleryApp mApplication;
    private final PathMatcher mMatcher = new PathMatcher();

    public ClusterSource(GalleryApp application) {
        super("cluster");
        mApplication = application;
        mMatcher.add("/cluster/*/time", CLUSTER_TIME);
    }

    @Override
    public MediaObject createMediaObject(Path path) {
        if (mMatcher.match(path) != CLUSTER_TIME) {
            throw new IllegalArgumentException(path.toString());
        }
        MediaSet base = mApplication.getDataManager()
                .getMediaSet(FilterSource.unwrap(mMatcher.getVar(0)));
        return new TimeClusterSet(path, base);
    }
}
