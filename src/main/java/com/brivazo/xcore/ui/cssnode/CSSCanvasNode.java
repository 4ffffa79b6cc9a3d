/*
 * Canvas node that exposes a 2D drawing API to script through @JSMethod calls and turns each call
 * into a short text command appended to a buffer joined by ";;". Most lengths and coordinates go
 * through CssStyle.dpToPx, are multiplied by 100 and truncated to int, so two decimals survive as
 * integer text; converted moveTo values of 10.5 and 20 give "mt;;1050;;2000". Nothing leaves the
 * node until render or appendUpdate flushes the whole buffer through passActionOp and starts an
 * empty one. invoke reaches the same drawing by name through a static table of CanvasOperator
 * objects, and a bitmap pushed back through execute feeds getImageData.
 */
package com.brivazo.xcore.ui.cssnode;

import android.graphics.Bitmap;

import com.brivazo.jscore.core.JSArray;
import com.brivazo.jscore.core.JSMethod;
import com.brivazo.jscore.core.JSObject;
import com.brivazo.jscore.core.JSTargetObject;
import com.brivazo.xcore.css.CssStyle;
import com.brivazo.xcore.ui.cssnode.canvas.ArcOperator;
import com.brivazo.xcore.ui.cssnode.canvas.BeginPathOperator;
import com.brivazo.xcore.ui.cssnode.canvas.BezierCurveOperator;
import com.brivazo.xcore.ui.cssnode.canvas.ClearRectOperator;
import com.brivazo.xcore.ui.cssnode.canvas.ClosePathOperator;
import com.brivazo.xcore.ui.cssnode.canvas.FillOperator;
import com.brivazo.xcore.ui.cssnode.canvas.FillRectOperator;
import com.brivazo.xcore.ui.cssnode.canvas.LoadImageOperator;
import com.brivazo.xcore.ui.cssnode.canvas.StrokeOperator;
import com.brivazo.xcore.ui.cssnode.canvas.StrokeRectOperator;
import com.brivazo.xcore.ui.cssnode.canvas.StrokeTextOperator;
import com.brivazo.xcore.ui.cssnode.canvas.SetTextAlignOperator;
import com.brivazo.xcore.ui.cssnode.canvas.TransformOperator;
import com.brivazo.xcore.ui.cssnode.canvas.TranslateOperator;
import com.brivazo.xcore.ui.cssnode.canvas.AppendUpdateOperator;
import com.brivazo.xcore.ui.cssnode.canvas.CanvasOperator;
import com.brivazo.xcore.ui.cssnode.canvas.FillTextOperator;
import com.brivazo.xcore.ui.cssnode.canvas.GetContextOperator;
import com.brivazo.xcore.ui.cssnode.canvas.GetImageDataCmd;
import com.brivazo.xcore.ui.cssnode.canvas.SetGlobalCompositeOperator;
import com.brivazo.xcore.ui.cssnode.canvas.SetLineCapOperator;
import com.brivazo.xcore.ui.cssnode.canvas.SetLineJoinOperator;
import com.brivazo.xcore.ui.cssnode.canvas.LineToOperator;
import com.brivazo.xcore.ui.cssnode.canvas.MoveToOperator;
import com.brivazo.xcore.ui.cssnode.canvas.QuadraticCurveOperator;
import com.brivazo.xcore.ui.cssnode.canvas.RenderOperator;
import com.brivazo.xcore.ui.cssnode.canvas.RestoreOperator;
import com.brivazo.xcore.ui.cssnode.canvas.RotateOperator;
import com.brivazo.xcore.ui.cssnode.canvas.SaveOperator;
import com.brivazo.xcore.ui.cssnode.canvas.ScaleOperator;
import com.brivazo.xcore.ui.cssnode.canvas.SetFillStyleOperator;
import com.brivazo.xcore.ui.cssnode.canvas.SetFontOperator;
import com.brivazo.xcore.ui.cssnode.canvas.SetLineWidthOperator;
import com.brivazo.xcore.ui.cssnode.canvas.SetStrokeStyleOperator;
import com.brivazo.xcore.ui.cssnode.operator.Operator;
import com.brivazo.xcore.ui.nodeimpl.operator.ImplOperatorType;

import java.util.HashMap;
import java.util.Map;

public class CSSCanvasNode extends CSSViewNode {

