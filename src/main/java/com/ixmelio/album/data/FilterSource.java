package com.ixmelio.album.data;

import com.ixmelio.album.GalleryApp;

/** "/filter/team/{<set path>}": the set with team members folded and the like filter applied. */
public class FilterSource extends MediaSource {
    private static final int FILTER_TEAM = 0;

    private final GalleryApp mApplication;
    private final PathMatcher mMatcher = new PathMatcher();

    public FilterSource(GalleryApp application) {
        super("filter");
        mApplication = application;
        mMatcher.add("/filter/team/*", FILTER_TEAM);
    }

    @Override
    public MediaObject createMediaObject(Path path) {
        if (mMatcher.match(path) != FILTER_TEAM) {
            throw new IllegalArgumentException(path.toString());
        }
        MediaSet base = mApplication.getDataManager().getMediaSet(unwrap(mMatcher.getVar(0)));
        return new FilterTeamSet(path, mApplication, base);
    }

    /** "{/a/b}" gives "/a/b". */
    static String unwrap(String segment) {
        if (!segment.startsWith("{") || !segment.endsWith("}")) {
            throw new IllegalArgumentException(segment);
        }
        return segment.substring(1, segment.length() - 1);
    }
}
