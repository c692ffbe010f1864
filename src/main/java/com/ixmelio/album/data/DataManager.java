/*
 * Maps the first segment of a path to the MediaSource that builds its objects. getMediaObject
 * returns an object already attached to the path, or has the source create one under LOCK. It also
 * builds the top-set path strings for the local and secret stores and keeps the like filter that
 * filtered sets read at reload.
 */
package com.ixmelio.album.data;

import android.net.Uri;

import com.ixmelio.album.GalleryApp;

import java.util.HashMap;

/**
 * Resolves paths to live media objects through one source per path root, and holds the like
 * filter (0 all, 1 only liked, 2 only unliked) that FilterTeamSet applies.
 */
public class DataManager {
    /**
     * Shared with Album.loadOrUpdateItem, so checking a path's object and creating it happen as
     * one step.
     */
    public static final Object LOCK = new Object();
    private static final String SECRET_DEFAULT_ALBUM_ID = "1";

    private final GalleryApp mApplication;
    private final HashMap<String, MediaSource> mSourceMap = new HashMap<String, MediaSource>();
    /**
     * volatile because sets read it from their own reload threads.
     */
    private volatile int mFilterLike;

    public DataManager(GalleryApp application) {
        mApplication = application;
        Path.clearObjects();
    }

    public synchronized void initializeSourceMap() {
        // Repeated calls after the first do nothing.
        if (!mSourceMap.isEmpty()) return;
        addSource(new LocalSource(mApplication));
        addSource(new RecycledSource(mApplication));
        addSource(new SecretSource(mApplication));
        addSource(new FilterSource(mApplication));
        addSource(new ClusterSource(mApplication));
    }

    private void addSource(MediaSource source) {
        mSourceMap.put(source.getPrefix(), source);
    }

    public void resume() {
        for (MediaSource source : mSourceMap.values()) {
            source.resume();
        }
    }

    public void pause() {
        for (MediaSource source : mSourceMap.values()) {
            source.pause();
        }
    }

    public MediaObject peekMediaObject(Path path) {
        return path.getObject();
    }

    public MediaObject getMediaObject(Path path) {
        synchronized (LOCK) {
            MediaObject object = path.getObject();
            if (object != null) return object;
            MediaSource source = mSourceMap.get(path.getPrefix());
            // A path whose prefix has no source fails with IllegalArgumentException.
            if (source == null) throw new IllegalArgumentException("no source for " + path);
            return source.createMediaObject(path);
        }
    }

    public MediaObject getMediaObject(String path) {
        return getMediaObject(Path.fromString(path));
    }

    public MediaSet getMediaSet(Path path) {
        return (MediaSet) getMediaObject(path);
    }

    public MediaSet getMediaSet(String path) {
        return (MediaSet) getMediaObject(path);
    }

    /** The set whose sub sets are the local albums; type bits 2 image, 4 video. */
    public String getTopSetPath(int type) {
        // Bit 2 means image and bit 4 means video. Type 6 gives all, 4 gives video, and 2 or 0
        // gives image.
        if ((type & 6) == 6) return "/local/all";
        return (type & 4) != 0 ? "/local/video" : "/local/image";
    }

    /** type: 1 image, 2 video, else all. */
    public String getSecretTopSetPath(int houseId, int type) {
        String kind = type == MediaProvider.URI_IMAGE ? "image"
                : type == MediaProvider.URI_VIDEO ? "video" : "all";
        // houseId 3 with an image type gives "/secret/3/image". A type other than image or video
        // gives "all".
        return "/secret/" + houseId + "/" + kind;
    }

    public String getSecretDefaultAlbumId() {
        return SECRET_DEFAULT_ALBUM_ID;
    }

    public int getMediaType(Path path) {
        return getMediaObject(path).getMediaType();
    }

    public Uri getContentUri(Path path) {
        // Assumes the object is a Photo; any other object fails the cast.
        return ((Photo) getMediaObject(path)).getContentUri();
    }

    public Path findPathByUri(Uri uri) {
        if (uri == null) return null;
        // The first source that recognises the uri wins. HashMap iteration order is unspecified,
        // so sources should not claim the same uri.
        for (MediaSource source : mSourceMap.values()) {
            Path path = source.findPathByUri(uri);
            if (path != null) return path;
        }
        return null;
    }

    public void setFilterLike(int filter) {
        mFilterLike = filter;
    }

    public int getFilterLike() {
        return mFilterLike;
    }
}
