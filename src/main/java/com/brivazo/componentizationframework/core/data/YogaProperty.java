/*
 * Turns a loose string-to-string property map into typed layout values. The constructor keeps only
 * entries whose key begins with the yg_ prefix, then fills one field per recognised key, and the
 * getters return those results. Alignment, direction, display, overflow, wrap, flex direction,
 * justify content and position type stay as raw strings. Aspect ratio and the four flex numbers go
 * through NumberUtil.parseFloatSafe, width and height through NumberUtil.getExpressionInPixel, and
 * the remaining sizes and edges through NumberUtil.getInPixel with the application Context. The
 * filtered map is the state shared by parsing and the public contain methods, and all work happens
 * in the constructor, so an instance does not change once built.
 */
package com.brivazo.componentizationframework.core.data;

import android.content.Context;
import android.text.TextUtils;

import com.ixronex.utils.AppGlobals;
import com.brivazo.componentizationframework.core.tools.NumberUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * Holds one parsed set of yg_ layout values; there are no setters, so the only way to get
 * different values is to build a new instance from a new map.
 */
public class YogaProperty {
    /**
     * Private filtered copy of the caller's map holding only yg_ keys; later changes to the
     * caller's map do not reach it, and every contain method and every parse step reads from it.
     */
    private Map<String, String> mPropertyMap = new HashMap<>();

    /* begin 布局相关 */
    public static final String YOGA_PREFIX = "yg_";

    public static final String YOGA_WIDTH = "yg_width";

    public static final String YOGA_HEIGHT = "yg_height";

    public static final String YOGA_MAX_WIDTH = "yg_max_width";

    public static final String YOGA_MAX_HEIGHT = "yg_max_height";

    public static final String YOGA_MIN_WIDTH = "yg_min_width";

    public static final String YOGA_MIN_HEIGHT = "yg_min_height";

    public static final String YOGA_OVERFLOW = "yg_overflow";

    /**
     * The key text is yg_flex_wrap even though the constant and field are named wrap, so input
     * maps must use yg_flex_wrap to reach getWrap.
     */
    public static final String YOGA_WRAP = "yg_flex_wrap";

    public static final String YOGA_ALIGN_CONTENT = "yg_align_content";

    public static final String YOGA_ALIGN_ITEMS = "yg_align_items";

    public static final String YOGA_ALIGN_SELF = "yg_align_self";

    /**
     * Parsed as a plain number, not through a pixel helper, because a ratio has no unit.
     */
    public static final String YOGA_ASPECT_RATIO = "yg_aspect_ratio";

    public static final String YOGA_DIRECTION = "yg_direction";

    public static final String YOGA_DISPLAY = "yg_display";

    public static final String YOGA_FLEX = "yg_flex";

    public static final String YOGA_FLEX_BASIS = "yg_flex_basis";

    public static final String YOGA_FLEX_DIRECTION = "yg_flex_direction";

    public static final String YOGA_FLEX_GROW = "yg_flex_grow";

    public static final String YOGA_FLEX_SHRINK = "yg_flex_shrink";

    public static final String YOGA_JUSTIFY_CONTENT = "yg_justify_content";

    /**
     * The nine border keys, like the margin, padding and position groups below, come in left, top,
     * right, bottom, start, end, horizontal, vertical and all forms, and each is parsed into its
     * own field; this class never merges one form into another.
     */
    public static final String YOGA_BORDER_LEFT = "yg_border_left";

    public static final String YOGA_BORDER_TOP = "yg_border_top";

    public static final String YOGA_BORDER_RIGHT = "yg_border_right";

    public static final String YOGA_BORDER_BOTTOM = "yg_border_bottom";

    public static final String YOGA_BORDER_START = "yg_border_start";

    public static final String YOGA_BORDER_END = "yg_border_end";

    public static final String YOGA_BORDER_HORIZONTAL = "yg_border_horizontal";

    public static final String YOGA_BORDER_VERTICAL = "yg_border_vertical";

    public static final String YOGA_BORDER_ALL = "yg_border_all";

    public static final String YOGA_MARGIN_LEFT = "yg_margin_left";

    public static final String YOGA_MARGIN_TOP = "yg_margin_top";

    public static final String YOGA_MARGIN_RIGHT = "yg_margin_right";

    public static final String YOGA_MARGIN_BOTTOM = "yg_margin_bottom";

    public static final String YOGA_MARGIN_START = "yg_margin_start";

