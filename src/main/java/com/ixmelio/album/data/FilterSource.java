package com.ixmelio.album.data;

import com.ixmelio.album.GalleryApp;

/** "/filter/team/{<set path>}": the set with team members folded and the like filter applied. */
public class FilterSource extends MediaSource {
    private final GalleryApp mApplication;
    private final PathMatcher mMatcher = new PathMatcher();

    public FilterSource(GalleryApp application) {
        this(application, "filter", "/filter/team/*");
    }

    /** A source of one pattern whose single "*" is the wrapped path of the base set. */
    protected FilterSource(GalleryApp application, String prefix, String pattern) {
        super(prefix);
        mApplication = application;
        mMatcher.add(pattern, 0);
    }

    @Override
    public MediaObject createMediaObject(Path path) {
        // Pattern id 0 is the only one added, so any other match result means the path isn't this
        // source's.
        if (mMatcher.match(path) != 0) throw new IllegalArgumentException(path.toString());
        // The base set is resolved through DataManager, which creates it if it does not exist yet.
        return createSet(path, mApplication.getDataManager().getMediaSet(unwrap(mMatcher.getVar(0))));
    }

    protected MediaSet createSet(Path path, MediaSet base) {
        return new FilterTeamSet(path, mApplication, base);
    }

    /** "{/a/b}" gives "/a/b". */
    private static String unwrap(String segment) {
        // This assumes braces at both ends; it only drops the first and last characters.
        return segment.substring(1, segment.length() - 1);
    }
}
