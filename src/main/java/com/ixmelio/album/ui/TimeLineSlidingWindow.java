/*
 * Builds one entry per time group and fills it with an item entry for each photo in the group,
 * each with its own micro thumbnail load. bindEntry first frees what a reused entry held, then
 * fetches the group's items and asks for their bitmaps; each callback swaps in a texture and
 * notifies the window. freeEntry cancels pending loads and recycles textures, so every bind is
 * matched by a free. Subclasses narrow the entry types through the three factory methods.
 */
package com.ixmelio.album.ui;

import android.graphics.Bitmap;

import com.andorid.gallery3d.glrender.BitmapTexture;
import com.andorid.gallery3d.glrender.Texture;
import com.android.gallery3d.anim.FloatAnimation;
import com.ixmelio.album.AbstractAppActivity;
import com.ixmelio.album.data.MediaItem;
import com.ixmelio.album.data.MediaSet;
import com.ixmelio.album.util.Future;

import java.util.ArrayList;

/** One entry per time group: its title, count and a thumbnail entry for each of its photos. */
public class TimeLineSlidingWindow extends AbstractSlidingWindow {
    private static final String TAG = "TimeLineSlidingWindow";

    /** I: the item entry type, which a subclass may narrow. */
    public static class TimeLineEntry<I extends TimeItemEntry> extends AbstractEntry {
        public TimeLineSlotRenderer.TimeLineBarView barView;
        public String title;
        public int totalCount;
        public I[] itemEntrys;
        public boolean isWaitDisplayed;
        public GLSlotView.SlotAnimation slotAnim;
    }

    public static class TimeItemEntry {
        public MediaItem item;
        public Texture content;
        public BitmapTexture bitmapTexture;
        public FloatAnimation scaleAnim;
        public int rotation;
        /**
         * Non-null only while the thumbnail request is pending; freeEntry cancels it then.
         */
        Future<Void> contentLoader;
    }

    public TimeLineSlidingWindow(AbstractAppActivity activity, AbstractDataLoader source,
            int cacheSize) {
        super(activity, source, cacheSize);
    }

    @Override
    protected AbstractEntry newEntry() {
        return new TimeLineEntry<TimeItemEntry>();
    }

    /**
     * Factory hooks: bindEntry builds its array and items only through these, so an override can
     * fill the entry with a narrower item type.
     */
    protected TimeItemEntry[] newItemEntrys(int count) {
        return new TimeItemEntry[count];
    }

    protected TimeItemEntry newItemEntry() {
        return new TimeItemEntry();
    }

    @Override
    protected void bindEntry(AbstractEntry abstractEntry, int index) {
        @SuppressWarnings("unchecked")
        TimeLineEntry<TimeItemEntry> entry = (TimeLineEntry<TimeItemEntry>) abstractEntry;
        // Entries are reused, so the old group's pending loads and textures are released before
        // new ones are created.
        freeEntry(entry);
        MediaSet set = (MediaSet) entry.item;
        // Every item of the group is fetched in one call, not page by page; a group of 120 photos
        // starts 120 thumbnail requests.
        ArrayList<MediaItem> items = set.getMediaItem(0, set.getMediaItemCount());
        entry.title = set.getName();
        entry.totalCount = items.size();
        entry.itemEntrys = newItemEntrys(items.size());
        for (int i = 0; i < items.size(); i++) {
            final TimeItemEntry itemEntry = newItemEntry();
            itemEntry.item = items.get(i);
            itemEntry.rotation = itemEntry.item.getRotation();
            itemEntry.contentLoader = requestBitmap(itemEntry.item,
                    MediaItem.IMAGE_SIZE_TYPE_MICRO, new BitmapReceiver() {
                        @Override
                        public void onBitmapLoaded(Bitmap bitmap) {
                            // Cleared first so that a later freeEntry does not cancel a load that
                            // has already finished.
                            itemEntry.contentLoader = null;
                            itemEntry.bitmapTexture = new BitmapTexture(bitmap);
                            itemEntry.content = itemEntry.bitmapTexture;
                            // Tells the window to redraw now that this slot has content.
                            notifyContentChanged();
                        }
                    });
            entry.itemEntrys[i] = itemEntry;
        }
    }

    @Override
    protected void freeEntry(AbstractEntry abstractEntry) {
        TimeLineEntry<?> entry = (TimeLineEntry<?>) abstractEntry;
        // An entry that was never bound, or was already freed, holds nothing to release.
        if (entry.itemEntrys == null) return;
        for (TimeItemEntry itemEntry : entry.itemEntrys) {
            if (itemEntry.contentLoader != null) itemEntry.contentLoader.cancel();
            if (itemEntry.bitmapTexture != null) itemEntry.bitmapTexture.recycle();
        }
        // Nulling the array makes a second freeEntry call a no-op.
        entry.itemEntrys = null;
    }
}