    public static final String YOGA_MARGIN_END = "yg_margin_end";

    public static final String YOGA_MARGIN_HORIZONTAL = "yg_margin_horizontal";

    public static final String YOGA_MARGIN_VERTICAL = "yg_margin_vertical";

    public static final String YOGA_MARGIN_ALL = "yg_margin_all";

    public static final String YOGA_PADDING_LEFT = "yg_padding_left";

    public static final String YOGA_PADDING_TOP = "yg_padding_top";

    public static final String YOGA_PADDING_RIGHT = "yg_padding_right";

    public static final String YOGA_PADDING_BOTTOM = "yg_padding_bottom";

    public static final String YOGA_PADDING_START = "yg_padding_start";

    public static final String YOGA_PADDING_END = "yg_padding_end";

    public static final String YOGA_PADDING_HORIZONTAL = "yg_padding_horizontal";

    public static final String YOGA_PADDING_VERTICAL = "yg_padding_vertical";

    public static final String YOGA_PADDING_ALL = "yg_padding_all";

    /**
     * Only key in the position group read as a raw string; the nine position offset keys that
     * follow are converted as pixel values.
     */
    public static final String YOGA_POSITION_TYPE = "yg_position_type";

    public static final String YOGA_POSITION_LEFT = "yg_position_left";

    public static final String YOGA_POSITION_TOP = "yg_position_top";

    public static final String YOGA_POSITION_RIGHT = "yg_position_right";

    public static final String YOGA_POSITION_BOTTOM = "yg_position_bottom";

    public static final String YOGA_POSITION_START = "yg_position_start";

    public static final String YOGA_POSITION_END = "yg_position_end";

    public static final String YOGA_POSITION_HORIZONTAL = "yg_position_horizontal";

    public static final String YOGA_POSITION_VERTICAL = "yg_position_vertical";

    public static final String YOGA_POSITION_ALL = "yg_position_all";
    /* end 布局相关 */

    private float mWidth;

    /**
     * Float fields keep the Java default 0f when their key is missing or has an empty value, so a
     * getter alone cannot tell "set to 0" from "not set"; use the matching contain method for
     * that.
     */
    private float mHeight;

    private float mMaxWidth;

    private float mMaxHeight;

    private float mMinWidth;

    private float mMinHeight;

    /**
     * String fields stay null when their key is missing or empty, and otherwise hold the input
     * text unchanged, with no check against allowed values.
     */
    private String mOverflow;

    private String mWrap;

    private String mAlignContent;

    private String mAlignItems;

    private String mAlignSelf;

    /**
     * Filled only from NumberUtil.parseFloatSafe; what it holds for text that is not a number
     * depends on that helper.
     */
    private float mAspectRatio;

    private String mDirection;

    private String mDisplay;

    private float mFlex;

    /**
     * Flex basis goes through parseFloatSafe like flex, grow and shrink, not through a pixel
     * helper like width or the edge values.
     */
    private float mFlexBasis;

    private String mFlexDirection;

    private float mFlexGrow;

    private float mFlexShrink;

    private String mJustifyContent;

    /**
     * Border, margin, padding and position offsets below are each filled by NumberUtil.getInPixel
     * with the Context fetched once at the start of parsing.
     */
    private float mBorderLeft;

    private float mBorderTop;

    private float mBorderRight;

    private float mBorderBottom;

    private float mBorderStart;

    private float mBorderEnd;

    private float mBorderHorizontal;

    private float mBorderVertical;

    private float mBorderAll;

    private float mMarginLeft;

    private float mMarginTop;

    private float mMarginRight;

    private float mMarginBottom;

    private float mMarginStart;

    private float mMarginEnd;

    private float mMarginHorizontal;

    private float mMarginVertical;

    private float mMarginAll;

    private float mPaddingLeft;

    private float mPaddingTop;

    private float mPaddingRight;

    private float mPaddingBottom;

    private float mPaddingStart;

    private float mPaddingEnd;

    private float mPaddingHorizontal;

    private float mPaddingVertical;

    private float mPaddingAll;

    /**
     * Raw yg_position_type text, null when absent.
     */
    private String mPositionType;

    private float mPositionLeft;

    private float mPositionTop;

    private float mPositionRight;

    private float mPositionBottom;

    private float mPositionStart;

    private float mPositionEnd;

    private float mPositionHorizontal;

    private float mPositionVertical;

