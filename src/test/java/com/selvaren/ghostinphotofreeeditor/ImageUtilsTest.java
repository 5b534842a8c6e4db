/*
 * Robolectric tests for the static helpers in ImageUtils that the editor and the carousel use.
 * They cover sampled decoding of a photo file, thumbnails and saved files under the external files
 * directory, and the dp, clamp and copy rules. Each test starts from Support.reset.
 */
package com.selvaren.ghostinphotofreeeditor;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import app.photo.util.ImageUtils;

/**
 * The image rules the editor and the carousel rest on.
 */
@RunWith(RobolectricTestRunner.class)
public class ImageUtilsTest {

    @Before
    public void setUp() throws Exception {
        Support.reset();
    }

    /**
     * Sizes are compared as one "WxH" string, so a wrong width or height shows in a single
     * assertion.
     */
    private static String size(Bitmap bitmap) {
        return bitmap.getWidth() + "x" + bitmap.getHeight();
    }

    @Test
    public void decodeScaledBitmapSamplesByPowersOfTwoFromTheRequestedSize() throws Exception {
        String photo = Support.photo("scaled.jpg", 800, 600).getPath();

        // a width of -1 follows the height: 200 x 150 asked, sampled by 2
        assertEquals("400x300", size(ImageUtils.decodeScaledBitmap(Support.context(), photo, 0, -1, 150, false)));
        // a tall request keeps the full size, unless memory is saved: then within twice the request
        assertEquals("800x600", size(ImageUtils.decodeScaledBitmap(Support.context(), photo, 0, 100, 400, false)));
        // With saveMemory, sampling by 4 gives 200 wide, which is within twice the 100 asked.
        // Sampling by 2 would give 400, which is not.
        assertEquals("200x150", size(ImageUtils.decodeScaledBitmap(Support.context(), photo, 0, 100, 400, true)));
        // A missing file gives null rather than an exception.
        assertNull(ImageUtils.decodeScaledBitmap(Support.context(), photo + ".missing", 0, 100, 100, false));
    }

    @Test
    public void saveThumbnailNamesItAfterTheFileAndKeepsTheAspectRatio() {
        Bitmap photo = Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888);

        // The thumbnail takes the photo's file name after "THB_" and ignores its directory. It is
        // scaled to 120 high, so 400 x 300 becomes 120 * 400 / 300 = 160 wide.
        String thumbnail = ImageUtils.saveThumbnail(Support.context(), "/any/where/photo.jpg", photo, 120);
        assertEquals(new File(Support.context().getExternalFilesDir(null), "THB_photo.jpg").getPath(), thumbnail);
        assertEquals("160x120", size(BitmapFactory.decodeFile(thumbnail)));

        // With no path, the name is built from a date and time. A size of 0 still writes a file.
        assertTrue(new File(ImageUtils.saveThumbnail(Support.context(), null, photo, 0)).getName().matches("THB_\\d{8}_\\d{6}\\.jpg"));
        // A 1 x 300 photo scaled to 120 high would be less than one pixel wide, and null comes
        // back.
        assertNull(ImageUtils.saveThumbnail(Support.context(), "thin.jpg", Bitmap.createBitmap(1, 300, Bitmap.Config.ARGB_8888), 120));
    }

    @Test
    public void saveBitmapFileKeepsAnExistingFileOfThatName() throws Exception {
        File existing = new File(Support.context().getExternalFilesDir(null), "kept.jpg");
        FileOutputStream out = new FileOutputStream(existing);
        out.write(new byte[] { 1, 2, 3 });
        out.close();

        // When a file of that name already exists, its path is returned and its bytes are left
        // unchanged. A .nomedia file is still put beside it.
        String path = ImageUtils.saveBitmapFile(Support.context(), Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888), "kept.jpg", 95);

        assertEquals(existing.getPath(), path);
        assertArrayEquals(new byte[] { 1, 2, 3 }, Files.readAllBytes(existing.toPath()));
        assertTrue(new File(existing.getParentFile(), ".nomedia").isFile());
    }

    @Test
    @Config(qualifiers = "xhdpi")
    public void dpToPxMultipliesByTheDensity() {
        // xhdpi has density 2, so 10 dp is 20 px.
        assertEquals(20, ImageUtils.dpToPx(10, Support.context()), 0);
    }

    @Test
    public void clampLimitsToEitherSide() {
        // The limit applies on both sides, as +100 and -100. Values inside the range pass through
        // unchanged.
        assertEquals(100, ImageUtils.clamp(150, 100), 0);
        assertEquals(-100, ImageUtils.clamp(-150, 100), 0);
        assertEquals(50, ImageUtils.clamp(50, 100), 0);
    }

    @Test
    public void copyFileAnswersFalseForAMissingSource() throws Exception {
        File target = new File(Support.context().getCacheDir(), "copy.jpg");

        // A missing source gives false rather than throwing.
        assertFalse(ImageUtils.copyFile(new File(Support.context().getCacheDir(), "missing.jpg"), target));
    }
}
