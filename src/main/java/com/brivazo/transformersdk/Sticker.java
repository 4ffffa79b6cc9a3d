/*
 * Wraps a content view in a selectable sticker that the user can drag, scale, rotate, mirror and
 * delete. Scale resizes the content's layout params, while rotation and mirroring are applied only
 * at draw time; after each change onRotationChanged sizes the wrapper to the rotated box plus one
 * handle and places the hit rects of the four corner handles. onTouchEvent reads handle hits on
 * press, lets presses on transparent pixels over other stickers fall through, starts a drag only
 * inside the corner outline, and maps the bottom-right handle's distance and angle from the centre
 * to scale and rotation. Drags and transforms are bracketed by onOperationStart and onOperationEnd
 * on globalOperationListener.
 */
package com.brivazo.transformersdk;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.brivazo.transformersdk.data.StickerData;
import com.brivazo.transformersdk.util.GeometryUtils;

public class Sticker extends TransformView implements ScaleGestureDetector.OnScaleGestureListener {
    protected ScaleGestureDetector scaleDetector;

    private StickerData stickerData;

    private View contentView;

    /**
     * Current scale, kept at or above minScale and capped at maxScale only under limitInBoundary;
     * onRotationChanged keeps rotation strictly between -360 and 360.
     */
    private float scale;
    private float rotation;
    /**
     * The initial content size, never changed, so getContentMatrix scales it by scale to reach the
     * drawn size.
     */
    private int[] contentSize;

    private static int touchSlop;
    private static int lineWidth = 2;
    private static int borderColor = Color.parseColor("#ccffffff");
    private Paint paint;

    /**
     * Selection before the current press: an UP with no operation clicks only when the sticker was
     * already selected.
     */
    private boolean wasSelectedOnDown;
    private boolean flipped;

    /**
     * Unscaled content size from the data; scale multiplies these.
     */
    private int initialWidth;
    private int initialHeight;
    /**
     * Wrapper centre from the last layout; adding the view translation gives the current centre.
     */
    private int startX;
    private int startY;
    /**
     * Angle and distance from the centre to the content's bottom-right corner at scale 1, the
     * reference for the transform handle.
     */
    private float startAngle;
    private float startDistance;
    /**
     * Last rotation set through the transform handle; pinch scaling reapplies it.
     */
    private float currentRotation;
    private float minScale;
    private float maxScale;

    /**
     * TRANSFORM, CLOSE and HFLIP come from a handle hit on press, DRAG from a move; operation
     * stays null until one applies and is reset on UP and CANCEL.
     */
    enum OPERATION {
        DRAG, TRANSFORM, CLOSE, HFLIP
    }

    private OPERATION operation;

    /**
     * Drawing rects for the handles, rebuilt in dispatchDraw inside the rotated canvas; touches
     * are tested against the RectF fields below instead.
     */
    private Rect closeRect;

    private Rect transformRect;

    private Rect hflipRect;

    /**
     * Hit areas in the wrapper's own coordinates, centred on the rotated content corners: close
     * top-left, transform bottom-right, flip top-right. bottomLeftHandleRect has no drawn handle
     * and only closes the outline that isNearRectangle tests.
     */
    private RectF closeHandleRect;

    private RectF transformHandleRect;

    private RectF flipHandleRect;

    private RectF bottomLeftHandleRect;

    /**
     * The unscaled content at the origin, mapped by boundsMatrix to find the rotated box.
     */
    private RectF contentRect;

    private int handleSize;

    private Drawable closeDrawable;
    private Drawable transformDrawable;
    private Drawable flipDrawable;

    /**
     * Last point sampled in the content's drawing cache, written by shouldPassThrough and
     * getPixelAt.
     */
    private int touchX;
    private int touchY;
    /**
     * Set when a pinch begins and cleared only on UP, so moves are ignored for the rest of that
     * gesture.
     */
    private boolean scaling;