    private float mPositionAll;

    /**
     * Everything is computed here; a null map gives an instance with an empty filtered map, every
     * float at 0f and every string null.
     */
    public YogaProperty(Map<String, String> propertyMap) {
        parseYogaProperty(propertyMap);
    }

    /**
     * Comes from NumberUtil.getExpressionInPixel, unlike the max and min sizes, which use
     * getInPixel.
     */
    public float getWidth() {
        return mWidth;
    }

    public float getHeight() {
        return mHeight;
    }

    /**
     * Filled through NumberUtil.getInPixel; still 0f if yg_max_width was missing or empty, so
     * check containMaxWidth before treating 0f as a real limit.
     */
    public float getMaxWidth() {
        return mMaxWidth;
    }

    public float getMaxHeight() {
        return mMaxHeight;
    }

    public float getMinWidth() {
        return mMinWidth;
    }

    public float getMinHeight() {
        return mMinHeight;
    }

    /**
     * Raw text from yg_overflow, or null when absent; callers must interpret the string
     * themselves.
     */
    public String getOverflow() {
        return mOverflow;
    }

    public String getWrap() {
        return mWrap;
    }

    public String getAlignContent() {
        return mAlignContent;
    }

    public String getAlignItems() {
        return mAlignItems;
    }

    public String getAlignSelf() {
        return mAlignSelf;
    }

    /**
     * Result of parseFloatSafe on yg_aspect_ratio, or 0f when that key is missing or empty.
     */
    public float getAspectRatio() {
        return mAspectRatio;
    }

    public String getDirection() {
        return mDirection;
    }

    public String getDisplay() {
        return mDisplay;
    }

    /**
     * Result of parseFloatSafe on yg_flex; grow and shrink are stored apart and not derived from
     * it here.
     */
    public float getFlex() {
        return mFlex;
    }

    public float getFlexBasis() {
        return mFlexBasis;
    }


    public String getFlexDirection() {
        return mFlexDirection;
    }

    public float getFlexGrow() {
        return mFlexGrow;
    }

    public float getFlexShrink() {
        return mFlexShrink;
    }

    public String getJustifyContent() {
        return mJustifyContent;
    }

    /**
     * Start, end, horizontal, vertical and all borders are held in their own fields, so a caller
     * that wants one edge's final width must combine these getters itself.
     */
    public float getBorderLeft() {
        return mBorderLeft;
    }

    public float getBorderTop() {
        return mBorderTop;
    }

    public float getBorderRight() {
        return mBorderRight;
    }

    public float getBorderBottom() {
        return mBorderBottom;
    }

    public float getBorderStart() {
        return mBorderStart;
    }

    public float getBorderEnd() {
        return mBorderEnd;
    }

    public float getBorderHorizontal() {
        return mBorderHorizontal;
    }

    public float getBorderVertical() {
        return mBorderVertical;
    }

    /**
     * Value of yg_border_all alone; it does not fill the single-edge border fields.
     */
    public float getBorderAll() {
        return mBorderAll;
    }

    /**
     * Margins follow the same pattern as borders: one getInPixel result per key, 0f when the key
     * is absent.
     */
    public float getMarginLeft() {
        return mMarginLeft;
    }

    public float getMarginTop() {
        return mMarginTop;
    }

    public float getMarginRight() {
        return mMarginRight;
    }

    public float getMarginBottom() {
        return mMarginBottom;
    }

    public float getMarginStart() {
        return mMarginStart;
    }

    public float getMarginEnd() {
        return mMarginEnd;
    }

    /**
     * Stored separately from left and right; no merging happens in this class.
     */
    public float getMarginHorizontal() {
        return mMarginHorizontal;
    }

    public float getMarginVertical() {
        return mMarginVertical;
    }

    public float getMarginAll() {
        return mMarginAll;
    }

    /**
     * Padding values are filled like margins, each from its own yg_padding_ key.
     */
    public float getPaddingLeft() {
        return mPaddingLeft;
    }

    public float getPaddingTop() {
        return mPaddingTop;
    }

    public float getPaddingRight() {
        return mPaddingRight;
    }

    public float getPaddingBottom() {
        return mPaddingBottom;
    }

    public float getPaddingStart() {
        return mPaddingStart;
    }

    public float getPaddingEnd() {
        return mPaddingEnd;
    }

    public float getPaddingHorizontal() {
        return mPaddingHorizontal;
    }

