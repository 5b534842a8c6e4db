package com.selvaren.ghostinphotofreeeditor;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.DashPathEffect;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import app.photo.util.HsvRanges;
import app.photo.util.ImageUtils;
import app.ghost.editor.callbacks.DispatchTouchListener;
import app.ghost.editor.callbacks.DragListener;
import app.ghost.editor.callbacks.ElementSelectionListener;
import app.ghost.GhostItem;
import app.ghost.GhostItems;

import com.selvaren.ghostinphotofreeeditor.activities.PhotoEditorActivity;

import java.util.ArrayList;

@SuppressWarnings("ConstantConditions")
public class PhotoEditorView extends View {

    public static int elementCounter;

    public Context context;

    public Resources resources;

    public int maxBitmapHeight, maxBitmapWidth;
    /**
     * Set on the first draw and used as the lower bound of a viewport pinch.
     */
    public float minScale = 1;

    public float pinchStartDistance;
    public float startAngle;
    public int bitmapRotation, bitmapWidth, bitmapHeight;
    public boolean bitmapRotated;

    /**
     * Empty until onMeasure, so sizes derived from it are 0 before then.
     */
    public Rect viewport = new Rect();

    /**
     * Maps base-bitmap pixels to view pixels. The gestures here only scale and translate it.
     */
    public Matrix matrix = new Matrix();
    public Matrix savedMatrix = new Matrix();

    /**
     * Time of the last ACTION_DOWN. Moves within TWO_TAP_DELAY count into accumulatedDx/Dy.
     */
    public long lastTapTime;

    public Canvas bufferCanvas;

    public Bitmap bitmap, bufferBitmap;

    public ArrayList<Element> elements = new ArrayList<Element>();

    public Paint darkDashPaint, lightDashPaint;

    public ElementSelectionListener elementSelectedListener = null;

    public DragListener loadDoneListener = null;

    /**
     * elementsLock covers adding and drawing elements. bitmapLock covers replacing and drawing the
     * base bitmap.
     */
    public final Object elementsLock = new Object(), bitmapLock = new Object();

    public boolean locked = false;

    public DispatchTouchListener dragListener = null;

    public boolean acceptTouchEvents = true;

    public int primaryPointerId = MotionEvent.INVALID_POINTER_ID;

    public int secondaryPointerId = MotionEvent.INVALID_POINTER_ID;

    public PointF firstPoint = new PointF();
    public PointF secondPoint = new PointF();

    /**
     * 0 before the first touch, then STATE_DRAG or STATE_PINCH. gestureType records what the
     * gesture became, for the hint shown on ACTION_UP.
     */
    public int gestureState = 0;
    public int gestureType = GESTURE_NONE;

    public int touchTarget = 0;

    public Element selectedElement = null;

    private static final int ACTION_DRAG_VIEWPORT = 1;
    private static final int ACTION_DRAG_ELEMENT = 2;

    // Gesture states: one pointer dragging, two pointers pinching/rotating
    private static final int STATE_DRAG = 1;
    private static final int STATE_PINCH = 2;

    /**
     * Set when a pinch drops back to one finger, and cleared only on ACTION_UP or ACTION_CANCEL.
     * For the rest of that gesture the finger left on screen drags nothing.
     */
    public boolean pointerSwitched = false;

    public float accumulatedDx = 0, accumulatedDy = 0;

    private static final int TWO_TAP_DELAY = 350; // milliseconds

    private static final int GESTURE_DRAG = 0;
    private static final int GESTURE_SCALE = 1;
    private static final int GESTURE_ROTATE = 2;

    private static final int GESTURE_NONE = -1;

    /**
     * Shared scratch array. clampHorizontal and clampVertical overwrite it, so values read from it
     * must be used before calling them.
     */
    public float[] matrixValues = new float[9];

    public boolean firstDraw = true;

    /**
     * Pixels still to scroll, consumed by onDraw over several frames.
     */
    public int pendingScrollX = 0, pendingScrollY = 0;

    public PhotoEditorView(Context context, AttributeSet attrs) {

        super(context, attrs);

        // Store the parameters
        this.context = context;
        // Get the resources
        resources = context.getResources();

        /**
         * Initialize the dotted-paint pens
         */
        darkDashPaint = new Paint();
        darkDashPaint.setARGB(200, 0, 0, 0);
        darkDashPaint.setStyle(Paint.Style.STROKE);
        // Dark dashes start 10 pixels into the pattern, filling the gaps of the light dashes.
        darkDashPaint.setPathEffect(new DashPathEffect(new float[]{10, 10}, 10));

        lightDashPaint = new Paint();
        lightDashPaint.setARGB(200, 255, 255, 255);
        lightDashPaint.setStyle(Paint.Style.STROKE);
        lightDashPaint.setPathEffect(new DashPathEffect(new float[]{10, 10}, 0));

        // Portrait uses the short screen side as the max width; landscape uses the long one.
        if (resources.getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            ImageUtils.cacheScreenSize(this.context);
            maxBitmapWidth = ImageUtils.screenMinSide;
            ImageUtils.cacheScreenSize(this.context);
            maxBitmapHeight = ImageUtils.screenMaxSide;
        } else {
            ImageUtils.cacheScreenSize(this.context);
            maxBitmapWidth = ImageUtils.screenMaxSide;
            ImageUtils.cacheScreenSize(this.context);
            maxBitmapHeight = ImageUtils.screenMinSide;
        }
    }

    // Utility method for finding the angle of a line formed by two points
    public final float angleBetween(PointF p1, PointF p2) {
        // Degrees from -180 to 180, in view coordinates where y grows downward.
        float dx = p2.x - p1.x;
        float dy = p2.y - p1.y;
        return ((float) Math.toDegrees(Math.atan2(dy, dx)));
    }

    // Moves all elements by the specified amount
    public final void translateElements(float dx, float dy) {
        for (Element element : elements) {
            element.matrix.postTranslate(dx, dy);
        }
    }

