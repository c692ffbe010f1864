package com.ixmelio.album.data;

/** Told when a MediaSet's content may have changed; the listener then calls reload(). */
public interface ContentListener {
    /**
     * FilterTeamSet's version is also called straight from a content observer thread.
     */
    void onContentDirty();
}