    public float getPaddingVertical() {
        return mPaddingVertical;
    }

    /**
     * Holds only the yg_padding_all value; the single-edge padding fields keep their own values or
     * 0f.
     */
    public float getPaddingAll() {
        return mPaddingAll;
    }

    /**
     * Position offsets are pixel values from getInPixel; the yg_position_type string is kept apart
     * in getPositionType.
     */
    public float getPositionLeft() {
        return mPositionLeft;
    }

    public float getPositionTop() {
        return mPositionTop;
    }

    public float getPositionRight() {
        return mPositionRight;
    }

    public float getPositionBottom() {
        return mPositionBottom;
    }

    public float getPositionStart() {
        return mPositionStart;
    }

    public float getPositionEnd() {
        return mPositionEnd;
    }

    public float getPositionHorizontal() {
        return mPositionHorizontal;
    }

    public float getPositionVertical() {
        return mPositionVertical;
    }

    /**
     * Value of yg_position_all alone, 0f if absent.
     */
    public float getPositionAll() {
        return mPositionAll;
    }

    /**
     * Raw yg_position_type text, or null when absent.
     */
    public String getPositionType() {
        return mPositionType;
    }

    /**
     * Runs once from the constructor: filter the caller's map, fetch the Context, then set each
     * field whose key has a non-empty value. The field steps are independent of each other, so
     * their order does not matter.
     */
    private void parseYogaProperty(Map<String, String> propertyMap) {
        // A null map skips everything, including the Context lookup, leaving all fields at their
        // defaults.
        if (propertyMap != null) {
            for (Map.Entry<String, String> entry : propertyMap.entrySet()) {
                // Skips null entries, null or empty keys and keys without the yg_ prefix, which is
                // case-sensitive. Example: {"yg_width":"100", "color":"red", "yg_margin_top":""}
                // keeps yg_width and yg_margin_top and drops color. The empty yg_margin_top value
                // is copied but later counts as absent.
                if (entry != null && !TextUtils.isEmpty(entry.getKey()) && entry.getKey().startsWith(YOGA_PREFIX)) {
                    // Values are copied as given, including null or empty ones; the contain checks
                    // below treat those as not set.
                    mPropertyMap.put(entry.getKey(), entry.getValue());
                }
            }

            // Fetched once and shared by every pixel conversion below, even if none of them runs.
            Context ctx = AppGlobals.getContext();

            // Each guard below calls the matching public contain method, so a key maps to a field
            // only when its value is non-null and non-empty; otherwise the field keeps 0f or null.
            if (containAlignContent()) {
                mAlignContent = mPropertyMap.get(YOGA_ALIGN_CONTENT);
            }

            if (containAlignItems()) {
                mAlignItems = mPropertyMap.get(YOGA_ALIGN_ITEMS);
            }

            if (containAlignSelf()) {
                mAlignSelf = mPropertyMap.get(YOGA_ALIGN_SELF);
            }

            // The ratio uses parseFloatSafe with no Context because it is unitless.
            if (containAspectRatio()) {
                mAspectRatio = NumberUtil.parseFloatSafe(mPropertyMap.get(YOGA_ASPECT_RATIO));
            }

            // Each edge value below passes the raw string and the shared Context to
            // NumberUtil.getInPixel and stores the returned float in its own field.
            if (containBorderLeft()) {
                mBorderLeft = NumberUtil.getInPixel(ctx, mPropertyMap.get(YOGA_BORDER_LEFT));
            }

            if (containBorderTop()) {
                mBorderTop = NumberUtil.getInPixel(ctx, mPropertyMap.get(YOGA_BORDER_TOP));
            }

            if (containBorderRight()) {
                mBorderRight = NumberUtil.getInPixel(ctx, mPropertyMap.get(YOGA_BORDER_RIGHT));
            }

            if (containBorderBottom()) {
                mBorderBottom = NumberUtil.getInPixel(ctx, mPropertyMap.get(YOGA_BORDER_BOTTOM));
            }

            if (containBorderHorizontal()) {
                mBorderHorizontal = NumberUtil.getInPixel(ctx, mPropertyMap.get(YOGA_BORDER_HORIZONTAL));
            }

            if (containBorderVertical()) {
                mBorderVertical = NumberUtil.getInPixel(ctx, mPropertyMap.get(YOGA_BORDER_VERTICAL));
            }

            // The all form is stored in mBorderAll only; it does not overwrite the per-edge fields
            // set above.
            if (containBorderAll()) {
                mBorderAll = NumberUtil.getInPixel(ctx, mPropertyMap.get(YOGA_BORDER_ALL));
            }

            if (containBorderStart()) {
                mBorderStart = NumberUtil.getInPixel(ctx, mPropertyMap.get(YOGA_BORDER_START));
            }

            if (containBorderEnd()) {
                mBorderEnd = NumberUtil.getInPixel(ctx, mPropertyMap.get(YOGA_BORDER_END));
            }

            // Padding keys are read the same way as the border keys, with the same Context.
            if (containPaddingLeft()) {
                mPaddingLeft = NumberUtil.getInPixel(ctx, mPropertyMap.get(YOGA_PADDING_LEFT));
            }

            if (containPaddingTop()) {
                mPaddingTop = NumberUtil.getInPixel(ctx, mPropertyMap.get(YOGA_PADDING_TOP));
            }

            if (containPaddingRight()) {
                mPaddingRight = NumberUtil.getInPixel(ctx, mPropertyMap.get(YOGA_PADDING_RIGHT));
            }

            if (containPaddingBottom()) {
                mPaddingBottom = NumberUtil.getInPixel(ctx, mPropertyMap.get(YOGA_PADDING_BOTTOM));
            }

            if (containPaddingHorizontal()) {
                mPaddingHorizontal = NumberUtil.getInPixel(ctx, mPropertyMap.get(YOGA_PADDING_HORIZONTAL));
            }

            if (containPaddingVertical()) {
                mPaddingVertical = NumberUtil.getInPixel(ctx, mPropertyMap.get(YOGA_PADDING_VERTICAL));
            }


            // As with borders, the all value is kept apart from the per-edge padding values.
            if (containPaddingAll()) {
                mPaddingAll = NumberUtil.getInPixel(ctx, mPropertyMap.get(YOGA_PADDING_ALL));
            }

            if (containPaddingStart()) {
                mPaddingStart = NumberUtil.getInPixel(ctx, mPropertyMap.get(YOGA_PADDING_START));
            }

            if (containPaddingEnd()) {
                mPaddingEnd = NumberUtil.getInPixel(ctx, mPropertyMap.get(YOGA_PADDING_END));
            }

            // The position offsets are converted here; the yg_position_type string is read near
            // the end of this method.
            if (containPositionLeft()) {
                mPositionLeft = NumberUtil.getInPixel(ctx, mPropertyMap.get(YOGA_POSITION_LEFT));
            }

            if (containPositionTop()) {
                mPositionTop = NumberUtil.getInPixel(ctx, mPropertyMap.get(YOGA_POSITION_TOP));
            }

            if (containPositionRight()) {
                mPositionRight = NumberUtil.getInPixel(ctx, mPropertyMap.get(YOGA_POSITION_RIGHT));
            }

            if (containPositionBottom()) {
                mPositionBottom = NumberUtil.getInPixel(ctx, mPropertyMap.get(YOGA_POSITION_BOTTOM));
            }

            if (containPositionHorizontal()) {
                mPositionHorizontal = NumberUtil.getInPixel(ctx, mPropertyMap.get(YOGA_POSITION_HORIZONTAL));
            }

            if (containPositionVertical()) {
                mPositionVertical = NumberUtil.getInPixel(ctx, mPropertyMap.get(YOGA_POSITION_VERTICAL));
            }

            if (containPositionAll()) {
                mPositionAll = NumberUtil.getInPixel(ctx, mPropertyMap.get(YOGA_POSITION_ALL));
            }

            if (containPositionStart()) {
                mPositionStart = NumberUtil.getInPixel(ctx, mPropertyMap.get(YOGA_POSITION_START));
            }

            if (containPositionEnd()) {
                mPositionEnd = NumberUtil.getInPixel(ctx, mPropertyMap.get(YOGA_POSITION_END));
            }


            // The margin keys are read last of the edge groups; since every group writes only its
            // own fields, the order of the groups does not matter.
            if (containMarginLeft()) {
                mMarginLeft = NumberUtil.getInPixel(ctx, mPropertyMap.get(YOGA_MARGIN_LEFT));
            }

            if (containMarginTop()) {
                mMarginTop = NumberUtil.getInPixel(ctx, mPropertyMap.get(YOGA_MARGIN_TOP));
            }

            if (containMarginRight()) {
                mMarginRight = NumberUtil.getInPixel(ctx, mPropertyMap.get(YOGA_MARGIN_RIGHT));
            }

            if (containMarginBottom()) {
                mMarginBottom = NumberUtil.getInPixel(ctx, mPropertyMap.get(YOGA_MARGIN_BOTTOM));
            }

            if (containMarginHorizontal()) {
                mMarginHorizontal = NumberUtil.getInPixel(ctx, mPropertyMap.get(YOGA_MARGIN_HORIZONTAL));
            }

            if (containMarginVertical()) {
                mMarginVertical = NumberUtil.getInPixel(ctx, mPropertyMap.get(YOGA_MARGIN_VERTICAL));
            }

            if (containMarginAll()) {
                mMarginAll = NumberUtil.getInPixel(ctx, mPropertyMap.get(YOGA_MARGIN_ALL));
            }

            if (containMarginStart()) {
                mMarginStart = NumberUtil.getInPixel(ctx, mPropertyMap.get(YOGA_MARGIN_START));
            }

            if (containMarginEnd()) {
                mMarginEnd = NumberUtil.getInPixel(ctx, mPropertyMap.get(YOGA_MARGIN_END));
            }

            // Direction and display are copied as raw strings with no check of their content.
            if (containDirection()) {
                mDirection = mPropertyMap.get(YOGA_DIRECTION);
            }

            if (containDisplay()) {
                mDisplay = mPropertyMap.get(YOGA_DISPLAY);
            }

            // The four flex numbers use parseFloatSafe with no Context, so they are stored without
            // any pixel conversion.
            if (containFlex()) {
                mFlex = NumberUtil.parseFloatSafe(mPropertyMap.get(YOGA_FLEX));
            }

            if (containFlexBasis()) {
                mFlexBasis = NumberUtil.parseFloatSafe(mPropertyMap.get(YOGA_FLEX_BASIS));
            }

            if (containFlexDirection()) {
                mFlexDirection = mPropertyMap.get(YOGA_FLEX_DIRECTION);
            }

            if (containFlexGrow()) {
                mFlexGrow = NumberUtil.parseFloatSafe(mPropertyMap.get(YOGA_FLEX_GROW));
            }

            if (containFlexShrink()) {
                mFlexShrink = NumberUtil.parseFloatSafe(mPropertyMap.get(YOGA_FLEX_SHRINK));
            }

            // Width and height are the only keys sent through getExpressionInPixel; every other
            // size below uses getInPixel.
            if (containWidth()) {
                mWidth = NumberUtil.getExpressionInPixel(ctx, mPropertyMap.get(YOGA_WIDTH));
            }

            if (containHeight()) {
                mHeight = NumberUtil.getExpressionInPixel(ctx, mPropertyMap.get(YOGA_HEIGHT));
            }

            // Max and min limits are converted with getInPixel and the shared Context.
            if (containMaxWidth()) {
                mMaxWidth = NumberUtil.getInPixel(ctx, mPropertyMap.get(YOGA_MAX_WIDTH));
            }

            if (containMaxHeight()) {
                mMaxHeight = NumberUtil.getInPixel(ctx, mPropertyMap.get(YOGA_MAX_HEIGHT));
            }

            if (containMinWidth()) {
                mMinWidth = NumberUtil.getInPixel(ctx, mPropertyMap.get(YOGA_MIN_WIDTH));
            }

            if (containMinHeight()) {
                mMinHeight = NumberUtil.getInPixel(ctx, mPropertyMap.get(YOGA_MIN_HEIGHT));
            }

            // The remaining keys in this method are kept as raw strings.
            if (containOverflow()) {
                mOverflow = mPropertyMap.get(YOGA_OVERFLOW);
            }


            if (containPositionType()) {
                mPositionType = mPropertyMap.get(YOGA_POSITION_TYPE);
            }

            // Reads the yg_flex_wrap key through the YOGA_WRAP constant.
            if (containWrap()) {
                mWrap = mPropertyMap.get(YOGA_WRAP);
            }

            if (containJustifyContent()) {
                mJustifyContent = mPropertyMap.get(YOGA_JUSTIFY_CONTENT);
            }
        }
    }


