/*
 * Holds the facial landmark points of one face and builds them either from an array indexed by the
 * MG_ constants or from a JSON response. Each builder stores every point both in a named field and
 * in mPointList. The array builder also fills two parallel lists, mMakeupPointList and
 * mMakeupPointRealIndex, which pair a subset of the points with their MG_ index.
 * mControlIndexToName maps those same indices to display names. FloatPoint is the double-precision
 * point type that all of them share, and it has JSON-parsing and midpoint helpers.
 */
package com.brivazo.facedetector;

import android.graphics.PointF;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * In the code here, instances are made by the two static getLandmark factories. A bare new
 * FaceLandmark() has every point field null and all three lists empty. Fields and lists are public
 * and hold references, so a caller that changes a point through one of them changes it everywhere
 * that point is stored.
 */
public class FaceLandmark {
	/**
	 * Each MG_ value is a slot in the array passed to getLandmark(FloatPoint[]). Values do not
	 * follow declaration order: within each eye and eyebrow the lower-left quarter comes before
	 * the upper-right one, so MG_LEFT_EYE_LOWER_LEFT_QUARTER is 6 and
	 * MG_LEFT_EYE_UPPER_RIGHT_QUARTER is 7. Changing any value changes which array slot fills the
	 * matching field.
	 */
	public static final int MG_LEFT_EYE_PUPIL = 0;
	public static final int MG_LEFT_EYE_LEFT_CORNER = 1;
	public static final int MG_LEFT_EYE_RIGHT_CORNER = 2;
	public static final int MG_LEFT_EYE_TOP = 3;
	public static final int MG_LEFT_EYE_BOTTOM = 4;
	public static final int MG_LEFT_EYE_UPPER_LEFT_QUARTER = 5;
	public static final int MG_LEFT_EYE_UPPER_RIGHT_QUARTER = 7;
	public static final int MG_LEFT_EYE_LOWER_LEFT_QUARTER = 6;
	public static final int MG_LEFT_EYE_LOWER_RIGHT_QUARTER = 8;
	/**
	 * The right eye uses the left eye's layout shifted by 9, one slot for each of the nine
	 * left-eye points. For example, MG_LEFT_EYE_TOP is 3 and MG_RIGHT_EYE_TOP is 12, and the two
	 * pupils are 0 and 9.
	 */
	public static final int MG_RIGHT_EYE_PUPIL = 9;
	public static final int MG_RIGHT_EYE_LEFT_CORNER = 10;
	public static final int MG_RIGHT_EYE_RIGHT_CORNER = 11;
	public static final int MG_RIGHT_EYE_TOP = 12;
	public static final int MG_RIGHT_EYE_BOTTOM = 13;
	public static final int MG_RIGHT_EYE_UPPER_LEFT_QUARTER = 14;
	public static final int MG_RIGHT_EYE_UPPER_RIGHT_QUARTER = 16;
	public static final int MG_RIGHT_EYE_LOWER_LEFT_QUARTER = 15;
	public static final int MG_RIGHT_EYE_LOWER_RIGHT_QUARTER = 17;
	/**
	 * The left eyebrow occupies 18 to 25, and the right eyebrow repeats that layout at 26 to 33,
	 * an offset of 8. For example, MG_LEFT_EYEBROW_UPPER_MIDDLE is 20 and
	 * MG_RIGHT_EYEBROW_UPPER_MIDDLE is 28.
	 */
	public static final int MG_LEFT_EYEBROW_LEFT_CORNER = 18;
	public static final int MG_LEFT_EYEBROW_RIGHT_CORNER = 19;
	public static final int MG_LEFT_EYEBROW_UPPER_MIDDLE = 20;
	public static final int MG_LEFT_EYEBROW_LOWER_MIDDLE = 21;
	public static final int MG_LEFT_EYEBROW_UPPER_LEFT_QUARTER = 22;
	public static final int MG_LEFT_EYEBROW_UPPER_RIGHT_QUARTER = 24;
	public static final int MG_LEFT_EYEBROW_LOWER_LEFT_QUARTER = 23;
	public static final int MG_LEFT_EYEBROW_LOWER_RIGHT_QUARTER = 25;
	public static final int MG_RIGHT_EYEBROW_LEFT_CORNER = 26;
	public static final int MG_RIGHT_EYEBROW_RIGHT_CORNER = 27;
	public static final int MG_RIGHT_EYEBROW_UPPER_MIDDLE = 28;
	public static final int MG_RIGHT_EYEBROW_LOWER_MIDDLE = 29;
	public static final int MG_RIGHT_EYEBROW_UPPER_LEFT_QUARTER = 30;
	public static final int MG_RIGHT_EYEBROW_UPPER_RIGHT_QUARTER = 32;
	public static final int MG_RIGHT_EYEBROW_LOWER_LEFT_QUARTER = 31;
	public static final int MG_RIGHT_EYEBROW_LOWER_RIGHT_QUARTER = 33;
	/**
	 * Nose slots run from 34 to 43. The numbered contour points alternate left and right, so LEFT1
	 * is 36 and RIGHT1 is 37, and nose_left and nose_right sit between the second and third pairs
	 * at 40 and 41.
	 */
	public static final int MG_NOSE_TIP = 34;
	public static final int MG_NOSE_CONTOUR_LOWER_MIDDLE = 35;
	public static final int MG_NOSE_CONTOUR_LEFT1 = 36;
	public static final int MG_NOSE_CONTOUR_RIGHT1 = 37;
	public static final int MG_NOSE_CONTOUR_LEFT2 = 38;
	public static final int MG_NOSE_CONTOUR_RIGHT2 = 39;
	public static final int MG_NOSE_LEFT = 40;
	public static final int MG_NOSE_RIGHT = 41;
	public static final int MG_NOSE_CONTOUR_LEFT3 = 42;
	public static final int MG_NOSE_CONTOUR_RIGHT3 = 43;
	/**
	 * Mouth slots run from 44 to 61. The upper-lip contours alternate left then right from 48 to
	 * 53, but the lower lip does not: LEFT_CONTOUR2 and LEFT_CONTOUR3 are 58 and 59, then
	 * RIGHT_CONTOUR3 and RIGHT_CONTOUR2 are 60 and 61. Adding one to a left index gives its right
	 * partner only on the upper lip and for the lower lip's first pair, 56 and 57.
	 */
	public static final int MG_MOUTH_LEFT_CORNER = 44;
	public static final int MG_MOUTH_RIGHT_CORNER = 45;
	public static final int MG_MOUTH_UPPER_LIP_TOP = 46;
	public static final int MG_MOUTH_UPPER_LIP_BOTTOM = 47;
	public static final int MG_MOUTH_UPPER_LIP_LEFT_CONTOUR1 = 48;
	public static final int MG_MOUTH_UPPER_LIP_RIGHT_CONTOUR1 = 49;
	public static final int MG_MOUTH_UPPER_LIP_LEFT_CONTOUR2 = 50;
	public static final int MG_MOUTH_UPPER_LIP_RIGHT_CONTOUR2 = 51;
	public static final int MG_MOUTH_UPPER_LIP_LEFT_CONTOUR3 = 52;
	public static final int MG_MOUTH_UPPER_LIP_RIGHT_CONTOUR3 = 53;
	public static final int MG_MOUTH_LOWER_LIP_TOP = 54;
	public static final int MG_MOUTH_LOWER_LIP_BOTTOM = 55;
	public static final int MG_MOUTH_LOWER_LIP_LEFT_CONTOUR1 = 56;
	public static final int MG_MOUTH_LOWER_LIP_RIGHT_CONTOUR1 = 57;
	public static final int MG_MOUTH_LOWER_LIP_LEFT_CONTOUR2 = 58;
	public static final int MG_MOUTH_LOWER_LIP_LEFT_CONTOUR3 = 59;
	public static final int MG_MOUTH_LOWER_LIP_RIGHT_CONTOUR3 = 60;
	public static final int MG_MOUTH_LOWER_LIP_RIGHT_CONTOUR2 = 61;
	/**
	 * Face contour slots run from 62 to 81. The first two left/right pairs alternate at 62 to 65,
	 * the chin sits at 66, and the remaining left points follow in order at 67 to 73.
	 */
	public static final int MG_CONTOUR_LEFT1 = 62;
	public static final int MG_CONTOUR_RIGHT1 = 63;
	public static final int MG_CONTOUR_LEFT2 = 64;
	public static final int MG_CONTOUR_RIGHT2 = 65;
	public static final int MG_CONTOUR_CHIN = 66;
	public static final int MG_CONTOUR_LEFT3 = 67;
	public static final int MG_CONTOUR_LEFT4 = 68;
	public static final int MG_CONTOUR_LEFT5 = 69;
	public static final int MG_CONTOUR_LEFT6 = 70;
	public static final int MG_CONTOUR_LEFT7 = 71;
	public static final int MG_CONTOUR_LEFT8 = 72;
	public static final int MG_CONTOUR_LEFT9 = 73;
	/**
	 * The right contour continues at 75, so no constant here equals 74 and
	 * getLandmark(FloatPoint[]) never reads that slot. MG_CONTOUR_RIGHT9 at 81 is the highest slot
	 * read.
	 */
	public static final int MG_CONTOUR_RIGHT3 = 75;
	public static final int MG_CONTOUR_RIGHT4 = 76;
	public static final int MG_CONTOUR_RIGHT5 = 77;
	public static final int MG_CONTOUR_RIGHT6 = 78;
	public static final int MG_CONTOUR_RIGHT7 = 79;
	public static final int MG_CONTOUR_RIGHT8 = 80;
	public static final int MG_CONTOUR_RIGHT9 = 81;
	/**
	 * This is one past the highest index, MG_CONTOUR_RIGHT9, so an array of this size can be read
	 * at every constant here.
	 */
	public static final int MG_LANDMARK_SIZE = 82;
	