	public static final String NODE_TAG = "xcanvas";
	/**
	 * Static and shared by every canvas node: maps the method names accepted by invoke to the
	 * operator that carries each one out. Names not in the map make invoke return null.
	 */
	private static Map<String, CanvasOperator> cmdWrapMap = new HashMap<String, CanvasOperator>();
	/**
	 * Separates the fields within a command and also separates commands in the buffer, so a
	 * command's last field and the next command's name are joined the same way.
	 */
	public static final String SPLIT_SYMBOL = ";;";
	/**
	 * Last bitmap delivered through execute. It stays null until then, and in that case
	 * getImageData reads only zeros.
	 */
	private Bitmap currentBitmap = null;
	static {
		cmdWrapMap.put("getContext", new GetContextOperator());
		cmdWrapMap.put("fillText", new FillTextOperator());
		cmdWrapMap.put("setLineWidth", new SetLineWidthOperator());
		cmdWrapMap.put("setFillStyle", new SetFillStyleOperator());
		cmdWrapMap.put("setStrokeStyle", new SetStrokeStyleOperator());
		cmdWrapMap.put("fillRect", new FillRectOperator());
		cmdWrapMap.put("strokeRect", new StrokeRectOperator());
		cmdWrapMap.put("clearRect", new ClearRectOperator());
		cmdWrapMap.put("save", new SaveOperator());
		cmdWrapMap.put("beginPath", new BeginPathOperator());
		cmdWrapMap.put("closePath", new ClosePathOperator());
		cmdWrapMap.put("restore", new RestoreOperator());
		cmdWrapMap.put("fill", new FillOperator());
		cmdWrapMap.put("stroke", new StrokeOperator());
		cmdWrapMap.put("render", new RenderOperator());
		cmdWrapMap.put("appendUpdate", new AppendUpdateOperator());
		cmdWrapMap.put("setFont", new SetFontOperator());
		cmdWrapMap.put("arc", new ArcOperator());
		cmdWrapMap.put("scale", new ScaleOperator());
		cmdWrapMap.put("moveTo", new MoveToOperator());
		cmdWrapMap.put("transform", new TransformOperator());
		cmdWrapMap.put("lineTo", new LineToOperator());
		cmdWrapMap.put("loadImage", new LoadImageOperator());
		cmdWrapMap.put("translate", new TranslateOperator());
		cmdWrapMap.put("setLineCap", new SetLineCapOperator());
		cmdWrapMap.put("setLineJoin", new SetLineJoinOperator());
		cmdWrapMap.put("strokeText", new StrokeTextOperator());
		cmdWrapMap.put("setTextAlign", new SetTextAlignOperator());
		cmdWrapMap.put("setGlobalCompositeOperation",
				new SetGlobalCompositeOperator());
		cmdWrapMap.put("quadraticCurveTo", new QuadraticCurveOperator());
		cmdWrapMap.put("bezierCurveTo", new BezierCurveOperator());
		cmdWrapMap.put("rotate", new RotateOperator());
		cmdWrapMap.put("getImageData", new GetImageDataCmd());
	}

	/**
	 * Commands pending since the last render or appendUpdate. Each flush replaces this builder
	 * rather than clearing it.
	 */
	private StringBuilder drawCmds = new StringBuilder();

	public CSSCanvasNode(NodeContext context, String tagName, long peerId) {
		super(context, tagName, peerId);
	}

	/**
	 * ADD_DRAW_CMD only buffers, while RENDER_DRAW_CMD and APPEND_DRAW_CMD send the buffer on
	 * under their own type.
	 */
	public static enum OperatorType implements Operator {
		ADD_DRAW_CMD, RENDER_DRAW_CMD, APPEND_DRAW_CMD;
	}

	@JSMethod
	public JSTargetObject getContext(String type) {
		// The type argument is not read; every call wraps the same native target of mElement.
		return new JSTargetObject(mElement.getNativeTarget());
	}

	@JSMethod
	public void setLineWidth(int lineWidth) {
		// The width goes through dpToPx before scaling by 100, so fractional pixels keep two
		// decimals.
		passActionOpBuffer(
				OperatorType.ADD_DRAW_CMD,
				"lw"
						+ SPLIT_SYMBOL
						+ (int) (CssStyle
								.dpToPx(lineWidth) * 100));
	}

	@JSMethod
	public void setFillStyle(String color) {
		passActionOpBuffer(OperatorType.ADD_DRAW_CMD, "fs" + SPLIT_SYMBOL
				+ color);
	}