    /**
     * Each contain method reads only the filtered map, so it returns true only when the key began
     * with yg_, passed the filter, and has a non-null, non-empty value. A value of "0" counts as
     * present.
     */
    public boolean containWidth() {
        return !TextUtils.isEmpty(mPropertyMap.get(YOGA_WIDTH));
    }

    public boolean containHeight() {
        return !TextUtils.isEmpty(mPropertyMap.get(YOGA_HEIGHT));
    }

    public boolean containMaxWidth() {
        return !TextUtils.isEmpty(mPropertyMap.get(YOGA_MAX_WIDTH));
    }

    public boolean containMaxHeight() {
        return !TextUtils.isEmpty(mPropertyMap.get(YOGA_MAX_HEIGHT));
    }

    public boolean containMinWidth() {
        return !TextUtils.isEmpty(mPropertyMap.get(YOGA_MIN_WIDTH));
    }

    public boolean containMinHeight() {
        return !TextUtils.isEmpty(mPropertyMap.get(YOGA_MIN_HEIGHT));
    }

    public boolean containOverflow() {
        return !TextUtils.isEmpty(mPropertyMap.get(YOGA_OVERFLOW));
    }

    public boolean containWrap() {
        return !TextUtils.isEmpty(mPropertyMap.get(YOGA_WRAP));
    }

