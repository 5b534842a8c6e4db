/*
 * Robolectric tests of PhotoEditorActivity and its PhotoEditorView, from opening a photo through
 * setup, adding ghosts, transforming them, effects, panels, guides, state restore and saving. Most
 * tests start from editing(), which marks the guides seen, opens a 400 x 300 photo and confirms
 * the setup step, so the view is unlocked. Geometry is read straight from the view's and each
 * ghost's Matrix and from rendered pixels. Touches are built as raw MotionEvents, so multi-finger
 * gestures can be scripted. Timed UI is awaited with Support.idle and background tasks with
 * Support.waitFor.
 */
package com.selvaren.ghostinphotofreeeditor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.os.Environment;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.SeekBar;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import app.common.util.state.prefs.ActivityStateChecker;

import com.selvaren.ghostinphotofreeeditor.activities.AddElementActivity;
import com.selvaren.ghostinphotofreeeditor.activities.BitmapReadyActivity;
import com.selvaren.ghostinphotofreeeditor.activities.PhotoEditorActivity;

/**
 * The editor.
 */
@RunWith(RobolectricTestRunner.class)
public class EditorTest {

    @Before
    public void setUp() throws Exception {
        Support.reset();
    }

    private static SharedPreferences photos() {
        // The editor's own preferences; mode 0 is MODE_PRIVATE, the same file that
        // ActivityStateChecker uses.
        return Support.context().getSharedPreferences("PHOTOS", 0);
    }

    private static float value(Matrix matrix, int index) {
        // getValues fills the 3 x 3 matrix row by row, so index is one of Matrix's constants such
        // as MSCALE_X or MTRANS_X.
        float[] values = new float[9];
        matrix.getValues(values);
        return values[index];
    }

    /** Where the ghost's corner lies on the photo, in photo pixels. */
    private static float onPhoto(PhotoEditorView view, PhotoEditorView.Element ghost, int axis) {
        // Subtracting the photo's translation and dividing by its scale maps a view coordinate
        // back to photo pixels: a ghost at 100 over a photo at 20 with scale 0.8 gives (100 - 20)
        // / 0.8 = 100. MSCALE_X serves both axes, so this requires a uniformly scaled, unrotated
        // photo matrix.
        return (value(ghost.matrix, axis) - value(view.matrix, axis)) / value(view.matrix, Matrix.MSCALE_X);
    }