	@JSMethod
	public void fillRect(float x, float y, float width, float height) {
		// Rectangles are sent as left, top, right and bottom rather than width and height: x=10
		// with width=5 sends the converted values of 10 and 15, each times 100.
		passActionOpBuffer(OperatorType.ADD_DRAW_CMD, "fr"
				+ SPLIT_SYMBOL
				+ (int) (CssStyle.dpToPx(x)* 100)
				+ SPLIT_SYMBOL
				+ (int) (CssStyle.dpToPx(y)* 100)
				+ SPLIT_SYMBOL
				+ (int) (CssStyle.dpToPx(x + width)* 100)
				+ SPLIT_SYMBOL
				+ (int) (CssStyle.dpToPx(y + height)* 100));
	}

	@JSMethod
	public void strokeRect(float x, float y, float width, float height) {
		passActionOpBuffer(OperatorType.ADD_DRAW_CMD, "sr"
				+ SPLIT_SYMBOL
				+ (int) (CssStyle.dpToPx(x)* 100)
				+ SPLIT_SYMBOL
				+ (int) (CssStyle.dpToPx(y)* 100)
				+ SPLIT_SYMBOL
				+ (int) (CssStyle.dpToPx(x + width)* 100)
				+ SPLIT_SYMBOL
				+ (int) (CssStyle.dpToPx(y + height)* 100));
	}

	@JSMethod
	public void clearRect(float x, float y, float width, float height) {
		passActionOpBuffer(OperatorType.ADD_DRAW_CMD, "cr"
				+ SPLIT_SYMBOL
				+ (int) (CssStyle.dpToPx(x)* 100)
				+ SPLIT_SYMBOL
				+ (int) (CssStyle.dpToPx(y)* 100)
				+ SPLIT_SYMBOL
				+ (int) (CssStyle.dpToPx(x + width)* 100)
				+ SPLIT_SYMBOL
				+ (int) (CssStyle.dpToPx(y + height)* 100));
	}

	@JSMethod
	public void beginPath() {
		passActionOpBuffer(OperatorType.ADD_DRAW_CMD, "bp");
	}

	@JSMethod
	public void closePath() {
		passActionOpBuffer(OperatorType.ADD_DRAW_CMD, "cp");
	}

	@JSMethod
	public void moveTo(float x, float y) {
		passActionOpBuffer(OperatorType.ADD_DRAW_CMD, "mt"
				+ SPLIT_SYMBOL
				+ (int) (CssStyle.dpToPx(x)* 100)
				+ SPLIT_SYMBOL
				+ (int) (CssStyle.dpToPx(y)* 100));
	}

	@JSMethod
	public void lineTo(float x, float y) {
		passActionOpBuffer(OperatorType.ADD_DRAW_CMD, "lt"
				+ SPLIT_SYMBOL
				+ (int) (CssStyle.dpToPx(x)* 100)
				+ SPLIT_SYMBOL
				+ (int) (CssStyle.dpToPx(y)* 100));
	}

	@JSMethod
	public void fill() {
		passActionOpBuffer(OperatorType.ADD_DRAW_CMD, "fill");
	}

	@JSMethod
	public void arc(float cx, float cy, float radius, double startAngle,
			double endAngle, boolean antiClockwise) {
		// The sweep is worked out in radians first so that a full turn can be detected before the
		// modulo hides it. A sweep from 0 to 2π is 360 degrees, which % 360 would turn into 0.
		double sweepAngle = endAngle - startAngle;
		boolean fullCircle = antiClockwise ? sweepAngle <= -2 * Math.PI
				: sweepAngle >= 2 * Math.PI;
		startAngle = (startAngle * 180 / Math.PI) % 360;
		sweepAngle = (sweepAngle * 180 / Math.PI) % 360;
		// An anticlockwise arc needs a negative sweep. Start 0 and end π/2, drawn anticlockwise,
		// first give 90, which is shifted to -270 so the arc goes the long way round.
		if (fullCircle) {
			sweepAngle = antiClockwise ? -360 : 360;
		} else if (antiClockwise && sweepAngle > 0) {
			sweepAngle -= 360;
		}
		// The circle's bounding box is sent instead of its centre and radius: cx=50, cy=40, r=10
		// gives left 40, top 30, right 60 and bottom 50 before conversion.
		double right = cx + radius;
		double bottom = cy + radius;
		double left = cx - radius;
		double top = cy - radius;
		// The two angles are degrees times 100 and skip dpToPx, unlike the box.
		passActionOpBuffer(OperatorType.ADD_DRAW_CMD, "arc"
			+ SPLIT_SYMBOL
			+ (int) (CssStyle.dpToPx(left)*100)
			+ SPLIT_SYMBOL
			+ (int) (CssStyle.dpToPx(top)*100)
			+ SPLIT_SYMBOL
			+ (int) (CssStyle.dpToPx(right)* 100)
			+ SPLIT_SYMBOL
			+ (int) (CssStyle.dpToPx(bottom) * 100)
			+ SPLIT_SYMBOL
			+ (int) (startAngle * 100) + SPLIT_SYMBOL
			+ (int) (sweepAngle * 100));
	}