	/**
	 * Maps an MG_ index to a display name. Its keys are exactly the 67 indices that
	 * getLandmark(FloatPoint[]) records in mMakeupPointRealIndex, so any value read from that list
	 * can be looked up here. Pupils, nose points and the chin are not keys, and get returns null
	 * for them. The map is static and public and has no guard against put or remove, so one change
	 * is seen by every caller.
	 */
	public static HashMap<Integer, String> mControlIndexToName = new HashMap<Integer, String>();
	static {
		// The static block runs once when the class is initialized, so the map is complete before
		// any factory or caller reads it. Lookups with an int autobox to an equal Integer, so
		// get(MG_MOUTH_LEFT_CORNER) finds the entry put with new Integer(44).
		mControlIndexToName.put(new Integer(MG_LEFT_EYE_LEFT_CORNER), "LeftEyeLeftCorner");
		mControlIndexToName.put(new Integer(MG_LEFT_EYE_RIGHT_CORNER), "LeftEyeRightCorner");
		mControlIndexToName.put(new Integer(MG_LEFT_EYE_TOP), "LeftEyeTop");
		mControlIndexToName.put(new Integer(MG_LEFT_EYE_BOTTOM), "LeftEyeBottom");
		mControlIndexToName.put(new Integer(MG_LEFT_EYE_UPPER_LEFT_QUARTER), "LeftEyeUpperLeftQuarter");
		mControlIndexToName.put(new Integer(MG_LEFT_EYE_UPPER_RIGHT_QUARTER), "LeftEyeUpperRightQuarter");
		mControlIndexToName.put(new Integer(MG_LEFT_EYE_LOWER_LEFT_QUARTER), "LeftEyeLowerLeftQuarter");
		mControlIndexToName.put(new Integer(MG_LEFT_EYE_LOWER_RIGHT_QUARTER), "LeftEyeLowerRightQuarter");
		mControlIndexToName.put(new Integer(MG_RIGHT_EYE_LEFT_CORNER), "RightEyeLeftCorner");
		mControlIndexToName.put(new Integer(MG_RIGHT_EYE_RIGHT_CORNER), "RightEyeRightCorner");
		mControlIndexToName.put(new Integer(MG_RIGHT_EYE_TOP), "RightEyeTop");
		mControlIndexToName.put(new Integer(MG_RIGHT_EYE_BOTTOM), "RightEyeBottom");
		mControlIndexToName.put(new Integer(MG_RIGHT_EYE_UPPER_LEFT_QUARTER), "RightEyeUpperLeftQuarter");
		mControlIndexToName.put(new Integer(MG_RIGHT_EYE_UPPER_RIGHT_QUARTER), "RightEyeUpperRightQuarter");
		mControlIndexToName.put(new Integer(MG_RIGHT_EYE_LOWER_LEFT_QUARTER), "RightEyeLowerLeftQuarter");
		mControlIndexToName.put(new Integer(MG_RIGHT_EYE_LOWER_RIGHT_QUARTER), "RightEyeLowerRightQuarter");
		mControlIndexToName.put(new Integer(MG_LEFT_EYEBROW_LEFT_CORNER), "LeftEyebrowLeftCorner");
		mControlIndexToName.put(new Integer(MG_LEFT_EYEBROW_RIGHT_CORNER), "LeftEyebrowRightCorner");
		mControlIndexToName.put(new Integer(MG_LEFT_EYEBROW_UPPER_MIDDLE), "LeftEyebrowUpperMiddle");
		mControlIndexToName.put(new Integer(MG_LEFT_EYEBROW_LOWER_MIDDLE), "LeftEyebrowLowerMiddle");
		mControlIndexToName.put(new Integer(MG_LEFT_EYEBROW_UPPER_LEFT_QUARTER), "LeftEyebrowUpperLeftQuarter");
		mControlIndexToName.put(new Integer(MG_LEFT_EYEBROW_UPPER_RIGHT_QUARTER), "LeftEyebrowUpperRightQuarter");
		mControlIndexToName.put(new Integer(MG_LEFT_EYEBROW_LOWER_LEFT_QUARTER), "LeftEyebrowLowerLeftQuarter");
		mControlIndexToName.put(new Integer(MG_LEFT_EYEBROW_LOWER_RIGHT_QUARTER), "LeftEyebrowLowerRightQuarter");
		mControlIndexToName.put(new Integer(MG_RIGHT_EYEBROW_LEFT_CORNER), "RightEyebrowLeftCorner");
		mControlIndexToName.put(new Integer(MG_RIGHT_EYEBROW_RIGHT_CORNER), "RightEyebrowRightCorner");
		mControlIndexToName.put(new Integer(MG_RIGHT_EYEBROW_UPPER_MIDDLE), "RightEyebrowUpperMiddle");
		mControlIndexToName.put(new Integer(MG_RIGHT_EYEBROW_LOWER_MIDDLE), "RightEyebrowLowerMiddle");
		mControlIndexToName.put(new Integer(MG_RIGHT_EYEBROW_UPPER_LEFT_QUARTER), "RightEyebrowUpperLeftQuarter");
		mControlIndexToName.put(new Integer(MG_RIGHT_EYEBROW_UPPER_RIGHT_QUARTER), "RightEyebrowUpperRightQuarter");
		mControlIndexToName.put(new Integer(MG_RIGHT_EYEBROW_LOWER_LEFT_QUARTER), "RightEyebrowLowerLeftQuarter");
		mControlIndexToName.put(new Integer(MG_RIGHT_EYEBROW_LOWER_RIGHT_QUARTER), "RightEyebrowLowerRightQuarter");
		// The mouth entries cover 17 of the 18 mouth slots. HashMap iteration order follows
		// neither this insertion order nor the MG_ values, so code that walks the map must not
		// rely on any order.
		mControlIndexToName.put(new Integer(MG_MOUTH_LEFT_CORNER), "MouthLeftCorner");
		mControlIndexToName.put(new Integer(MG_MOUTH_RIGHT_CORNER), "MouthRightCorner");
		mControlIndexToName.put(new Integer(MG_MOUTH_UPPER_LIP_TOP), "MouthUpperLipTop");
		mControlIndexToName.put(new Integer(MG_MOUTH_UPPER_LIP_BOTTOM), "MouthUpperLipBottom");
		mControlIndexToName.put(new Integer(MG_MOUTH_UPPER_LIP_LEFT_CONTOUR1), "MouthUpperLipLeftContour1");
		mControlIndexToName.put(new Integer(MG_MOUTH_UPPER_LIP_RIGHT_CONTOUR1), "MouthUpperLipRightContour1");
		mControlIndexToName.put(new Integer(MG_MOUTH_UPPER_LIP_LEFT_CONTOUR2), "MouthUpperLipLeftContour2");
		mControlIndexToName.put(new Integer(MG_MOUTH_UPPER_LIP_RIGHT_CONTOUR2), "MouthUpperLipRightContour2");
		mControlIndexToName.put(new Integer(MG_MOUTH_UPPER_LIP_LEFT_CONTOUR3), "MouthUpperLipLeftContour3");
		mControlIndexToName.put(new Integer(MG_MOUTH_UPPER_LIP_RIGHT_CONTOUR3), "MouthUpperLipRightContour3");
		mControlIndexToName.put(new Integer(MG_MOUTH_LOWER_LIP_TOP), "MouthLowerLipTop");
		mControlIndexToName.put(new Integer(MG_MOUTH_LOWER_LIP_BOTTOM), "MouthLowerLipBottom");
		mControlIndexToName.put(new Integer(MG_MOUTH_LOWER_LIP_LEFT_CONTOUR1), "MouthLowerLipLeftContour1");
		mControlIndexToName.put(new Integer(MG_MOUTH_LOWER_LIP_RIGHT_CONTOUR1), "MouthLowerLipRightContour1");
		mControlIndexToName.put(new Integer(MG_MOUTH_LOWER_LIP_LEFT_CONTOUR2), "MouthLowerLipLeftContour2");
		mControlIndexToName.put(new Integer(MG_MOUTH_LOWER_LIP_RIGHT_CONTOUR2), "MouthLowerLipRightContour2");
		mControlIndexToName.put(new Integer(MG_MOUTH_LOWER_LIP_RIGHT_CONTOUR3), "MouthLowerLipRightContour3");
		// Contour names are put as left1 to left9 and then right1 to right9, while their keys
		// interleave at 62 to 65 and skip 74; lookups by key are unaffected by either.
		mControlIndexToName.put(new Integer(MG_CONTOUR_LEFT1), "ContourLeft1");
		mControlIndexToName.put(new Integer(MG_CONTOUR_LEFT2), "ContourLeft2");
		mControlIndexToName.put(new Integer(MG_CONTOUR_LEFT3), "ContourLeft3");
		mControlIndexToName.put(new Integer(MG_CONTOUR_LEFT4), "ContourLeft4");
		mControlIndexToName.put(new Integer(MG_CONTOUR_LEFT5), "ContourLeft5");
		mControlIndexToName.put(new Integer(MG_CONTOUR_LEFT6), "ContourLeft6");
		mControlIndexToName.put(new Integer(MG_CONTOUR_LEFT7), "ContourLeft7");
		mControlIndexToName.put(new Integer(MG_CONTOUR_LEFT8), "ContourLeft8");
		mControlIndexToName.put(new Integer(MG_CONTOUR_LEFT9), "ContourLeft9");
		mControlIndexToName.put(new Integer(MG_CONTOUR_RIGHT1), "ContourRight1");
		mControlIndexToName.put(new Integer(MG_CONTOUR_RIGHT2), "ContourRight2");
		mControlIndexToName.put(new Integer(MG_CONTOUR_RIGHT3), "ContourRight3");
		mControlIndexToName.put(new Integer(MG_CONTOUR_RIGHT4), "ContourRight4");
		mControlIndexToName.put(new Integer(MG_CONTOUR_RIGHT5), "ContourRight5");
		mControlIndexToName.put(new Integer(MG_CONTOUR_RIGHT6), "ContourRight6");
		mControlIndexToName.put(new Integer(MG_CONTOUR_RIGHT7), "ContourRight7");
		mControlIndexToName.put(new Integer(MG_CONTOUR_RIGHT8), "ContourRight8");
		mControlIndexToName.put(new Integer(MG_CONTOUR_RIGHT9), "ContourRight9");
	}
	