    /**
     * Because mPropertyMap changes only during construction, these results stay the same for the
     * life of the instance.
     */
    public boolean containAlignContent() {
        return !TextUtils.isEmpty(mPropertyMap.get(YOGA_ALIGN_CONTENT));
    }

    public boolean containAlignItems() {
        return !TextUtils.isEmpty(mPropertyMap.get(YOGA_ALIGN_ITEMS));
    }

    public boolean containAlignSelf() {
        return !TextUtils.isEmpty(mPropertyMap.get(YOGA_ALIGN_SELF));
    }

    /**
     * True for any non-empty text, even one parseFloatSafe cannot read, so true here does not by
     * itself mean getAspectRatio holds a parsed number.
     */
    public boolean containAspectRatio() {
        return !TextUtils.isEmpty(mPropertyMap.get(YOGA_ASPECT_RATIO));
    }

    public boolean containDirection() {
        return !TextUtils.isEmpty(mPropertyMap.get(YOGA_DIRECTION));
    }

    public boolean containDisplay() {
        return !TextUtils.isEmpty(mPropertyMap.get(YOGA_DISPLAY));
    }

    public boolean containFlex() {
        return !TextUtils.isEmpty(mPropertyMap.get(YOGA_FLEX));
    }

    public boolean containFlexBasis() {
        return !TextUtils.isEmpty(mPropertyMap.get(YOGA_FLEX_BASIS));
    }

