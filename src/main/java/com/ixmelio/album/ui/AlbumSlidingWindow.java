/*
 * Keeps an AlbumEntry for each slot the base window binds, holding its thumbnail texture and
 * per-item state. bindEntry copies the MediaItem's path, rotation and type into the entry and
 * starts a bitmap request only when the entry has neither a texture nor a pending request. The
 * request's callback turns the bitmap into a texture and calls notifyContentChanged. freeEntry
 * cancels the request and recycles the texture, which returns the entry to its unloaded state.
 */
package com.ixmelio.album.ui;

import android.graphics.Bitmap;

import com.andorid.gallery3d.glrender.BitmapTexture;
import com.andorid.gallery3d.glrender.Texture;
import com.android.gallery3d.anim.FloatAnimation;
import com.ixmelio.album.AbstractAppActivity;
import com.ixmelio.album.data.MediaItem;
import com.ixmelio.album.data.Path;
import com.ixmelio.album.util.Future;

/**
 * One entry per photo: its thumbnail texture and what the renderers attach to a slot. Mode 0
 * (cards) loads middle-sized images, the other modes micro thumbnails.
 */
public class AlbumSlidingWindow extends AbstractSlidingWindow {
    private static final String TAG = "AlbumSlidingWindow";

    private final int mImageType;

    public static class AlbumEntry extends AbstractSlidingWindow.AbstractEntry {
        public Path path;
        public Texture content;
        public BitmapTexture bitmapTexture;
        public boolean isWaitDisplayed;
        public Future<Void> contentLoader;
        public int rotation;
        public int mediaType;
        public boolean isPanorama;
        public int slotIndex;
        public GLButton teamButton;
        public FloatAnimation roataeAnim;
        public PhotoCardSlotRenderer.PhotoCardBarView barView;
    }

    public AlbumSlidingWindow(AbstractAppActivity activity, AbstractDataLoader source,
            int cacheSize, int mode) {
        super(activity, source, cacheSize);
        // Mode 0 picks the middle image size and every other mode the micro size; the choice is
        // fixed for the window's lifetime.
        mImageType = mode == 0 ? MediaItem.IMAGE_SIZE_TYPE_MIDDLE : MediaItem.IMAGE_SIZE_TYPE_MICRO;
    }

    protected AlbumEntry newAlbumEntry() {
        return new AlbumEntry();
    }

    @Override
    protected AbstractEntry newEntry() {
        return newAlbumEntry();
    }

    @Override
    protected void bindEntry(AbstractEntry abstractEntry, int index) {
        final AlbumEntry entry = (AlbumEntry) abstractEntry;
        MediaItem item = (MediaItem) entry.item;
        entry.slotIndex = index;
        entry.mediaType = item.getMediaType();
        // A reused entry whose texture was made for another path or rotation is freed first, so
        // the old thumbnail is not shown for the new item; paths are compared by reference, not
        // equals.
        if (entry.bitmapTexture != null && (entry.path != item.getPath()
                || entry.rotation != item.getRotation())) {
            freeEntry(entry);
        }
        entry.path = item.getPath();
        entry.rotation = item.getRotation();
        // An entry that already has a texture or a request in flight is not requested again, so
        // rebinding the same item starts at most one load.
        if (entry.bitmapTexture != null || entry.contentLoader != null) return;
        entry.contentLoader = requestBitmap(item, mImageType, new BitmapReceiver() {
            @Override
            public void onBitmapLoaded(Bitmap bitmap) {
                // Clearing contentLoader marks the load as done; content and bitmapTexture then
                // share one texture, which freeEntry later recycles.
                entry.contentLoader = null;
                entry.bitmapTexture = new BitmapTexture(bitmap);
                entry.content = entry.bitmapTexture;
                notifyContentChanged();
            }
        });
    }

    @Override
    protected void freeEntry(AbstractEntry abstractEntry) {
        AlbumEntry entry = (AlbumEntry) abstractEntry;
        // Cancelling the pending request and nulling both fields means the next bindEntry requests
        // the bitmap again from scratch.
        if (entry.contentLoader != null) entry.contentLoader.cancel();
        entry.contentLoader = null;
        if (entry.bitmapTexture != null) entry.bitmapTexture.recycle();
        entry.bitmapTexture = null;
        entry.content = null;
    }
}