    // Calculates the horizontal translation necessary to
    // ensure the viewport remains on the screen
    public final float clampHorizontal(float dx) {

        // Returns the translation to apply, not a position. If the scaled bitmap fits the view, dx
        // is ignored and the result recenters it. Otherwise dx is cut so no gap opens at either
        // edge. Example with view width 1080 and scaled width 2000: left edge at -100 with dx 150
        // gives 100, so the left edge lands on 0. Left edge at -900 with dx -200 gives -20, so the
        // right edge lands on 1080.
        float res = 0;

        matrix.getValues(matrixValues);
        float localMinX = matrixValues[Matrix.MTRANS_X];

        float scale = matrixValues[Matrix.MSCALE_X];
        float scaledWidth = scale * bitmapWidth;
        float localMaxX = localMinX + scaledWidth;
        float scaledDx = localMinX + dx;
        float screenMaxX = viewport.width();

        if (scaledWidth <= screenMaxX) {
            // The map fits on the screen
            if (localMinX == (screenMaxX - scaledWidth) / 2) {
                res = 0;
            } else {
                // center the map
                res = (screenMaxX - scaledWidth) / 2 - localMinX;
            }
        } else if (scaledDx > 0) {
            // Newly exposed gap to the left
            res = -localMinX;
        } else if (scaledDx + scaledWidth < screenMaxX) {
            // Newly exposed gap to the right
            res = screenMaxX - localMaxX;
        } else {
            // The desired translation is OK
            res = dx;
        }

        return res;
    }

    // Calculates the vertical translation necessary to
    // ensure the viewport remains on the screen
    public final float clampVertical(float dy) {

        // Same rules as clampHorizontal, on the vertical axis.
        float res = 0;

        matrix.getValues(matrixValues);
        float localMinY = matrixValues[Matrix.MTRANS_Y];

        float scale = matrixValues[Matrix.MSCALE_Y];
        float scaledHeight = scale * bitmapHeight;
        float localMaxY = localMinY + scaledHeight;
        float scaledDy = localMinY + dy;
        float screenMaxY = viewport.height();

        if (scaledHeight <= screenMaxY) {
            // The map fits on the screen
            if (localMinY == (screenMaxY - scaledHeight) / 2) {
                res = 0;
            } else {
                // center the map
                res = (screenMaxY - scaledHeight) / 2 - localMinY;
            }
        } else if (scaledDy > 0) {
            // Newly exposed gap at the top
            res = -localMinY;
        } else if (scaledDy + scaledHeight < screenMaxY) {
            // Newly exposed gap at the bottom
            res = screenMaxY - localMaxY;
        } else {
            // The desired translation is OK
            res = dy;
        }

        return res;
    }

    // Utility method for finding the distance between two points
    public final float distance(PointF p1, PointF p2) {
        float x = p2.x - p1.x;
        float y = p2.y - p1.y;
        return (float) Math.sqrt(y * y + x * x);
    }

    // Utility method for finding and selecting the element
    // associated with the specified coordinates
    public final Element findElementAt(PointF coord) {
        synchronized (elementsLock) {
            // Scans from the end because later elements are drawn on top, so the topmost hit wins.
            for (int i = elements.size() - 1; i >= 0; i--) {
                Element element = elements.get(i);
                // Get mapped bounds (compatible with API level < 12)
                element.mappedBounds.set(element.bounds);
                // mapRect returns the axis-aligned box around a rotated element. A touch inside
                // that box but outside the rotated image still selects it.
                element.matrix.mapRect(element.mappedBounds);
                if (element.mappedBounds.contains(coord.x, coord.y))
                    return element;
            }
        }
        return null;
    }

    // Utility method for notifying the element selection listener
    // and deselecting all elements
    public final void notifySelection() {
        // Every flag is cleared first, so at most one element shows an outline. A null selection
        // deselects all.
        for (Element element : elements) {
            element.selected = false;
        }
        if (selectedElement != null) {
            selectedElement.selected = true;
        }
        if (elementSelectedListener != null) {
            elementSelectedListener.onSelectedElementChanged(selectedElement);
        }
    }

    public void setAcceptTouchEvents(boolean acceptTouchEvents) {
        this.acceptTouchEvents = acceptTouchEvents;
    }

    public void setOnDragListener(DispatchTouchListener dragListener) {
        this.dragListener = dragListener;
    }

    public void setOnLoadInstanceDone(DragListener listener) {
        this.loadDoneListener = listener;
    }

    public void setOnElementSelectedListener(ElementSelectionListener listener) {
        elementSelectedListener = listener;
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
        // The bitmap must not be null. Its size is cached for clamping and minScale.
        bitmapWidth = this.bitmap.getWidth();
        bitmapHeight = this.bitmap.getHeight();
        invalidate();
    }

    public Bitmap getBitmap() {
        return this.bitmap;
    }

    public void setBitmapRotation(int rotation) {
        bitmapRotation = rotation;
    }

    public int getBitmapRotation() {
        return bitmapRotation;
    }