	@JSMethod
	public void stroke() {
		passActionOpBuffer(OperatorType.ADD_DRAW_CMD, "stroke");
	}

	@JSMethod
	public void fillText(String string, float x, float y) {
		passActionOpBuffer(OperatorType.ADD_DRAW_CMD, "ft"
				+ SPLIT_SYMBOL
				+ string
				+ SPLIT_SYMBOL
				+ (int) (CssStyle.dpToPx(x)* 100)
				+ SPLIT_SYMBOL
				+ (int) (CssStyle.dpToPx(y) * 100));
	}

	@JSMethod
	public void render() {
		// Flushes everything buffered so far; the "render" string passed here is not itself sent.
		passActionOpBuffer(OperatorType.RENDER_DRAW_CMD, "render");
	}

	@JSMethod
	public void appendUpdate() {
		passActionOpBuffer(OperatorType.APPEND_DRAW_CMD, "append");
	}

	@JSMethod
	public void loadImage(String url, float x, float y, float width,
			float height) {
		// The url goes in as a raw field, followed by a destination box in the same left, top,
		// right, bottom form as fillRect.
		passActionOpBuffer(OperatorType.ADD_DRAW_CMD, "di" + SPLIT_SYMBOL + url
				+ SPLIT_SYMBOL + (int) (CssStyle.dpToPx(x)* 100)
				+ SPLIT_SYMBOL + (int) (CssStyle.dpToPx(y) * 100)
				+ SPLIT_SYMBOL + (int) (CssStyle.dpToPx(x + width)*100)
				+ SPLIT_SYMBOL + (int) (CssStyle.dpToPx(y + height)* 100));
	}

	@JSMethod
	public void loadImage(final String url, float sx, float sy, float sWidth,
			float sHeight, float dx, float dy, float dWidth, final float dHeight) {
		// The source rectangle is only scaled by 100 without dpToPx, while the destination box is
		// converted like the other coordinates.
		passActionOpBuffer(
				OperatorType.ADD_DRAW_CMD,
				"dis" + SPLIT_SYMBOL 
				+ url + SPLIT_SYMBOL
				+ (int) (sx * 100) + SPLIT_SYMBOL
				+ (int) (sy * 100) + SPLIT_SYMBOL
				+ (int) ((sx + sWidth) * 100) + SPLIT_SYMBOL
				+ (int) ((sy + sHeight) * 100) + SPLIT_SYMBOL
				+ (int) (CssStyle.dpToPx(dx) * 100)
				+ SPLIT_SYMBOL
				+ (int) (CssStyle.dpToPx(dy) * 100)
				+ SPLIT_SYMBOL
				+ (int) (CssStyle.dpToPx(dx + dWidth) * 100)
				+ SPLIT_SYMBOL
				+ (int) (CssStyle.dpToPx(dy + dHeight) * 100));
	}

	@JSMethod
	public void setFont(String params) {
		// A null font string sends nothing.
		if (params == null) {
			return;
		}
		// The string is split on single spaces. "16px" sends only the converted size, "16px serif"
		// adds serif as a third field, and any other token count sends nothing. Float.parseFloat
		// throws if the first token is not a number once "px" is removed.
		String[] p = params.split(" ");
		if (p.length == 1) {
			float size = Float.parseFloat(p[0].replace("px", ""));
			passActionOpBuffer(
					OperatorType.ADD_DRAW_CMD,
					"sf" + SPLIT_SYMBOL
					+ (int)(CssStyle.dpToPx(size)*100));
		} else if (p.length == 2) {
			float size = Float.parseFloat(p[0].replace("px", ""));
			passActionOpBuffer(OperatorType.ADD_DRAW_CMD, "sf" + SPLIT_SYMBOL
					+ (int)(CssStyle.dpToPx(size)*100) + SPLIT_SYMBOL + p[1]);
		}
	}