    /**
     * A mutable point with double coordinates. The factories store these by reference, so one
     * FloatPoint can be reachable from a named field, mPointList and mMakeupPointList at once, and
     * from the caller's input array.
     */
    public static class FloatPoint{
        /**
         * The coordinates are public and have no range check; getFloatPoint copies whatever
         * numbers the JSON holds.
         */
        public double x;
        public double y;

        /**
         * Leaves x and y at 0.0; getFloatPoint starts from this state and then fills in both
         * coordinates.
         */
        public FloatPoint() {
        }

        /**
         * Stores the values unchanged. When both arguments are double, Java picks this overload
         * over the float one.
         */
        public FloatPoint(double x, double y) {
            this.x = x;
            this.y = y;
        }
        
        /**
         * Widens float to double exactly. Integer arguments also resolve to this overload, because
         * float is the more specific widening, so an int above 16777216 loses precision first:
         * FloatPoint(16777217, 0) stores x as 16777216.0.
         */
        public FloatPoint(float x, float y) {
            this.x = x;
            this.y = y;
        }

        /**
         * Copies the coordinate values, so the new point shares no state with p. A null p gives a
         * point at (0.0, 0.0) instead of throwing.
         */
        public FloatPoint(FloatPoint p){
            if(p != null){
                x = p.x;
                y = p.y;
            }
        }

        /**
         * Builds a new android.graphics.PointF on each call by narrowing to float, so fine values
         * round. For example, 0.1 becomes the nearest float, about 0.100000001. Changing the
         * returned PointF does not affect this point.
         */
        public PointF toPointF() {
            return new PointF((float)x,(float)y);
        }

        /**
         * Returns null for a null object. If "x" or "y" is missing or not numeric, the
         * exception is printed and null is returned.
         */
        public static FloatPoint getFloatPoint(JSONObject jsonObject){
            if(jsonObject == null) return null;
            // The point is created before parsing. If reading y fails after x succeeded, this
            // partly filled object is dropped and null is returned, so a caller never sees a
            // half-set point.
            FloatPoint p = new FloatPoint();
            try {
				// getDouble reads an int or a double member as a double, so {"x": 3, "y": 4.5}
				// gives (3.0, 4.5).
				p.x = jsonObject.getDouble("x");
				p.y = jsonObject.getDouble("y");
			} catch (JSONException e) {
				e.printStackTrace();
				// Returning null here rather than the default point means a failed parse is not
				// mistaken for a real point at (0, 0).
				return null;
			}
            return p;
        }

        /**
         * Returns a new point halfway between the two, or null if either one is null; neither
         * argument is changed. For example, (2, 4) and (6, 10) give ((2+6)/2, (4+10)/2) = (4, 7).
         */
        public static FloatPoint getMiddlePoint(FloatPoint p1, FloatPoint p2){
            if(p1 == null || p2 == null) return null;
            // Dividing by 2.0 in double keeps the fraction, so (1, 0) and (2, 0) give x = 1.5
            // rather than a truncated 1.
            return new FloatPoint((p1.x + p2.x)/2.0, (p1.y + p2.y)/2.0);
        }
    }