    // Rotates the base layer
    public void rotateBitmap(int degrees) {

        // onDraw draws the bitmap under the same lock, so it never draws while the bitmap is being
        // replaced.
        synchronized (bitmapLock) {

            Matrix tmpMatrix = new Matrix();

            tmpMatrix.setRotate(degrees, bitmapWidth / 2, bitmapHeight / 2);

            bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(),
                    bitmap.getHeight(), tmpMatrix, true);

            // Reread because a 90 degree turn swaps them. Clamping, minScale and getReadyBitmap
            // depend on them.
            bitmapWidth = bitmap.getWidth();
            bitmapHeight = bitmap.getHeight();

        }

    }

    public Element getActualSelectedElement() {
        return this.selectedElement;
    }

    // Can be useful when we need to access to elements data (bitmap, transform)!
    public ArrayList<Element> getMyElements() {
        // The live list, not a copy. Changes show on the next draw.
        return elements;
    }

    // Can be useful to store the elements count!
    public int getMyElementsCount() {
        return elements.size();
    }

    // Returns the image as bitmap
    public Bitmap getReadyBitmap() {

        // Initialize the bitmap
        Bitmap res = Bitmap.createBitmap(bitmapWidth, bitmapHeight,
                Bitmap.Config.ARGB_8888);
        // Initialize the bitmap canvas
        Canvas resCanvas = new Canvas(res);
        // Draw the base layer
        resCanvas.drawBitmap(bitmap, 0, 0, null);
        // Calculate the scaling to be applied
        // before each image is drawn
        matrix.getValues(matrixValues);
        // The result has the bitmap's full pixel size. Each element's view matrix is brought back
        // to bitmap pixels: first the view translation is undone, then the view scale. Example:
        // view scale 0.5 and offset (100, 50) turn a screen point (300, 250) into (200, 200), then
        // (400, 400). Only MSCALE_X and the translation are read, which matches the view matrix as
        // long as it is only scaled and translated, as the gestures here do.
        float scale = 1 / matrixValues[Matrix.MSCALE_X];
        // Calculate the translation to be applied
        // before each image is drawn
        float dx = -matrixValues[Matrix.MTRANS_X];
        float dy = -matrixValues[Matrix.MTRANS_Y];

        synchronized (elementsLock) {
            // Initialize a temporary matrix
            Matrix tempMatrix = new Matrix();
            for (Element element : elements) {
                // Update and apply the scaling and translation matrix
                tempMatrix.set(element.matrix);
                // Translate before scale. In the other order the offset would be scaled as well.
                tempMatrix.postTranslate(dx, dy);
                tempMatrix.postScale(scale, scale);
                // Draw the element on the image
                resCanvas.drawBitmap(element.bitmap, tempMatrix, element.paint);
            }
        }
        // Return the image
        return res;
    }

    // Fits the whole bitmap in the view and centres it, on the first frame and after a turn.
    public final void fitBitmap() {
        float minScaleX = (float) viewport.width() / bitmapWidth;
        float minScaleY = (float) viewport.height() / bitmapHeight;
        // minScale fits the whole bitmap inside the view. Example: view 1080x1920 and
        // bitmap 2000x1500 give 0.54 and 1.28, so 0.54. The scaled height of 810 is then
        // centered with dy = (1920 - 810) / 2 = 555.
        minScale = Math.min(minScaleX, minScaleY);
        // Calculate the scaling required to fill the screen
        matrix.setScale(minScale, minScale);

        // Calculate the translation required to center the map
        float dx = clampHorizontal(0);
        float dy = clampVertical(0);

        // Translate the map
        matrix.postTranslate(dx, dy);

        // Translate all elements to maintain position relative to the map
        translateElements(dx, dy);
    }

    @Override
    public void onDraw(Canvas canvas) {
        // Let the superclass draw its own stuff
        super.onDraw(canvas);

        boolean needInvalidate = false;

        // Nothing is drawn until setBitmap and onMeasure have both run, and firstDraw stays set
        // until then.
        if (bitmap != null && bufferCanvas != null) {

            // Apply the pending scroll, halving it on each frame
            if (pendingScrollX != 0 || pendingScrollY != 0) {
                // Each frame moves half of what remains, at least 1 pixel, so the value always
                // reaches zero. Example: 10 is consumed in steps of 5, 2, 1, 1, 1.
                int stepX = Math.max(Math.abs(pendingScrollX) / 2, 1);
                if (pendingScrollX > 0) {
                    pendingScrollX -= stepX;
                } else if (pendingScrollX < 0) {
                    pendingScrollX += stepX;
                    stepX = -stepX;
                } else {
                    stepX = 0;
                }
                int stepY = Math.max(Math.abs(pendingScrollY) / 2, 1);
                if (pendingScrollY > 0) {
                    pendingScrollY -= stepY;
                } else if (pendingScrollY < 0) {
                    pendingScrollY += stepY;
                    stepY = -stepY;
                } else {
                    stepY = 0;
                }
                // The clamped step is truncated to whole pixels. Once it truncates to 0 on an
                // axis, because an edge is reached or the step is under a pixel, that axis's
                // pending scroll is dropped and the frame loop stops.
                int clampedDx = (int) clampHorizontal(stepX);
                int clampedDy = (int) clampVertical(stepY);
                if (clampedDx == 0) {
                    pendingScrollX = 0;
                }
                if (clampedDy == 0) {
                    pendingScrollY = 0;
                }
                matrix.postTranslate(clampedDx, clampedDy);
                translateElements(clampedDx, clampedDy);
                needInvalidate = true;
            }

            // Fill the buffer bitmap with black
            bufferCanvas.drawColor(Color.BLACK);
            // Runs once, on the first frame that has both a bitmap and a measured buffer, so the
            // viewport sizes used below are real.
            if (firstDraw) {
                firstDraw = false;
                // Get access to stored preferences
                SharedPreferences storedPhotos = context.getSharedPreferences("PHOTOS", Context.MODE_PRIVATE);
                int storedRotation = storedPhotos.getInt("BITMAP_ROTATION", 0);
                // A stored rotation is applied only when none is set on this view, so the bitmap
                // is not rotated twice. It runs before minScale, which reads the rotated width and
                // height.
                if (storedRotation != 0 && bitmapRotation == 0) {
                    bitmapRotation = storedRotation;
                    rotateBitmap(storedRotation);
                }
                fitBitmap();

                SharedPreferences storedCoordinate = context.getSharedPreferences("PHOTOS", Context.MODE_PRIVATE);
                // Stored elements are restored only into an empty list. Elements added before the
                // first frame prevent the restore.
                if (elements.size() == 0) {
                    int elementsCount = storedCoordinate.getInt("ELEMENTS_COUNT", 0);
                    if (elementsCount > 0) {
                        matrix.getValues(matrixValues);
                        float storedScale = storedCoordinate.getFloat("BITMAP_SCALE", 1);
                        // Ratio of the current map scale to the scale stored with the elements.
                        float scaleRatio = matrixValues[Matrix.MSCALE_X] / storedScale;
                        float transX = matrixValues[Matrix.MTRANS_X], transY = matrixValues[Matrix.MTRANS_Y];
                        elementCounter = storedCoordinate.getInt("ELEMENT_COUNTER_VALUE", 0);
                        // Read elements info
                        for (int i = 0; i < elementsCount; i++) {

                            Element element = null;

                            String key = "array_" + i + "_RESID";
                            int resId = storedCoordinate.getInt(key, -1);
                            if (resId != -1) {

                                key = "array_" + i + "_ELEMENTID";
                                // Without a stored id the element takes the restored
                                // elementCounter value, and the counter does not advance.
                                int originalID = storedCoordinate.getInt(key, elementCounter);

                                element = new Element(
                                        resId,
                                        HsvRanges.defaultRange[2],
                                        originalID
                                );

                                key = "array_" + i + "_TRANSPARENT";
                                element.transparency = storedCoordinate.getFloat(key,
                                        HsvRanges.defaultRange[2]);

                                key = "array_" + i + "_HUE";
                                element.hue = storedCoordinate.getInt(key, HsvRanges.hueRange[2]);

                                key = "array_" + i + "_BRIGHTNESS";
                                element.brightness = storedCoordinate.getInt(key, HsvRanges.defaultRange[2]);

                                key = "array_" + i + "_CONTRAST";
                                element.contrast = storedCoordinate.getInt(key, HsvRanges.tintRange[2]);

                                key = "array_" + i + "_SATURATION";
                                element.saturation = storedCoordinate.getInt(key, HsvRanges.saturationRange[2]);

                                element.applyFilters();

                                float[] tmpValues = new float[9];
                                boolean incomplete = false;

                                for (int j = 0; j < 9; j++) {
                                    key = "array_" + i + "_MATRIX_" + j;
                                    // Float.MIN_VALUE marks a missing entry. If any of the nine
                                    // values is missing, the element keeps the centered matrix
                                    // from its constructor.
                                    tmpValues[j] = storedCoordinate.getFloat(key, Float.MIN_VALUE);
                                    if (tmpValues[j] == Float.MIN_VALUE) {
                                        incomplete = true;
                                        break;
                                    }
                                }

                                if (!incomplete) {
                                    element.matrix.setValues(tmpValues);
                                    // The stored place is relative to the map's corner: it is
                                    // shifted by the current map offset, then scaled by
                                    // scaleRatio around that offset.
                                    element.matrix.postTranslate(transX, transY);
                                    element.matrix.postScale(scaleRatio, scaleRatio, transX, transY);
                                }

                            }

                            if (element != null) {
                                synchronized (elementsLock) {
                                    elements.add(element);
                                }
                            }
                        }

                        // If the stored id matches no loaded element, nothing is selected.
                        int curElementID = storedCoordinate.getInt("ELEMENT_CURRENT_SELECTED", -1);
                        if (curElementID != -1) {
                            Element selElement = null;
                            for (Element element : elements) {
                                if (element.id == curElementID) {
                                    selElement = element;
                                    break;
                                }
                            }
                            selectedElement = selElement;
                        } else {
                            selectedElement = null;
                        }
                        // Runs after the restore loop, so the selection flags and the listener see
                        // the loaded elements.
                        notifySelection();
                        if (loadDoneListener != null) {
                            PhotoEditorActivity activityRef = ((PhotoEditorActivity) loadDoneListener);
                            // Clear the old list of items in the horizontal recycler view
                            if (activityRef.elementsAdapter.getCount() > 0) {
                                // The list is rebuilt from scratch, so it follows the restored
                                // elements one for one, in order.
                                activityRef.elementsAdapter.clear();
                            }
                            for (Element element : activityRef.photoView.getMyElements()) {
                                int resId = element.resId;
                                // Fall back to the first ghost when no drawable matches
                                GhostItem ghost = GhostItems.ghosts[0];
                                for (int i = 0; i < GhostItems.ghosts.length; i++) {
                                    if (GhostItems.ghosts[i].drawableRes == resId) {
                                        ghost = GhostItems.ghosts[i];
                                        break;
                                    }
                                }
                                activityRef.addElementToList(ghost, element.id);
                            }
                        }
                        invalidate();
                    }
                }
            } else if (bitmapRotated) {
                // A turn in setup swaps the bitmap's width and height, so it is fitted again as
                // on the first frame.
                bitmapRotated = false;
                fitBitmap();
            }
            // Draw the base layer
            synchronized (bitmapLock) {
                // Base layer first, then elements in list order on top.
                bufferCanvas.drawBitmap(bitmap, matrix, null);
            }

            // Draw image elements
            synchronized (elementsLock) {
                for (Element element : elements) {
                    // Draw the image associate with this marker
                    element.draw(bufferCanvas);
                }
            }

            // Draw the buffer bitmap to the screen
            canvas.drawBitmap(bufferBitmap, 0, 0, null);

        }

        // Requesting another frame keeps the pending scroll moving. This stops once both pending
        // values are 0.
        if (needInvalidate)
            invalidate();

    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        // The buffer is recreated only when the size changes. The map matrix and minScale are not
        // refit here.
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);

        // Sanity check
        if (width > 0 && height > 0) {
            // Make sure we're not recreating the bitmap unnecessarily
            if (width != viewport.width() || height != viewport.height()) {
                // Record the dimensions
                viewport.set(0, 0, width, height);
                // Re-create the buffer bitmap
                bufferBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
                // Re-create the buffer canvas
                bufferCanvas = new Canvas(bufferBitmap);
            }
        }

        setMeasuredDimension(widthMeasureSpec, heightMeasureSpec);

    }

    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Always returns true, even when locked or not accepting touches, so events are consumed
        // and not passed on.
        if (!locked) {
            if (acceptTouchEvents) {

                // Store current touch event action
                int action = event.getActionMasked();

                switch (action) {
                    case MotionEvent.ACTION_DOWN:
                        try {
                            // Reset gesture type
                            gestureType = GESTURE_NONE;

                            // Store the initial drag coordinate
                            int pointerIndex = event.getActionIndex();
                            firstPoint.set(event.getX(pointerIndex), event.getY(pointerIndex));
                            primaryPointerId = event.getPointerId(pointerIndex);

                            // The second pointer will be nonexistent during a drag
                            gestureState = STATE_DRAG;

                            // Determine whether we are selecting an element
                            selectedElement = findElementAt(firstPoint);
                            // Touching empty space deselects. The target stays fixed until a
                            // second finger lands.
                            if (selectedElement == null) {
                                touchTarget = ACTION_DRAG_VIEWPORT;
                            } else {
                                touchTarget = ACTION_DRAG_ELEMENT;
                            }
                            // Update selection state of the elements
                            notifySelection();

                            // Reset the two-tap condition timer
                            lastTapTime = System.currentTimeMillis();
                            // Reset cumulative displacement variables
                            accumulatedDx = 0;
                            accumulatedDy = 0;
                            // Force a redraw
                            invalidate();
                        } catch (Exception e) {
                        }
                        break;
                    case MotionEvent.ACTION_POINTER_DOWN:
                        try {
                            // If this is the second finger, we're changing gesture state
                            if (gestureState == STATE_DRAG && secondaryPointerId == MotionEvent.INVALID_POINTER_ID) {
                                // Store the initial scaling/rotate coordinates
                                int pointerIndex = event.getActionIndex();
                                // Only the second finger starts a pinch. Further fingers matter
                                // only when one lifts.
                                secondPoint.set(event.getX(pointerIndex), event.getY(pointerIndex));
                                // Calculate the initial spread
                                pinchStartDistance = distance(firstPoint, secondPoint);
                                // Store the current angle of rotation
                                startAngle = angleBetween(firstPoint, secondPoint);
                                secondaryPointerId = event.getPointerId(pointerIndex);
                                // If the time between single taps was short enough,
                                // accept the current drag into the map
                                if (System.currentTimeMillis() - lastTapTime <= TWO_TAP_DELAY) {
                                    // Within 350 ms of the first touch, the drag applied so far is
                                    // moved back by its accumulated amount. A quick second finger
                                    // then starts the pinch from where the map or element was at
                                    // touch down. For the viewport the amount goes through the
                                    // clamps first.
                                    if (accumulatedDx != 0 || accumulatedDy != 0) {
                                        // Accept the current drag into the map
                                        if (touchTarget == ACTION_DRAG_VIEWPORT) {
                                            accumulatedDx = clampHorizontal(accumulatedDx);
                                            accumulatedDy = clampVertical(accumulatedDy);
                                            matrix.postTranslate(-accumulatedDx, -accumulatedDy);
                                            translateElements(-accumulatedDx, -accumulatedDy);
                                        } else if (selectedElement != null && selectedElement.matrix != null) {
                                            selectedElement.matrix.postTranslate(-accumulatedDx, -accumulatedDy);
                                        }
                                        // Reset cumulative coordinates
                                        accumulatedDx = 0;
                                        accumulatedDy = 0;
                                    }
                                    // Ensure the two-tap condition is false in order to avoid the
                                    // possibility of clearing future non-two-tap accumulations
                                    lastTapTime = System.currentTimeMillis() - TWO_TAP_DELAY;
                                }
                                // Since this is an action down, ensure the selected element is valid
                                if (touchTarget == ACTION_DRAG_VIEWPORT) {
                                    // Determine whether there is an element at the location of the touch
                                    selectedElement = findElementAt(secondPoint);
                                    // If the first finger was on the map and the second lands on
                                    // an element, the pinch moves to that element.
                                    if (selectedElement != null) {
                                        // Update the touch target
                                        touchTarget = ACTION_DRAG_ELEMENT;
                                        // Update selection state of the elements
                                        notifySelection();
                                    }
                                }
                                // Backup the original matrix (viewport matrix or element matrix, depending)
                                if (touchTarget == ACTION_DRAG_VIEWPORT) {
                                    // Backup the matrix
                                    savedMatrix.set(matrix);
                                    // Backup all element matrices
                                    for (Element element : elements) {
                                        // All element matrices are saved for a viewport pinch,
                                        // because each move rebuilds them from startMatrix.
                                        element.startMatrix.set(element.matrix);
                                    }
                                } else if (selectedElement != null && selectedElement.matrix != null) {
                                    // Backup the element matrix
                                    selectedElement.startMatrix.set(selectedElement.matrix);
                                }
                                // Update the state of the gesture
                                gestureState = STATE_PINCH;
                            }
                        } catch (Exception e) {
                        }
                        break;
                    case MotionEvent.ACTION_MOVE:
                        try {
                            // If the primary pointer is gone, the index is -1 and reading it
                            // throws, so that move is ignored.
                            int pointerIndex = event.findPointerIndex(primaryPointerId);
                            float x, y;
                            try {
                                x = event.getX(pointerIndex);
                                y = event.getY(pointerIndex);
                            } catch (IllegalArgumentException ex) {
                                break;
                            }
                            // Handle the supported touch gesture states
                            if (gestureState == STATE_DRAG) {
                                // Set drag gesture type
                                gestureType = GESTURE_DRAG;
                                // Calculate the displacement from the last touch coordinate
                                if (!pointerSwitched) {
                                    // firstPoint is reset after every move, so dx and dy are the
                                    // step since the previous event, not since touch down.
                                    // accumulatedDx/Dy add these steps only during the first 350
                                    // ms after ACTION_DOWN.
                                    float dx = x - firstPoint.x;
                                    float dy = y - firstPoint.y;
                                    // If the time between single taps was short enough,
                                    if (System.currentTimeMillis() - lastTapTime < TWO_TAP_DELAY) {
                                        // Accumulate cumulative displacement values
                                        accumulatedDx += dx;
                                        accumulatedDy += dy;
                                    }
                                    // Apply the displacement to its target
                                    if (touchTarget == ACTION_DRAG_VIEWPORT) {
                                        // Calculate the translation required to ensure the map movement is contained to the view
                                        dx = clampHorizontal(dx);
                                        // Viewport drags go through the clamps. Element drags are
                                        // not limited.
                                        dy = clampVertical(dy);
                                        // Apply the drag viewport
                                        matrix.postTranslate(dx, dy);
                                        // Translate all elements to maintain position relative to the map
                                        translateElements(dx, dy);
                                    } else if (selectedElement != null && selectedElement.matrix != null) {
                                        // Apply the drag viewport
                                        selectedElement.matrix.postTranslate(dx, dy);
                                    }
                                }
                                // Update the primary pointer coordinates
                                firstPoint.set(x, y);
                            } else if (gestureState == STATE_PINCH) {
                                // Calculate the current pointer coordinates
                                pointerIndex = event.findPointerIndex(secondaryPointerId);
                                // Only an element pinch also rotates. The viewport pinch scales
                                // without rotating.
                                float x2 = event.getX(pointerIndex);
                                float y2 = event.getY(pointerIndex);
                                // Determine the map center coordinates
                                float centerX = (x2 + x) / 2;
                                float centerY = (y2 + y) / 2;
                                // Update the primary and secondary coordinates
                                firstPoint.set(x, y);
                                secondPoint.set(x2, y2);
                                // Calculate the new spread
                                float newSpread = distance(firstPoint, secondPoint);
                                // Calculate the translation necessary to scale from the center the screen...
                                float scaleBy = newSpread / pinchStartDistance;
                                // Determine whether a scaling gesture has taken place
                                if (scaleBy > 1.2 || scaleBy < 0.8) {
                                    // Set scale gesture type
                                    gestureType = GESTURE_SCALE;
                                }
                                // Restore the original viewport matrix
                                if (touchTarget == ACTION_DRAG_VIEWPORT) {
                                    // Scale the viewport
                                    matrix.set(savedMatrix);
                                    // Calculate the minimum scaling factor
                                    matrix.getValues(matrixValues);
                                    // Every move rebuilds from savedMatrix and from each element's
                                    // startMatrix, so the result depends only on the current
                                    // spread and rounding does not build up. Scale is kept within
                                    // minScale and 4. Example: saved scale 0.54, minScale 0.54 and
                                    // scaleBy 0.5 would give 0.27, so scaleBy becomes 1. Saved
                                    // scale 3 with scaleBy 2 would give 6, so scaleBy becomes 4 /
                                    // 3.
                                    float curScale = matrixValues[Matrix.MSCALE_X] * scaleBy;
                                    if (curScale < minScale) {
                                        scaleBy = minScale / matrixValues[Matrix.MSCALE_X];
                                    } else if (curScale > 4) {
                                        scaleBy = 4 / matrixValues[Matrix.MSCALE_X];
                                    }
                                    // Update the viewport matrix
                                    matrix.postScale(scaleBy, scaleBy, centerX, centerY);
                                    // Apply the scale to all of the elements
                                    for (Element element : elements) {
                                        // Restore the matrix
                                        element.matrix.set(element.startMatrix);
                                        // Apply the scale
                                        element.matrix.postScale(scaleBy, scaleBy, centerX, centerY);
                                    }
                                    // Calculate the translation required to make the concatenated matrix be contained to the view
                                    float dx = clampHorizontal(0);
                                    // With a zero request the clamps return only the correction
                                    // that closes an edge gap or recenters a map smaller than the
                                    // view. The same correction goes to every element so they stay
                                    // pinned to the map.
                                    float dy = clampVertical(0);
                                    // Update the viewport matrix
                                    matrix.postTranslate(dx, dy);
                                    // Translate all elements to maintain position relative to the map
                                    translateElements(dx, dy);
                                } else if (selectedElement != null && selectedElement.matrix != null) {
                                    // Restore the matrix
                                    selectedElement.matrix.set(selectedElement.startMatrix);
                                    // Apply the scale
                                    selectedElement.matrix.postScale(scaleBy, scaleBy, centerX, centerY);
                                    // Calculate the rotation angle
                                    float angle = angleBetween(firstPoint, secondPoint) - startAngle;
                                    // Apply the rotation
                                    selectedElement.matrix.postRotate(angle, centerX, centerY);
                                    // Determine whether a rotation gesture has taken place
                                    if (angle / startAngle > 0.2 || angle / startAngle < -0.2) {
                                        // Set rotate gesture type
                                        gestureType = GESTURE_ROTATE;
                                    }
                                }
                            }
                            // Force a redraw
                            invalidate();
                        } catch (Exception e) {
                        }
                        break;
                    case MotionEvent.ACTION_POINTER_UP:
                        try {
                            // Determine which pointer went up
                            int pointerIndex = event.getActionIndex();
                            int pointerId = event.getPointerId(pointerIndex);
                            // Determine how many pointers are still touching the screen
                            int remainingPointers = event.getPointerCount();
                            // If two pointers remain, we are switching pointers
                            if (remainingPointers == 2) {
                                // Determine which pointer index is still touching the screen
                                if (pointerIndex == 0) {
                                    // During ACTION_POINTER_UP the pointer count still includes
                                    // the finger being lifted. A count of 2 therefore means
                                    // exactly one finger stays, and its index is simply the other
                                    // of 0 and 1.
                                    pointerIndex = 1;
                                } else {
                                    pointerIndex = 0;
                                }
                                // Store the new primary touch coordinates
                                firstPoint.set(event.getX(pointerIndex), event.getY(pointerIndex));
                                primaryPointerId = event.getPointerId(pointerIndex);
                                // The second pointer will be nonexistent during this switch
                                secondaryPointerId = MotionEvent.INVALID_POINTER_ID;
                                // Reset the drag gesture
                                gestureState = STATE_DRAG;
                                // Set the pointerSwitched flag (we use this to avoid
                                // calculating drag displacement after switching pointers)
                                pointerSwitched = true;
                            } else if (pointerId == primaryPointerId) {
                                // If the primary finger was lifted, another remaining pointer takes its place
                                primaryPointerId = MotionEvent.INVALID_POINTER_ID;
                                // With three or more fingers down, the first pointer that is
                                // neither the lifted one nor the current partner becomes the new
                                // primary. The start spread and saved matrices are then rebased, so
                                // the next move measures scale from the new pair's current spread.
                                pointerIndex = 0;
                                for (int i = 0; i < remainingPointers; i++) {
                                    int id = event.getPointerId(i);
                                    if (id != pointerId && id != secondaryPointerId) {
                                        pointerIndex = i;
                                        break;
                                    }
                                }
                                firstPoint.set(event.getX(pointerIndex), event.getY(pointerIndex));
                                primaryPointerId = event.getPointerId(pointerIndex);
                                // Recalculate the original spread
                                pinchStartDistance = distance(firstPoint, secondPoint);
                                // Backup the original matrix (viewport matrix or element matrix, depending)
                                if (touchTarget == ACTION_DRAG_VIEWPORT) {
                                    // Backup the matrix
                                    savedMatrix.set(matrix);
                                    // Backup all element matrices
                                    for (Element element : elements) {
                                        element.startMatrix.set(element.matrix);
                                    }
                                } else if (selectedElement != null && selectedElement.matrix != null) {
                                    // Backup the element matrix
                                    selectedElement.startMatrix.set(selectedElement.matrix);
                                }
                            } else if (pointerId == secondaryPointerId) {
                                // If the secondary finger was lifted, another remaining pointer takes its place
                                secondaryPointerId = MotionEvent.INVALID_POINTER_ID;
                                pointerIndex = 0;
                                for (int i = 0; i < remainingPointers; i++) {
                                    int id = event.getPointerId(i);
                                    if (id != pointerId && id != primaryPointerId) {
                                        pointerIndex = i;
                                        break;
                                    }
                                }
                                secondPoint.set(event.getX(pointerIndex), event.getY(pointerIndex));
                                secondaryPointerId = event.getPointerId(pointerIndex);
                                // Recalculate the original spread
                                pinchStartDistance = distance(firstPoint, secondPoint);
                                // Backup the original matrix (viewport matrix or element matrix, depending)
                                if (touchTarget == ACTION_DRAG_VIEWPORT) {
                                    // Backup the matrix
                                    savedMatrix.set(matrix);
                                    // Backup all element matrices
                                    for (Element element : elements) {
                                        element.startMatrix.set(element.matrix);
                                    }
                                } else if (selectedElement != null && selectedElement.matrix != null) {
                                    // Backup the element matrix
                                    selectedElement.startMatrix.set(selectedElement.matrix);
                                }
                            }
                        } catch (Exception e) {
                        }
                        break;
                    case MotionEvent.ACTION_CANCEL:
                    case MotionEvent.ACTION_UP:
                        // Reset pointer IDs
                        primaryPointerId = MotionEvent.INVALID_POINTER_ID;
                        // gestureState is left as is for the hint check and is set again on the
                        // next ACTION_DOWN.
                        secondaryPointerId = MotionEvent.INVALID_POINTER_ID;
                        // Reset pointer switched flag
                        pointerSwitched = false;
                        // The hint is shown only if the gesture ended in STATE_DRAG, with the last
                        // recorded gestureType.
                        try {
                            // Report the finished single-pointer gesture to the drag listener, if available
                            if (dragListener != null && gestureState == STATE_DRAG) {
                                ((PhotoEditorActivity) dragListener).showTouchHint(gestureType);
                            }
                        } catch (Exception e) {
                        }
                        break;
                    default:
                        break;
                }
                return true;
            }
        }
        return true;
    }

    // An image layer placed over the base bitmap
    public class Element {
        /**
         * Inner class that reads the view's resources, context, viewport and max sizes. Construct
         * it only after the view is measured.
         */
        public Bitmap bitmap = null;
        public Matrix startMatrix = new Matrix();
        public boolean selected = false;
        public RectF mappedBounds = new RectF();
        public RectF bounds = new RectF();
        public Paint paint = new Paint();
        public ColorMatrix colorMatrix = new ColorMatrix();
        public int hue = HsvRanges.hueRange[2];
        public int saturation = HsvRanges.saturationRange[2];
        public int brightness = HsvRanges.valueRange[2];
        public int contrast = HsvRanges.tintRange[2];
        public int id;
        public int resId;
        /**
         * Maps element-bitmap pixels to view pixels. startMatrix keeps its value from the start of
         * a pinch.
         */
        public Matrix matrix;
        public float transparency;
        public int width;
        public int height;

        public Element(int resId, int transparency, int elementId) {
            // A negative id means a brand new element
            if (elementId == -1) {
                // -1 takes the next value of the static counter, which all views share.
                id = PhotoEditorView.elementCounter++;
            } else {
                id = elementId;
            }
            this.resId = resId;
            this.matrix = new Matrix();
            this.transparency = transparency;
            // Read the drawable dimensions without decoding it
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            // Reads only the dimensions; no pixels are decoded.
            BitmapFactory.decodeResource(resources, this.resId, options);
            int outWidth = options.outWidth;
            int outHeight = options.outHeight;
            // Decode a scaled-down bitmap when the drawable is larger than half the screen
            if (outWidth > outHeight) {
                // Only the longer side is limited, to half the max bitmap size for this
                // orientation. A square drawable matches neither branch and is decoded at full
                // size below.
                int maxWidth = maxBitmapWidth / 2;
                if (outWidth > maxWidth) {
                    bitmap = ImageUtils.decodeScaledBitmap(context, null, resId, maxWidth, -1, false);
                }
            }
            if (outHeight > outWidth) {
                int maxHeight = maxBitmapHeight / 2;
                if (outHeight > maxHeight) {
                    bitmap = ImageUtils.decodeScaledBitmap(context, null, resId, -1, maxHeight, false);
                }
            }
            if (bitmap == null) {
                bitmap = BitmapFactory.decodeResource(resources, this.resId);
            }
            width = bitmap.getWidth();
            height = bitmap.getHeight();
            // Fit the longer side into half of the viewport and center it
            float targetSize;
            int sourceSize;
            if (width > height) {
                // The longer side fills half the view. Example: a 540x360 bitmap in a 1080-wide
                // view gets target 540 and scale 1, then x offset (1080 - 540) / 2 = 270. With an
                // unmeasured viewport the scale is 0.
                targetSize = viewport.width() / 2.0f;
                sourceSize = width;
            } else {
                targetSize = viewport.height() / 2.0f;
                sourceSize = height;
            }
            float scale = targetSize / sourceSize;
            matrix.postScale(scale, scale);
            int scaledWidth = (int) (width * scale);
            int scaledHeight = (int) (height * scale);
            // Integer division, so the center can be off by half a pixel.
            matrix.postTranslate((viewport.width() - scaledWidth) / 2, (viewport.height() - scaledHeight) / 2);
            // In element-bitmap pixels. Hit tests and outlines map them through matrix.
            bounds.set(0, 0, width, height);
            applyFilters();
        }

        // Rebuilds the color filter from hue, saturation, brightness, contrast and transparency
        public final void applyFilters() {
            // Starts from identity on each call, so repeated calls do not stack. postConcat
            // applies each later matrix after the earlier ones: hue, saturation, brightness,
            // contrast, then alpha. A step is skipped when its value equals entry [2] of its
            // range.
            colorMatrix.reset();

            if (hue != HsvRanges.hueRange[2]) {
                // The normalized hue becomes radians with 180 as a half turn, then colors are
                // rotated with weights 0.213, 0.715 and 0.072. Each row sums to 1, so grays are
                // unchanged. Example: 90 gives a quarter turn.
                float angle = ImageUtils.clamp(hue, 180.0f) / 180.0f * (float) Math.PI;
                if (angle != 0) {
                    float cos = (float) Math.cos(angle);
                    float sin = (float) Math.sin(angle);
                    float greenBase = cos * -0.715f + 0.715f;
                    float blueBase = -0.072f * cos + 0.072f;
                    float redBase = -0.213f * cos + 0.213f;
                    float[] values = {
                            sin * -0.213f + (0.787f * cos + 0.213f), -0.715f * sin + greenBase, sin * 0.928f + blueBase, 0, 0,
                            0.143f * sin + redBase, 0.14f * sin + (0.28500003f * cos + 0.715f), -0.283f * sin + blueBase, 0, 0,
                            -0.787f * sin + redBase, 0.715f * sin + greenBase, sin * 0.072f + (cos * 0.928f + 0.072f), 0, 0,
                            0, 0, 0, 1, 0,
                            0, 0, 0, 0, 1
                    };
                    colorMatrix.postConcat(new ColorMatrix(values));
                }
            }

            if (saturation != HsvRanges.saturationRange[2]) {
                float value = ImageUtils.clamp(saturation, 100.0f);
                if (value != 0) {
                    // Positive values are tripled, negative ones are not. Example: 50 gives x =
                    // 2.5, -50 gives 0.5, and -100 gives 0, which leaves only luminance with
                    // weights 0.3086, 0.6094 and 0.082.
                    float x = (value > 0 ? value * 3.0f : value) / 100.0f + 1.0f;
                    float inverse = 1.0f - x;
                    float lumR = 0.3086f * inverse;
                    float lumG = 0.6094f * inverse;
                    float lumB = inverse * 0.082f;
                    float[] values = {
                            lumR + x, lumG, lumB, 0, 0,
                            lumR, lumG + x, lumB, 0, 0,
                            lumR, lumG, lumB + x, 0, 0,
                            0, 0, 0, 1, 0,
                            0, 0, 0, 0, 1
                    };
                    colorMatrix.postConcat(new ColorMatrix(values));
                }
            }

            if (brightness != HsvRanges.valueRange[2]) {
                float value = ImageUtils.clamp(brightness, 100.0f);
                if (value != 0) {
                    // Adds the value to each color channel in 0 to 255 units. Alpha is untouched.
                    float[] values = {
                            1, 0, 0, 0, value,
                            0, 1, 0, 0, value,
                            0, 0, 1, 0, value,
                            0, 0, 0, 1, 0,
                            0, 0, 0, 0, 1
                    };
                    colorMatrix.postConcat(new ColorMatrix(values));
                }
            }

            if (contrast != HsvRanges.tintRange[2]) {
                int value = (int) ImageUtils.clamp(contrast, 100.0f);
                if (value != 0) {
                    float x;
                    if (value < 0) {
                        // Negative values narrow the range linearly. Example: -50 gives x = 63.5,
                        // scale 0.5 and offset 31.75, so 0 maps to 31.75 and 255 to 159.25.
                        x = value / 100.0f * 127 + 127;
                    } else {
                        float fraction = value % 1;
                        float delta;
                        if (fraction == 0) {
                            // Positive values index contrastTable by the integer value, so they
                            // must stay within the table length.
                            delta = (float) ImageUtils.contrastTable[value];
                        } else {
                            double[] table = ImageUtils.contrastTable;
                            int index = value << 0;
                            float low = (1.0f - fraction) * (float) table[index];
                            delta = (float) table[index + 1] * fraction + low;
                        }
                        x = delta * 127.0f + 127.0f;
                    }
                    float scale = x / 127.0f;
                    float offset = (127.0f - x) * 0.5f;
                    float[] values = {
                            scale, 0, 0, 0, offset,
                            0, scale, 0, 0, offset,
                            0, 0, scale, 0, offset,
                            0, 0, 0, 1, 0,
                            0, 0, 0, 0, 1
                    };
                    colorMatrix.postConcat(new ColorMatrix(values));
                }
            }

            if (transparency != HsvRanges.defaultRange[2]) {
                // Alpha is multiplied by transparency / 255. Example: 128 gives about half of the
                // drawn alpha.
                float[] values = {
                        1, 0, 0, 0, 0,
                        0, 1, 0, 0, 0,
                        0, 0, 1, 0, 0,
                        0, 0, 0, transparency / 255.0f, 0,
                        0, 0, 0, 0, 1
                };
                colorMatrix.postConcat(new ColorMatrix(values));
            }

            // A new filter is installed on each call. Changes to the fields show only after
            // applyFilters runs again.
            paint.setColorFilter(new ColorMatrixColorFilter(colorMatrix));
        }

        // Draws the element and, when selected, its dashed outline
        public void draw(Canvas canvas) {
            // Local copy, so the null check and the draw use the same reference.
            Bitmap elementBitmap = bitmap;
            if (elementBitmap != null) {
                canvas.drawBitmap(elementBitmap, matrix, paint);
                if (selected) {
                    mappedBounds.set(bounds);
                    matrix.mapRect(mappedBounds);
                    // Both passes use the same 10 on, 10 off pattern, with phase 0 for light and
                    // 10 for dark. The dashes alternate light and dark, so the outline shows on
                    // any background.
                    canvas.drawRect(mappedBounds, lightDashPaint);
                    canvas.drawRect(mappedBounds, darkDashPaint);
                }
            }
        }

        /**
         * Screen-space box of the element, axis-aligned when rotated and truncated to int. Each of
         * these getters overwrites mappedBounds.
         */
        public int getMappedHeight() {
            mappedBounds.set(bounds);
            matrix.mapRect(mappedBounds);
            return (int) mappedBounds.height();
        }

        public int getMappedWidth() {
            mappedBounds.set(bounds);
            matrix.mapRect(mappedBounds);
            return (int) mappedBounds.width();
        }

        public int getMappedLeft() {
            mappedBounds.set(bounds);
            matrix.mapRect(mappedBounds);
            return (int) mappedBounds.left;
        }

        public int getMappedTop() {
            mappedBounds.set(bounds);
            matrix.mapRect(mappedBounds);
            return (int) mappedBounds.top;
        }
    }

}
