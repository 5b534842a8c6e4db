/*
 * Robolectric tests for PhotoEditorView laid out at 320 x 240, which is the viewport that every
 * number in these tests is worked from. Each test builds a fresh view after Support.reset. A test
 * either places elements directly or shows a photo and draws one frame. It then checks the
 * translation clamps, hit testing on stacked elements, elements restored from the "PHOTOS"
 * preferences, the colour filter reset, and the full-size bitmap from getReadyBitmap.
 */
package com.selvaren.ghostinphotofreeeditor;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.view.View;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The rules of PhotoEditorView: keeping the photo on screen, picking, restoring, filtering and
 * the written result.
 */
@RunWith(RobolectricTestRunner.class)
public class EditorViewTest {

    private PhotoEditorView view;

    @Before
    public void setUp() throws Exception {
        Support.reset();
        view = new PhotoEditorView(Support.context(), null);
        // Without measure and layout the view would have no size, and the clamps and the fitting
        // would have no viewport to work against.
        view.measure(View.MeasureSpec.makeMeasureSpec(320, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(240, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 320, 240);
    }

    /** The photo, fitted and centred by the first frame. */
    private void show(int width, int height, int colour) {
        Bitmap photo = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        photo.eraseColor(colour);
        view.setBitmap(photo);
        // The frame is drawn onto a throwaway bitmap. Only its side effects matter: fitting the
        // photo and placing restored elements.
        view.draw(new Canvas(Bitmap.createBitmap(320, 240, Bitmap.Config.ARGB_8888)));
    }

    private static float[] values(Matrix matrix) {
        float[] values = new float[9];
        matrix.getValues(values);
        return values;
    }

    @Test
    public void theClampsCentreASmallPhotoAndCloseAGapAtEitherEdge() {
        view.setBitmap(Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888));
        // A 100 x 100 photo is smaller than the view, so it is centred whatever step is asked:
        // (320 - 100) / 2 = 110 across and (240 - 100) / 2 = 70 down.
        assertEquals(110, view.clampHorizontal(-30), 0);
        assertEquals(70, view.clampVertical(25), 0);

        view.setBitmap(Bitmap.createBitmap(1000, 1000, Bitmap.Config.ARGB_8888));
        // The argument is a step added to the current translation. It is cut so that no gap opens.
        // Moving +700 from -600 would leave a gap on the left, so the step stops at 600. Moving
        // -200 would end the right edge at -800 + 1000 = 200 < 320, so the step stops at -80.
        // Vertically, 800 becomes 700, and -100 becomes -60 because -760 + 1000 = 240.
        view.matrix.setTranslate(-600, -700);
        assertEquals(50, view.clampHorizontal(50), 0);
        assertEquals(600, view.clampHorizontal(700), 0);
        assertEquals(-80, view.clampHorizontal(-200), 0);
        assertEquals(700, view.clampVertical(800), 0);
        assertEquals(-60, view.clampVertical(-100), 0);
    }

    @Test
    public void aTouchPicksTheTopmostGhostThere() {
        PhotoEditorView.Element below = view.new Element(R.drawable.ghost1, 255, -1);
        PhotoEditorView.Element above = view.new Element(R.drawable.ghost2, 255, -1);
        view.elements.add(below);
        view.elements.add(above);

        // Both elements cover the view's centre, and the one added last is returned. The corner at
        // (1, 1) hits neither.
        assertSame(above, view.findElementAt(new PointF(160, 120)));
        assertNull(view.findElementAt(new PointF(1, 1)));
    }

    @Test
    public void restoredGhostsKeepTheirPlaceOnThePhotoAndOneWithoutAPlaceIsCentred() {
        // Two elements are stored at scale 0.5, with counter 9 and element 8 selected. Only
        // element 0 has a hue.
        SharedPreferences.Editor stored = Support.context().getSharedPreferences("PHOTOS", 0).edit()
                .putInt("ELEMENTS_COUNT", 2).putFloat("BITMAP_SCALE", 0.5f).putInt("ELEMENT_COUNTER_VALUE", 9)
                .putInt("ELEMENT_CURRENT_SELECTED", 8)
                .putInt("array_0_RESID", R.drawable.ghost1).putInt("array_0_ELEMENTID", 7).putInt("array_0_HUE", 30)
                .putInt("array_1_RESID", R.drawable.ghost2).putInt("array_1_ELEMENTID", 8);
        float[] place = { 1, 0, 10, 0, 1, 20, 0, 0, 1 };
        for (int j = 0; j < 9; j++) {
            stored.putFloat("array_0_MATRIX_" + j, place[j]);
            // Index 8 is never written for element 1, so its matrix is incomplete and it counts as
            // having no stored place.
            if (j < 8)
                stored.putFloat("array_1_MATRIX_" + j, place[j]);
        }
        stored.commit();

        // 400 x 400 shown at 0.6, 40 from the left: 1.2 times the stored scale
        show(400, 400, 0xff000000);

        PhotoEditorView.Element placed = view.elements.get(0), unplaced = view.elements.get(1);
        assertEquals(7, placed.id);
        assertEquals(30, placed.hue);
        // The stored translation (10, 20) times 1.2 gives (12, 24). The photo's left offset of 40
        // gives x = 52, and the top offset is 0 because 400 * 0.6 fills the 240 height.
        assertArrayEquals(new float[] { 1.2f, 0, 40 + 12, 0, 1.2f, 24, 0, 0, 1 }, values(placed.matrix), 0.001f);
        // The element with no place gets the same matrix a newly built element has.
        assertArrayEquals(values(view.new Element(R.drawable.ghost2, 255, 99).matrix), values(unplaced.matrix), 0.001f);
        assertSame(unplaced, view.selectedElement);
        // elementCounter is static and takes the stored value, not a count of the restored
        // elements.
        assertEquals(9, PhotoEditorView.elementCounter);
    }

    @Test
    public void theFiltersAreEmptyAtTheDefaultsAndDoNotStack() {
        PhotoEditorView.Element ghost = view.new Element(R.drawable.ghost1, 255, -1);
        assertArrayEquals(new ColorMatrix().getArray(), ghost.colorMatrix.getArray(), 0);

        ghost.hue = 90;
        ghost.applyFilters();
        assertFalse(new ColorMatrix().getArray()[0] == ghost.colorMatrix.getArray()[0]);

        ghost.hue = 0;
        ghost.applyFilters();
        // Going back to hue 0 gives the identity again. This shows applyFilters rebuilds the
        // matrix rather than multiplying onto the previous one.
        assertArrayEquals(new ColorMatrix().getArray(), ghost.colorMatrix.getArray(), 0);
    }

    @Test
    public void theResultPlacesEachGhostInPhotoPixels() {
        show(400, 400, 0xff0000ff);
        PhotoEditorView.Element ghost = view.new Element(R.drawable.ghost1, 255, -1);
        ghost.matrix.setTranslate(100, 50);
        view.elements.add(ghost);

        Bitmap result = view.getReadyBitmap();

        // shown at 0.6 from x 40: the ghost's 60 x 80 cover 100 to 200 and 83 to 216 of the photo
        assertEquals(400, result.getWidth());
        // Photo pixel (150, 150) is 150 * 0.6 + 40 = 130 across and 90 down in the view. Relative
        // to the ghost at (100, 50), that is (30, 40) in the ghost's own pixels.
        int ghostColour = BitmapFactory.decodeResource(Support.context().getResources(), R.drawable.ghost1).getPixel(30, 40);
        assertEquals(ghostColour, result.getPixel(150, 150));
        // Columns 90 and 210 lie just outside the 100 to 200 span the ghost covers, so the photo's
        // blue shows there.
        assertEquals(0xff0000ff, result.getPixel(90, 150));
        assertEquals(0xff0000ff, result.getPixel(210, 150));
    }
}
