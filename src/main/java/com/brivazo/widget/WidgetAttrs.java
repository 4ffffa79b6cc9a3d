/*
 * Holds integer attribute-ID arrays for three custom views, each paired with int constants that
 * give positions inside that array. A caller picks an array, then uses a constant as an index into
 * it, so each constant must stay equal to its entry's position and within the array's length.
 */
package com.brivazo.widget;

/**
 * 
 * 自定义View的属性资源
 *
 */
public final class WidgetAttrs {

	/**
	 * Attributes for custom view
	 */
	public static final class Styleable {

		/**
		 * Attributes for custom view HorizontalScattered
		 */
		public static final int[] HorizontalScattered = { 
			2130903221, //0
			2130903222, //1
			2130903223, //2
			2130903224, //3
			2130903353}; //4
		
		/**
		 * Each constant is a position in HorizontalScattered, so 0 selects the first entry; the
		 * four margin indices fill slots 0 to 3.
		 */
		public static final int HorizontalScattered_item_bottom_margin = 0;
		public static final int HorizontalScattered_item_left_margin = 1;
		public static final int HorizontalScattered_item_right_margin = 2;
		public static final int HorizontalScattered_item_top_margin = 3;
		/**
		 * Index 4 is the last slot of the five-entry array, so any new entry needs its own index
		 * without shifting these.
		 */
		public static final int HorizontalScattered_row_count_limited = 4;

		/**
		 * Attributes for custom view DolphinGridLayout
		 */
		public static final int[] DolphinGridLayout = { 
			2130903136, // 0
			2130903137, // 1
			2130903158, // 2
			2130903159, // 3
			2130903218, // 4
			2130903219, // 5
			2130903220, // 6
			2130903351, // 7
			2130903352 }; // 8

		// 属性索引类型
		public static final int DolphinGridLayout_columnIndex = 0;
		/**
		 * These indices run 0 to 8, one for each of the nine entries in order; for example,
		 * dglColumnCount = 2 selects the third entry.
		 */
		public static final int DolphinGridLayout_columnSpec = 1;
		public static final int DolphinGridLayout_dglColumnCount = 2;
		public static final int DolphinGridLayout_dglRowCount = 3;
		public static final int DolphinGridLayout_itemSpaceFill = 4;
		public static final int DolphinGridLayout_itemSpaceHorizontal = 5;
		public static final int DolphinGridLayout_itemSpaceVertical = 6;
		public static final int DolphinGridLayout_rowIndex = 7;
		public static final int DolphinGridLayout_rowSpec = 8;
		
		/**
		 * Attributes for custom view SwitchButton
		 */
		public static final int[] SwitchButton = { 
				2130903153, //0
				2130903154, //1
				2130903303, //2
				2130903360, //3
				2130903361, //4
				2130903362, //5
				2130903363, //6
				2130903364, //7
				2130903380,//8
				2130903433,//9
				2130903436,//10
				2130903438//11
		};

		/**
		 * SwitchButton indices 0 to 11 cover all twelve entries in order, so reordering the array
		 * without renumbering these would make a lookup read a different entry.
		 */
		public static final int SwitchButton_cursor = 0;
		public static final int SwitchButton_cursorTouchExtend = 1;
		public static final int SwitchButton_moveDuration = 2;
		public static final int SwitchButton_selectedBG = 3;
		public static final int SwitchButton_shadow = 4;
		public static final int SwitchButton_shadowExtend = 5;
		public static final int SwitchButton_shadowXDiff = 6;
		public static final int SwitchButton_shadowYDiff = 7;
		public static final int SwitchButton_status = 8;
		public static final int SwitchButton_trackPadding = 9;
		public static final int SwitchButton_trackWidth = 10;
		/**
		 * At 11, this is the final slot, one less than the array length of 12.
		 */
		public static final int SwitchButton_unselectedBG = 11;
		
	}
}
