/*
 * Writes a 400×300 JPEG into external storage and asks ThumbImageReader for a micro thumbnail of
 * it. It checks that the result is a square with MediaItem.IMAGE_SIZE_MICRO[0] on each side. It
 * then deletes the file and checks that a second read still returns a bitmap, which therefore
 * cannot have been decoded from the file.
 */
package com.ixmelio.album.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.os.Environment;

import com.ixmelio.album.util.ThreadPool;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

@RunWith(RobolectricTestRunner.class)
public class ThumbImageReaderTest {
    /**
     * Job context that never reports cancellation, so each run is never told to stop.
     */
    private static final ThreadPool.JobContext JC = new ThreadPool.JobContext() {
        @Override
        public boolean isCancelled() {
            return false;
        }
    };

    @Test
    public void microThumbnailIsSquareAndServedFromCacheOnceMade() throws Exception {
        File file = new File(Environment.getExternalStorageDirectory(), "DCIM/Camera/a.jpg");
        file.getParentFile().mkdirs();
        // The source is not square, so the later square check tests the reader's output rather
        // than the source shape.
        ImageIO.write(new BufferedImage(400, 300, BufferedImage.TYPE_INT_RGB), "jpg", file);
        int side = MediaItem.IMAGE_SIZE_MICRO[0];
        Bitmap thumb = new ThumbImageReader(file.getPath(), 0, 0, MediaItem.IMAGE_SIZE_TYPE_MICRO,
                false, -1).run(JC);
        assertEquals(side, thumb.getWidth());
        assertEquals(side, thumb.getHeight());

        // The delete must succeed, or the second read could simply decode the file again.
        assertTrue(file.delete());
        assertNotNull(new ThumbImageReader(file.getPath(), 0, 0, MediaItem.IMAGE_SIZE_TYPE_MICRO,
                false, -1).run(JC));
    }
}