    private static int pixel(PhotoEditorView view, int x, int y) {
        // Draws the whole view into an offscreen ARGB bitmap. Besides reading a pixel, callers use
        // it just to force a draw.
        Bitmap frame = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(frame));
        return frame.getPixel(x, y);
    }

    private static int centreX(PhotoEditorView.Element ghost) {
        // Centre in view pixels from the mapped bounds; integer division rounds the half width
        // down.
        return ghost.getMappedLeft() + ghost.getMappedWidth() / 2;
    }

    private static int centreY(PhotoEditorView.Element ghost) {
        return ghost.getMappedTop() + ghost.getMappedHeight() / 2;
    }

    /** The editor past its setup, for a user who has seen the guides. */
    private static PhotoEditorActivity editing() throws Exception {
        Support.guidesSeen();
        PhotoEditorActivity editor = Support.openEditor(Support.photo("editing.jpg", 400, 300).getPath());
        // Confirming setup unlocks the view; the 1-second idle lets the timed UI settle.
        editor.findViewById(R.id.icon_rotate_ready).performClick();
        Support.idle(1000);
        return editor;
    }

    /** The user's finger on the seek bar, at the place of the given progress. */
    private static void slide(SeekBar seekBar, int progress) {
        // Progress maps onto the track between the paddings: width 200 with 10 padding on each
        // side puts 25 at 10 + 180 * 25 / 100 = 55.
        float x = seekBar.getPaddingLeft() + (seekBar.getWidth() - seekBar.getPaddingLeft() - seekBar.getPaddingRight()) * progress / 100f;
        // A down and an up at the same spot with no move, like a tap on the track.
        press(seekBar, MotionEvent.ACTION_DOWN, x);
        press(seekBar, MotionEvent.ACTION_UP, x);
    }

    private static void press(View button, int action) {
        // x and y of 1 fall inside any button, which is all the button tests need.
        press(button, action, 1);
    }

    private static void press(View button, int action, float x) {
        long now = SystemClock.uptimeMillis();
        // Down time and event time are both now, y is fixed at 1 and meta state is 0.
        button.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, 1, 0));
    }

    @Test
    public void anImageOpensDecodedToFitTheScreenAndItsThumbnailIsRecorded() throws Exception {
        File photo = Support.photo("opened.jpg", 2000, 1500);

        PhotoEditorActivity editor = Support.openEditor(photo.getPath());

        // 320 x 470 screen: sampled down by 4, within twice the screen
        Bitmap shown = editor.photoView.getBitmap();
        // Twice the 320 x 470 screen is 640 x 940. A sample of 2 would give 1000 x 750, which is
        // too wide, so 4 gives 2000 / 4 = 500 and 1500 / 4 = 375.
        assertEquals(500, shown.getWidth());
        assertEquals(375, shown.getHeight());
        // With no stored size, the editor took the screen's 320 x 470 and stored it.
        assertEquals(320, photos().getInt("BITMAP_W", 0));
        assertEquals(470, photos().getInt("BITMAP_H", 0));
        Support.waitFor("the thumbnail's row", () -> Support.rows().equals("opened.jpg=THB_opened.jpg;"));
        Bitmap thumbnail = BitmapFactory.decodeFile(new File(Support.context().getExternalFilesDir(null), "THB_opened.jpg").getPath());
        // The thumbnail is a quarter of the screen height: 470 / 4 = 117.
        assertEquals(470 / 4, thumbnail.getHeight());
    }

    @Test
    public void anUnreadableFileDeletesItsRowAndNoPathClosesTheEditor() throws Exception {
        File broken = new File(Support.context().getExternalFilesDir(null), "broken.jpg");
        // An empty file that cannot be decoded, with a matching row so its removal can be seen.
        new FileOutputStream(broken).close();
        Support.insertRow(broken.getPath(), broken.getPath(), 1);

        PhotoEditorActivity editor = Support.openEditor(broken.getPath());

        assertEquals(editor.getString(R.string.failure_file_removed), ShadowToast.getTextOfLatestToast());
        assertTrue(editor.isFinishing());
        Support.waitFor("the row's removal", () -> Support.rows().isEmpty());

        PhotoEditorActivity noPath = Robolectric.buildActivity(PhotoEditorActivity.class,
                new Intent(Support.context(), PhotoEditorActivity.class)).setup().get();
        assertEquals(noPath.getString(R.string.failure_unable_to_read_image), ShadowToast.getTextOfLatestToast());
        assertTrue(noPath.isFinishing());
    }

    @Test
    public void setupTurnsThePhotoAndOkLeavesSetupForGood() throws Exception {
        Support.guidesSeen();
        PhotoEditorActivity editor = Support.openEditor(Support.photo("setup.jpg", 400, 300).getPath());
        PhotoEditorView view = editor.photoView;
        // The view starts locked while setup is shown.
        assertTrue(view.locked);
        Matrix firstFit = new Matrix(view.matrix);

        // The turned photo is fitted and centred again in the 320 x 246 view
        editor.findViewById(R.id.icon_rotate_left).performClick();
        // Each pixel call forces a draw before the matrix is read.
        pixel(view, 0, 0);
        assertEquals(-90, view.bitmapRotation);
        assertEquals(300, view.bitmapWidth);
        assertEquals(400, view.bitmapHeight);
        // Turned to 300 x 400 in the 320 x 246 view, the height limits the fit. The scale is 246 /
        // 400 = 0.615, the width 300 * 0.615 = 184.5, and the left margin (320 - 184.5) / 2, about
        // 68.
        assertEquals(246f / 400, value(view.matrix, Matrix.MSCALE_X), 0.001);
        assertEquals((320 - 300 * 246f / 400) / 2, value(view.matrix, Matrix.MTRANS_X), 0.5);
        assertEquals(0, value(view.matrix, Matrix.MTRANS_Y), 0.5);
        editor.findViewById(R.id.icon_rotate_right).performClick();
        pixel(view, 0, 0);
        // Turning right after left gives back exactly the first fitted matrix.
        assertEquals(firstFit, view.matrix);
        editor.findViewById(R.id.icon_rotate_right).performClick();
        pixel(view, 0, 0);
        assertEquals(90, view.bitmapRotation);
        // getBitmap returns the turned pixels, now 300 wide.
        assertEquals(300, view.getBitmap().getWidth());
        assertEquals((320 - 300 * 246f / 400) / 2, value(view.matrix, Matrix.MTRANS_X), 0.5);

        editor.findViewById(R.id.icon_rotate_ready).performClick();
        Support.idle(1000);

        // BITMAP_SETUP is stored as false, which keeps later editors out of setup.
        assertFalse(photos().getBoolean("BITMAP_SETUP", true));
        assertFalse(view.locked);
        assertEquals(View.INVISIBLE, editor.bitmapSetupPanel.getVisibility());
        assertEquals(View.VISIBLE, editor.mainBottomPanel.getVisibility());
        assertEquals(View.VISIBLE, editor.globalDoneButton.getVisibility());
    }

    @Test
    public void aGhostPickedFromTheGridAppearsSelectedOnThePhotoAndInTheList() throws Exception {
        PhotoEditorActivity editor = editing();
        int photoColour = pixel(editor.photoView, 160, 120);

        editor.findViewById(R.id.button_add).performClick();
        ShadowActivity.IntentForResult add = shadowOf(editor).getNextStartedActivityForResult();
        AddElementActivity picker = Robolectric.buildActivity(AddElementActivity.class, add.intent).setup().get();
        GridView grid = picker.findViewById(R.id.gridView_ghosts);
        // The grid holds 105 ghosts, and the first visit shows a single hint toast.
        assertEquals(105, grid.getAdapter().getCount());
        assertEquals(1, ShadowToast.shownToastCount());
        // Position 6 must yield R.drawable.ghost2, as asserted below.
        grid.performItemClick(null, 6, 6);

        assertTrue(picker.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        // The picker's result is handed to the editor by hand, as the system would do.
        shadowOf(editor).receiveResult(add.intent, Activity.RESULT_OK, shadowOf(picker).getResultIntent());
        Support.idle(1000);

        PhotoEditorView.Element ghost = editor.photoView.selectedElement;
        assertEquals(R.drawable.ghost2, ghost.resId);
        assertTrue(ghost.selected);
        assertEquals(1, editor.photoView.elements.size());
        assertEquals(ghost.id, editor.elementsAdapter.getItem(0).id);
        assertEquals(View.VISIBLE, editor.elementsButton.getVisibility());
        assertEquals(View.VISIBLE, editor.effectsButton.getVisibility());
        // The centre pixel differs from the bare photo's colour, so the ghost is drawn.
        assertNotEquals(photoColour, pixel(editor.photoView, centreX(ghost), centreY(ghost)));

        // the hint shows on the first visit only, and back returns nothing
        AddElementActivity again = Robolectric.buildActivity(AddElementActivity.class).setup().get();
        assertEquals(1, ShadowToast.shownToastCount());
        Support.click(again, R.string.button_back);
        assertEquals(Activity.RESULT_CANCELED, shadowOf(again).getResultCode());
        assertNull(shadowOf(again).getResultIntent().getExtras());
    }

    @Test
    public void theTransformationButtonsMoveZoomTurnAndMirrorTheSelectedGhost() throws Exception {
        PhotoEditorActivity editor = editing();
        PhotoEditorView.Element ghost = Support.addGhost(editor, 0);
        float x = value(ghost.matrix, Matrix.MTRANS_X);
        float scale = value(ghost.matrix, Matrix.MSCALE_X);

        View left = editor.findViewById(R.id.button_left);
        press(left, MotionEvent.ACTION_DOWN);
        // The button is held for 350 + 80 + 80 ms, and the assertion expects that hold to move the
        // ghost 4 pixels left in total.
        Support.idle(350 + 80 + 80);
        press(left, MotionEvent.ACTION_UP);
        Support.idle(1000);
        assertEquals(x - 4, value(ghost.matrix, Matrix.MTRANS_X), 0.001);

        View zoomOut = editor.findViewById(R.id.button_zoomout);
        press(zoomOut, MotionEvent.ACTION_DOWN);
        press(zoomOut, MotionEvent.ACTION_UP);
        // One tap scales by 0.995 to zoom out and by 1.005 to zoom in, so the two do not cancel:
        // 0.995 * 1.005 = 0.999975.
        assertEquals(scale * 0.995f, value(ghost.matrix, Matrix.MSCALE_X), 0.0001);
        View zoomIn = editor.findViewById(R.id.button_zoomin);
        press(zoomIn, MotionEvent.ACTION_DOWN);
        press(zoomIn, MotionEvent.ACTION_UP);
        assertEquals(scale * 0.995f * 1.005f, value(ghost.matrix, Matrix.MSCALE_X), 0.0001);

        View turn = editor.findViewById(R.id.button_rotateright);
        press(turn, MotionEvent.ACTION_DOWN);
        press(turn, MotionEvent.ACTION_UP);
        // Any turn puts a non-zero value in the skew slot.
        assertNotEquals(0, value(ghost.matrix, Matrix.MSKEW_X), 0.0001);

        float scaleY = value(ghost.matrix, Matrix.MSCALE_Y);
        editor.findViewById(R.id.button_mirror_vertical).performClick();
        // The vertical mirror negates the Y scale.
        assertEquals(-scaleY, value(ghost.matrix, Matrix.MSCALE_Y), 0.0001);
    }

    @Test
    public void aTouchDragsAndPinchesAGhostAndATouchOnEmptyPhotoDeselects() throws Exception {
        PhotoEditorActivity editor = editing();
        PhotoEditorView view = editor.photoView;
        PhotoEditorView.Element ghost = Support.addGhost(editor, 0);
        int x = centreX(ghost), y = centreY(ghost);

        // A drag from the centre by (30, 20); the centre must follow within a pixel.
        Support.touch(view, x, y, x + 30, y + 20);
        assertEquals(x + 30, centreX(ghost), 1);
        assertEquals(y + 20, centreY(ghost), 1);

        int width = ghost.getMappedWidth();
        // Fingers spread from 20 to 40 pixels on each side of the centre, and the width must grow
        // by more than half.
        pinch(view, centreX(ghost), centreY(ghost), 20, 40);
        assertTrue(ghost.getMappedWidth() > width * 1.5);

        // A touch at (2, 2), away from the ghost, clears the selection.
        Support.touch(view, 2, 2);
        assertNull(view.selectedElement);
        assertFalse(ghost.selected);

        // three fingers on the photo zoom it with the ghost on its place, also once the first lifts
        float placeX = onPhoto(view, ghost, Matrix.MTRANS_X), size = value(ghost.matrix, Matrix.MSCALE_X) / value(view.matrix, Matrix.MSCALE_X);
        int[] three = { 0, 1, 2 }, last = { 1, 2 };
        // Three fingers go down at (10,10), (60,10) and (10,60). Finger 1 moves to (110,10),
        // finger 0 lifts, finger 2 moves to (35,35), then the rest lift.
        fingers(view, MotionEvent.ACTION_DOWN, 0, new int[] { 0 }, 10, 10);
        fingers(view, MotionEvent.ACTION_POINTER_DOWN, 1, new int[] { 0, 1 }, 10, 10, 60, 10);
        fingers(view, MotionEvent.ACTION_POINTER_DOWN, 2, three, 10, 10, 60, 10, 10, 60);
        fingers(view, MotionEvent.ACTION_MOVE, 0, three, 10, 10, 110, 10, 10, 60);
        fingers(view, MotionEvent.ACTION_POINTER_UP, 0, three, 10, 10, 110, 10, 10, 60);
        fingers(view, MotionEvent.ACTION_MOVE, 0, last, 110, 10, 35, 35);
        fingers(view, MotionEvent.ACTION_POINTER_UP, 1, last, 110, 10, 35, 35);
        fingers(view, MotionEvent.ACTION_UP, 0, new int[] { 1 }, 110, 10);
        // The gesture must not select the ghost. The photo ends zoomed past 1, while the ghost
        // keeps its photo position and relative size.
        assertNull(view.selectedElement);
        assertTrue(value(view.matrix, Matrix.MSCALE_X) > 1);
        assertEquals(placeX, onPhoto(view, ghost, Matrix.MTRANS_X), 0.01);
        assertEquals(size, value(ghost.matrix, Matrix.MSCALE_X) / value(view.matrix, Matrix.MSCALE_X), 0.0001);
    }

    /** Two fingers around a point, spread from one distance to another. */
    private static void pinch(View view, float x, float y, float from, float to) {
        int[] one = { 0 }, two = { 0, 1 };
        // Finger 0 goes down left of the point and finger 1 right of it; both move out to the new
        // distance, then lift in reverse order.
        fingers(view, MotionEvent.ACTION_DOWN, 0, one, x - from, y);
        fingers(view, MotionEvent.ACTION_POINTER_DOWN, 1, two, x - from, y, x + from, y);
        fingers(view, MotionEvent.ACTION_MOVE, 0, two, x - to, y, x + to, y);
        fingers(view, MotionEvent.ACTION_POINTER_UP, 1, two, x - to, y, x + to, y);
        fingers(view, MotionEvent.ACTION_UP, 0, one, x - to, y);
    }

    /** One event of the fingers down, by id and place; the action is that of the finger at index. */
    private static void fingers(View view, int action, int index, int[] ids, float... points) {
        // points holds x, y pairs in the same order as ids.
        MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[ids.length];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[ids.length];
        for (int i = 0; i < ids.length; i++) {
            properties[i] = new MotionEvent.PointerProperties();
            properties[i].id = ids[i];
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = points[2 * i];
            coords[i].y = points[2 * i + 1];
        }
        long now = SystemClock.uptimeMillis();
        // The pointer index is packed into the action's upper bits, and the pointer count is
        // ids.length. Both precisions are 1 and every other field is 0.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, action | (index << MotionEvent.ACTION_POINTER_INDEX_SHIFT),
                ids.length, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0));
    }

    @Test
    public void theEffectsPanelChangesTheSelectedGhostsLookThroughTheSeekBar() throws Exception {
        PhotoEditorActivity editor = editing();
        PhotoEditorView.Element ghost = Support.addGhost(editor, 0);
        SeekBar seekBar = editor.findViewById(R.id.seekbar_transparency);

        editor.findViewById(R.id.button_effects).performClick();
        Support.idle(1000);
        assertTrue(editor.effectsOpen);
        // Opening the panel selects the first effect icon, transparency.
        assertTrue(editor.effectIcons[0].isSelected());

        // showing a value the bar can't hold exactly leaves it as it is
        ghost.hue = 91;
        editor.findViewById(R.id.iv_effect_hue).performClick();
        assertTrue(editor.effectIcons[1].isSelected());
        assertFalse(editor.effectIcons[0].isSelected());
        // Hue 91 on -180..180 shows as progress 75, since (91 + 180) * 100 / 360 = 75.27
        // truncated. The ghost still keeps 91 and transparency 155.
        assertEquals(75, seekBar.getProgress());
        assertEquals(91, ghost.hue);
        assertEquals(155, ghost.transparency, 0);
        int before = pixel(editor.photoView, centreX(ghost), centreY(ghost));

        // 25 percent of -180..180 is -180 + 360 * 25 / 100 = -90.
        slide(seekBar, 25);

        assertEquals(-90, ghost.hue);
        assertNotEquals(before, pixel(editor.photoView, centreX(ghost), centreY(ghost)));
    }

    @Test
    public void panelsOpenOneAtATimeAndBackClosesThemInTurnThenLeaves() throws Exception {
        PhotoEditorActivity editor = editing();
        Support.addGhost(editor, 0);

        editor.findViewById(R.id.button_transformation).performClick();
        Support.idle(1000);
        assertTrue(editor.transformationOpen);
        // Opening effects closes transformation, while the elements list below opens on top of
        // effects.
        editor.findViewById(R.id.button_effects).performClick();
        Support.idle(1000);
        assertTrue(editor.effectsOpen);
        assertFalse(editor.transformationOpen);
        assertEquals(View.INVISIBLE, editor.transformationPanel.getVisibility());
        editor.findViewById(R.id.button_elements).performClick();
        Support.idle(1000);
        assertEquals(View.VISIBLE, editor.elementsList.getVisibility());

        // Back closes effects first, then the list; only the third back finishes the editor.
        editor.onBackPressed();
        Support.idle(1000);
        assertFalse(editor.effectsOpen);
        assertEquals(View.VISIBLE, editor.elementsList.getVisibility());
        editor.onBackPressed();
        Support.idle(1000);
        assertEquals(View.INVISIBLE, editor.elementsList.getVisibility());
        assertFalse(editor.isFinishing());
        editor.onBackPressed();
        assertTrue(editor.isFinishing());
    }

    @Test
    public void removeTakesTheSelectedGhostOffThePhotoAndTheList() throws Exception {
        PhotoEditorActivity editor = editing();
        Support.addGhost(editor, 0);

        // Removing the only ghost empties the view and the adapter and hides the buttons that need
        // a ghost.
        editor.findViewById(R.id.button_remove).performClick();
        Support.idle(1000);

        assertTrue(editor.photoView.elements.isEmpty());
        assertNull(editor.photoView.selectedElement);
        assertEquals(0, editor.elementsAdapter.getCount());
        assertEquals(View.INVISIBLE, editor.elementsButton.getVisibility());
        assertEquals(View.INVISIBLE, editor.removeButton.getVisibility());
    }

    @Test
    public void aListedGhostTappedIsSelectedAndScrolledIntoView() throws Exception {
        PhotoEditorActivity editor = editing();
        PhotoEditorView view = editor.photoView;
        PhotoEditorView.Element far = Support.addGhost(editor, 0);
        // The first ghost is dragged 400 pixels right before the second is added, so it lies far
        // outside the 320-pixel-wide view.
        Support.touch(view, centreX(far), centreY(far), centreX(far) + 400, centreY(far));
        PhotoEditorView.Element near = Support.addGhost(editor, 1);

        editor.findViewById(R.id.button_elements).performClick();
        Support.idle(1000);
        // Position 0 is the first ghost added.
        editor.elementsList.performItemClick(null, 0, 0);
        Support.idle(1000);

        assertSame(far, view.selectedElement);
        assertTrue(far.selected);
        assertFalse(near.selected);
        // pendingScrollX is the shift that centres the ghost: half the free width minus its
        // current left. A 320 viewport and a 60-wide ghost at left 500 give (320 - 60) / 2 - 500 =
        // -370.
        assertEquals((view.viewport.width() - far.getMappedWidth()) / 2 - far.getMappedLeft(), view.pendingScrollX);
        assertEquals(View.INVISIBLE, editor.elementsList.getVisibility());
    }

    @Test
    public void theGuideShowsEachStepOnceAndHelpShowsTheStepOfTheScreen() throws Exception {
        // No guidesSeen here, so guide step 0 shows on opening.
        PhotoEditorActivity editor = Support.openEditor(Support.photo("guide.jpg", 400, 300).getPath());
        assertTrue(editor.isGuideShowing());
        assertEquals(0, editor.currentGuideStep);

        // the next action dismisses it
        editor.findViewById(R.id.icon_rotate_left).performClick();
        Support.idle(1000);
        assertFalse(editor.isGuideShowing());

        // Help reopens the guide of the current screen, and a second help closes it.
        Support.click(editor, R.string.button_help);
        assertTrue(editor.isGuideShowing());
        assertEquals(0, editor.currentGuideStep);
        Support.click(editor, R.string.button_help);
        Support.idle(1000);
        assertFalse(editor.isGuideShowing());

        // Leaving setup brings step 1.
        editor.findViewById(R.id.icon_rotate_ready).performClick();
        Support.idle(1000);
        assertTrue(editor.isGuideShowing());
        assertEquals(1, editor.currentGuideStep);

        // Step 0 is stored as shown, so a new editor opens without it.
        PhotoEditorActivity again = Support.openEditor(Support.photo("guide.jpg", 400, 300).getPath());
        assertFalse(again.isGuideShowing());
    }

    @Test
    public void theEditorKeepsItsGhostsOnLeavingAndItsPhotoOverAConfigurationChange() throws Exception {
        Support.guidesSeen();
        ActivityController<PhotoEditorActivity> leaving = Support.editorOn(Support.photo("state.jpg", 400, 300).getPath());
        PhotoEditorActivity first = leaving.get();
        // Turned right and confirmed, so rotation 90 becomes part of the saved state.
        first.findViewById(R.id.icon_rotate_right).performClick();
        first.findViewById(R.id.icon_rotate_ready).performClick();
        Support.idle(1000);
        PhotoEditorView.Element ghost = Support.addGhost(first, 0);
        Support.touch(first.photoView, centreX(ghost), centreY(ghost), centreX(ghost) + 20, centreY(ghost) + 10);
        // Hue 90 is set and applied so the restored ghost can be checked for it.
        ghost.hue = 90;
        ghost.applyFilters();
        float placeX = onPhoto(first.photoView, ghost, Matrix.MTRANS_X), placeY = onPhoto(first.photoView, ghost, Matrix.MTRANS_Y);
        Intent intent = first.getIntent();
        // A second editor on the same intent; the first is only paused, and its saved state must
        // reach the second.
        ActivityController<PhotoEditorActivity> controller = Robolectric.buildActivity(PhotoEditorActivity.class, intent);

        leaving.pause();
        controller.setup();
        Support.idle(1000);
        Support.draw(controller.get());

        PhotoEditorView view = controller.get().photoView;
        assertEquals(90, view.bitmapRotation);
        assertEquals(300, view.bitmapWidth);
        assertEquals(1, view.elements.size());
        PhotoEditorView.Element restored = view.elements.get(0);
        assertSame(restored, view.selectedElement);
        assertEquals(ghost.id, restored.id);
        assertEquals(ghost.resId, restored.resId);
        assertEquals(90, restored.hue);
        // Positions are compared in photo pixels within half a pixel, since the new view fits the
        // photo again.
        assertEquals(placeX, onPhoto(view, restored, Matrix.MTRANS_X), 0.5);
        assertEquals(placeY, onPhoto(view, restored, Matrix.MTRANS_Y), 0.5);
        assertEquals(ghost.id, controller.get().elementsAdapter.getItem(0).id);

        Bitmap photo = view.getBitmap();
        // The configuration change must hand over the same Bitmap object rather than decode a new
        // one.
        controller.recreate();
        Support.idle(1000);
        Support.draw(controller.get());
        assertSame(photo, controller.get().photoView.getBitmap());
        assertEquals(90, controller.get().photoView.getBitmapRotation());
        controller.pause();
        // Pausing stores the rotation under BITMAP_ROTATION.
        assertEquals(90, photos().getInt("BITMAP_ROTATION", 0));
    }

    @Test
    public void doneWritesThePhotoWithItsGhostsAndOpensTheResult() throws Exception {
        PhotoEditorActivity editor = editing();
        Support.addGhost(editor, 0);
        // A leftover temporary image and a stored IMAGE_INVISIBLE_PATH, which a successful save
        // must clear.
        File temporary = Support.photo(new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "images_tmp"),
                "invisible.jpg", 10, 10, 0);
        photos().edit().putString("IMAGE_INVISIBLE_PATH", "/somewhere/invisible.jpg").commit();

        // a folder that can't be written to keeps the editor open and says so
        File folder = Support.context().getExternalFilesDir(null), away = new File(folder.getPath() + ".away");
        // The files folder is moved aside and a plain file put in its place, so writing into it
        // fails.
        assertTrue(folder.renameTo(away));
        new FileOutputStream(folder).close();
        editor.findViewById(R.id.button_global_done).performClick();
        Support.waitFor("the failure", () -> editor.loadingPanel.getVisibility() == View.GONE);
        assertEquals(editor.getString(R.string.failure_unable_to_save_image), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(editor).peekNextStartedActivity());
        // A failed save leaves the temporary file in place.
        assertTrue(temporary.exists());
        // The folder is put back for the second attempt.
        assertTrue(folder.delete() && away.renameTo(folder));

        editor.findViewById(R.id.button_global_done).performClick();
        // The loading panel shows at once, and the result screen opens when the background save
        // ends.
        assertEquals(View.VISIBLE, editor.loadingPanel.getVisibility());
        Support.waitFor("the result screen", () -> shadowOf(editor).peekNextStartedActivity() != null);

        Intent result = shadowOf(editor).getNextStartedActivity();
        assertEquals(BitmapReadyActivity.class.getName(), result.getComponent().getClassName());
        String path = result.getStringExtra("IMG_PATH");
        // The name is Ghost_ followed by an 8-digit and a 6-digit group.
        assertTrue(path, new File(path).getName().matches("Ghost_\\d{8}_\\d{6}\\.jpg"));
        Bitmap written = BitmapFactory.decodeFile(path);
        // The written image keeps the photo's full 400 x 300, not the view size.
        assertEquals(400, written.getWidth());
        assertEquals(300, written.getHeight());
        assertFalse(temporary.exists());
        assertNull(photos().getString("IMAGE_INVISIBLE_PATH", null));
    }

    // The rules the editor rests on

    @Test
    public void theSeekBarMapsOntoTheRangeOfEachEffect() throws Exception {
        PhotoEditorActivity editor = editing();
        PhotoEditorView.Element ghost = Support.addGhost(editor, 0);
        SeekBar seekBar = editor.findViewById(R.id.seekbar_transparency);
        editor.findViewById(R.id.button_effects).performClick();
        Support.idle(1000);
        // toPercent truncates: 127 * 100 / 255 = 49.8 gives 49. Transparency 155 on 25..255 shows
        // as (155 - 25) * 100 / 230 = 56.5, so 56.
        assertEquals(49, editor.toPercent(0, 255, 127));
        // transparency 155 of 25 to 255
        assertEquals(56, seekBar.getProgress());

        int[] icons = { R.id.iv_effect_transparent, R.id.iv_effect_hue, R.id.iv_effect_saturation, R.id.iv_effect_brightness, R.id.iv_effect_contrast };
        // Progress p maps to min + (max - min) * p / 100; transparency at 25 is 25 + 230 * 25 /
        // 100 = 25 + 57 = 82.
        int[][] ranges = { { 25, 255 }, { -180, 180 }, { -100, 100 }, { -100, 100 }, { -100, 100 } };
        for (int effect = 0; effect < icons.length; effect++) {
            editor.findViewById(icons[effect]).performClick();
            for (int progress : new int[] { 0, 25, 100 }) {
                slide(seekBar, progress);
                // Transparency is a float, so it is cast for the comparison.
                int[] value = { (int) ghost.transparency, ghost.hue, ghost.saturation, ghost.brightness, ghost.contrast };
                assertEquals("effect " + effect + " at " + progress,
                        ranges[effect][0] + (ranges[effect][1] - ranges[effect][0]) * progress / 100, value[effect]);
            }
        }
    }

    @Test
    public void deselectingTheGhostClosesTheOpenPanel() throws Exception {
        PhotoEditorActivity editor = editing();
        PhotoEditorView.Element ghost = Support.addGhost(editor, 0);
        editor.findViewById(R.id.button_effects).performClick();
        Support.idle(1000);

        // Deselecting with the effects panel open closes the panel and hides the effects button.
        Support.touch(editor.photoView, 2, 2);
        Support.idle(1000);
        assertFalse(editor.effectsOpen);
        assertEquals(View.INVISIBLE, editor.effectsPanel.getVisibility());
        assertEquals(View.INVISIBLE, editor.effectsButton.getVisibility());

        // The ghost is selected again to check the same rule for the transformation panel.
        Support.touch(editor.photoView, centreX(ghost), centreY(ghost));
        Support.idle(1000);
        editor.findViewById(R.id.button_transformation).performClick();
        Support.idle(1000);
        Support.touch(editor.photoView, 2, 2);
        Support.idle(1000);
        assertFalse(editor.transformationOpen);
    }

    @Test
    public void dragsBringTheZoomHintAfterTheFifthAndTheRotateHintAfterTheSixth() throws Exception {
        // Steps 0 to 4 are marked as shown, so only the drag hints can appear.
        for (int step = 0; step <= 4; step++)
            ActivityStateChecker.markGuideShown(Support.context(), step);
        // At xhdpi the screen is 640 pixels wide, which sets the hint width checked below.
        RuntimeEnvironment.setQualifiers("xhdpi");
        PhotoEditorActivity editor = Support.openEditor(Support.photo("drags.jpg", 400, 300).getPath());
        editor.findViewById(R.id.icon_rotate_ready).performClick();
        Support.idle(1000);
        PhotoEditorView.Element ghost = Support.addGhost(editor, 0);

        // Four 1-pixel drags show no guide yet, though dragGuideShown is already set.
        for (int drag = 1; drag <= 4; drag++)
            Support.touch(editor.photoView, centreX(ghost), centreY(ghost), centreX(ghost) + 1, centreY(ghost));
        assertFalse(editor.isGuideShowing());
        assertTrue(editor.dragGuideShown);
        // The fifth drag brings step 6.
        Support.touch(editor.photoView, centreX(ghost), centreY(ghost), centreX(ghost) + 1, centreY(ghost));
        assertTrue(editor.isGuideShowing());
        assertEquals(6, editor.currentGuideStep);
        // three fifths of the 640 pixel wide screen
        ViewGroup hint = (ViewGroup) editor.guideLayout.getChildAt(0);
        // 640 * 3 / 5 = 384.
        assertEquals(384, hint.getChildAt(0).getLayoutParams().width);

        Support.click(editor, R.string.ghost_guide_understand_button);
        Support.idle(1000);
        // After dismissing, the next drag brings step 7.
        Support.touch(editor.photoView, centreX(ghost), centreY(ghost), centreX(ghost) + 1, centreY(ghost));
        assertEquals(7, editor.currentGuideStep);
        assertTrue(editor.isGuideShowing());
    }

    @Test
    public void theTransformationGuideTurnsToItsSecondPageThenCloses() throws Exception {
        PhotoEditorActivity editor = editing();
        Support.addGhost(editor, 0);
        editor.findViewById(R.id.button_transformation).performClick();
        Support.idle(1000);

        Support.click(editor, R.string.button_help);
        // Help with the transformation panel open shows step 4 on its first page, with child 0
        // visible and child 6 hidden.
        assertEquals(4, editor.currentGuideStep);
        assertEquals(View.VISIBLE, editor.guideLayout.getChildAt(0).getVisibility());
        assertEquals(View.INVISIBLE, editor.guideLayout.getChildAt(6).getVisibility());

        // Next switches to the second page, children 6 to 10; a second next closes the guide.
        Support.click(editor, R.string.ghost_guide_next_button);
        assertEquals(View.INVISIBLE, editor.guideLayout.getChildAt(0).getVisibility());
        for (int page2 = 6; page2 <= 10; page2++)
            assertEquals(View.VISIBLE, editor.guideLayout.getChildAt(page2).getVisibility());
        assertTrue(editor.isGuideShowing());

        Support.click(editor, R.string.ghost_guide_next_button);
        Support.idle(1000);
        assertFalse(editor.isGuideShowing());
    }
}
