package com.ixmelio.album.data;

import android.net.Uri;

/** Builds the objects of one path root, e.g. "local" for "/local/...". */
public abstract class MediaSource {
    private final String mPrefix;

    protected MediaSource(String prefix) {
        mPrefix = prefix;
    }

    public String getPrefix() {
        return mPrefix;
    }

    public abstract MediaObject createMediaObject(Path path);

    /**
     * Null means this source has no path for the URI.
     */
    public Path findPathByUri(Uri uri) {
        return null;
    }

    /**
     * Lifecycle hooks that do nothing by default.
     */
    public void resume() {
    }

    public void pause() {
    }
}
