/*
 * Tests BlobCache as an on-disk store that maps long keys to byte arrays, and ImageCache as a
 * layer over it that encrypts entries. Each test writes into a fresh TemporaryFolder, so file
 * listings and eviction start from nothing.
 */
package com.ixmelio.album.cache;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.ixmelio.album.common.Utils;
import com.ixmelio.album.util.GalleryUtils;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class BlobCacheTest {
    @Rule
    public TemporaryFolder mDir = new TemporaryFolder();

    @Test
    public void entriesPersistInFilesThatClearCacheDeletes() throws Exception {
        String path = mDir.getRoot() + "/c";
        BlobCache cache = new BlobCache(path, 5000, 200 * 1024 * 1024, false, 3);
        cache.insert(42L, new byte[] {1, 2, 3});
        // A second BlobCache opened on the same path with the same arguments must read back what
        // the first one wrote, which shows that entries live in files and not only in memory.
        cache = new BlobCache(path, 5000, 200 * 1024 * 1024, false, 3);
        assertArrayEquals(new byte[] {1, 2, 3}, cache.lookup(42L));
        assertNull(cache.lookup(43L));
        // Every file the cache creates carries the "c." marker, the same marker the settings test
        // uses to tell cache files from photos.
        for (File f : mDir.getRoot().listFiles()) {
            assertTrue(f.getName(), f.getName().indexOf("c.") != -1);
        }
        cache.delete();
        // delete removes every file the cache created and leaves the folder empty.
        assertEquals(0, mDir.getRoot().listFiles().length);
    }

    @Test
    public void fullCacheDropsItsOldestHalf() throws Exception {
        // Five single-byte inserts go into a cache created with 4 as its entry argument. After the
        // overflow, keys 1 and 2 are gone, while 3 and 5 can still be read.
        BlobCache cache = new BlobCache(mDir.getRoot() + "/c", 4, 1 << 20, false, 1);
        for (long key = 1; key <= 5; key++) {
            cache.insert(key, new byte[] {(byte) key});
        }
        assertNull(cache.lookup(1L));
        assertNull(cache.lookup(2L));
        assertArrayEquals(new byte[] {3}, cache.lookup(3L));
        assertArrayEquals(new byte[] {5}, cache.lookup(5L));
    }

    @Test
    public void secretThumbnailIsCachedEncrypted() throws Exception {
        BlobCache blobs = new BlobCache(mDir.getRoot() + "/c", 100, 1 << 20, false, 1);
        ImageCache cache = new ImageCache(blobs);
        AesSecurity security = new AesSecurity();
        security.init(AesSecurity.getRawKey("key".getBytes()));
        byte[] thumb = "jpeg data".getBytes();
        cache.putImageData(2, "/sd/a.jpg", 1, thumb, security);
        assertArrayEquals(thumb, cache.getImageData(2, "/sd/a.jpg", 1, security).mData);
        // Entries are keyed by type, path and version, so asking for version 2 finds nothing when
        // only version 1 was stored.
        assertNull(cache.getImageData(2, "/sd/a.jpg", 2, security));
        // The raw blob key is the crc64 of the string "type+path+version", here "2+/sd/a.jpg+1".
        // Looking it up directly skips ImageCache's decryption.
        byte[] stored = blobs.lookup(Utils.crc64Long(GalleryUtils.getBytes("2+/sd/a.jpg+1")));
        // ISO-8859-1 maps every byte to exactly one char, so any plaintext run inside the stored
        // bytes would show up as a substring.
        assertFalse(new String(stored, "ISO-8859-1").contains("jpeg data"));
    }
}