	@JSMethod
	public void transform(float m11, float m12, float m21, float m22, float dx,
			float dy) {
		// The four matrix entries are unitless and only scaled by 100; just the translation parts
		// dx and dy go through dpToPx.
		passActionOpBuffer(
				OperatorType.ADD_DRAW_CMD,
				"tf" + SPLIT_SYMBOL + (int) (m11*100) + SPLIT_SYMBOL
				+ (int) (m12*100) + SPLIT_SYMBOL
				+ (int) (m21*100) + SPLIT_SYMBOL  
				+ (int) (m22*100) + SPLIT_SYMBOL  
				+ (int) (CssStyle.dpToPx(dx)*100) + SPLIT_SYMBOL  
				+ (int) (CssStyle.dpToPx(dy)*100));
	}

	@JSMethod
	public void quadraticCurveTo(float cx, float cy, float x, float y) {
		passActionOpBuffer(
				OperatorType.ADD_DRAW_CMD,
				"qct" + SPLIT_SYMBOL 
				+ (int) (CssStyle.dpToPx(cx)*100) 
				+ SPLIT_SYMBOL
				+ (int) (CssStyle.dpToPx(cy)*100)
				+ SPLIT_SYMBOL
				+ (int) (CssStyle.dpToPx(x)*100)
				+ SPLIT_SYMBOL
				+ (int) (CssStyle.dpToPx(y)*100));
	}

	@JSMethod
	public void bezierCurveTo(float c1x, float c1y, float c2x, float c2y,
			float x, float y) {
		passActionOpBuffer(
				OperatorType.ADD_DRAW_CMD,
				"bct" + SPLIT_SYMBOL 
				+ (int) (CssStyle.dpToPx(c1x) * 100)
				+ SPLIT_SYMBOL
				+ (int) (CssStyle.dpToPx(c1y) * 100)
				+ SPLIT_SYMBOL
				+ (int) (CssStyle.dpToPx(c2x)*100)
				+ SPLIT_SYMBOL 
				+ (int) (CssStyle.dpToPx(c2y)*100) 
				+ SPLIT_SYMBOL 
				+ (int) (CssStyle.dpToPx(x)*100)
				+ SPLIT_SYMBOL
				+ (int) (CssStyle.dpToPx(y)*100));
	}

	@JSMethod
	public void translate(float tx, float ty) {
		passActionOpBuffer(
				OperatorType.ADD_DRAW_CMD,
				"tl" + SPLIT_SYMBOL 
				+ (int) (CssStyle.dpToPx(tx)*100) 
				+ SPLIT_SYMBOL 
				+ (int) (CssStyle.dpToPx(ty)*100));
	}

	@JSMethod
	public void rotate(float rAngle){
		// Radians become degrees before scaling, so π/2 gives 90, sent as 9000.
		passActionOpBuffer(OperatorType.ADD_DRAW_CMD, "rotate" + SPLIT_SYMBOL + (int)((float)(rAngle/Math.PI*180)*100));
	}
	
	@JSMethod
	public void scale(float x, float y) {
		// Scale factors are unitless, so they skip dpToPx: scale(1.5, 2) sends "scale;;150;;200".
		passActionOpBuffer(OperatorType.ADD_DRAW_CMD, "scale" + SPLIT_SYMBOL + (int)(x*100) + SPLIT_SYMBOL + (int)(y*100));
	}

	@JSMethod
	public void save() {
		passActionOpBuffer(OperatorType.ADD_DRAW_CMD, "save");
	}

	@JSMethod
	public void restore() {
		passActionOpBuffer(OperatorType.ADD_DRAW_CMD, "restore");
	}

	@JSMethod
	public void setLineCap(String cap) {
		passActionOpBuffer(OperatorType.ADD_DRAW_CMD, "lc" + SPLIT_SYMBOL + cap);
	}

	@JSMethod()
	public void setStrokeStyle(String color) {
		passActionOpBuffer(OperatorType.ADD_DRAW_CMD, "ss" + SPLIT_SYMBOL + color);
	}

	@JSMethod
	public void setLineJoin(String join) {
		passActionOpBuffer(OperatorType.ADD_DRAW_CMD, "lj" + SPLIT_SYMBOL + join);
	}

	@JSMethod
	public void setTextAlign(String textAlign) {
		passActionOpBuffer(OperatorType.ADD_DRAW_CMD, "ta" + SPLIT_SYMBOL + textAlign);
	}