    public boolean containFlexDirection() {
        return !TextUtils.isEmpty(mPropertyMap.get(YOGA_FLEX_DIRECTION));
    }

    public boolean containFlexGrow() {
        return !TextUtils.isEmpty(mPropertyMap.get(YOGA_FLEX_GROW));
    }

    public boolean containFlexShrink() {
        return !TextUtils.isEmpty(mPropertyMap.get(YOGA_FLEX_SHRINK));
    }

    public boolean containJustifyContent() {
        return !TextUtils.isEmpty(mPropertyMap.get(YOGA_JUSTIFY_CONTENT));
    }

    /**
     * The border checks, like those for margin, padding and position, test one key each;
     * containBorderAll says nothing about the single-edge border keys.
     */
    public boolean containBorderLeft() {
        return !TextUtils.isEmpty(mPropertyMap.get(YOGA_BORDER_LEFT));
    }

    public boolean containBorderTop() {
        return !TextUtils.isEmpty(mPropertyMap.get(YOGA_BORDER_TOP));
    }

    public boolean containBorderRight() {
        return !TextUtils.isEmpty(mPropertyMap.get(YOGA_BORDER_RIGHT));
    }

    public boolean containBorderBottom() {
        return !TextUtils.isEmpty(mPropertyMap.get(YOGA_BORDER_BOTTOM));
    }

    public boolean containBorderStart() {
        return !TextUtils.isEmpty(mPropertyMap.get(YOGA_BORDER_START));
    }

    public boolean containBorderEnd() {
        return !TextUtils.isEmpty(mPropertyMap.get(YOGA_BORDER_END));
    }

    public boolean containBorderHorizontal() {
        return !TextUtils.isEmpty(mPropertyMap.get(YOGA_BORDER_HORIZONTAL));
    }

    public boolean containBorderVertical() {
        return !TextUtils.isEmpty(mPropertyMap.get(YOGA_BORDER_VERTICAL));
    }

