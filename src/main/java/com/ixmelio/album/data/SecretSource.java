/*
 * Turns paths under the "secret" root into objects of one house. The constructor registers five
 * patterns with a wildcard for the house id. createMediaObject matches a path and builds an album
 * set, an album or a photo. Wildcard values come back in path order, so index 0 is the house and
 * index 1 the bucket or item id.
 */
package com.ixmelio.album.data;

import com.ixmelio.album.GalleryApp;

/** "/secret/<house>/{image|video|all}" sets, ".../image/<bucket>" albums, ".../image/item/<id>". */
public class SecretSource extends MediaSource {
    private static final int SECRET_ALBUMSET = 0;
    private static final int SECRET_ALBUM = 1;
    private static final int SECRET_IMAGE_ITEM = 2;

    private final GalleryApp mApplication;
    private final PathMatcher mMatcher = new PathMatcher();

    public SecretSource(GalleryApp application) {
        super("secret");
        mApplication = application;
        mMatcher.add("/secret/*/image", SECRET_ALBUMSET);
        mMatcher.add("/secret/*/video", SECRET_ALBUMSET);
        mMatcher.add("/secret/*/all", SECRET_ALBUMSET);
        mMatcher.add("/secret/*/image/*", SECRET_ALBUM);
        // For "/secret/3/image/item/7" the literal "item" wins over the album's "*", giving an
        // item with vars [3, 7].
        mMatcher.add("/secret/*/image/item/*", SECRET_IMAGE_ITEM);
    }

    @Override
    public MediaObject createMediaObject(Path path) {
        switch (mMatcher.match(path)) {
            case SECRET_ALBUMSET:
                return new SecretAlbumSet(path, mApplication);
            case SECRET_ALBUM:
                // For "/secret/3/image/12" the vars are [3, 12], so bucket 12 goes first and house
                // 3 last.
                return new SecretAlbum(path, mApplication, mMatcher.getIntVar(1), true,
                        mMatcher.getIntVar(0));
            case SECRET_IMAGE_ITEM:
                return new SecretPhoto(path, mApplication, mMatcher.getIntVar(1));
            default:
                // Paths such as "/secret/3" or "/secret/3/video/5" end without a kind and throw.
                throw new IllegalArgumentException(path.toString());
        }
    }
}