    /**
     * operationStarted records that onOperationStart fired, so onOperationEnd fires only to match
     * it; lastOperation stops a second start within the gesture.
     */
    private boolean operationStarted;
    private OPERATION lastOperation;
    Matrix contentMatrix;
    /**
     * When true, moveBy keeps the centre inside bounds and scale is capped at maxScale.
     */
    private boolean limitInBoundary;

    private Matrix boundsMatrix;

    private static final float MIN_SCALE = 0.3f;
    private static final float MAX_SCALE = 3.0f;
    private static final int HANDLE_SIZE_DP = 24;

    /**
     * Wraps content at the data's size (w x h), centred on the stage, with half a handle of room
     * around it. The data is copied; exportData returns its current state.
     */
    public Sticker(Context context, StickerData data, View content) {
        super(context);
        stickerData = data.clone();
        contentView = content;
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        handleSize = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, HANDLE_SIZE_DP,
                getResources().getDisplayMetrics());
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(lineWidth);
        paint.setColor(borderColor);
        scaleDetector = new ScaleGestureDetector(context, this);
        closeDrawable = getResources().getDrawable(ResourceIds.DrawableIds.close_btn_bg);
        transformDrawable = getResources().getDrawable(ResourceIds.DrawableIds.transform_btn_bg);
        flipDrawable = getResources().getDrawable(ResourceIds.DrawableIds.sticker_btn_hflip);

        initialWidth = data.w;
        initialHeight = data.h;
        contentSize = new int[] {initialWidth, initialHeight};
        contentRect = new RectF(0, 0, initialWidth, initialHeight);
        closeHandleRect = new RectF();
        transformHandleRect = new RectF();
        flipHandleRect = new RectF();
        bottomLeftHandleRect = new RectF();
        boundsMatrix = new Matrix();
        scale = 1.0f;
        minScale = MIN_SCALE;
        maxScale = MAX_SCALE;
        // The transform handle starts on the content's bottom-right corner: its distance and
        // angle from the centre stand for scale 1 and rotation 0.
        startDistance = GeometryUtils.distance(0, 0, initialWidth / 2, initialHeight / 2);
        // Example: 200x100 content gives the distance from (0,0) to (100,50), about 111.8.
        startAngle = GeometryUtils.angleOfLine(0, 0, initialWidth / 2, initialHeight / 2, 0);