    public boolean containBorderAll() {
        return !TextUtils.isEmpty(mPropertyMap.get(YOGA_BORDER_ALL));
    }

    public boolean containMarginLeft() {
        return !TextUtils.isEmpty(mPropertyMap.get(YOGA_MARGIN_LEFT));
    }

    public boolean containMarginTop() {
        return !TextUtils.isEmpty(mPropertyMap.get(YOGA_MARGIN_TOP));
    }

    public boolean containMarginRight() {
        return !TextUtils.isEmpty(mPropertyMap.get(YOGA_MARGIN_RIGHT));
    }

    public boolean containMarginBottom() {
        return !TextUtils.isEmpty(mPropertyMap.get(YOGA_MARGIN_BOTTOM));
    }

    public boolean containMarginStart() {
        return !TextUtils.isEmpty(mPropertyMap.get(YOGA_MARGIN_START));
    }

    public boolean containMarginEnd() {
        return !TextUtils.isEmpty(mPropertyMap.get(YOGA_MARGIN_END));
    }

    public boolean containMarginHorizontal() {
        return !TextUtils.isEmpty(mPropertyMap.get(YOGA_MARGIN_HORIZONTAL));
    }

    public boolean containMarginVertical() {
        return !TextUtils.isEmpty(mPropertyMap.get(YOGA_MARGIN_VERTICAL));
    }

    public boolean containMarginAll() {
        return !TextUtils.isEmpty(mPropertyMap.get(YOGA_MARGIN_ALL));
    }

    public boolean containPaddingLeft() {
        return !TextUtils.isEmpty(mPropertyMap.get(YOGA_PADDING_LEFT));
    }

    public boolean containPaddingTop() {
        return !TextUtils.isEmpty(mPropertyMap.get(YOGA_PADDING_TOP));
    }

    public boolean containPaddingRight() {
        return !TextUtils.isEmpty(mPropertyMap.get(YOGA_PADDING_RIGHT));
    }

    public boolean containPaddingBottom() {
        return !TextUtils.isEmpty(mPropertyMap.get(YOGA_PADDING_BOTTOM));
    }

    public boolean containPaddingStart() {
        return !TextUtils.isEmpty(mPropertyMap.get(YOGA_PADDING_START));
    }

    public boolean containPaddingEnd() {
        return !TextUtils.isEmpty(mPropertyMap.get(YOGA_PADDING_END));
    }

    public boolean containPaddingHorizontal() {
        return !TextUtils.isEmpty(mPropertyMap.get(YOGA_PADDING_HORIZONTAL));
    }

    public boolean containPaddingVertical() {
        return !TextUtils.isEmpty(mPropertyMap.get(YOGA_PADDING_VERTICAL));
    }

    public boolean containPaddingAll() {
        return !TextUtils.isEmpty(mPropertyMap.get(YOGA_PADDING_ALL));
    }

    public boolean containPositionLeft() {
        return !TextUtils.isEmpty(mPropertyMap.get(YOGA_POSITION_LEFT));
    }

    public boolean containPositionTop() {
        return !TextUtils.isEmpty(mPropertyMap.get(YOGA_POSITION_TOP));
    }

    public boolean containPositionRight() {
        return !TextUtils.isEmpty(mPropertyMap.get(YOGA_POSITION_RIGHT));
    }

    public boolean containPositionBottom() {
        return !TextUtils.isEmpty(mPropertyMap.get(YOGA_POSITION_BOTTOM));
    }

    public boolean containPositionStart() {
        return !TextUtils.isEmpty(mPropertyMap.get(YOGA_POSITION_START));
    }

    public boolean containPositionEnd() {
        return !TextUtils.isEmpty(mPropertyMap.get(YOGA_POSITION_END));
    }

    public boolean containPositionHorizontal() {
        return !TextUtils.isEmpty(mPropertyMap.get(YOGA_POSITION_HORIZONTAL));
    }

    public boolean containPositionVertical() {
        return !TextUtils.isEmpty(mPropertyMap.get(YOGA_POSITION_VERTICAL));
    }

    public boolean containPositionAll() {
        return !TextUtils.isEmpty(mPropertyMap.get(YOGA_POSITION_ALL));
    }

    /**
     * Pairs with getPositionType, whose null return matches false here.
     */
    public boolean containPositionType() {
        return !TextUtils.isEmpty(mPropertyMap.get(YOGA_POSITION_TYPE));
    }

}
