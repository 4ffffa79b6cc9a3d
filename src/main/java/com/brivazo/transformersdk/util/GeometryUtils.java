/*
 * Static helpers for plane geometry on pixel coordinates: the angle between two points seen from a
 * center, the angle of a line, distances, and rotation of a point about a center.
 */
package com.brivazo.transformersdk.util;

public class GeometryUtils {

    /**
     * Returns the unsigned angle in degrees, from 0 to 180; for example (10,0) and (0,10) about
     * (0,0) have a dot product of 0, giving 90.
     */
    public static float angleBetween(float[] pt1, float[] pt2, int centerX, int centerY) {
		float[] v1 = new float[2];
		v1[0] = pt1[0] - centerX;
		v1[1] = pt1[1] - centerY;
		float[] v2 = new float[2];
		v2[0] = pt2[0] - centerX;
		v2[1] = pt2[1] - centerY;
		
		float v1Length = (float) Math.hypot(v1[0], v1[1]);
		float v2Length = (float) Math.hypot(v2[0], v2[1]);
		float dotProduct = v1[0]*v2[0] + v1[1]*v2[1];
		
		// Clamping to [-1, 1] keeps float rounding from pushing the cosine just past 1 and making
		// acos return NaN.
		float angle = (float) Math.toDegrees(Math.acos(Math.max(-1.0, Math.min(1.0, dotProduct / (v1Length*v2Length)))));
		return angle;
	}
	
    public static float distance(int x1, int y1, int x2, int y2) {
		double x = Math.pow(x1-x2, 2);
		double y = Math.pow(y1-y2, 2);
		double z = Math.sqrt(x+y);
		return (float) z;
	}
	
    /**
     * Direction of the line in degrees from the x axis, less rotation; (0,0) to (1,1) with
     * rotation 0 gives 45.
     */
    public static float angleOfLine(int x1, int y1, int x2, int y2, float rotation) {
		return (float)Math.toDegrees( Math.atan2(
				y2-y1, x2-x1)
				)-rotation;
	}
	
    /**
     * Applies the 2D rotation matrix to the offset from the center, then adds the center back;
     * (10,0) about (0,0) by 90 degrees gives about (0,10).
     */
    public static float[] rotatePoint(int centerX, int centerY, int px, int py, float rotateDegree) {
		float[] translatedPoint = new float[2];
		translatedPoint[0] = (float) (((px-centerX)*Math.cos(Math.toRadians(rotateDegree))) - ((py-centerY)*Math.sin(Math.toRadians(rotateDegree))) );
		translatedPoint[1] = (float) (((px-centerX)*Math.sin(Math.toRadians(rotateDegree))) + ((py-centerY)*Math.cos(Math.toRadians(rotateDegree))) );
		translatedPoint[0] += (float)centerX;
		translatedPoint[1] += (float)centerY;
		return translatedPoint;
	}
	
    /**
     * Divides the pixel distance by scaleFactor, so a 100-pixel gap at scale 2 counts as 50.
     */
    public static float scaledDistance(int dstX, int dstY, int curX, int curY, float scaleFactor) {
		return GeometryUtils.distance(dstX, dstY, curX, curY) / scaleFactor;
	}


}