	@JSMethod
	public void strokeText(String text, float x, float y) {
		// The text is placed raw between separators, as in fillText.
		passActionOpBuffer(OperatorType.ADD_DRAW_CMD, "st"
				+ SPLIT_SYMBOL + text + SPLIT_SYMBOL
				+ (int) (CssStyle.dpToPx(x)*100)
				+ SPLIT_SYMBOL
				+ (int) (CssStyle.dpToPx(y)*100));
	}

	@JSMethod
	public void setGlobalCompositeOperation(String gco) {
		passActionOpBuffer(OperatorType.ADD_DRAW_CMD, "gco" + SPLIT_SYMBOL + gco);
	}

	/**
	 * ADD_DRAW_CMD puts ";;" only between commands, so beginPath followed by fill builds
	 * "bp;;fill". Render and append ignore cmd and send the buffer as a string, and with nothing
	 * buffered they send an empty string.
	 */
	private void passActionOpBuffer(OperatorType commandType, String cmd) {
		if (commandType == OperatorType.ADD_DRAW_CMD) {
			if (drawCmds.length() != 0) {
				drawCmds.append(SPLIT_SYMBOL);
			}
			drawCmds.append(cmd);
		} else if (commandType == OperatorType.RENDER_DRAW_CMD) {
			// A fresh builder after sending keeps later commands out of the batch just passed on.
			passActionOp(OperatorType.RENDER_DRAW_CMD, drawCmds.toString());
			drawCmds = new StringBuilder();
		} else if (commandType == OperatorType.APPEND_DRAW_CMD) {
			passActionOp(OperatorType.APPEND_DRAW_CMD, drawCmds.toString());
			drawCmds = new StringBuilder();
		}
	}

	@Override
	public Object invoke(String method, Object... args) {
		try {
			CanvasOperator opt = cmdWrapMap.get(method);
			if (opt != null) {
				return opt.execute(this, args);
			}
		} catch (Exception e) {
		}
		return null;
	}

	@JSMethod
	public JSObject getImageData(int sx, int sy, int sw, int sh) {
		JSObject ret = new JSObject();
		// The requested rectangle is converted to pixels and truncated to int before reading.
		sx = (int) CssStyle.dpToPx(sx) ;
		sy = (int) CssStyle.dpToPx(sy) ;
		sw = (int) CssStyle.dpToPx(sw) ;
		sh = (int) CssStyle.dpToPx(sh);
		JSArray array = new JSArray();
		ret.setProperty("data", array);
		// The array has sw*sh entries and stays all zeros when no bitmap is set, so every sampled
		// pixel then counts as transparent.
		int[] pixes = new int[sw * sh];
		if (currentBitmap != null) {
			// getPixels uses sw as the row stride, so the array fills row by row with the
			// requested area.
			currentBitmap.getPixels(pixes, 0, sw, sx, sy, sw, sh);
		}
		// sample every 10th pixel and count fully transparent ones
		int transparentRatio = 0;
		for (int i = 0; i < pixes.length; i += 10) {
			// Masking keeps only the alpha byte, and the shifted value is zero only when that
			// alpha is zero.
			if ((pixes[i] & 0xff000000) >> 24 == 0) {
				transparentRatio++;
			}
		}
		// Only every tenth pixel was sampled, so count*1000/length gives about the number of
		// transparent samples per 100 pixels. A 20x20 area has 40 samples, and 10 transparent ones
		// give 10*1000/400 = 25.
		transparentRatio = transparentRatio * 1000 /pixes.length;
		// The result is always a 10x10 RGBA image of white pixels, where the first transparentRatio
		// pixels have alpha 0.
		for(int i = 0; i < 100; i++) {
			array.add(255);
			array.add(255);
			array.add(255);
			
			if(i < transparentRatio)
				array.add(0);
			else
				array.add(255);
		}
		// The reported size does not depend on sw or sh.
		ret.setProperty("width", 10);
		ret.setProperty("height", 10);
		return ret;
	}

	@Override
	public void execute(ImplOperatorType type, Object[] objects) {
		super.execute(type, objects);
		switch (type) {
			case IMPL_OP_UPDATE_ARGUMENTS:
				// objects[0] names what is updated and objects[1] holds its arguments.
				updateBitMapData((String) objects[0], (Object[]) objects[1]);
				break;
			default:
				break;
		}
	}
	
	/**
	 * Any name other than "bitmap" is ignored. The stored bitmap is what later getImageData calls
	 * read.
	 */
	private void updateBitMapData(String method, Object[] args) {
		if(method.equals("bitmap")) {
			currentBitmap = (Bitmap) args[0];
		}
	}
}
