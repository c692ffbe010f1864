/*
 * Turns paths under the "local" root into media objects. The constructor registers six patterns in
 * a PathMatcher. createMediaObject matches a path against them and builds an album set, an album
 * or a photo, using the numeric segment caught by "*". findPathByUri maps an image content URI
 * back to its item path. getIntVar reads what the last match stored, so it has to follow that
 * match directly.
 */
package com.ixmelio.album.data;

import android.content.ContentUris;
import android.net.Uri;
import android.provider.MediaStore;

import com.ixmelio.album.GalleryApp;

/** "/local/{image|video|all}" sets, "/local/{image|all}/<bucket>" albums, "/local/image/item/<id>". */
public class LocalSource extends MediaSource {
    private static final int LOCAL_ALBUMSET = 0;
    private static final int LOCAL_ALBUM = 1;
    private static final int LOCAL_IMAGE_ITEM = 2;

    private final GalleryApp mApplication;
    private final PathMatcher mMatcher = new PathMatcher();

    public LocalSource(GalleryApp application) {
        super("local");
        mApplication = application;
        mMatcher.add("/local/image", LOCAL_ALBUMSET);
        mMatcher.add("/local/video", LOCAL_ALBUMSET);
        mMatcher.add("/local/all", LOCAL_ALBUMSET);
        mMatcher.add("/local/image/*", LOCAL_ALBUM);
        mMatcher.add("/local/all/*", LOCAL_ALBUM);
        // The literal "item" is tried before the album's "*", so "/local/image/item/5" gives
        // LOCAL_IMAGE_ITEM with variable 0 = "5". "/local/image/item" alone ends on a node without
        // a kind and falls to the default branch.
        mMatcher.add("/local/image/item/*", LOCAL_IMAGE_ITEM);
    }

    @Override
    public MediaObject createMediaObject(Path path) {
        switch (mMatcher.match(path)) {
            case LOCAL_ALBUMSET:
                return new LocalAlbumSet(path, mApplication);
            case LOCAL_ALBUM:
                // getIntVar(0) is the bucket segment, e.g. 12 for "/local/all/12"; a non-numeric
                // segment makes parseInt throw NumberFormatException.
                return new LocalAlbum(path, mApplication, mMatcher.getIntVar(0), true, -1);
            case LOCAL_IMAGE_ITEM:
                return new LocalPhoto(path, mApplication, mMatcher.getIntVar(0));
            default:
                throw new IllegalArgumentException(path.toString());
        }
    }

    @Override
    public Path findPathByUri(Uri uri) {
        String base = MediaStore.Images.Media.EXTERNAL_CONTENT_URI.toString();
        // Only URIs below the external images URI match, so any other URI returns null. The last
        // segment becomes the int id of a child of Photo.LOCAL_ITEM_PATH.
        if (!uri.toString().startsWith(base + "/")) return null;
        return Photo.LOCAL_ITEM_PATH.getChild((int) ContentUris.parseId(uri));
    }
}
