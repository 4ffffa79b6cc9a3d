/*
 * A view for an xcanvas node that replays the node's drawing commands onto an offscreen bitmap,
 * which onDraw then copies to the screen. render starts over on a fresh bitmap with fresh paints
 * and replays every command, while updateRender runs only the newest commands and keeps the paint,
 * path and transform state from before. The command string is split into tokens and run steps
 * through them, each command taking a fixed or optional number of arguments. After each pass the
 * bitmap is handed back through the proxy. Images are loaded on demand, and a finished load
 * triggers a full render.
 */
package com.brivazo.xcore.ui.nodeimpl.xcanvas;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.view.MotionEvent;
import android.view.View;

import com.brivazo.jscore.thread.HandlerDispatcher;
import com.brivazo.xcore.net.NetTask;
import com.brivazo.xcore.net.NetWantedType;
import com.brivazo.xcore.net.callback.DefaultResponseCallback;
import com.brivazo.xcore.ui.CoreContext;
import com.brivazo.xcore.ui.cssnode.CSSCanvasNode;
import com.brivazo.xcore.ui.nodeimpl.INodeImpl;
import com.brivazo.xcore.ui.nodeimpl.delegate.IView;
import com.brivazo.xcore.ui.shadow.ShadowNode;
import com.brivazo.xcore.util.ColorParser;

import java.util.HashMap;
import java.util.Map;

/**
 * The view of an xcanvas: it replays the node's drawing commands (see CSSCanvasNode; lengths in
 * px times 100) onto a bitmap, shows it, and hands the bitmap back to the node for getImageData.
 */
public class XCanvasNodeImpl extends View implements IView {
    /**
     * Provides the shadow node, the command strings and the view delegate, and receives the
     * finished bitmap.
     */
    private final XCanvasNodeImplProxy mPresenter;
    /**
     * Image URL to its loaded bitmap; a key that maps to null is a load still in progress.
     */
    private final Map<String, Bitmap> images = new HashMap<>();
    /**
     * The bitmap, canvas, paints and path stay null until a render at positive size; updateRender
     * uses a null canvas to know that a full render is needed.
     */
    private Bitmap bitmap;
    private Canvas canvas;
    private Paint fill;
    private Paint stroke;
    private Path path;

    public XCanvasNodeImpl(CoreContext context, XCanvasNodeImplProxy presenter) {
        super(context.getContext());
        mPresenter = presenter;
    }

    public static INodeImpl createView(CoreContext context, ShadowNode node) {
        return new XCanvasNodeImplProxy(context, node);
    }

    /** Draws every command from the start. */
    public void render() {
        ShadowNode node = mPresenter.getShadowNode();
        // A node without a size yet cannot back a bitmap, so nothing is drawn until a later layout
        // provides one.
        if (node == null || node.getPosition().getWidth() <= 0 || node.getPosition().getHeight() <= 0) {
            return;
        }
        // A new bitmap at the node's current size, so a full render also picks up any change of
        // size.
        bitmap = Bitmap.createBitmap(node.getPosition().getWidth(), node.getPosition().getHeight(), Bitmap.Config.ARGB_8888);
        canvas = new Canvas(bitmap);
        fill = new Paint(Paint.ANTI_ALIAS_FLAG);
        // Fill and stroke keep separate colours, but the text size, typeface and alignment
        // commands set both.
        stroke = new Paint(Paint.ANTI_ALIAS_FLAG);
        stroke.setStyle(Paint.Style.STROKE);
        path = new Path();
        draw(mPresenter.getCanvasCmds(false));
    }

    /** Draws the commands appended since the last time. */
    public void updateRender() {
        if (canvas == null) {
            render();
        } else {
            draw(mPresenter.getCanvasCmds(true));
        }
    }

    private void draw(String commands) {
        if (canvas != null && commands != null && !commands.isEmpty()) {
            // The -1 limit keeps trailing empty tokens; each one reaches the default case and is
            // skipped.
            String[] t = commands.split(CSSCanvasNode.SPLIT_SYMBOL, -1);
            int i = 0;
            while (i < t.length) {
                // run returns the index of the next command, so the loop advances by each
                // command's own argument count.
                i = run(t, i);
            }
        }
        if (bitmap != null) {
            // The bitmap is handed on after every pass, even one that ran no commands.
            mPresenter.updateArgs(XCanvasNodeImplProxy.BITMAP_DATA_TAG, bitmap);
        }
        invalidate();
    }

    private static float numberAt(String[] t, int i) {
        // Numbers arrive as integers times 100: "1250" gives 12.5; a token that is not an integer
        // throws NumberFormatException out of draw.
        return Integer.parseInt(t[i].trim()) / 100f;
    }