        // Centred in the wrapper, so the content's left and top equal the offsets that
        // onRotationChanged adds to the handle positions.
        LayoutParams contentParams = new LayoutParams(initialWidth, initialHeight);
        contentParams.addRule(CENTER_IN_PARENT);
        addView(content, contentParams);
        // onRotationChanged sizes it and lays out the handles.
        setLayoutParams(new FrameLayout.LayoutParams(0, 0, Gravity.CENTER));
        onRotationChanged(0);
    }

    /**
     * The centre the translation starts from, in the stage's coordinates.
     */
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        // Layout positions ignore translation, so this stays the untranslated centre while moveBy
        // changes the translation.
        startX = (l + r) / 2;
        startY = (t + b) / 2;
    }

    /**
     * Draws only the content and, when selected, the frame and handles; children are not drawn
     * through super. The canvas is rotated about the wrapper centre, mirrored for the content
     * alone, then un-mirrored, so the frame and handles are rotated but never mirrored.
     */
    @Override
    protected void dispatchDraw(Canvas canvas) {
        ViewGroup.LayoutParams params = getLayoutParams();
        canvas.rotate(rotation, params.width >> 1, params.height >> 1);
        if ( flipped ) {
            canvas.scale(-1, 1, params.width >> 1, params.height >> 1);
        }
        if ( contentView != null ) {
            int thisw = getWidth();
            int thish = getHeight();
            int sw = contentView.getWidth();
            int sh = contentView.getHeight();
            // Centres the content in the wrapper; the content's size already includes scale.
            int ptx = (thisw - sw) >> 1;
            int pty = (thish - sh) >> 1;
            canvas.translate(ptx, pty);
            contentView.draw(canvas);
            canvas.translate(-ptx, -pty);
        }
        if ( flipped ) {
            canvas.scale(-1, 1, params.width >> 1, params.height >> 1);
        }
        if ( selected ) {
            // The frame uses the content's layout box, the same box the handle hit rects are built
            // from.
            int left = contentView.getLeft();
            int top = contentView.getTop();
            int right = contentView.getRight();
            int bottom = contentView.getBottom();

            // draw frame
            canvas.drawRect(left, top, right, bottom, paint);
            // draw close handle
            if ( closeRect == null ) {
                closeRect = new Rect();
            }
            // Each handle is a handleSize square centred on a corner: close at top-left, transform
            // at bottom-right, flip at top-right.
            closeRect.left = left - handleSize / 2;
            closeRect.top = top - handleSize / 2;
            closeRect.right = left + handleSize / 2;
            closeRect.bottom = top + handleSize / 2;
            closeDrawable.setBounds(closeRect);
            closeDrawable.draw(canvas);
            // draw transform handle
            if ( transformRect == null ) {
                transformRect = new Rect();
            }
            transformRect.left = right - handleSize / 2;
            transformRect.top = bottom - handleSize / 2;
            transformRect.right = right + handleSize / 2;
            transformRect.bottom = bottom + handleSize / 2;
            transformDrawable.setBounds(transformRect);
            transformDrawable.draw(canvas);
            // draw hflip handle
            if ( hflipRect == null ) {
                hflipRect = new Rect();
            }
            hflipRect.left = right - handleSize / 2;
            hflipRect.top = top - handleSize / 2;
            hflipRect.right = right + handleSize / 2;
            hflipRect.bottom = top + handleSize / 2;
            flipDrawable.setBounds(hflipRect);
            flipDrawable.draw(canvas);
        }
    }

    /**
     * Maps unscaled content coordinates into this view: centre, then scale about the view centre,
     * mirror if flipped, then rotate. For example, 200x100 content in a 300x200 view is first shifted by 50,50.
     * Builds a new Matrix on each call and also stores it in contentMatrix.
     */
    private Matrix getContentMatrix() {
        int right = contentSize[0] + 0;
        int bottom = contentSize[1] + 0;
        int wrapWidth = getWidth();
        int wrapHeight = getHeight();
        int w = (right - 0) / 2;
        int h = (bottom - 0) / 2;
        contentMatrix = new Matrix();
        contentMatrix.reset();
        contentMatrix.postTranslate(wrapWidth/2 - w, wrapHeight/2 - h);
        // contentSize stays at the initial size, so this step brings it to the drawn size.
        contentMatrix.postScale(scale, scale, wrapWidth/2, wrapHeight/2);
        if ( flipped ) {
            contentMatrix.postScale(-1, 1, wrapWidth/2, wrapHeight/2);
        }
        contentMatrix.postRotate(rotation, wrapWidth/2, wrapHeight/2);
        return contentMatrix;
    }

    /**
     * super receives the raw offsets; only the translation set here is clamped. With
     * limitInBoundary the centre, startX or startY plus translation, may not leave bounds: e.g.
     * bounds.right 1000, centre at 980 and offsetX 50 give 20.
     */
    @Override
    public void moveBy(int offsetX, int offsetY) {
        super.moveBy(offsetX, offsetY);
        int currentX = (int) (startX + getTranslationX());
        int currentY = (int) (startY + getTranslationY());
        if ( limitInBoundary ) {
            if ( offsetX < 0 ) {
                if ( currentX + offsetX < bounds.left ) {
                    offsetX = bounds.left - currentX;
                }
            } else {
                if ( currentX + offsetX > bounds.right ) {
                    offsetX = bounds.right - currentX;
                }
            }

            if ( offsetY < 0 ) {
                if ( currentY + offsetY < bounds.top ) {
                    offsetY = bounds.top - currentY;
                }
            } else {
                if ( currentY + offsetY > bounds.bottom ) {
                    offsetY = bounds.bottom - currentY;
                }
            }
        }
        setTranslationX(getTranslationX() + offsetX);
        setTranslationY(getTranslationY() + offsetY);
    }

    /**
     * Caps at maxScale only under limitInBoundary, while minScale always applies; e.g. 0.1 becomes
     * 0.3, and 3.5 stays 3.5 without the limit. The content params become initialWidth x
     * initialHeight times scale, truncated, and the wrapper grows or shrinks by the same amount;
     * onScale and the transform handle follow with onRotationChanged, which recomputes the wrapper
     * from the rotated box.
     */
    @Override
    public void onScaleChanged(float scaleFactor) {
        super.onScaleChanged(scaleFactor);

        if ( scaleFactor >= maxScale ) {
            scaleFactor = limitInBoundary ? maxScale : scaleFactor;
        } else if ( scaleFactor <= minScale ) {
            scaleFactor = minScale;
        }
        scale = scaleFactor;
        int newWidth = (int) (initialWidth * scale);
        int newHeight = (int) (initialHeight * scale);
        {
            ViewGroup.LayoutParams oldparams = contentView.getLayoutParams();
            ViewGroup.LayoutParams oldparams2 = getLayoutParams();
            oldparams2.width += newWidth - oldparams.width;
            oldparams2.height += newHeight - oldparams.height;

            oldparams.width = newWidth;
            oldparams.height = newHeight;

            requestLayout();
        }
    }

    /**
     * Keeps rotation strictly between -360 and 360 (Java's % keeps the sign, so -30 stays -30),
     * then resizes the wrapper to the bounding box of the scaled, rotated content plus one handle
     * and places the four handle rects. Example: 200x100 content at scale 1 and 90 degrees gives a
     * 100x200 box, so with 48 px handles the wrapper is 148x248.
     */
    @Override
    public void onRotationChanged(float rotation) {
        super.onRotationChanged(rotation);
        this.rotation = rotation % 360;
        // relayout
        {
            ViewGroup.LayoutParams oldparams = contentView.getLayoutParams();
            int midX = oldparams.width / 2;
            int midY = oldparams.height / 2;

            boundsMatrix.reset();
            boundsMatrix.postScale(scale, scale, midX, midY);
            boundsMatrix.postRotate(this.rotation, midX, midY);
            RectF dstRect = new RectF();
            // contentRect is the unscaled size, so the scale in boundsMatrix gives the drawn size;
            // the pivot only moves the box, not its width or height.
            boundsMatrix.mapRect(dstRect, contentRect);
            int newFullWidth = (int) dstRect.width() + handleSize;
            int newFullHeight = (int) dstRect.height() + handleSize;
            // Where the centred content's top-left sits in the wrapper, used to move handle
            // centres from content to wrapper coordinates; in the 90-degree example these are -26
            // and 74.
            final int offsetX = (newFullWidth - oldparams.width) / 2;
            final int offsetY = (newFullHeight - oldparams.height) / 2;
            layoutHandle(midX, midY, 0, 0, offsetX, offsetY, handleSize, handleSize,
                    closeHandleRect);
            layoutHandle(midX, midY, oldparams.width, oldparams.height, offsetX, offsetY, handleSize,
                    handleSize, transformHandleRect);
            layoutHandle(midX, midY, oldparams.width, 0, offsetX, offsetY, handleSize, handleSize,
                    flipHandleRect);
            layoutHandle(midX, midY, 0, oldparams.height, offsetX, offsetY, handleSize, handleSize,
                    bottomLeftHandleRect);

            ViewGroup.LayoutParams params = getLayoutParams();
            params.width = newFullWidth;
            params.height = newFullHeight;
            requestLayout();
            postInvalidate();
        }
    }

    /**
     * Takes one content corner through GeometryUtils.rotatePoint with the current rotation about
     * the content centre, shifts it into wrapper coordinates by the offsets, and centres a handleW
     * x handleH box on it in destRect. Half sizes use integer division.
     */
    private void layoutHandle(int midX, int midY, int originX, int originY, int offsetX,
                              int offsetY, int handleW, int handleH, RectF destRect) {
        float[] pos = GeometryUtils.rotatePoint(midX, midY, originX, originY, rotation);
        pos[0] += offsetX;
        pos[1] += offsetY;
        destRect.left = pos[0] - handleW / 2;
        destRect.top = pos[1] - handleH / 2;
        destRect.right = pos[0] + handleW / 2;
        destRect.bottom = pos[1] + handleH / 2;
    }

    /**
     * Toggles the mirror and repeats onRotationChanged's sizing; the mirror is applied only in
     * dispatchDraw and getContentMatrix, so the box and handle rects depend on scale and rotation
     * alone.
     */
    @Override
    public void flip() {
        super.flip();
        flipped = !flipped;
        // relayout
        {
            ViewGroup.LayoutParams oldparams = contentView.getLayoutParams();
            int midX = oldparams.width / 2;
            int midY = oldparams.height / 2;

            boundsMatrix.reset();
            boundsMatrix.postScale(scale, scale, midX, midY);
            boundsMatrix.postRotate(rotation, midX, midY);
            RectF dstRect = new RectF();
            boundsMatrix.mapRect(dstRect, contentRect);
            int newFullWidth = (int) dstRect.width() + handleSize;
            int newFullHeight = (int) dstRect.height() + handleSize;
            final int offsetX = (newFullWidth - oldparams.width) / 2;
            final int offsetY = (newFullHeight - oldparams.height) / 2;
            layoutHandle(midX, midY, 0, 0, offsetX, offsetY, handleSize, handleSize,
                    closeHandleRect);
            layoutHandle(midX, midY, oldparams.width, oldparams.height, offsetX, offsetY, handleSize,
                    handleSize, transformHandleRect);
            layoutHandle(midX, midY, oldparams.width, 0, offsetX, offsetY, handleSize, handleSize,
                    flipHandleRect);
            layoutHandle(midX, midY, 0, oldparams.height, offsetX, offsetY, handleSize, handleSize,
                    bottomLeftHandleRect);

            ViewGroup.LayoutParams params = getLayoutParams();
            params.width = newFullWidth;
            params.height = newFullHeight;
            requestLayout();
            postInvalidate();
        }

    }

    @Override
    protected void notifyEditState(boolean editable) {
        super.notifyEditState(editable);
        postInvalidate();
    }

    /**
     * Translation is stored as a fraction of bounds, e.g. translationX 250 in bounds 1000 wide
     * gives 0.25; rotation, scale and the mirror flag are stored as they are, and a clone is
     * returned.
     */
    @Override
    public Object exportData() {
        stickerData.degree = rotation;
        stickerData.scale = scale;
        stickerData.translateX = getTranslationX() / bounds.width();
        stickerData.translateY = getTranslationY() / bounds.height();
        stickerData.isHFlipped = flipped;

        return stickerData.clone();
    }

    /**
     * Multiplies the running scale by each pinch step, so steps compound; e.g. scale 2.8 times 1.2
     * is 3.36, capped to 3.0 only under limitInBoundary. onRotationChanged then resizes the
     * wrapper for the new scale, applying the transform handle's last angle.
     */
    @Override
    public boolean onScale(ScaleGestureDetector detector) {
        float scaleFactor = detector.getScaleFactor();
        scale *= scaleFactor;
        onScaleChanged(scale);
        onRotationChanged(currentRotation);
        return true;
    }

    @Override
    public boolean onScaleBegin(ScaleGestureDetector detector) {
        scaling = true;
        return true;
    }

    @Override
    public void onScaleEnd(ScaleGestureDetector detector) {
    }

    /**
     * Feeds every event to the pinch detector first, then handles the single-finger path in
     * view-local coordinates, the same space as the handle rects. ACTION_POINTER_DOWN and
     * ACTION_POINTER_UP match no case and reach only the pinch detector. Returns true except for a
     * press that falls through.
     */
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if ( !isEditable() ) {
            // not editable, default handling
            return super.onTouchEvent(ev);
        }
        scaleDetector.onTouchEvent(ev);
        int action = ev.getAction();
        int x = (int) ev.getX();
        int y = (int) ev.getY();
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                downX = x;
                downY = y;

                // which handle was touched?
                if ( transformHandleRect.contains(downX, downY) ) {
                    operation = OPERATION.TRANSFORM;
                } else if ( closeHandleRect.contains(downX, downY) ) {
                    operation = OPERATION.CLOSE;
                } else if ( flipHandleRect.contains(downX, downY) ) {
                    operation = OPERATION.HFLIP;
                }
                int rx = (int) ev.getRawX();
                int ry = (int) ev.getRawY();
                // On press this fires onOperationStart only for a transform hit; a drag starts it
                // later, from ACTION_MOVE.
                beginOperation();

                // Returning false on the press gives up the whole gesture, so views below receive
                // it; presses on a handle never fall through.
                if ( operation == null && shouldPassThrough(downX, downY, rx, ry) ) {
                    return false;
                }

                wasSelectedOnDown = selected;
                setSelectedState(true);
                postInvalidate();
                // Turns off the drawing cache that shouldPassThrough turned on.
                contentView.setDrawingCacheEnabled(false);
                break;
            case MotionEvent.ACTION_MOVE:
                if ( scaling ) {
                    break;
                }
                {
                    String thumbSub = getStickerData().thumb;
                    if ( thumbSub != null && thumbSub.length() >= 10 ) {
                        thumbSub = thumbSub.substring(thumbSub.length() - 10, thumbSub.length() - 1);
                    }
                }
                // ev.getX is relative to this view, which moves with its translation, and downX is
                // not updated, so once dragging each offset is the finger's movement since the
                // previous event. Example: press at local 50, the finger moves 10 right, offset 10
                // shifts the view 10; 5 more puts the finger at local 55, offset 5.
                int offsetX = x - downX;
                int offsetY = y - downY;

                // A drag needs both axes at least touchSlop from the press and the press inside
                // the handle outline; e.g. with slop 8 a move of (10, 3) does not start one but
                // (10, 9) does.
                if ( operation == null && Math.abs(offsetX) >= touchSlop
                        && Math.abs(offsetY) >= touchSlop ) {
                    if ( isNearRectangle() ) {
                        operation = OPERATION.DRAG;
                    }
                }
                beginOperation();

                if ( operation == OPERATION.DRAG ) {
                    moveBy(offsetX, offsetY);
                } else if ( operation == OPERATION.TRANSFORM ) {
                    // The wrapper centre is the content centre, the point the transform handle is
                    // measured from.
                    int midX = getMeasuredWidth() / 2;
                    int midY = getMeasuredHeight() / 2;
                    // The finger's distance from the centre against startDistance gives the new
                    // scale, and its angle against startAngle the rotation; scale goes first so
                    // onRotationChanged sizes the wrapper for it.
                    float newScale = GeometryUtils.scaledDistance(midX, midY, x, y, startDistance);
                    onScaleChanged(newScale);
                    currentRotation = GeometryUtils.angleOfLine(midX, midY, x, y, startAngle);
                    onRotationChanged(currentRotation);
                }
                break;
            case MotionEvent.ACTION_UP:
                scaling = false;
                // An UP acts on where the finger lifts: on the close rect the sticker goes to
                // TransformView.deleteView when it has a parent, and on the flip rect it flips.
                // This is tested when an operation ran or the sticker was not selected at press; a
                // plain tap on an already selected sticker clicks instead.
                if ( operation != null || !wasSelectedOnDown ) {
                    if ( closeHandleRect.contains(x, y) ) {
                        if ( getParent() != null ) {
                            TransformView.deleteView(this);
                        }
                    } else if ( flipHandleRect.contains(x, y) ) {
                        flip();
                    }

                } else {
                    performClick();
                }
                downX = downY = 0;
                endOperation();
                operation = null;
                break;
            // CANCEL resets like UP but neither acts, clicks nor clears scaling.
            case MotionEvent.ACTION_CANCEL:
                downX = downY = 0;
                endOperation();
                operation = null;
                break;
        }
        return true;
    }

    /**
     * Decides whether a press on no handle falls through: true when the point lies outside the
     * content's drawing cache, or on a transparent pixel covered by another sticker; false when
     * there is no cache or the pixel is drawn, so the sticker takes the press.
     */
    private boolean shouldPassThrough(int viewX, int viewY, int rawSpaceX, int rawSpaceY) {
        contentView.setDrawingCacheEnabled(true);
        Bitmap bit = contentView.getDrawingCache();
        // step1, get the matrix mapping content to view
        Matrix matrix = getContentMatrix();
        Matrix inverted = new Matrix();
        matrix.invert(inverted);

        // step2, convert event position to original bitmap's position
        float[] pos = new float[] {viewX, viewY};
        float[] dst = new float[2];
        inverted.mapPoints(dst, pos);
        // The inverse matrix gives a point in the unscaled content; times scale, it is a pixel in
        // the cache, which has the scaled layout size. Example: scale 2 and content point (30,40)
        // sample pixel (60,80).
        touchX = (int) (dst[0] * scale);
        touchY = (int) (dst[1] * scale);
        if ( bit == null ) {
            return false;
        }
        if ( touchX >= bit.getWidth() || touchY >= bit.getHeight() || touchX < 0 || touchY < 0 ) {
            return true;
        }

        int p = bit.getPixel(touchX, touchY);

        if ( p == Color.TRANSPARENT && isCoveredBySticker(rawSpaceX, rawSpaceY) ) {
            return true;
        }
        return false;
    }

    /**
     * Uses the same mapping as shouldPassThrough and returns the cache pixel, or 0 with no cache
     * or outside it; 0 equals Color.TRANSPARENT, so such points do not count as covered. Leaves
     * the drawing cache enabled.
     */
    public int getPixelAt(int viewX, int viewY) {
        contentView.setDrawingCacheEnabled(true);
        Bitmap bit = contentView.getDrawingCache();
        // step1, get the matrix mapping content to view
        Matrix matrix = getContentMatrix();
        Matrix inverted = new Matrix();
        matrix.invert(inverted);

        // step2, convert event position to original bitmap's position
        float[] pos = new float[] {viewX, viewY};
        float[] dst = new float[2];
        inverted.mapPoints(dst, pos);
        touchX = (int) (dst[0] * scale);
        touchY = (int) (dst[1] * scale);

        if ( bit == null ) {
            return 0;
        }
        if ( touchX >= bit.getWidth() || touchY >= bit.getHeight() || touchX < 0 || touchY < 0 ) {
            return 0;
        }

        return bit.getPixel(touchX, touchY);
    }

    /**
     * True when some other unselected Sticker child of the same parent has its visible rect around
     * the raw point and a non-transparent pixel there, whether it is drawn above or below this
     * one. The raw point is moved into that sticker's coordinates by its screen location. The
     * parent must be a ViewGroup.
     */
    public boolean isCoveredBySticker(int rawX, int rawY) {
        ViewGroup root = (ViewGroup) getParent();
        int count = root.getChildCount();
        // assuming background of root is at index 0
        for ( int i = 1; i < count; i++ ) {
            View view = root.getChildAt(i);
            if ( view instanceof Sticker ) {
                Sticker sticker = (Sticker) view;
                Rect rect = new Rect();
                if ( sticker == this || sticker.selected ) {
                    continue;
                } else {
                    sticker.getGlobalVisibleRect(rect);
                    int[] locations = new int[2];
                    sticker.getLocationOnScreen(locations);
                    int viewx = rawX - locations[0];
                    int viewy = rawY - locations[1];
                    if ( rect.contains(rawX, rawY) && sticker.getPixelAt(viewx, viewy) != Color.TRANSPARENT ) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Clearing lastOperation lets the next gesture fire a new start.
     */
    private void endOperation() {
        if ( operationStarted ) {
            if ( globalOperationListener != null ) {
                globalOperationListener.onOperationEnd();
            }
            operationStarted = false;
        }
        lastOperation = null;
    }

    /**
     * Fires onOperationStart the first time a drag or transform becomes the operation in a
     * gesture; storing lastOperation on every call blocks repeats until endOperation. Close and
     * flip presses never start one.
     */
    private void beginOperation() {
        if ( operation == OPERATION.DRAG || operation == OPERATION.TRANSFORM ) {
            if ( lastOperation == null && globalOperationListener != null ) {
                globalOperationListener.onOperationStart();
                operationStarted = true;
            }
        }
        lastOperation = operation;
    }

    /**
     * Tests the press point against the outline through the four handle centres by summing the
     * angles each side subtends at it; a point inside sees the sides sweep a full turn, so a total
     * from 359 to 361 counts as inside. Uses the press point, not the current one.
     */
    private boolean isNearRectangle() {
        float[] topLeft =
                new float[] {closeHandleRect.left + handleSize / 2,
                        closeHandleRect.top + handleSize / 2};
        float[] topRight =
                new float[] {flipHandleRect.left + handleSize / 2,
                        flipHandleRect.top + handleSize / 2};
        float[] bottomRight =
                new float[] {transformHandleRect.left + handleSize / 2,
                        transformHandleRect.top + handleSize / 2};
        float[] bottomLeft =
                new float[] {bottomLeftHandleRect.left + handleSize / 2,
                        bottomLeftHandleRect.top + handleSize / 2};

        float angle1 = GeometryUtils.angleBetween(topLeft, topRight, downX, downY);
        float angle2 = GeometryUtils.angleBetween(topRight, bottomRight, downX, downY);
        float angle3 = GeometryUtils.angleBetween(bottomRight, bottomLeft, downX, downY);
        float angle4 = GeometryUtils.angleBetween(bottomLeft, topLeft, downX, downY);
        float total = angle1 + angle2 + angle3 + angle4;
        if ( total >= 359 && total <= 361 ) {
            return true;
        }
        return false;
    }

    /**
     * Returns the internal copy itself, where exportData returns a clone.
     */
    protected StickerData getStickerData() {
        return stickerData;
    }

    /**
     * This and the other handle setters ignore a null drawable or resource id 0, keeping the
     * current image, and otherwise redraw with the new one.
     */
    public void setTransformBackground(Drawable drawable) {
        if ( drawable == null )
            return;
        transformDrawable = drawable;
        postInvalidate();
    }

    public void setTransformBackground(int resId) {
        if ( resId == 0 )
            return;
        transformDrawable = getResources().getDrawable(resId);
        postInvalidate();
    }

    public void setCloseBackground(Drawable drawable) {
        if ( drawable == null )
            return;
        closeDrawable = drawable;
        postInvalidate();
    }

    public void setCloseBackground(int resId) {
        if ( resId == 0 )
            return;
        closeDrawable = getResources().getDrawable(resId);
        postInvalidate();
    }

    public void setFlipBackground(Drawable drawable) {
        if ( drawable == null )
            return;
        flipDrawable = drawable;
        postInvalidate();
    }

    public void setFlipBackground(int resId) {
        if ( resId == 0 )
            return;
        flipDrawable = getResources().getDrawable(resId);
        postInvalidate();
    }

    protected View getStickerInternal() {
        return contentView;
    }

    protected void setLimitInBoundary(boolean limit) {
        limitInBoundary = limit;
    }

    /**
     * Unscaled size from the data, not the current drawn size.
     */
    public int getInitialWidth() {
        return initialWidth;
    }

    public int getInitialHeight() {
        return initialHeight;
    }
}