	/**
	 * Points in the order the builder added them, which is grouped by field name rather than by
	 * MG_ index. The array builder adds 81 entries and the JSON builder 83 for the face it keeps,
	 * because it also includes the two eye centers. Positions therefore differ between the two
	 * builders and cannot be looked up with MG_ constants.
	 */
	public List<FloatPoint> mPointList = new ArrayList<FloatPoint>();
	/**
	 * Filled only by getLandmark(FloatPoint[]), which adds 67 points; the JSON builder leaves it
	 * empty. Entry i pairs with entry i of mMakeupPointRealIndex, so both lists must be changed
	 * together to stay aligned.
	 */
	public List<FloatPoint> mMakeupPointList = new ArrayList<FloatPoint>();
	/**
	 * Holds the MG_ index of the point at the same position in mMakeupPointList. For example,
	 * position 32 holds 44, MG_MOUTH_LEFT_CORNER. Each value is a key of mControlIndexToName.
	 */
	public List<Integer> mMakeupPointRealIndex = new ArrayList<Integer>();
    /**
     * Set only by getLandmark(JSONObject); the array builder leaves it null.
     */
    public String face_id;
    /**
     * A named point field stays null unless a builder sets it, and a builder can also store null.
     * The array builder copies null slots as they are, and the JSON builder stores null when a
     * point object lacks a numeric x or y.
     */
    public FloatPoint contour_chin;
    public FloatPoint contour_left1;
    public FloatPoint contour_left2;
    public FloatPoint contour_left3;
    public FloatPoint contour_left4;
    public FloatPoint contour_left5;
    public FloatPoint contour_left6;
    public FloatPoint contour_left7;
    public FloatPoint contour_left8;
    public FloatPoint contour_left9;
    public FloatPoint contour_right1;
    public FloatPoint contour_right2;
    public FloatPoint contour_right3;
    public FloatPoint contour_right4;
    public FloatPoint contour_right5;
    public FloatPoint contour_right6;
    public FloatPoint contour_right7;
    public FloatPoint contour_right8;
    public FloatPoint contour_right9;
    public FloatPoint left_eye_bottom;
    /**
     * Only the JSON builder sets this, because there is no MG_ constant for it; an instance made
     * from an array leaves it null. Together with right_eye_center, it is why the JSON mPointList
     * has 83 entries instead of 81.
     */
    public FloatPoint left_eye_center;
    public FloatPoint left_eye_left_corner;
    public FloatPoint left_eye_lower_left_quarter;
    public FloatPoint left_eye_lower_right_quarter;
    public FloatPoint left_eye_pupil;
    public FloatPoint left_eye_right_corner;
    public FloatPoint left_eye_top;
    public FloatPoint left_eye_upper_left_quarter;
    public FloatPoint left_eye_upper_right_quarter;
    public FloatPoint left_eyebrow_left_corner;
    public FloatPoint left_eyebrow_lower_left_quarter;
    public FloatPoint left_eyebrow_lower_middle;
    public FloatPoint left_eyebrow_lower_right_quarter;
    public FloatPoint left_eyebrow_right_corner;
    public FloatPoint left_eyebrow_upper_left_quarter;
    public FloatPoint left_eyebrow_upper_middle;
    public FloatPoint left_eyebrow_upper_right_quarter;
    public FloatPoint mouth_left_corner;
    public FloatPoint mouth_lower_lip_bottom;
    public FloatPoint mouth_lower_lip_left_contour1;
    public FloatPoint mouth_lower_lip_left_contour2;
    public FloatPoint mouth_lower_lip_left_contour3;
    public FloatPoint mouth_lower_lip_right_contour1;
    public FloatPoint mouth_lower_lip_right_contour2;
    public FloatPoint mouth_lower_lip_right_contour3;
    public FloatPoint mouth_lower_lip_top;
    public FloatPoint mouth_right_corner;
    public FloatPoint mouth_upper_lip_bottom;
    public FloatPoint mouth_upper_lip_left_contour1;
    public FloatPoint mouth_upper_lip_left_contour2;
    public FloatPoint mouth_upper_lip_left_contour3;
    public FloatPoint mouth_upper_lip_right_contour1;
    public FloatPoint mouth_upper_lip_right_contour2;
    public FloatPoint mouth_upper_lip_right_contour3;
    public FloatPoint mouth_upper_lip_top;
    public FloatPoint nose_contour_left1;
    public FloatPoint nose_contour_left2;
    public FloatPoint nose_contour_left3;
    public FloatPoint nose_contour_lower_middle;
    public FloatPoint nose_contour_right1;
    public FloatPoint nose_contour_right2;
    public FloatPoint nose_contour_right3;
    public FloatPoint nose_left;
    public FloatPoint nose_right;
    public FloatPoint nose_tip;
    public FloatPoint right_eye_bottom;
    /**
     * Set only from JSON, like left_eye_center. In the JSON mPointList it sits at position 66,
     * right after right_eye_bottom.
     */
    public FloatPoint right_eye_center;
    public FloatPoint right_eye_left_corner;
    public FloatPoint right_eye_lower_left_quarter;
    public FloatPoint right_eye_lower_right_quarter;
    public FloatPoint right_eye_pupil;
    public FloatPoint right_eye_right_corner;
    public FloatPoint right_eye_top;
    public FloatPoint right_eye_upper_left_quarter;
    public FloatPoint right_eye_upper_right_quarter;
    public FloatPoint right_eyebrow_left_corner;
    public FloatPoint right_eyebrow_lower_left_quarter;
    public FloatPoint right_eyebrow_lower_middle;
    public FloatPoint right_eyebrow_lower_right_quarter;
    public FloatPoint right_eyebrow_right_corner;
    public FloatPoint right_eyebrow_upper_left_quarter;
    public FloatPoint right_eyebrow_upper_middle;
    public FloatPoint right_eyebrow_upper_right_quarter;
    /**
     * Wraps an array of points indexed by the MG_ constants. The array needs at least
     * MG_LANDMARK_SIZE (82) slots because slot 81 is read; a shorter array throws
     * ArrayIndexOutOfBoundsException partway through. Elements are stored by reference, not
     * copied, and null elements are stored as null.
     */
    public static FaceLandmark getLandmark(FloatPoint[] pArray){
        // A null array returns null rather than an empty landmark, so callers must check the
        // result.
        if(pArray == null) { return null;}

		FaceLandmark landmark = new FaceLandmark();
		// mPointList is filled in this order: chin at position 0, left contour at 1 to 9 and right
		// contour at 10 to 18, then left eye, left eyebrow, mouth, nose, right eye and right
		// eyebrow. So mPointList.get(0) is pArray[66], not pArray[0].
		landmark.contour_chin = pArray[MG_CONTOUR_CHIN];
		// Each add stores the same reference as the field, so this list entry, contour_chin and
		// pArray[66] are one object.
		landmark.mPointList.add(landmark.contour_chin);
		// The left contour fills positions 1 to 9 but reads slots 62, 64 and then 67 to 73,
		// because the MG_ values interleave the first two pairs with the right side.
		landmark.contour_left1 = pArray[MG_CONTOUR_LEFT1];
		landmark.mPointList.add(landmark.contour_left1);
		landmark.contour_left2 = pArray[MG_CONTOUR_LEFT2];
		landmark.mPointList.add(landmark.contour_left2);
		landmark.contour_left3 = pArray[MG_CONTOUR_LEFT3];
		landmark.mPointList.add(landmark.contour_left3);
		landmark.contour_left4 = pArray[MG_CONTOUR_LEFT4];
		landmark.mPointList.add(landmark.contour_left4);
		landmark.contour_left5 = pArray[MG_CONTOUR_LEFT5];
		landmark.mPointList.add(landmark.contour_left5);
		landmark.contour_left6 = pArray[MG_CONTOUR_LEFT6];
		landmark.mPointList.add(landmark.contour_left6);
		landmark.contour_left7 = pArray[MG_CONTOUR_LEFT7];
		landmark.mPointList.add(landmark.contour_left7);
		landmark.contour_left8 = pArray[MG_CONTOUR_LEFT8];
		landmark.mPointList.add(landmark.contour_left8);
		landmark.contour_left9 = pArray[MG_CONTOUR_LEFT9];
		landmark.mPointList.add(landmark.contour_left9);
		// The right contour fills positions 10 to 18 from slots 63, 65 and then 75 to 81.
		landmark.contour_right1 = pArray[MG_CONTOUR_RIGHT1];
		landmark.mPointList.add(landmark.contour_right1);
		landmark.contour_right2 = pArray[MG_CONTOUR_RIGHT2];
		landmark.mPointList.add(landmark.contour_right2);
		landmark.contour_right3 = pArray[MG_CONTOUR_RIGHT3];
		landmark.mPointList.add(landmark.contour_right3);
		landmark.contour_right4 = pArray[MG_CONTOUR_RIGHT4];
		landmark.mPointList.add(landmark.contour_right4);
		landmark.contour_right5 = pArray[MG_CONTOUR_RIGHT5];
		landmark.mPointList.add(landmark.contour_right5);
		landmark.contour_right6 = pArray[MG_CONTOUR_RIGHT6];
		landmark.mPointList.add(landmark.contour_right6);
		landmark.contour_right7 = pArray[MG_CONTOUR_RIGHT7];
		landmark.mPointList.add(landmark.contour_right7);
		landmark.contour_right8 = pArray[MG_CONTOUR_RIGHT8];
		landmark.mPointList.add(landmark.contour_right8);
		landmark.contour_right9 = pArray[MG_CONTOUR_RIGHT9];
		landmark.mPointList.add(landmark.contour_right9);
		// Left-eye points take positions 19 to 27 and left-eyebrow points 28 to 35. In this order
		// the pupil comes second, at 20. The JSON builder puts left_eye_center at 20 and the pupil
		// at 24, so only positions 19 and 21 to 23 hold the same point in both lists, and from the
		// right corner on, each JSON position is one higher.
		landmark.left_eye_bottom = pArray[MG_LEFT_EYE_BOTTOM];
		landmark.mPointList.add(landmark.left_eye_bottom);
		landmark.left_eye_pupil = pArray[MG_LEFT_EYE_PUPIL];
		landmark.mPointList.add(landmark.left_eye_pupil);
		landmark.left_eye_left_corner = pArray[MG_LEFT_EYE_LEFT_CORNER];
		landmark.mPointList.add(landmark.left_eye_left_corner);
		landmark.left_eye_lower_left_quarter = pArray[MG_LEFT_EYE_LOWER_LEFT_QUARTER];
		landmark.mPointList.add(landmark.left_eye_lower_left_quarter);
		landmark.left_eye_lower_right_quarter = pArray[MG_LEFT_EYE_LOWER_RIGHT_QUARTER];
		landmark.mPointList.add(landmark.left_eye_lower_right_quarter);
		landmark.left_eye_right_corner = pArray[MG_LEFT_EYE_RIGHT_CORNER];
		landmark.mPointList.add(landmark.left_eye_right_corner);
		landmark.left_eye_top = pArray[MG_LEFT_EYE_TOP];
		landmark.mPointList.add(landmark.left_eye_top);
		landmark.left_eye_upper_left_quarter = pArray[MG_LEFT_EYE_UPPER_LEFT_QUARTER];
		landmark.mPointList.add(landmark.left_eye_upper_left_quarter);
		landmark.left_eye_upper_right_quarter = pArray[MG_LEFT_EYE_UPPER_RIGHT_QUARTER];
		landmark.mPointList.add(landmark.left_eye_upper_right_quarter);
		landmark.left_eyebrow_left_corner = pArray[MG_LEFT_EYEBROW_LEFT_CORNER];
		landmark.mPointList.add(landmark.left_eyebrow_left_corner);
		landmark.left_eyebrow_lower_left_quarter = pArray[MG_LEFT_EYEBROW_LOWER_LEFT_QUARTER];
		landmark.mPointList.add(landmark.left_eyebrow_lower_left_quarter);
		landmark.left_eyebrow_lower_middle = pArray[MG_LEFT_EYEBROW_LOWER_MIDDLE];
		landmark.mPointList.add(landmark.left_eyebrow_lower_middle);
		landmark.left_eyebrow_lower_right_quarter = pArray[MG_LEFT_EYEBROW_LOWER_RIGHT_QUARTER];
		landmark.mPointList.add(landmark.left_eyebrow_lower_right_quarter);
		landmark.left_eyebrow_right_corner = pArray[MG_LEFT_EYEBROW_RIGHT_CORNER];
		landmark.mPointList.add(landmark.left_eyebrow_right_corner);
		landmark.left_eyebrow_upper_left_quarter = pArray[MG_LEFT_EYEBROW_UPPER_LEFT_QUARTER];
		landmark.mPointList.add(landmark.left_eyebrow_upper_left_quarter);
		landmark.left_eyebrow_upper_middle = pArray[MG_LEFT_EYEBROW_UPPER_MIDDLE];
		landmark.mPointList.add(landmark.left_eyebrow_upper_middle);
		landmark.left_eyebrow_upper_right_quarter = pArray[MG_LEFT_EYEBROW_UPPER_RIGHT_QUARTER];
		landmark.mPointList.add(landmark.left_eyebrow_upper_right_quarter);
		// Mouth points take positions 36 to 53 here. The JSON builder uses the same order one
		// place later, at 37 to 54.
		landmark.mouth_left_corner = pArray[MG_MOUTH_LEFT_CORNER];
		landmark.mPointList.add(landmark.mouth_left_corner);
		landmark.mouth_lower_lip_bottom = pArray[MG_MOUTH_LOWER_LIP_BOTTOM];
		landmark.mPointList.add(landmark.mouth_lower_lip_bottom);
		landmark.mouth_lower_lip_left_contour1 = pArray[MG_MOUTH_LOWER_LIP_LEFT_CONTOUR1];
		landmark.mPointList.add(landmark.mouth_lower_lip_left_contour1);
		landmark.mouth_lower_lip_left_contour2 = pArray[MG_MOUTH_LOWER_LIP_LEFT_CONTOUR2];
		landmark.mPointList.add(landmark.mouth_lower_lip_left_contour2);
		landmark.mouth_lower_lip_left_contour3 = pArray[MG_MOUTH_LOWER_LIP_LEFT_CONTOUR3];
		landmark.mPointList.add(landmark.mouth_lower_lip_left_contour3);
		landmark.mouth_lower_lip_right_contour1 = pArray[MG_MOUTH_LOWER_LIP_RIGHT_CONTOUR1];
		landmark.mPointList.add(landmark.mouth_lower_lip_right_contour1);
		landmark.mouth_lower_lip_right_contour2 = pArray[MG_MOUTH_LOWER_LIP_RIGHT_CONTOUR2];
		landmark.mPointList.add(landmark.mouth_lower_lip_right_contour2);
		landmark.mouth_lower_lip_right_contour3 = pArray[MG_MOUTH_LOWER_LIP_RIGHT_CONTOUR3];
		landmark.mPointList.add(landmark.mouth_lower_lip_right_contour3);
		landmark.mouth_lower_lip_top = pArray[MG_MOUTH_LOWER_LIP_TOP];
		landmark.mPointList.add(landmark.mouth_lower_lip_top);
		landmark.mouth_right_corner = pArray[MG_MOUTH_RIGHT_CORNER];
		landmark.mPointList.add(landmark.mouth_right_corner);
		landmark.mouth_upper_lip_bottom = pArray[MG_MOUTH_UPPER_LIP_BOTTOM];
		landmark.mPointList.add(landmark.mouth_upper_lip_bottom);
		landmark.mouth_upper_lip_left_contour1 = pArray[MG_MOUTH_UPPER_LIP_LEFT_CONTOUR1];
		landmark.mPointList.add(landmark.mouth_upper_lip_left_contour1);
		landmark.mouth_upper_lip_left_contour2 = pArray[MG_MOUTH_UPPER_LIP_LEFT_CONTOUR2];
		landmark.mPointList.add(landmark.mouth_upper_lip_left_contour2);
		landmark.mouth_upper_lip_left_contour3 = pArray[MG_MOUTH_UPPER_LIP_LEFT_CONTOUR3];
		landmark.mPointList.add(landmark.mouth_upper_lip_left_contour3);
		landmark.mouth_upper_lip_right_contour1 = pArray[MG_MOUTH_UPPER_LIP_RIGHT_CONTOUR1];
		landmark.mPointList.add(landmark.mouth_upper_lip_right_contour1);
		landmark.mouth_upper_lip_right_contour2 = pArray[MG_MOUTH_UPPER_LIP_RIGHT_CONTOUR2];
		landmark.mPointList.add(landmark.mouth_upper_lip_right_contour2);
		landmark.mouth_upper_lip_right_contour3 = pArray[MG_MOUTH_UPPER_LIP_RIGHT_CONTOUR3];
		landmark.mPointList.add(landmark.mouth_upper_lip_right_contour3);
		landmark.mouth_upper_lip_top = pArray[MG_MOUTH_UPPER_LIP_TOP];
		landmark.mPointList.add(landmark.mouth_upper_lip_top);
		// Nose points take positions 54 to 63, with the tip last at 63.
		landmark.nose_contour_left1 = pArray[MG_NOSE_CONTOUR_LEFT1];
		landmark.mPointList.add(landmark.nose_contour_left1);
		landmark.nose_contour_left2 = pArray[MG_NOSE_CONTOUR_LEFT2];
		landmark.mPointList.add(landmark.nose_contour_left2);
		landmark.nose_contour_left3 = pArray[MG_NOSE_CONTOUR_LEFT3];
		landmark.mPointList.add(landmark.nose_contour_left3);
		landmark.nose_contour_lower_middle = pArray[MG_NOSE_CONTOUR_LOWER_MIDDLE];
		landmark.mPointList.add(landmark.nose_contour_lower_middle);
		landmark.nose_contour_right1 = pArray[MG_NOSE_CONTOUR_RIGHT1];
		landmark.mPointList.add(landmark.nose_contour_right1);
		landmark.nose_contour_right2 = pArray[MG_NOSE_CONTOUR_RIGHT2];
		landmark.mPointList.add(landmark.nose_contour_right2);
		landmark.nose_contour_right3 = pArray[MG_NOSE_CONTOUR_RIGHT3];
		landmark.mPointList.add(landmark.nose_contour_right3);
		landmark.nose_left = pArray[MG_NOSE_LEFT];
		landmark.mPointList.add(landmark.nose_left);
		landmark.nose_right = pArray[MG_NOSE_RIGHT];
		landmark.mPointList.add(landmark.nose_right);
		landmark.nose_tip = pArray[MG_NOSE_TIP];
		landmark.mPointList.add(landmark.nose_tip);
		// Right-eye points take positions 64 to 72, with the pupil fifth at 68, unlike the left
		// eye, where it comes second. The JSON builder inserts right_eye_center after
		// right_eye_bottom, so from the left corner on its positions are two higher than here.
		landmark.right_eye_bottom = pArray[MG_RIGHT_EYE_BOTTOM];
		landmark.mPointList.add(landmark.right_eye_bottom);
		landmark.right_eye_left_corner = pArray[MG_RIGHT_EYE_LEFT_CORNER];
		landmark.mPointList.add(landmark.right_eye_left_corner);
		landmark.right_eye_lower_left_quarter = pArray[MG_RIGHT_EYE_LOWER_LEFT_QUARTER];
		landmark.mPointList.add(landmark.right_eye_lower_left_quarter);
		landmark.right_eye_lower_right_quarter = pArray[MG_RIGHT_EYE_LOWER_RIGHT_QUARTER];
		landmark.mPointList.add(landmark.right_eye_lower_right_quarter);
		landmark.right_eye_pupil = pArray[MG_RIGHT_EYE_PUPIL];
		landmark.mPointList.add(landmark.right_eye_pupil);
		landmark.right_eye_right_corner = pArray[MG_RIGHT_EYE_RIGHT_CORNER];
		landmark.mPointList.add(landmark.right_eye_right_corner);
		landmark.right_eye_top = pArray[MG_RIGHT_EYE_TOP];
		landmark.mPointList.add(landmark.right_eye_top);
		landmark.right_eye_upper_left_quarter = pArray[MG_RIGHT_EYE_UPPER_LEFT_QUARTER];
		landmark.mPointList.add(landmark.right_eye_upper_left_quarter);
		landmark.right_eye_upper_right_quarter = pArray[MG_RIGHT_EYE_UPPER_RIGHT_QUARTER];
		landmark.mPointList.add(landmark.right_eye_upper_right_quarter);
		// Right-eyebrow points take the last positions, 73 to 80, which leaves mPointList with 81
		// entries.
		landmark.right_eyebrow_left_corner = pArray[MG_RIGHT_EYEBROW_LEFT_CORNER];
		landmark.mPointList.add(landmark.right_eyebrow_left_corner);
		landmark.right_eyebrow_lower_left_quarter = pArray[MG_RIGHT_EYEBROW_LOWER_LEFT_QUARTER];
		landmark.mPointList.add(landmark.right_eyebrow_lower_left_quarter);
		landmark.right_eyebrow_lower_middle = pArray[MG_RIGHT_EYEBROW_LOWER_MIDDLE];
		landmark.mPointList.add(landmark.right_eyebrow_lower_middle);
		landmark.right_eyebrow_lower_right_quarter = pArray[MG_RIGHT_EYEBROW_LOWER_RIGHT_QUARTER];
		landmark.mPointList.add(landmark.right_eyebrow_lower_right_quarter);
		landmark.right_eyebrow_right_corner = pArray[MG_RIGHT_EYEBROW_RIGHT_CORNER];
		landmark.mPointList.add(landmark.right_eyebrow_right_corner);
		landmark.right_eyebrow_upper_left_quarter = pArray[MG_RIGHT_EYEBROW_UPPER_LEFT_QUARTER];
		landmark.mPointList.add(landmark.right_eyebrow_upper_left_quarter);
		landmark.right_eyebrow_upper_middle = pArray[MG_RIGHT_EYEBROW_UPPER_MIDDLE];
		landmark.mPointList.add(landmark.right_eyebrow_upper_middle);
		landmark.right_eyebrow_upper_right_quarter = pArray[MG_RIGHT_EYEBROW_UPPER_RIGHT_QUARTER];
		landmark.mPointList.add(landmark.right_eyebrow_upper_right_quarter);

		// The makeup lists are built from the fields just set, in an order that differs from
		// mPointList: left eye 0 to 7, right eye 8 to 15, left eyebrow 16 to 23, right eyebrow 24
		// to 31, mouth 32 to 48, face contour 49 to 66. Each point add is followed by the matching
		// index add, which keeps both lists the same length. Pupils, nose points and the chin are
		// left out.
		landmark.mMakeupPointList.add(landmark.left_eye_left_corner);
		landmark.mMakeupPointRealIndex.add(MG_LEFT_EYE_LEFT_CORNER);
		landmark.mMakeupPointList.add(landmark.left_eye_right_corner);
		landmark.mMakeupPointRealIndex.add(MG_LEFT_EYE_RIGHT_CORNER);
		landmark.mMakeupPointList.add(landmark.left_eye_top);
		landmark.mMakeupPointRealIndex.add(MG_LEFT_EYE_TOP);
		landmark.mMakeupPointList.add(landmark.left_eye_bottom);
		landmark.mMakeupPointRealIndex.add(MG_LEFT_EYE_BOTTOM);
		landmark.mMakeupPointList.add(landmark.left_eye_upper_left_quarter);
		landmark.mMakeupPointRealIndex.add(MG_LEFT_EYE_UPPER_LEFT_QUARTER);
		landmark.mMakeupPointList.add(landmark.left_eye_upper_right_quarter);
		landmark.mMakeupPointRealIndex.add(MG_LEFT_EYE_UPPER_RIGHT_QUARTER);
		landmark.mMakeupPointList.add(landmark.left_eye_lower_left_quarter);
		landmark.mMakeupPointRealIndex.add(MG_LEFT_EYE_LOWER_LEFT_QUARTER);
		landmark.mMakeupPointList.add(landmark.left_eye_lower_right_quarter);
		landmark.mMakeupPointRealIndex.add(MG_LEFT_EYE_LOWER_RIGHT_QUARTER);

		// The right-eye block repeats the left-eye order, so position p here pairs with position p
		// minus 8 there. For example, position 10 is the right eye's top and position 2 the left
		// eye's top.
		landmark.mMakeupPointList.add(landmark.right_eye_left_corner);
		landmark.mMakeupPointRealIndex.add(MG_RIGHT_EYE_LEFT_CORNER);
		landmark.mMakeupPointList.add(landmark.right_eye_right_corner);
		landmark.mMakeupPointRealIndex.add(MG_RIGHT_EYE_RIGHT_CORNER);
		landmark.mMakeupPointList.add(landmark.right_eye_top);
		landmark.mMakeupPointRealIndex.add(MG_RIGHT_EYE_TOP);
		landmark.mMakeupPointList.add(landmark.right_eye_bottom);
		landmark.mMakeupPointRealIndex.add(MG_RIGHT_EYE_BOTTOM);
		landmark.mMakeupPointList.add(landmark.right_eye_upper_left_quarter);
		landmark.mMakeupPointRealIndex.add(MG_RIGHT_EYE_UPPER_LEFT_QUARTER);
		landmark.mMakeupPointList.add(landmark.right_eye_upper_right_quarter);
		landmark.mMakeupPointRealIndex.add(MG_RIGHT_EYE_UPPER_RIGHT_QUARTER);
		landmark.mMakeupPointList.add(landmark.right_eye_lower_left_quarter);
		landmark.mMakeupPointRealIndex.add(MG_RIGHT_EYE_LOWER_LEFT_QUARTER);
		landmark.mMakeupPointList.add(landmark.right_eye_lower_right_quarter);
		landmark.mMakeupPointRealIndex.add(MG_RIGHT_EYE_LOWER_RIGHT_QUARTER);

		// Both eyebrows list corners, then middles, then quarters, so the left eyebrow's upper
		// middle sits at 18 and the right one's at 26.
		landmark.mMakeupPointList.add(landmark.left_eyebrow_left_corner);
		landmark.mMakeupPointRealIndex.add(MG_LEFT_EYEBROW_LEFT_CORNER);
		landmark.mMakeupPointList.add(landmark.left_eyebrow_right_corner);
		landmark.mMakeupPointRealIndex.add(MG_LEFT_EYEBROW_RIGHT_CORNER);
		landmark.mMakeupPointList.add(landmark.left_eyebrow_upper_middle);
		landmark.mMakeupPointRealIndex.add(MG_LEFT_EYEBROW_UPPER_MIDDLE);
		landmark.mMakeupPointList.add(landmark.left_eyebrow_lower_middle);
		landmark.mMakeupPointRealIndex.add(MG_LEFT_EYEBROW_LOWER_MIDDLE);
		landmark.mMakeupPointList.add(landmark.left_eyebrow_upper_left_quarter);
		landmark.mMakeupPointRealIndex.add(MG_LEFT_EYEBROW_UPPER_LEFT_QUARTER);
		landmark.mMakeupPointList.add(landmark.left_eyebrow_upper_right_quarter);
		landmark.mMakeupPointRealIndex.add(MG_LEFT_EYEBROW_UPPER_RIGHT_QUARTER);
		landmark.mMakeupPointList.add(landmark.left_eyebrow_lower_left_quarter);
		landmark.mMakeupPointRealIndex.add(MG_LEFT_EYEBROW_LOWER_LEFT_QUARTER);
		landmark.mMakeupPointList.add(landmark.left_eyebrow_lower_right_quarter);
		landmark.mMakeupPointRealIndex.add(MG_LEFT_EYEBROW_LOWER_RIGHT_QUARTER);

		landmark.mMakeupPointList.add(landmark.right_eyebrow_left_corner);
		landmark.mMakeupPointRealIndex.add(MG_RIGHT_EYEBROW_LEFT_CORNER);
		landmark.mMakeupPointList.add(landmark.right_eyebrow_right_corner);
		landmark.mMakeupPointRealIndex.add(MG_RIGHT_EYEBROW_RIGHT_CORNER);
		landmark.mMakeupPointList.add(landmark.right_eyebrow_upper_middle);
		landmark.mMakeupPointRealIndex.add(MG_RIGHT_EYEBROW_UPPER_MIDDLE);
		landmark.mMakeupPointList.add(landmark.right_eyebrow_lower_middle);
		landmark.mMakeupPointRealIndex.add(MG_RIGHT_EYEBROW_LOWER_MIDDLE);
		landmark.mMakeupPointList.add(landmark.right_eyebrow_upper_left_quarter);
		landmark.mMakeupPointRealIndex.add(MG_RIGHT_EYEBROW_UPPER_LEFT_QUARTER);
		landmark.mMakeupPointList.add(landmark.right_eyebrow_upper_right_quarter);
		landmark.mMakeupPointRealIndex.add(MG_RIGHT_EYEBROW_UPPER_RIGHT_QUARTER);
		landmark.mMakeupPointList.add(landmark.right_eyebrow_lower_left_quarter);
		landmark.mMakeupPointRealIndex.add(MG_RIGHT_EYEBROW_LOWER_LEFT_QUARTER);
		landmark.mMakeupPointList.add(landmark.right_eyebrow_lower_right_quarter);
		landmark.mMakeupPointRealIndex.add(MG_RIGHT_EYEBROW_LOWER_RIGHT_QUARTER);

		// Mouth entries run from 32 to 48, seventeen points, so the contour block starts at 49.
		// Inserting or removing a mouth pair here shifts every later position in both lists.
		landmark.mMakeupPointList.add(landmark.mouth_left_corner);
		landmark.mMakeupPointRealIndex.add(MG_MOUTH_LEFT_CORNER);
		landmark.mMakeupPointList.add(landmark.mouth_right_corner);
		landmark.mMakeupPointRealIndex.add(MG_MOUTH_RIGHT_CORNER);
		landmark.mMakeupPointList.add(landmark.mouth_upper_lip_top);
		landmark.mMakeupPointRealIndex.add(MG_MOUTH_UPPER_LIP_TOP);
		landmark.mMakeupPointList.add(landmark.mouth_upper_lip_bottom);
		landmark.mMakeupPointRealIndex.add(MG_MOUTH_UPPER_LIP_BOTTOM);
		landmark.mMakeupPointList.add(landmark.mouth_upper_lip_left_contour1);
		landmark.mMakeupPointRealIndex.add(MG_MOUTH_UPPER_LIP_LEFT_CONTOUR1);
		landmark.mMakeupPointList.add(landmark.mouth_upper_lip_right_contour1);
		landmark.mMakeupPointRealIndex.add(MG_MOUTH_UPPER_LIP_RIGHT_CONTOUR1);
		landmark.mMakeupPointList.add(landmark.mouth_upper_lip_left_contour2);
		landmark.mMakeupPointRealIndex.add(MG_MOUTH_UPPER_LIP_LEFT_CONTOUR2);
		landmark.mMakeupPointList.add(landmark.mouth_upper_lip_right_contour2);
		landmark.mMakeupPointRealIndex.add(MG_MOUTH_UPPER_LIP_RIGHT_CONTOUR2);
		landmark.mMakeupPointList.add(landmark.mouth_upper_lip_left_contour3);
		landmark.mMakeupPointRealIndex.add(MG_MOUTH_UPPER_LIP_LEFT_CONTOUR3);
		landmark.mMakeupPointList.add(landmark.mouth_upper_lip_right_contour3);
		landmark.mMakeupPointRealIndex.add(MG_MOUTH_UPPER_LIP_RIGHT_CONTOUR3);
		landmark.mMakeupPointList.add(landmark.mouth_lower_lip_top);
		landmark.mMakeupPointRealIndex.add(MG_MOUTH_LOWER_LIP_TOP);
		landmark.mMakeupPointList.add(landmark.mouth_lower_lip_bottom);
		landmark.mMakeupPointRealIndex.add(MG_MOUTH_LOWER_LIP_BOTTOM);
		landmark.mMakeupPointList.add(landmark.mouth_lower_lip_left_contour1);
		landmark.mMakeupPointRealIndex.add(MG_MOUTH_LOWER_LIP_LEFT_CONTOUR1);
		landmark.mMakeupPointList.add(landmark.mouth_lower_lip_right_contour1);
		landmark.mMakeupPointRealIndex.add(MG_MOUTH_LOWER_LIP_RIGHT_CONTOUR1);
		landmark.mMakeupPointList.add(landmark.mouth_lower_lip_left_contour2);
		landmark.mMakeupPointRealIndex.add(MG_MOUTH_LOWER_LIP_LEFT_CONTOUR2);
		landmark.mMakeupPointList.add(landmark.mouth_lower_lip_right_contour2);
		landmark.mMakeupPointRealIndex.add(MG_MOUTH_LOWER_LIP_RIGHT_CONTOUR2);
		landmark.mMakeupPointList.add(landmark.mouth_lower_lip_right_contour3);
		landmark.mMakeupPointRealIndex.add(MG_MOUTH_LOWER_LIP_RIGHT_CONTOUR3);

		// Contour entries fill positions 49 to 66, left1 to left9 and then right1 to right9,
		// making 67 pairs in all. For example, mMakeupPointList.get(58) is contour_right1 and
		// mMakeupPointRealIndex.get(58) is 63.
		landmark.mMakeupPointList.add(landmark.contour_left1);
		landmark.mMakeupPointRealIndex.add(MG_CONTOUR_LEFT1);
		landmark.mMakeupPointList.add(landmark.contour_left2);
		landmark.mMakeupPointRealIndex.add(MG_CONTOUR_LEFT2);
		landmark.mMakeupPointList.add(landmark.contour_left3);
		landmark.mMakeupPointRealIndex.add(MG_CONTOUR_LEFT3);
		landmark.mMakeupPointList.add(landmark.contour_left4);
		landmark.mMakeupPointRealIndex.add(MG_CONTOUR_LEFT4);
		landmark.mMakeupPointList.add(landmark.contour_left5);
		landmark.mMakeupPointRealIndex.add(MG_CONTOUR_LEFT5);
		landmark.mMakeupPointList.add(landmark.contour_left6);
		landmark.mMakeupPointRealIndex.add(MG_CONTOUR_LEFT6);
		landmark.mMakeupPointList.add(landmark.contour_left7);
		landmark.mMakeupPointRealIndex.add(MG_CONTOUR_LEFT7);
		landmark.mMakeupPointList.add(landmark.contour_left8);
		landmark.mMakeupPointRealIndex.add(MG_CONTOUR_LEFT8);
		landmark.mMakeupPointList.add(landmark.contour_left9);
		landmark.mMakeupPointRealIndex.add(MG_CONTOUR_LEFT9);
		landmark.mMakeupPointList.add(landmark.contour_right1);
		landmark.mMakeupPointRealIndex.add(MG_CONTOUR_RIGHT1);
		landmark.mMakeupPointList.add(landmark.contour_right2);
		landmark.mMakeupPointRealIndex.add(MG_CONTOUR_RIGHT2);
		landmark.mMakeupPointList.add(landmark.contour_right3);
		landmark.mMakeupPointRealIndex.add(MG_CONTOUR_RIGHT3);
		landmark.mMakeupPointList.add(landmark.contour_right4);
		landmark.mMakeupPointRealIndex.add(MG_CONTOUR_RIGHT4);
		landmark.mMakeupPointList.add(landmark.contour_right5);
		landmark.mMakeupPointRealIndex.add(MG_CONTOUR_RIGHT5);
		landmark.mMakeupPointList.add(landmark.contour_right6);
		landmark.mMakeupPointRealIndex.add(MG_CONTOUR_RIGHT6);
		landmark.mMakeupPointList.add(landmark.contour_right7);
		landmark.mMakeupPointRealIndex.add(MG_CONTOUR_RIGHT7);
		landmark.mMakeupPointList.add(landmark.contour_right8);
		landmark.mMakeupPointRealIndex.add(MG_CONTOUR_RIGHT8);
		landmark.mMakeupPointList.add(landmark.contour_right9);
		landmark.mMakeupPointRealIndex.add(MG_CONTOUR_RIGHT9);

        // The returned landmark has 81 entries in mPointList and 67 pairs in the makeup lists.
        // face_id and the two eye-center fields remain null.
        return landmark;
    }