    /** Runs the command at t[i] and returns the index of the next one. */
    private int run(String[] t, int i) {
        String cmd = t[i];
        switch (cmd) {
            case "fs": fill.setColor(ColorParser.parseColor(t[i + 1])); return i + 2;
            case "ss": stroke.setColor(ColorParser.parseColor(t[i + 1])); return i + 2;
            case "lw": stroke.setStrokeWidth(numberAt(t, i + 1)); return i + 2;
            // The arguments are x, y, width and height: "fr", "1000", "2000", "5000", "3000" fills
            // the rect from (10, 20) to (60, 50).
            case "fr": canvas.drawRect(numberAt(t, i + 1), numberAt(t, i + 2), numberAt(t, i + 1) + numberAt(t, i + 3), numberAt(t, i + 2) + numberAt(t, i + 4), fill); return i + 5;
            case "sr": canvas.drawRect(numberAt(t, i + 1), numberAt(t, i + 2), numberAt(t, i + 1) + numberAt(t, i + 3), numberAt(t, i + 2) + numberAt(t, i + 4), stroke); return i + 5;
            case "cr": {
                Paint clear = new Paint();
                // CLEAR makes the rect fully transparent rather than painting over it.
                clear.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
                canvas.drawRect(numberAt(t, i + 1), numberAt(t, i + 2), numberAt(t, i + 1) + numberAt(t, i + 3), numberAt(t, i + 2) + numberAt(t, i + 4), clear);
                return i + 5;
            }
            // One shared path collects the commands from bp up to fill or stroke; only bp resets
            // it.
            case "bp": path.reset(); return i + 1;
            case "cp": path.close(); return i + 1;
            case "mt": path.moveTo(numberAt(t, i + 1), numberAt(t, i + 2)); return i + 3;
            case "lt": path.lineTo(numberAt(t, i + 1), numberAt(t, i + 2)); return i + 3;
            case "qct": path.quadTo(numberAt(t, i + 1), numberAt(t, i + 2), numberAt(t, i + 3), numberAt(t, i + 4)); return i + 5;
            case "bct": path.cubicTo(numberAt(t, i + 1), numberAt(t, i + 2), numberAt(t, i + 3), numberAt(t, i + 4), numberAt(t, i + 5), numberAt(t, i + 6)); return i + 7;
            // The arguments are the oval's left, top, right and bottom, then the start and sweep
            // angles, which Android reads in degrees, all divided by 100 like every other number.
            case "arc": path.arcTo(new RectF(numberAt(t, i + 1), numberAt(t, i + 2), numberAt(t, i + 3), numberAt(t, i + 4)), numberAt(t, i + 5), numberAt(t, i + 6)); return i + 7;
            case "fill": canvas.drawPath(path, fill); return i + 1;
            case "stroke": canvas.drawPath(path, stroke); return i + 1;
            // The text token is used as it stands; only the coordinates are scaled.
            case "ft": canvas.drawText(t[i + 1], numberAt(t, i + 2), numberAt(t, i + 3), fill); return i + 4;
            case "st": canvas.drawText(t[i + 1], numberAt(t, i + 2), numberAt(t, i + 3), stroke); return i + 4;
            case "sf": {
                fill.setTextSize(numberAt(t, i + 1));
                stroke.setTextSize(numberAt(t, i + 1));
                // The font token is optional: it is taken only when the next token is non-empty
                // and not a command. "sf", "1600", "bold" sets size 16, bold, and returns i + 3;
                // "sf", "1600", "fr" returns i + 2.
                if (i + 2 < t.length && !t[i + 2].isEmpty() && !isCommand(t[i + 2])) {
                    // Only "bold" anywhere in the font token matters; every other font gets the
                    // default typeface.
                    Typeface face = t[i + 2].contains("bold") ? Typeface.DEFAULT_BOLD : Typeface.DEFAULT;
                    fill.setTypeface(face);
                    stroke.setTypeface(face);
                    return i + 3;
                }
                return i + 2;
            }
            case "ta": {
                Paint.Align align = "center".equals(t[i + 1]) ? Paint.Align.CENTER
                        : "right".equals(t[i + 1]) || "end".equals(t[i + 1]) ? Paint.Align.RIGHT : Paint.Align.LEFT;
                fill.setTextAlign(align);
                stroke.setTextAlign(align);
                return i + 2;
            }
            // An unknown cap gives BUTT, and an unknown join gives MITER.
            case "lc": stroke.setStrokeCap("round".equals(t[i + 1]) ? Paint.Cap.ROUND : "square".equals(t[i + 1]) ? Paint.Cap.SQUARE : Paint.Cap.BUTT); return i + 2;
            case "lj": stroke.setStrokeJoin("round".equals(t[i + 1]) ? Paint.Join.ROUND : "bevel".equals(t[i + 1]) ? Paint.Join.BEVEL : Paint.Join.MITER); return i + 2;
            // The composite mode is read and skipped, so its argument is not run as a command.
            case "gco": return i + 2;
            case "tf": {
                Matrix m = new Matrix();
                // The arguments a, b, c, d, e, f at i+1 to i+6 fill the row-major matrix [a c e; b
                // d f; 0 0 1], which is then multiplied onto the current canvas transform.
                m.setValues(new float[]{numberAt(t, i + 1), numberAt(t, i + 3), numberAt(t, i + 5), numberAt(t, i + 2), numberAt(t, i + 4), numberAt(t, i + 6), 0, 0, 1});
                canvas.concat(m);
                return i + 7;
            }
            case "tl": canvas.translate(numberAt(t, i + 1), numberAt(t, i + 2)); return i + 3;
            // The angle is divided by 100 like every other number and then used in degrees.
            case "rotate": canvas.rotate(numberAt(t, i + 1)); return i + 2;
            case "scale": canvas.scale(numberAt(t, i + 1), numberAt(t, i + 2)); return i + 3;
            case "save": canvas.save(); return i + 1;
            case "restore": canvas.restore(); return i + 1;
            case "di": {
                Bitmap image = image(t[i + 1]);
                if (image != null) {
                    // Unlike fr, the destination here is given as left, top, right and bottom; an
                    // image still loading is skipped and comes in with the full render after it
                    // loads.
                    canvas.drawBitmap(image, null, new RectF(numberAt(t, i + 2), numberAt(t, i + 3), numberAt(t, i + 4), numberAt(t, i + 5)), fill);
                }
                return i + 6;
            }
            case "dis": {
                Bitmap image = image(t[i + 1]);
                if (image != null) {
                    // The source rect's values are truncated to whole pixels; the destination
                    // keeps its fractions.
                    canvas.drawBitmap(image, new Rect((int) numberAt(t, i + 2), (int) numberAt(t, i + 3), (int) numberAt(t, i + 4), (int) numberAt(t, i + 5)),
                            new RectF(numberAt(t, i + 6), numberAt(t, i + 7), numberAt(t, i + 8), numberAt(t, i + 9)), fill);
                }
                return i + 10;
            }
            default:
                // Unknown tokens move on by one, so the loop always ends.
                return i + 1;
        }
    }

