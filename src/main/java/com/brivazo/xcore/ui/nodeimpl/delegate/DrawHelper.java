/*
 * Paints a node's CSS box in two passes around the view's own drawing. beforeDraw paints the box
 * shadow, then the rounded background, then the background image; afterDraw paints the border over
 * the children. updateAttr must run first so RoundBackgroundUtil has the current style and
 * position. It also starts loading the background image whenever the URL changes, and the loaded
 * bitmap triggers a redraw. Each step does nothing when the node has no shadow node.
 */
package com.brivazo.xcore.ui.nodeimpl.delegate;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.text.TextUtils;

import com.brivazo.jscore.thread.HandlerDispatcher;
import com.brivazo.xcore.css.CssStyle;
import com.brivazo.xcore.net.NetTask;
import com.brivazo.xcore.net.NetWantedType;
import com.brivazo.xcore.net.callback.DefaultResponseCallback;
import com.brivazo.xcore.ui.nodeimpl.util.BackgroundImageUtil;
import com.brivazo.xcore.ui.nodeimpl.util.RoundBackgroundUtil;
import com.brivazo.xcore.ui.shadow.ShadowNode;

/**
 * Draws a node's CSS box: shadow, background colour with rounded corners, background image (loaded
 * when its URL changes) and border.
 */
public class DrawHelper {
    private final IDrawNode node;
    private final RoundBackgroundUtil round = new RoundBackgroundUtil();
    private final BackgroundImageUtil image = new BackgroundImageUtil();
    private final Paint shadowPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * URL of the most recent load request; a response for any other URL is ignored.
     */
    private String imageUrl;
    private Bitmap imageBitmap;
    /**
     * Set when a new bitmap arrives, so the first draw after that tells BackgroundImageUtil the
     * image is new; cleared once drawn.
     */
    private boolean imageChanged;

    public DrawHelper(IDrawNode node) {
        this.node = node;
    }

    /** Takes the current style and position of the node. */
    public void updateAttr() {
        ShadowNode shadow = node.getShadowNode();
        if (shadow == null) {
            return;
        }
        round.setDrawAttr(shadow);
        round.syncPosition(shadow);
        final String url = shadow.getStyle().backgroundImage;
        // Clearing the URL also forgets it, so setting the same URL again later loads it anew.
        if (TextUtils.isEmpty(url)) {
            imageUrl = null;
            imageBitmap = null;
        }
        // An unchanged URL is not reloaded. Without a context no request is made and imageUrl is
        // not updated, so a later call tries again.
        if (!TextUtils.isEmpty(url) && !url.equals(imageUrl) && node.getContext() != null) {
            imageUrl = url;
            NetTask.create().setUrl(url).setWantedType(NetWantedType.IMAGE).setContext(node.getContext())
                    .execute(new DefaultResponseCallback<Object>() {
                        @Override
                        public void onResponse(final Object response) {
                            // The result is handed to HandlerDispatcher before it touches
                            // imageBitmap or invalidates, rather than doing so in the network
                            // callback.
                            HandlerDispatcher.getInstance().post(new Runnable() {
                                @Override
                                public void run() {
                                    // A late response is dropped: if A was requested and then B,
                                    // A's bitmap arrives while imageUrl is B and is discarded.
                                    if (url.equals(imageUrl) && response instanceof Bitmap) {
                                        imageBitmap = (Bitmap) response;
                                        imageChanged = true;
                                        node.invalidate();
                                    }
                                }
                            });
                        }
                    });
        }
    }

    public void beforeDraw(Canvas canvas) {
        ShadowNode shadow = node.getShadowNode();
        if (shadow == null) {
            return;
        }
        CssStyle style = shadow.getStyle();
        if (style.boxShadow != null) {
            // The shadow is cast by a filled shape, so a transparent background (0) is filled
            // white so that a shadow appears.
            shadowPaint.setColor(style.backgroundColor != 0 ? style.backgroundColor : Color.WHITE);
            // boxShadow holds x offset, y offset, blur radius and colour, reordered here to match
            // setShadowLayer(radius, dx, dy, color).
            shadowPaint.setShadowLayer(style.boxShadow[2], style.boxShadow[0], style.boxShadow[1], style.boxShadow[3]);
            canvas.drawRoundRect(new RectF(0, 0, shadow.getPosition().getWidth(), shadow.getPosition().getHeight()),
                    style.borderRadius, style.borderRadius, shadowPaint);
        }
        round.drawBackground(canvas);
        if (imageBitmap != null) {
            image.onDraw(shadow, canvas, imageBitmap, imageChanged);
            imageChanged = false;
        }
    }

    public void afterDraw(Canvas canvas) {
        if (node.getShadowNode() != null) {
            // The border is drawn after the children so it sits on top of them.
            round.drawBorder(canvas);
        }
    }
}
