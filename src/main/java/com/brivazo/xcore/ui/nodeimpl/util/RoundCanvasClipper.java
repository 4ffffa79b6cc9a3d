/*
 * Erases whatever a caller drew outside a node's rounded rectangle, meant for content that was
 * drawn into an offscreen layer. One shared instance holds a paint in CLEAR mode, and the corner
 * mask paths are built once per width, height and radius and kept in a static map that is guarded
 * by locking on the map itself. clearMasks empties that map.
 */
package com.brivazo.xcore.ui.nodeimpl.util;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;

import com.brivazo.xcore.ui.shadow.ShadowNode;

import java.util.HashMap;
import java.util.Map;

/**
 * Cuts a drawn layer to the node's rounded corners: the corners outside the rounded rect are
 * cleared. The corner paths are kept per size and radius.
 */
public class RoundCanvasClipper {
    private static final RoundCanvasClipper INSTANCE = new RoundCanvasClipper();
    /**
     * Mask paths keyed by size and radius; they are shared across calls and threads, so every
     * access locks the map.
     */
    private static final Map<String, Path> MASKS = new HashMap<>();

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    private RoundCanvasClipper() {
        // CLEAR sets every pixel the path covers to transparent.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
    }

    public static RoundCanvasClipper instance() {
        return INSTANCE;
    }

    public static void clearMasks() {
        synchronized (MASKS) {
            MASKS.clear();
        }
    }

    public void clipRoundRectUseXfermode(Canvas canvas, ShadowNode node) {
        int width = node.getPosition().getWidth();
        int height = node.getPosition().getHeight();
        int radius = node.getStyle().borderRadius;
        // A zero radius or an empty size has nothing to cut, so the layer is left as drawn.
        if (radius <= 0 || width <= 0 || height <= 0) {
            return;
        }
        // For example, a 200 by 100 node with radius 8 uses the key "200x100r8".
        String key = width + "x" + height + "r" + radius;
        Path mask;
        synchronized (MASKS) {
            mask = MASKS.get(key);
            if (mask == null) {
                mask = new Path();
                mask.addRoundRect(new RectF(0, 0, width, height), radius, radius, Path.Direction.CW);
                // The inverse fill makes the path cover everything outside the rounded rect, so
                // drawing it erases only the corners.
                mask.setFillType(Path.FillType.INVERSE_WINDING);
                MASKS.put(key, mask);
            }
        }
        // The mask starts at (0, 0), so the caller must translate the canvas to the node's
        // top-left first.
        canvas.drawPath(mask, paint);
    }
}