    private static boolean isCommand(String token) {
        // A lowercase word counts as a command, except "bold", "normal" and "italic", which are
        // read as fonts; a token such as "12px sans-serif" fails the pattern and so counts as a
        // font.
        return token.matches("[a-z]+") && !token.equals("bold") && !token.equals("normal") && !token.equals("italic");
    }

    /** The loaded image at url, or null while it loads (then everything is drawn again). */
    private Bitmap image(final String url) {
        // A URL already present, loaded or still loading, is never requested a second time; an
        // entry stays null until a response arrives.
        if (images.containsKey(url)) {
            return images.get(url);
        }
        // The null entry marks the load as in progress before the request starts.
        images.put(url, null);
        NetTask.create().setUrl(url).setWantedType(NetWantedType.IMAGE).setContext(mPresenter.getCoreContext())
                .execute(new DefaultResponseCallback<Object>() {
                    @Override
                    public void onResponse(final Object response) {
                        // The bitmap is stored and rendered on the dispatcher's thread, not on the
                        // network callback's thread.
                        HandlerDispatcher.getInstance().post(new Runnable() {
                            @Override
                            public void run() {
                                images.put(url, (Bitmap) response);
                                // A full render replays every command, so draw-image commands that
                                // were skipped while the image loaded are drawn now.
                                render();
                            }
                        });
                    }
                });
        return null;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        mPresenter.getViewDelegate().onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        mPresenter.getViewDelegate().onLayout(changed, left, top, right, bottom);
    }

    @Override
    protected void onDraw(Canvas target) {
        mPresenter.getViewDelegate().beforeDraw(target);
        if (bitmap != null) {
            // Copies the finished bitmap at the view's origin between the delegate's before and
            // after hooks; before the first render only the hooks draw.
            target.drawBitmap(bitmap, 0, 0, null);
        }
        mPresenter.getViewDelegate().afterDraw(target);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        return mPresenter.getViewDelegate().dispatchTouchEvent(event);
    }

    @Override
    public boolean superDispatchTouchEvent(MotionEvent ev) {
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public void superSetMeasuredDimension(int measuredWidth, int measuredHeight) {
        setMeasuredDimension(measuredWidth, measuredHeight);
    }

    @Override
    public void superOnMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    public boolean superOnTouchEvent(MotionEvent event) {
        return super.onTouchEvent(event);
    }

    @Override
    public void superOnScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
    }
}