    /**
     * Parses a response object with a "result" array of faces. Each face has a "face_id" and a
     * "landmark" object with one {x, y} object per point name. It returns null for a null
     * argument or when parsing fails. An empty result array gives an empty landmark.
     */
    public static FaceLandmark getLandmark(JSONObject jsonObject){
        // A null argument returns null before anything is built. Callers get the same null on any
        // parse failure and cannot tell the two cases apart from the return value.
        if(jsonObject == null) return null;
   
        // A single instance is reused for every face in the array, so the fields and mPointList
        // end up holding the last face parsed.
        FaceLandmark landmark = new FaceLandmark();
    	
        // Every lookup below is inside this one try, so the first JSONException from any face ends
        // the whole method.
        try {

			// If "result" is missing or not an array, the exception is printed and null is
			// returned.
			JSONArray result = jsonObject.getJSONArray("result");
            JSONObject r = null;
            // An empty result array leaves the landmark empty. Each face overwrites the named
            // fields and starts mPointList afresh, so it holds that face's 83 entries.
            for(int i = 0; i < result.length(); i++){
                // A result element that is not a JSON object throws here, which ends the parse
                // with null.
                r = result.getJSONObject(i);
                // Clearing at the start of each face keeps the list at one face's size; without
                // it, two faces would leave 166 entries.
                landmark.mPointList.clear();
                // A missing or non-string "face_id" throws here. That ends parsing and null is
                // returned.
                landmark.face_id = r.getString("face_id");
                // A face without a "landmark" object throws here, after face_id has already been
                // overwritten. The partly updated instance is dropped anyway, because null is
                // returned.
                JSONObject lmk = r.getJSONObject("landmark");
                if(lmk != null){
                    // Each point name must be present as an object; the first missing one throws
                    // JSONException. That ends parsing and null is returned. A point
                    // object that is present but lacks "x" or "y" does not stop parsing;
                    // getFloatPoint returns null for it instead.
                    landmark.contour_chin = FloatPoint.getFloatPoint(lmk.getJSONObject("contour_chin"));
					// The point is added even when getFloatPoint returned null, so a null entry
					// keeps its place and later positions do not move.
					landmark.mPointList.add(landmark.contour_chin);
                    // Keys are looked up by name, so the order of members in the JSON text does
                    // not matter; only the order of these statements fixes the positions in
                    // mPointList.
                    landmark.contour_left1 = FloatPoint.getFloatPoint(lmk.getJSONObject("contour_left1"));
					landmark.mPointList.add(landmark.contour_left1);
                    landmark.contour_left2 = FloatPoint.getFloatPoint(lmk.getJSONObject("contour_left2"));
					landmark.mPointList.add(landmark.contour_left2);
                    landmark.contour_left3 = FloatPoint.getFloatPoint(lmk.getJSONObject("contour_left3"));
					landmark.mPointList.add(landmark.contour_left3);
                    landmark.contour_left4 = FloatPoint.getFloatPoint(lmk.getJSONObject("contour_left4"));
					landmark.mPointList.add(landmark.contour_left4);
                    landmark.contour_left5 = FloatPoint.getFloatPoint(lmk.getJSONObject("contour_left5"));
					landmark.mPointList.add(landmark.contour_left5);
                    landmark.contour_left6 = FloatPoint.getFloatPoint(lmk.getJSONObject("contour_left6"));
					landmark.mPointList.add(landmark.contour_left6);
                    landmark.contour_left7 = FloatPoint.getFloatPoint(lmk.getJSONObject("contour_left7"));
					landmark.mPointList.add(landmark.contour_left7);
                    landmark.contour_left8 = FloatPoint.getFloatPoint(lmk.getJSONObject("contour_left8"));
					landmark.mPointList.add(landmark.contour_left8);
                    landmark.contour_left9 = FloatPoint.getFloatPoint(lmk.getJSONObject("contour_left9"));
					landmark.mPointList.add(landmark.contour_left9);
                    landmark.contour_right1 = FloatPoint.getFloatPoint(lmk.getJSONObject("contour_right1"));
					landmark.mPointList.add(landmark.contour_right1);
                    landmark.contour_right2 = FloatPoint.getFloatPoint(lmk.getJSONObject("contour_right2"));
					landmark.mPointList.add(landmark.contour_right2);
                    landmark.contour_right3 = FloatPoint.getFloatPoint(lmk.getJSONObject("contour_right3"));
					landmark.mPointList.add(landmark.contour_right3);
                    landmark.contour_right4 = FloatPoint.getFloatPoint(lmk.getJSONObject("contour_right4"));
					landmark.mPointList.add(landmark.contour_right4);
                    landmark.contour_right5 = FloatPoint.getFloatPoint(lmk.getJSONObject("contour_right5"));
					landmark.mPointList.add(landmark.contour_right5);
                    landmark.contour_right6 = FloatPoint.getFloatPoint(lmk.getJSONObject("contour_right6"));
					landmark.mPointList.add(landmark.contour_right6);
                    landmark.contour_right7 = FloatPoint.getFloatPoint(lmk.getJSONObject("contour_right7"));
					landmark.mPointList.add(landmark.contour_right7);
                    landmark.contour_right8 = FloatPoint.getFloatPoint(lmk.getJSONObject("contour_right8"));
					landmark.mPointList.add(landmark.contour_right8);
                    landmark.contour_right9 = FloatPoint.getFloatPoint(lmk.getJSONObject("contour_right9"));
					landmark.mPointList.add(landmark.contour_right9);
                    landmark.left_eye_bottom = FloatPoint.getFloatPoint(lmk.getJSONObject("left_eye_bottom"));
					landmark.mPointList.add(landmark.left_eye_bottom);
                    // left_eye_center goes in at position 20, and left_eye_pupil follows at 24,
                    // after the left corner and the lower quarters. In the array builder the pupil
                    // is at 20.
                    landmark.left_eye_center = FloatPoint.getFloatPoint(lmk.getJSONObject("left_eye_center"));
					landmark.mPointList.add(landmark.left_eye_center);
                    landmark.left_eye_left_corner = FloatPoint.getFloatPoint(lmk.getJSONObject("left_eye_left_corner"));
					landmark.mPointList.add(landmark.left_eye_left_corner);
                    landmark.left_eye_lower_left_quarter = FloatPoint.getFloatPoint(lmk.getJSONObject("left_eye_lower_left_quarter"));
					landmark.mPointList.add(landmark.left_eye_lower_left_quarter);
                    landmark.left_eye_lower_right_quarter = FloatPoint.getFloatPoint(lmk.getJSONObject("left_eye_lower_right_quarter"));
					landmark.mPointList.add(landmark.left_eye_lower_right_quarter);
                    landmark.left_eye_pupil = FloatPoint.getFloatPoint(lmk.getJSONObject("left_eye_pupil"));
					landmark.mPointList.add(landmark.left_eye_pupil);
                    landmark.left_eye_right_corner = FloatPoint.getFloatPoint(lmk.getJSONObject("left_eye_right_corner"));
					landmark.mPointList.add(landmark.left_eye_right_corner);
                    landmark.left_eye_top = FloatPoint.getFloatPoint(lmk.getJSONObject("left_eye_top"));
					landmark.mPointList.add(landmark.left_eye_top);
                    landmark.left_eye_upper_left_quarter = FloatPoint.getFloatPoint(lmk.getJSONObject("left_eye_upper_left_quarter"));
					landmark.mPointList.add(landmark.left_eye_upper_left_quarter);
                    landmark.left_eye_upper_right_quarter = FloatPoint.getFloatPoint(lmk.getJSONObject("left_eye_upper_right_quarter"));
					landmark.mPointList.add(landmark.left_eye_upper_right_quarter);
                    landmark.left_eyebrow_left_corner = FloatPoint.getFloatPoint(lmk.getJSONObject("left_eyebrow_left_corner"));
					landmark.mPointList.add(landmark.left_eyebrow_left_corner);
                    landmark.left_eyebrow_lower_left_quarter = FloatPoint.getFloatPoint(lmk.getJSONObject("left_eyebrow_lower_left_quarter"));
					landmark.mPointList.add(landmark.left_eyebrow_lower_left_quarter);
                    landmark.left_eyebrow_lower_middle = FloatPoint.getFloatPoint(lmk.getJSONObject("left_eyebrow_lower_middle"));
					landmark.mPointList.add(landmark.left_eyebrow_lower_middle);
                    landmark.left_eyebrow_lower_right_quarter = FloatPoint.getFloatPoint(lmk.getJSONObject("left_eyebrow_lower_right_quarter"));
					landmark.mPointList.add(landmark.left_eyebrow_lower_right_quarter);
                    landmark.left_eyebrow_right_corner = FloatPoint.getFloatPoint(lmk.getJSONObject("left_eyebrow_right_corner"));
					landmark.mPointList.add(landmark.left_eyebrow_right_corner);
                    landmark.left_eyebrow_upper_left_quarter = FloatPoint.getFloatPoint(lmk.getJSONObject("left_eyebrow_upper_left_quarter"));
					landmark.mPointList.add(landmark.left_eyebrow_upper_left_quarter);
                    landmark.left_eyebrow_upper_middle = FloatPoint.getFloatPoint(lmk.getJSONObject("left_eyebrow_upper_middle"));
					landmark.mPointList.add(landmark.left_eyebrow_upper_middle);
                    landmark.left_eyebrow_upper_right_quarter = FloatPoint.getFloatPoint(lmk.getJSONObject("left_eyebrow_upper_right_quarter"));
					landmark.mPointList.add(landmark.left_eyebrow_upper_right_quarter);
                    // Mouth points start at position 37 here, one more than in the array builder,
                    // because of left_eye_center.
                    landmark.mouth_left_corner = FloatPoint.getFloatPoint(lmk.getJSONObject("mouth_left_corner"));
					landmark.mPointList.add(landmark.mouth_left_corner);
                    landmark.mouth_lower_lip_bottom = FloatPoint.getFloatPoint(lmk.getJSONObject("mouth_lower_lip_bottom"));
					landmark.mPointList.add(landmark.mouth_lower_lip_bottom);
                    landmark.mouth_lower_lip_left_contour1 = FloatPoint.getFloatPoint(lmk.getJSONObject("mouth_lower_lip_left_contour1"));
					landmark.mPointList.add(landmark.mouth_lower_lip_left_contour1);
                    landmark.mouth_lower_lip_left_contour2 = FloatPoint.getFloatPoint(lmk.getJSONObject("mouth_lower_lip_left_contour2"));
					landmark.mPointList.add(landmark.mouth_lower_lip_left_contour2);
                    landmark.mouth_lower_lip_left_contour3 = FloatPoint.getFloatPoint(lmk.getJSONObject("mouth_lower_lip_left_contour3"));
					landmark.mPointList.add(landmark.mouth_lower_lip_left_contour3);
                    landmark.mouth_lower_lip_right_contour1 = FloatPoint.getFloatPoint(lmk.getJSONObject("mouth_lower_lip_right_contour1"));
					landmark.mPointList.add(landmark.mouth_lower_lip_right_contour1);
                    landmark.mouth_lower_lip_right_contour2 = FloatPoint.getFloatPoint(lmk.getJSONObject("mouth_lower_lip_right_contour2"));
					landmark.mPointList.add(landmark.mouth_lower_lip_right_contour2);
                    landmark.mouth_lower_lip_right_contour3 = FloatPoint.getFloatPoint(lmk.getJSONObject("mouth_lower_lip_right_contour3"));
					landmark.mPointList.add(landmark.mouth_lower_lip_right_contour3);
                    landmark.mouth_lower_lip_top = FloatPoint.getFloatPoint(lmk.getJSONObject("mouth_lower_lip_top"));
					landmark.mPointList.add(landmark.mouth_lower_lip_top);
                    landmark.mouth_right_corner = FloatPoint.getFloatPoint(lmk.getJSONObject("mouth_right_corner"));
					landmark.mPointList.add(landmark.mouth_right_corner);
                    landmark.mouth_upper_lip_bottom = FloatPoint.getFloatPoint(lmk.getJSONObject("mouth_upper_lip_bottom"));
					landmark.mPointList.add(landmark.mouth_upper_lip_bottom);
                    landmark.mouth_upper_lip_left_contour1 = FloatPoint.getFloatPoint(lmk.getJSONObject("mouth_upper_lip_left_contour1"));
					landmark.mPointList.add(landmark.mouth_upper_lip_left_contour1);
                    landmark.mouth_upper_lip_left_contour2 = FloatPoint.getFloatPoint(lmk.getJSONObject("mouth_upper_lip_left_contour2"));
					landmark.mPointList.add(landmark.mouth_upper_lip_left_contour2);
                    landmark.mouth_upper_lip_left_contour3 = FloatPoint.getFloatPoint(lmk.getJSONObject("mouth_upper_lip_left_contour3"));
					landmark.mPointList.add(landmark.mouth_upper_lip_left_contour3);
                    landmark.mouth_upper_lip_right_contour1 = FloatPoint.getFloatPoint(lmk.getJSONObject("mouth_upper_lip_right_contour1"));
					landmark.mPointList.add(landmark.mouth_upper_lip_right_contour1);
                    landmark.mouth_upper_lip_right_contour2 = FloatPoint.getFloatPoint(lmk.getJSONObject("mouth_upper_lip_right_contour2"));
					landmark.mPointList.add(landmark.mouth_upper_lip_right_contour2);
                    landmark.mouth_upper_lip_right_contour3 = FloatPoint.getFloatPoint(lmk.getJSONObject("mouth_upper_lip_right_contour3"));
					landmark.mPointList.add(landmark.mouth_upper_lip_right_contour3);
                    landmark.mouth_upper_lip_top = FloatPoint.getFloatPoint(lmk.getJSONObject("mouth_upper_lip_top"));
					landmark.mPointList.add(landmark.mouth_upper_lip_top);
                    // Nose points fill positions 55 to 64, with the tip at 64.
                    landmark.nose_contour_left1 = FloatPoint.getFloatPoint(lmk.getJSONObject("nose_contour_left1"));
					landmark.mPointList.add(landmark.nose_contour_left1);
                    landmark.nose_contour_left2 = FloatPoint.getFloatPoint(lmk.getJSONObject("nose_contour_left2"));
					landmark.mPointList.add(landmark.nose_contour_left2);
                    landmark.nose_contour_left3 = FloatPoint.getFloatPoint(lmk.getJSONObject("nose_contour_left3"));
					landmark.mPointList.add(landmark.nose_contour_left3);
                    landmark.nose_contour_lower_middle = FloatPoint.getFloatPoint(lmk.getJSONObject("nose_contour_lower_middle"));
					landmark.mPointList.add(landmark.nose_contour_lower_middle);
                    landmark.nose_contour_right1 = FloatPoint.getFloatPoint(lmk.getJSONObject("nose_contour_right1"));
					landmark.mPointList.add(landmark.nose_contour_right1);
                    landmark.nose_contour_right2 = FloatPoint.getFloatPoint(lmk.getJSONObject("nose_contour_right2"));
					landmark.mPointList.add(landmark.nose_contour_right2);
                    landmark.nose_contour_right3 = FloatPoint.getFloatPoint(lmk.getJSONObject("nose_contour_right3"));
					landmark.mPointList.add(landmark.nose_contour_right3);
                    landmark.nose_left = FloatPoint.getFloatPoint(lmk.getJSONObject("nose_left"));
					landmark.mPointList.add(landmark.nose_left);
                    landmark.nose_right = FloatPoint.getFloatPoint(lmk.getJSONObject("nose_right"));
					landmark.mPointList.add(landmark.nose_right);
                    landmark.nose_tip = FloatPoint.getFloatPoint(lmk.getJSONObject("nose_tip"));
					landmark.mPointList.add(landmark.nose_tip);
                    // right_eye_bottom lands at 65 here, against 64 in the array builder, because
                    // left_eye_center came earlier.
                    landmark.right_eye_bottom = FloatPoint.getFloatPoint(lmk.getJSONObject("right_eye_bottom"));
					landmark.mPointList.add(landmark.right_eye_bottom);
                    // right_eye_center is the second extra point, at 66. right_eye_pupil then sits
                    // at 70, and the right eyebrow ends the list at 75 to 82.
                    landmark.right_eye_center = FloatPoint.getFloatPoint(lmk.getJSONObject("right_eye_center"));
					landmark.mPointList.add(landmark.right_eye_center);
                    landmark.right_eye_left_corner = FloatPoint.getFloatPoint(lmk.getJSONObject("right_eye_left_corner"));
					landmark.mPointList.add(landmark.right_eye_left_corner);
                    landmark.right_eye_lower_left_quarter = FloatPoint.getFloatPoint(lmk.getJSONObject("right_eye_lower_left_quarter"));
					landmark.mPointList.add(landmark.right_eye_lower_left_quarter);
                    landmark.right_eye_lower_right_quarter = FloatPoint.getFloatPoint(lmk.getJSONObject("right_eye_lower_right_quarter"));
					landmark.mPointList.add(landmark.right_eye_lower_right_quarter);
                    landmark.right_eye_pupil = FloatPoint.getFloatPoint(lmk.getJSONObject("right_eye_pupil"));
					landmark.mPointList.add(landmark.right_eye_pupil);
                    landmark.right_eye_right_corner = FloatPoint.getFloatPoint(lmk.getJSONObject("right_eye_right_corner"));
					landmark.mPointList.add(landmark.right_eye_right_corner);
                    landmark.right_eye_top = FloatPoint.getFloatPoint(lmk.getJSONObject("right_eye_top"));
					landmark.mPointList.add(landmark.right_eye_top);
                    landmark.right_eye_upper_left_quarter = FloatPoint.getFloatPoint(lmk.getJSONObject("right_eye_upper_left_quarter"));
					landmark.mPointList.add(landmark.right_eye_upper_left_quarter);
                    landmark.right_eye_upper_right_quarter = FloatPoint.getFloatPoint(lmk.getJSONObject("right_eye_upper_right_quarter"));
					landmark.mPointList.add(landmark.right_eye_upper_right_quarter);
                    landmark.right_eyebrow_left_corner = FloatPoint.getFloatPoint(lmk.getJSONObject("right_eyebrow_left_corner"));
					landmark.mPointList.add(landmark.right_eyebrow_left_corner);
                    landmark.right_eyebrow_lower_left_quarter = FloatPoint.getFloatPoint(lmk.getJSONObject("right_eyebrow_lower_left_quarter"));
					landmark.mPointList.add(landmark.right_eyebrow_lower_left_quarter);
                    landmark.right_eyebrow_lower_middle = FloatPoint.getFloatPoint(lmk.getJSONObject("right_eyebrow_lower_middle"));
					landmark.mPointList.add(landmark.right_eyebrow_lower_middle);
                    landmark.right_eyebrow_lower_right_quarter = FloatPoint.getFloatPoint(lmk.getJSONObject("right_eyebrow_lower_right_quarter"));
					landmark.mPointList.add(landmark.right_eyebrow_lower_right_quarter);
                    landmark.right_eyebrow_right_corner = FloatPoint.getFloatPoint(lmk.getJSONObject("right_eyebrow_right_corner"));
					landmark.mPointList.add(landmark.right_eyebrow_right_corner);
                    landmark.right_eyebrow_upper_left_quarter = FloatPoint.getFloatPoint(lmk.getJSONObject("right_eyebrow_upper_left_quarter"));
					landmark.mPointList.add(landmark.right_eyebrow_upper_left_quarter);
                    landmark.right_eyebrow_upper_middle = FloatPoint.getFloatPoint(lmk.getJSONObject("right_eyebrow_upper_middle"));
					landmark.mPointList.add(landmark.right_eyebrow_upper_middle);
                    landmark.right_eyebrow_upper_right_quarter = FloatPoint.getFloatPoint(lmk.getJSONObject("right_eyebrow_upper_right_quarter"));
					landmark.mPointList.add(landmark.right_eyebrow_upper_right_quarter);
                }
            }
		} catch (JSONException e) {
			// Parse failures are printed and null is returned.
			e.printStackTrace();
			// A failure in a later face also discards the faces parsed before it. With three faces
			// where the third lacks "landmark", the caller gets null, not the first two.
			return null;
		}
        // On success the landmark holds only the last face. mMakeupPointList and
        // mMakeupPointRealIndex stay empty here, so code that reads them needs an instance from
        // the array builder.
        return landmark;
    }
}
