/*
 * Measures and positions a tree of CSSBaseNode children with a flexbox-like model, driven by the
 * integer codes the CssStyle getters return. measureNode resolves the width and height modes.
 * measureContent strips padding and border and takes the row path for flex direction 4 or the
 * column path otherwise; those paths recurse through child.measure, split into lines when flex
 * wrap is 8 and share leftover space among flex children. layoutNode then places one node's
 * children with child.layout, reading the sizes from getMeasuredSize, so the measure pass has to
 * run first. Hidden children get empty rectangles, and absolutely positioned ones are sized and
 * placed against either the parent's box or the root body's actual size, with the static layingOut
 * flag as the only shared state.
 */
package com.brivazo.xcore.ui.cssnode;

import android.view.View;

import com.brivazo.xcore.css.CssStyle;
import com.brivazo.xcore.css.StyleUtils;
import com.brivazo.xcore.util.Size2D;

public class NodeLayouter {

	/**
	 * Shared by every caller and set only while a hidden node's children are being reset. While it
	 * is true, any layoutNode call just collapses the given node's children to zero rectangles and
	 * places nothing.
	 */
	private static boolean layingOut = false;

	/**
	 * measure children and compute total width and height
	 *
	 * @param node
	 *            the parent node to measure
	 * @param widthMeasureSpec
	 *            width size and mode
	 * @param heightMeasureSpec
	 *            height size and mode
	 * @return measured size
	 */
	public static Size2D measureNode(CSSBaseNode node, int widthMeasureSpec,
			int heightMeasureSpec) {

		final CssStyle style = node.getStyle();
		// The top bits of a spec hold the mode and the low bits the size.
		final int widthMode = BitMaskUtil.getTopBits(widthMeasureSpec);
		final int heightMode = BitMaskUtil.getTopBits(heightMeasureSpec);

		/*
		 * The content keeps the given mode only while neither the size nor
		 * the maximum size is defined; otherwise it is measured exactly.
		 */
		final int contentWidthMode = (StyleUtils.isUndefined(style.width)
				&& StyleUtils.isUndefined(style.maxWidth))
						? widthMode
						: View.MeasureSpec.EXACTLY;
		final int contentHeightMode = (StyleUtils.isUndefined(style.height)
				&& StyleUtils.isUndefined(style.maxHeight))
						? heightMode
						: View.MeasureSpec.EXACTLY;

		// From here on sizes travel as plain ints, with the modes passed beside them. The private
		// methods below keep the MeasureSpec names for parameters that hold these plain sizes, and
		// mergeTopBits rebuilds a real spec only when calling child.measure.
		final int widthSize = BitMaskUtil.getLowBits(widthMeasureSpec);
		final int heightSize = BitMaskUtil.getLowBits(heightMeasureSpec);

		// Under UNSPECIFIED the raw spec size is passed; under any other mode the style's own
		// width or height, if set, replaces it.
		final Size2D contentMeasuredSize = measureContent(node,
				contentWidthMode != View.MeasureSpec.UNSPECIFIED
						? style.getWidthWithFallback(BitMaskUtil
								.getLowBits(widthMeasureSpec))
						: widthSize,
				contentWidthMode,
				contentHeightMode != View.MeasureSpec.UNSPECIFIED
						? style.getHeightWithFallback(BitMaskUtil
								.getLowBits(heightMeasureSpec))
						: heightSize,
				contentHeightMode);

		// if width or height is given exactly, use the resolved size
		contentMeasuredSize.setSize(!StyleUtils.isUndefined(widthMeasureSpec)
				&& widthMode == View.MeasureSpec.EXACTLY
						? style.resolveWidth(BitMaskUtil
								.getLowBits(widthMeasureSpec))
						: style.getWidthWithFallback(contentMeasuredSize.width),
				!StyleUtils.isUndefined(heightMeasureSpec)
						&& heightMode == View.MeasureSpec.EXACTLY
								? style.resolveHeight(BitMaskUtil
										.getLowBits(heightMeasureSpec))
								: style.getHeightWithFallback(contentMeasuredSize.height));

		// This is the Size2D that measureContent built, overwritten in place. Example: an EXACTLY
		// 500 width spec yields resolveWidth(500); an AT_MOST 500 spec with content measuring 320
		// yields getWidthWithFallback(320), which keeps a width the style defines.
		return contentMeasuredSize;
	}

	/**
	 * Shrinks both sizes by the padding on each side and the border counted twice, measures the
	 * children in that content box, then adds the same insets back so the caller gets the outer
	 * size. Example: width 300, padding 10 and 10, border 2 gives the children 276; if they need
	 * 250, the result width is 274.
	 */
	@SuppressWarnings("SuspiciousNameCombination")
	private static Size2D measureContent(CSSBaseNode parent,
			int widthMeasureSpec, int widthMode, int heightMeasureSpec,
			int heightMode) {
		final CssStyle style = parent.getStyle();

		widthMeasureSpec = widthMeasureSpec - style.paddingLeft
				- style.paddingRight - style.borderWidth * 2;
		heightMeasureSpec = heightMeasureSpec - style.paddingTop
				- style.paddingBottom - style.borderWidth * 2;

		Size2D contentSize;
		if (style.getFlexDirection() == 4) {
			contentSize = measureRow(parent, widthMeasureSpec, widthMode,
					heightMeasureSpec, heightMode);
		} else {
			contentSize = measureColumn(parent, widthMeasureSpec, widthMode,
					heightMeasureSpec, heightMode);
		}

		contentSize.setSize(contentSize.width + style.paddingLeft
				+ style.paddingRight + style.borderWidth * 2, contentSize.height
						+ style.paddingTop + style.paddingBottom
						+ style.borderWidth * 2);

		return contentSize;
	}

	// measures hidden (display other than 128) and absolutely positioned
	// (32768, 49152) children; returns true if the child was handled here
	private static boolean handleSpecialChild(CSSBaseNode child, int widthMeasureSpec, int widthMode,
			int heightMeasureSpec, int heightMode) {
		final CssStyle childStyle = child.getStyle();
		// Display is checked before position, so a hidden child that is also absolutely positioned
		// is treated only as hidden and measured with two zero specs.
		if (childStyle.getDisplayType() != 128) {
			child.measure(0, 0);
			return true;
		}
		// Position 32768 is measured against the sizes offered to this parent; 49152 is measured
		// against the root body's size through measureFromContext.
		if (childStyle.getPositionType() == 32768) {
			measureWithSize(child, widthMeasureSpec, widthMode,
					heightMeasureSpec, heightMode);
			return true;
		}
		if (childStyle.getPositionType() == 49152) {
			measureFromContext(child);
			return true;
		}
		return false;
	}

	// parent's flex-wrap is nowrap
	private static Size2D measureRowChildren(CSSBaseNode parent,
			int widthMeasureSpec, int widthMode, int heightMeasureSpec,
			int heightMode, int startIndex, int endIndex) {
		// Serves both the whole child list and a single line from measureRowWrap, covering
		// startIndex to endIndex inclusive. With no children the caller passes -1 as endIndex,
		// both loops are skipped, and the result is 0 by 0.
		int realChildCount = endIndex;
		Size2D measuredSize = new Size2D(0, 0);
		// Collects the margins and widths of everything on the line; flex children add only their
		// margins in the first pass and their measured width in the second.
		int desiredWidth = 0;
		int totalFlex = 0;

		for (int i = startIndex; i <= endIndex; i++) {
			final CSSBaseNode child = parent.getChildAt(i);
			final CssStyle childStyle = child.getStyle();
			if (handleSpecialChild(child, widthMeasureSpec, widthMode,
					heightMeasureSpec, heightMode)) {
				continue;
			}

			// Flex children are only totalled in this pass, so the leftover width can be shared
			// out once every fixed child is known.
			if (childStyle.flex > 0) {
				totalFlex += childStyle.flex;
				desiredWidth += childStyle.marginLeft + childStyle.marginRight;

			} else {
				// A child with its own width is measured with getMeasuredWidth under AT_MOST;
				// otherwise it gets the content width minus its margins under UNSPECIFIED. Height
				// always gets the content height minus vertical margins under AT_MOST.
				Size2D childSize = child.measure((!StyleUtils.isUndefined(childStyle.width))
						? BitMaskUtil.mergeTopBits(childStyle.getMeasuredWidth(),
								View.MeasureSpec.AT_MOST)
						: BitMaskUtil.mergeTopBits((widthMeasureSpec
								- childStyle.marginLeft - childStyle.marginRight),
								View.MeasureSpec.UNSPECIFIED), BitMaskUtil
										.mergeTopBits((heightMeasureSpec
												- childStyle.marginTop - childStyle.marginBottom),
												View.MeasureSpec.AT_MOST));
				desiredWidth += (childSize.width + childStyle.marginLeft
						+ childStyle.marginRight);
				int tmpHeight = childSize.height + childStyle.marginBottom
						+ childStyle.marginTop;
				// The line height is the tallest child including its vertical margins.
				measuredSize.height = measuredSize.height > tmpHeight
						? measuredSize.height
						: tmpHeight;
			}
		}

		int availableWidth;
		// The first branch treats the incoming size as the limit. It runs when only flex children
		// are present (nothing desired yet but flex to share) or when the parent sets no width, no
		// maxWidth and a zero minWidth. Otherwise the limit is the parent's own width, falling
		// back to what the children want, less padding and border.
		if (desiredWidth == 0 && totalFlex > 0 || StyleUtils.isUndefined(parent.getStyle().width)
				&& StyleUtils.isUndefined(parent.getStyle().maxWidth)
				&& parent.getStyle().minWidth == 0) {
			final int declaredWidth = parent.getStyle()
					.getWidthWithFallback(widthMeasureSpec);

			if (declaredWidth != widthMeasureSpec) {
				// the style replaced the width: take padding and border off
				availableWidth = declaredWidth
						- parent.mStyle.paddingRight
						- parent.mStyle.paddingLeft
						- parent.mStyle.borderWidth * 2 - desiredWidth;
			} else {
				// The size came back unchanged, so it is already the content width from
				// measureContent and no insets need removing. Example: 276 offered with 100
				// desired leaves 176 for flex children.
				availableWidth = declaredWidth - desiredWidth;
			}

		} else {
			availableWidth = parent.getStyle()
					.getWidthWithFallback(desiredWidth)
					- parent.mStyle.paddingRight
					- parent.mStyle.paddingLeft
					- parent.mStyle.borderWidth * 2
					- desiredWidth;
		}

		// Clamped so an overfull line hands flex children a share of 0 rather than a negative
		// width, which sends them to the zero-share branch below.
		availableWidth = (availableWidth < 0) ? 0 : availableWidth;

		// This pass repeats the hidden and absolute checks without measuring again, because
		// handleSpecialChild already measured those children in the first pass.
		for (int i = startIndex; i <= realChildCount; i++) {
			final CSSBaseNode child = parent.getChildAt(i);
			final CssStyle childStyle = child.getStyle();
			if (childStyle.getDisplayType() != 128) {
				continue;
			}

			if (childStyle.getPositionType() == 32768) {
				continue;
			}
			if (childStyle.getPositionType() == 49152) {
				continue;
			}
			if (childStyle.flex <= 0) {
				continue;
			}

			// Integer division truncates. Available 300 split by flex 1 and 2 gives 100 and 200,
			// while 100 split by flex 1, 1, 1 gives 33 each and leaves 1 pixel unused.
			final int childWidth = childStyle.flex * availableWidth / totalFlex;
			// A zero share falls back to the whole content width under AT_MOST. Otherwise the
			// share is passed under AT_MOST when the parent's width mode is UNSPECIFIED, and under
			// EXACTLY in every other case.
			Size2D childSize = child.measure(
					(childWidth == 0) ? BitMaskUtil.mergeTopBits(
							widthMeasureSpec, View.MeasureSpec.AT_MOST)
							: ((widthMode == View.MeasureSpec.UNSPECIFIED) ? BitMaskUtil.mergeTopBits(
									childWidth, View.MeasureSpec.AT_MOST)
									: BitMaskUtil.mergeTopBits(childWidth,
											View.MeasureSpec.EXACTLY)),
					BitMaskUtil.mergeTopBits(heightMeasureSpec,
							View.MeasureSpec.AT_MOST));
			// Only the measured width is added, because the flex child's margins were counted in
			// the first pass.
			desiredWidth += childSize.width;
			int tmpHeight = childSize.height + childStyle.marginBottom
					+ childStyle.marginTop;
			measuredSize.height = measuredSize.height > tmpHeight
					? measuredSize.height
					: tmpHeight;
		}

		measuredSize.width = desiredWidth;
		return measuredSize;
	}

	// parent's flex-wrap is wrap, measure is similar to layout
	private static Size2D measureRowWrap(CSSBaseNode parent,
			int widthMeasureSpec, int widthMode, int heightMeasureSpec,
			int heightMode) {

		// The style's width and height only seed this object; both are replaced at the end by the
		// line totals.
		Size2D measuredSize = new Size2D(parent.getStyle().width,
				parent.getStyle().height);
		// desiredWidth is the widest line seen, desiredHeight the sum of the closed lines'
		// heights, and lineDesiredWidth the running width of the open line that starts at
		// indexOfFirstInLine.
		int desiredWidth = 0, desiredHeight = 0;
		int lineDesiredWidth = 0;
		int indexOfFirstInLine = 0;

		int childCount = parent.getChildCount();
		for (int i = 0; i < childCount; i++) {
			CSSBaseNode child = parent.getChildAt(i);
			CssStyle childStyle = child.getStyle();
			if (handleSpecialChild(child, widthMeasureSpec, widthMode,
					heightMeasureSpec, heightMode)) {
				// the last child closes the pending line
				if (i == childCount - 1) {
					Size2D lineMeasuredSize = measureRowChildren(parent,
							widthMeasureSpec, widthMode, heightMeasureSpec,
							heightMode, indexOfFirstInLine, i);
					desiredWidth = Math.max(desiredWidth, Math.max(
							lineMeasuredSize.width, lineDesiredWidth));
					desiredHeight += lineMeasuredSize.height;
				}
				continue;
			}

			// Non-flex children are measured against the width less their own margins to estimate
			// the line. A flex child counts as zero width plus margins, so its content never
			// pushes a line to wrap.
			int childWidthMeasureSpec = widthMeasureSpec - childStyle.marginLeft
					- childStyle.marginRight;
			Size2D childMeasuredSize = new Size2D(0, 0);
			if (childStyle.flex == 0) {
				childMeasuredSize = child.measure(
						BitMaskUtil.mergeTopBits(childWidthMeasureSpec,
								View.MeasureSpec.AT_MOST), BitMaskUtil
										.mergeTopBits(heightMeasureSpec,
												View.MeasureSpec.AT_MOST));
			}
			lineDesiredWidth = lineDesiredWidth + childMeasuredSize.width
					+ childStyle.marginLeft + childStyle.marginRight;

			// The child still fits, so the line stays open. On the last child the line is closed
			// and measured in full by measureRowChildren.
			if (lineDesiredWidth <= widthMeasureSpec) {
				if (i == childCount - 1) {
					Size2D lineMeasuredSize = measureRowChildren(parent,
							widthMeasureSpec, widthMode, heightMeasureSpec,
							heightMode, indexOfFirstInLine, i);
					desiredWidth = Math.max(desiredWidth,
							(lineMeasuredSize.width > lineDesiredWidth)
									? lineMeasuredSize.width
									: lineDesiredWidth);
					desiredHeight += lineMeasuredSize.height;
				} else {
					desiredWidth = Math.max(desiredWidth, lineDesiredWidth);
				}
			} else {
				// Overflow closes the open line. A child that overflows on its own as first in
				// line forms a line by itself. Otherwise the line ends before it, and i-- makes
				// the loop revisit it as the first child of the next line. Example: limit 300 with
				// widths 120, 120, 120: 240 fits, 360 overflows, so children 0 and 1 form line one
				// and child 2 opens line two.
				Size2D lineMeasuredSize;
				if (indexOfFirstInLine == i) {
					lineMeasuredSize = measureRowChildren(parent,
							widthMeasureSpec, widthMode, heightMeasureSpec,
							heightMode, indexOfFirstInLine, i);
				} else {
					lineMeasuredSize = measureRowChildren(parent,
							widthMeasureSpec, widthMode, heightMeasureSpec,
							heightMode, indexOfFirstInLine, i - 1);
					i--;
				}
				desiredWidth = (lineMeasuredSize.width > desiredWidth)
						? lineMeasuredSize.width
						: desiredWidth;
				desiredHeight += lineMeasuredSize.height;

				indexOfFirstInLine = i + 1;
				lineDesiredWidth = 0;
			}
		}

		measuredSize.width = desiredWidth;
		measuredSize.height = desiredHeight;

		return measuredSize;
	}

	/**
	 * Any wrap value other than 8 measures every child as one unbroken line.
	 */
	private static Size2D measureRow(CSSBaseNode parent, int widthMeasureSpec,
			int widthMode, int heightMeasureSpec, int heightMode) {
		if (parent.getStyle().getFlexWrap() != 8) {
			return measureRowChildren(parent, widthMeasureSpec, widthMode,
					heightMeasureSpec, heightMode, 0,
					parent.getChildCount() - 1);
		} else {
			return measureRowWrap(parent, widthMeasureSpec, widthMode,
					heightMeasureSpec, heightMode);
		}
	}

	/**
	 * Column counterpart of measureRowChildren: heights are summed along the main axis, and the
	 * widest child plus its margins gives the width. A child with no height of its own is offered
	 * the height still left after the children before it (heightMeasureSpec minus desiredHeight)
	 * under UNSPECIFIED.
	 */
	@SuppressWarnings("SuspiciousNameCombination")
	private static Size2D measureColumnChildren(CSSBaseNode parent,
			int widthMeasureSpec, int widthMode, int heightMeasureSpec,
			int heightMode, int startIndex, int endIndex) {
		int realChildCount = endIndex;
		Size2D measuredSize = new Size2D(0, 0);
		int desiredHeight = 0;
		int totalFlex = 0;
		int childWidth;

		for (int i = startIndex; i <= endIndex; i++) {
			final CSSBaseNode child = parent.getChildAt(i);
			final CssStyle childStyle = child.getStyle();
			if (handleSpecialChild(child, widthMeasureSpec, widthMode,
					heightMeasureSpec, heightMode)) {
				continue;
			}

			if (childStyle.flex > 0) {
				totalFlex += childStyle.flex;
				desiredHeight += childStyle.marginTop + childStyle.marginBottom;

			} else {
				int childHeightMeasureSpec;
				childHeightMeasureSpec = (!StyleUtils.isUndefined(childStyle.height))
						? BitMaskUtil.mergeTopBits(childStyle.getMeasuredHeight(),
								View.MeasureSpec.AT_MOST)
						: BitMaskUtil.mergeTopBits(heightMeasureSpec
								- desiredHeight - childStyle.marginTop
								- childStyle.marginBottom, View.MeasureSpec.UNSPECIFIED);

				// The width is capped under AT_MOST at the content width less this child's
				// horizontal margins.
				Size2D childSize = child.measure(
						BitMaskUtil.mergeTopBits(widthMeasureSpec
								- childStyle.marginRight - childStyle.marginLeft,
								View.MeasureSpec.AT_MOST), childHeightMeasureSpec);

				childWidth = childSize.width;
				desiredHeight += (childSize.height + childStyle.marginTop
						+ childStyle.marginBottom);
				childWidth = childWidth + childStyle.marginLeft
						+ childStyle.marginRight;
				measuredSize.width = measuredSize.width > childWidth
						? measuredSize.width
						: childWidth;
			}
		}

		int availableHeight;
		// Same choice as the row case: the incoming height is the limit when only flex children
		// exist or when the parent sets no height, no maxHeight and a zero minHeight. Otherwise
		// the parent's own height, less padding and border, is the limit.
		if (desiredHeight == 0 && totalFlex > 0
				|| StyleUtils.isUndefined(parent.getStyle().height)
						&& StyleUtils.isUndefined(parent.getStyle().maxHeight)
						&& parent.getStyle().minHeight == 0) {
			final int declaredHeight = parent.getStyle()
					.getHeightWithFallback(heightMeasureSpec);

			if (declaredHeight != heightMeasureSpec) {
				// the style replaced the height: take padding and border off
				availableHeight = declaredHeight
						- parent.mStyle.paddingTop
						- parent.mStyle.paddingBottom
						- parent.mStyle.borderWidth * 2 - desiredHeight;
			} else {
				availableHeight = declaredHeight - desiredHeight;
			}

		} else {
			availableHeight = parent.getStyle()
					.getHeightWithFallback(desiredHeight)
					- parent.mStyle.paddingTop
					- parent.mStyle.paddingBottom
					- parent.mStyle.borderWidth * 2
					- desiredHeight;
		}

		// Clamped to zero so an overfull column gives flex children a share of 0 and sends them to
		// the AT_MOST fallback.
		availableHeight = (availableHeight < 0) ? 0 : availableHeight;

		for (int i = startIndex; i <= realChildCount; i++) {
			final CSSBaseNode child = parent.getChildAt(i);
			final CssStyle childStyle = child.getStyle();
			if (childStyle.getDisplayType() != 128) {
				continue;
			}

			if (childStyle.getPositionType() == 32768) {
				continue;
			}
			if (childStyle.getPositionType() == 49152) {
				continue;
			}
			if (childStyle.flex <= 0) {
				continue;
			}

			// Share of the leftover height, truncated as in the row case; 50 split by flex 2 and 3
			// gives 20 and 30.
			int childHeight = childStyle.flex * availableHeight / totalFlex;
			// A zero share falls back to the whole content height under AT_MOST. Under an
			// UNSPECIFIED parent height the share is only an upper bound; under any other mode it
			// is forced exactly.
			int childHeightMeasureSpec = (childHeight
					== 0) ? BitMaskUtil.mergeTopBits(heightMeasureSpec,
							View.MeasureSpec.AT_MOST)
							: ((heightMode == View.MeasureSpec.UNSPECIFIED) ? BitMaskUtil
									.mergeTopBits(childHeight,
											View.MeasureSpec.AT_MOST)
									: BitMaskUtil.mergeTopBits(childHeight,
											View.MeasureSpec.EXACTLY));
			Size2D childSize = child.measure(BitMaskUtil
					.mergeTopBits(widthMeasureSpec, View.MeasureSpec.AT_MOST),
					childHeightMeasureSpec);

			childWidth = childSize.width;
			// Only the measured height is added, because this child's vertical margins were
			// counted in the first pass.
			desiredHeight += childSize.height;
			childWidth = childWidth + childStyle.marginLeft
					+ childStyle.marginRight;
			measuredSize.width = measuredSize.width > childWidth
					? measuredSize.width
					: childWidth;
		}

		measuredSize.height = desiredHeight;
		return measuredSize;
	}

	/**
	 * Column counterpart of measureRowWrap: lines stack side by side, so their widths are summed
	 * and the tallest line gives the height. The overflow test and the i-- revisit rule work the
	 * same way on heights.
	 */
	private static Size2D measureColumnWrap(CSSBaseNode parent,
			int widthMeasureSpec, int widthMode, int heightMeasureSpec,
			int heightMode) {

		Size2D measuredSize = new Size2D(parent.getStyle().width,
				parent.getStyle().height);
		int desiredWidth = 0, desiredHeight = 0;
		int lineDesiredHeight = 0;
		int indexOfFirstInLine = 0;

		int childCount = parent.getChildCount();
		for (int i = 0; i < childCount; i++) {
			CSSBaseNode child = parent.getChildAt(i);
			CssStyle childStyle = child.getStyle();
			if (handleSpecialChild(child, widthMeasureSpec, widthMode,
					heightMeasureSpec, heightMode)) {
				// the last child closes the pending line
				if (i == childCount - 1) {
					Size2D lineMeasuredSize = measureColumnChildren(parent,
							widthMeasureSpec, widthMode, heightMeasureSpec,
							heightMode, indexOfFirstInLine, i);
					desiredWidth += lineMeasuredSize.width;
					desiredHeight = Math.max(desiredHeight, Math.max(
							lineMeasuredSize.height, lineDesiredHeight));
				}
				continue;
			}

			int childHeightMeasureSpec = heightMeasureSpec - childStyle.marginTop
					- childStyle.marginBottom;
			Size2D childMeasuredSize = new Size2D(0, 0);
			if (childStyle.flex == 0) {
				childMeasuredSize = child.measure(BitMaskUtil
						.mergeTopBits(widthMeasureSpec, View.MeasureSpec.AT_MOST),
						BitMaskUtil.mergeTopBits(childHeightMeasureSpec,
								View.MeasureSpec.AT_MOST));
			}
			lineDesiredHeight = lineDesiredHeight + childMeasuredSize.height
					+ childStyle.marginTop + childStyle.marginBottom;

			// While the running height fits, the line stays open; the last child closes it through
			// measureColumnChildren.
			if (lineDesiredHeight <= heightMeasureSpec) {
				if (i == childCount - 1) {
					Size2D lineMeasuredSize = measureColumnChildren(parent,
							widthMeasureSpec, widthMode, heightMeasureSpec,
							heightMode, indexOfFirstInLine, i);
					desiredWidth += lineMeasuredSize.width;
					desiredHeight = Math.max(desiredHeight,
							(lineMeasuredSize.height > lineDesiredHeight)
									? lineMeasuredSize.height
									: lineDesiredHeight);
				} else {
					desiredHeight = Math.max(desiredHeight, lineDesiredHeight);
				}
			} else {
				// Overflow closes the line, either with the overflowing child alone or before it,
				// stepping i back so it opens the next line.
				Size2D lineMeasuredSize;
				if (indexOfFirstInLine == i) {
					lineMeasuredSize = measureColumnChildren(parent,
							widthMeasureSpec, widthMode, heightMeasureSpec,
							heightMode, indexOfFirstInLine, i);
				} else {
					lineMeasuredSize = measureColumnChildren(parent,
							widthMeasureSpec, widthMode, heightMeasureSpec,
							heightMode, indexOfFirstInLine, i - 1);
					i--;
				}
				desiredWidth += lineMeasuredSize.width;
				desiredHeight = (lineMeasuredSize.height > desiredHeight)
						? lineMeasuredSize.height
						: desiredHeight;

				indexOfFirstInLine = i + 1;
				lineDesiredHeight = 0;
			}
		}

		measuredSize.width = desiredWidth;
		measuredSize.height = desiredHeight;

		return measuredSize;
	}

	/**
	 * Any wrap value other than 8 measures the whole column as one line.
	 */
	private static Size2D measureColumn(CSSBaseNode parent,
			int widthMeasureSpec, int widthMode, int heightMeasureSpec,
			int heightMode) {
		if (parent.getStyle().getFlexWrap() != 8) {
			return measureColumnChildren(parent, widthMeasureSpec, widthMode,
					heightMeasureSpec, heightMode, 0,
					parent.getChildCount() - 1);
		} else {
			return measureColumnWrap(parent, widthMeasureSpec, widthMode,
					heightMeasureSpec, heightMode);
		}
	}

	/**
	 * The mode arguments are not read; the child is always measured under AT_MOST on both axes.
	 * Each axis uses the child's own width or height when defined, else the given size, less any
	 * defined start and end offsets and the child's margins. Example: size 400, no own width, left
	 * 10, right 20, margins 5 and 5 gives AT_MOST 360. The result is also stored with
	 * setMeasuredSize.
	 */
	private static void measureWithSize(CSSBaseNode child, int widthMeasureSpec,
			int widthMode, int heightMeasureSpec, int heightMode) {
		int actualWidth = !StyleUtils.isUndefined(child.getStyle().width)
				? child.getStyle().width
				: widthMeasureSpec;

		int actualHeight = !StyleUtils.isUndefined(child.getStyle().height)
				? child.getStyle().height
				: heightMeasureSpec;

		actualWidth = actualWidth
				- (StyleUtils.isUndefined(child.getStyle().right) ? 0
						: child.getStyle().right)
				- (StyleUtils.isUndefined(child.getStyle().left) ? 0
						: child.getStyle().left);
		actualHeight = actualHeight
				- (StyleUtils.isUndefined(child.getStyle().top) ? 0
						: child.getStyle().top)
				- (StyleUtils.isUndefined(child.getStyle().bottom) ? 0
						: child.getStyle().bottom);

		final int widthMeasureSpecLowBits = actualWidth
				- (child.getStyle().marginLeft + child.getStyle().marginRight);
		final int heightMeasureSpecLowBits = actualHeight
				- (child.getStyle().marginTop + child.getStyle().marginBottom);

		final Size2D childMeasureSize = child.measure(
				BitMaskUtil.mergeTopBits(widthMeasureSpecLowBits,
						View.MeasureSpec.AT_MOST),
				BitMaskUtil.mergeTopBits(heightMeasureSpecLowBits,
						View.MeasureSpec.AT_MOST));
		child.setMeasuredSize(childMeasureSize);
	}

	private static void measureFromContext(CSSBaseNode absSizedChild) {
		// Children of position 49152 are sized against the root node's actual size, less the
		// root's padding and border, with both modes UNSPECIFIED.
		final int contextWidth = absSizedChild.mContext.getBody().getActualSize().width;
		final int contextHeight = absSizedChild.mContext.getBody().getActualSize().height;
		CssStyle contentStyle = absSizedChild.mContext.getBody().getStyle();
		measureWithSize(absSizedChild,
				contextWidth - contentStyle.borderWidth * 2
						- contentStyle.paddingRight - contentStyle.paddingLeft,
				View.MeasureSpec.UNSPECIFIED,
				contextHeight - contentStyle.borderWidth * 2
						- contentStyle.paddingTop - contentStyle.paddingBottom,
				View.MeasureSpec.UNSPECIFIED);
	}

	/**
	 * layout node and its children
	 *
	 * @param node
	 *            the node whose children are laid out
	 * @param width
	 *            width of the node
	 * @param height
	 *            height of the node
	 */
	public static void layoutNode(CSSBaseNode node, int width, int height) {
		final CssStyle style = node.getStyle();

		// A call made while a hidden ancestor's children are being reset only zeroes this node's
		// children.
		if (layingOut) {
			resetChildrenLayout(node);
			return;
		}

		// A hidden node gets all its children collapsed, and the flag is held for the length of
		// that reset.
		if (style.getDisplayType() != 128) {
			layingOut = true;
			resetChildrenLayout(node);
			layingOut = false;
			return;
		}

		// Only directions 4 and 0 are laid out; any other value returns with the children
		// untouched.
		if (style.getFlexDirection() == 4) {
			layoutRow(node, width, height);

		} else if (style.getFlexDirection() == 0) {
			layoutColumn(node, width, height);
		}
	}

	/**
	 * Gives every child, whatever its style, the empty rectangle at the origin.
	 */
	private static void resetChildrenLayout(CSSBaseNode node) {
		final int childCount = node.getChildCount();
		for (int i = 0; i < childCount; i++) {
			CSSBaseNode child = node.getChildAt(i);
			child.layout(0, 0, 0, 0);
		}
	}

	/**
	 * Places children line by line. Each outer iteration either extends the open line or closes
	 * it, then lays out the children from lineStartIndex to i in one horizontal band whose top is
	 * the sum of the earlier lines' heights. Out-of-flow children are placed at once and add no
	 * width.
	 */
	private static void layoutRowWrap(CSSBaseNode node, int width, int height) {
		final CssStyle nodeStyle = node.getStyle();
		node.getMeasuredSize();

		final int paddedWidth = width - nodeStyle.paddingLeft
				- nodeStyle.paddingRight - nodeStyle.borderWidth * 2;
		final int paddedHeight = height - nodeStyle.paddingTop
				- nodeStyle.paddingBottom - nodeStyle.borderWidth * 2;

		// measuredLineWidth is the open line's width including margins, actualLineChildCount
		// counts its in-flow children, and maxLineHeight is the tallest child that fit, used as
		// the band for cross-axis alignment.
		int measuredLineWidth = 0;
		int actualLineChildCount = 0;
		int maxLineHeight = 0;
		boolean outOfWidth = false; // set once any line has been wrapped
		int lineStartIndex = 0;
		int linesHeight = 0; // height of the lines already laid out

		int childCount = node.getChildCount();
		for (int i = 0; i < childCount; i++) {
			CSSBaseNode child = node.getChildAt(i);
			CssStyle style = child.getStyle();
			boolean invalidNode;

			if (style.getDisplayType() != 128) {
				child.layout(0, 0, 0, 0);
				invalidNode = true;
			} else {
				invalidNode = false;
			}
			// These position checks follow the display check rather than replacing it, so a child
			// that is both hidden and absolutely positioned is laid out twice, with the absolute
			// placement second.
			if (style.getPositionType() == 32768) {
				layoutAbsoluteChildSized(node, child, width, height);
				invalidNode = true;
			}
			if (style.getPositionType() == 49152) {
				layoutAbsoluteChild(node, child);
				invalidNode = true;
			}

			int lineWidth;
			if (!invalidNode) {
				actualLineChildCount++;
				lineWidth = child.getMeasuredSize().width + style.marginLeft
						+ style.marginRight + measuredLineWidth;
			} else {
				lineWidth = measuredLineWidth;
			}

			// Only children that fit add to the band height, so a child pushed to the next line
			// does not enlarge the line it leaves.
			if (lineWidth <= paddedWidth) {
				int lineChildHeight = child.getMeasuredSize().height
						+ style.marginTop + style.marginBottom;
				if (maxLineHeight <= lineChildHeight) {
					maxLineHeight = lineChildHeight;
				}
			}

			boolean lastChild = (i == childCount - 1);
			// The line stays open while the child is out of flow or fits; the last child always
			// closes it.
			if (invalidNode && !lastChild
					|| lineWidth <= paddedWidth && !lastChild) {
				measuredLineWidth = lineWidth;
				continue;
			}

			if (lineWidth > paddedWidth && actualLineChildCount > 1) {
				// the child does not fit: end the line before it, it starts
				// the next line
				i--;
				actualLineChildCount--;
				lineWidth = measuredLineWidth;
				outOfWidth = true;
			} else if (lastChild && !outOfWidth) {
				// a single line takes the whole height
				maxLineHeight = paddedHeight;
			}

			/* calculate free width in main axis direction */
			int paddingLeft = 0;
			int itemSpacing = 0;

			// Justify 16, and any value not tested here, leaves the line at the start. 48 puts all
			// free width before the first child and 32 half of it, while 64 and 80 apply only when
			// the line fits. 64 spreads the free width between children; 80 gives half a gap at
			// each end. Example with 80: free 120 and 3 children give spacing 20, so the lead is
			// 20 and each gap 40.
			if (actualLineChildCount > 0 && nodeStyle.getFlexJustify() != 16) {
				final int freeWidth = paddedWidth - lineWidth;
				if (nodeStyle.getFlexJustify() == 48) {
					paddingLeft = freeWidth;
				} else if (nodeStyle.getFlexJustify() == 32) {
					paddingLeft = freeWidth / 2;
				} else if (nodeStyle.getFlexJustify() == 64
						&& lineWidth <= paddedWidth) {
					itemSpacing = actualLineChildCount > 1
							? Math.round((float) (freeWidth)
									/ (actualLineChildCount - 1))
							: 0;
				} else if (nodeStyle.getFlexJustify() == 80
						&& lineWidth <= paddedWidth) {
					float spacing = (float) freeWidth
							/ (actualLineChildCount * 2);
					paddingLeft = Math.round(spacing);
					itemSpacing = Math.round(spacing * 2.0F);
				}
			}

			int left = nodeStyle.paddingLeft + nodeStyle.borderWidth + paddingLeft;
			int top = nodeStyle.paddingTop + nodeStyle.borderWidth + linesHeight;
			int lineHeight = 0;
			// Lays out the closed line; out-of-flow children in it were already handled in the
			// loop above, and hidden ones are zeroed again here.
			for (int l = lineStartIndex; l <= i; l++) {
				CSSBaseNode currLineChild = node.getChildAt(l);
				CssStyle currLineStyle = currLineChild.getStyle();
				int childPositionInLine = nodeStyle.getFlexAlignItem();
				if (currLineStyle.getDisplayType() != 128) {
					currLineChild.layout(0, 0, 0, 0);
					continue;
				}
				if (currLineStyle.getPositionType() == 32768) {
					continue;
				}
				if (currLineStyle.getPositionType() == 49152) {
					continue;
				}
				// An align-self of 10240 defers to the parent's align-items; any other value
				// overrides it for this child.
				if (currLineStyle.getFlexAlignSelf() != 10240) {
					childPositionInLine = currLineStyle.getFlexAlignSelf();
				}
				int childLeft, childRight, childTop, childBottom;
				childLeft = left + currLineStyle.marginLeft;
				childTop = currLineStyle.marginTop + top;
				if (l > lineStartIndex) {
					childLeft = childLeft + itemSpacing;
				}
				int offsetTop = 0;
				// Only the stretch branch replaces this start value, and the isUndefined test
				// below then decides between it and the measured height.
				int childHeight = Integer.MAX_VALUE;
				if (childPositionInLine == 768 || childPositionInLine == 6144) {
					// end of the cross axis
					offsetTop = maxLineHeight - currLineStyle.marginBottom
							- currLineChild.getMeasuredSize().height;
				} else if (childPositionInLine == 1024
						|| childPositionInLine == 8192) {
					// stretch over the line
					childHeight = currLineChild.getStyle().getHeightWithFallback(
							maxLineHeight - currLineStyle.marginTop
									- currLineStyle.marginBottom);
				} else if (childPositionInLine == 512
						|| childPositionInLine == 4096) {
					// center of the cross axis
					offsetTop = (maxLineHeight
							- currLineChild.getMeasuredSize().height) / 2;
				}
				childTop = childTop + offsetTop;
				childRight = currLineChild.getMeasuredSize().width + childLeft;
				if (StyleUtils.isUndefined(childHeight)) {
					childHeight = currLineChild.getMeasuredSize().height;
				}
				childBottom = childHeight + childTop;
				currLineChild.layout(childLeft, childTop, childRight,
						childBottom);

				// The next child starts after this child's measured width and right margin, with
				// itemSpacing added on top.
				left = childLeft + (currLineChild.getMeasuredSize().width
						+ currLineStyle.marginRight);
				// The band height uses the laid-out height plus vertical margins, so a stretched
				// child counts at its stretched size.
				int childLineHeight = currLineStyle.marginTop
						+ (childBottom - childTop + currLineStyle.marginBottom);
				lineHeight = (lineHeight < childLineHeight)
						? childLineHeight
						: lineHeight;
			}

			// Resets for the next line, which starts after i; after an overflow i was stepped
			// back, so the overflowing child opens it.
			measuredLineWidth = 0;
			linesHeight += lineHeight;
			lineStartIndex = i + 1;
			actualLineChildCount = 0;
			maxLineHeight = 0;
		}
	}

	/**
	 * Single-line row. A first loop places out-of-flow children and totals in-flow widths with
	 * margins. The justify value then turns the free width into a lead and a gap, and a second
	 * loop places in-flow children left to right, using the whole content height as the cross-axis
	 * band. Wrap value 8 hands the node to layoutRowWrap.
	 */
	private static void layoutRow(CSSBaseNode node, int width, int height) {

		final CssStyle nodeStyle = node.getStyle();

		final int paddedWidth = width - nodeStyle.paddingLeft
				- nodeStyle.paddingRight - nodeStyle.borderWidth * 2;
		final int paddedHeight = height - nodeStyle.paddingTop
				- nodeStyle.paddingBottom - nodeStyle.borderWidth * 2;

		if (nodeStyle.getFlexWrap() == 8) {
			layoutRowWrap(node, width, height);
			return;
		}

		int measuredTotalChildWidth = 0;
		int childCount = 0;

		for (int i = 0, count = node.getChildCount(); i < count; i++) {
			CSSBaseNode child = node.getChildAt(i);
			CssStyle style = child.getStyle();

			if (style.getDisplayType() != 128) {
				child.layout(0, 0, 0, 0);
				continue;
			}
			if (style.getPositionType() == 32768) {
				layoutAbsoluteChildSized(node, child, width, height);
				continue;
			}

			if (style.getPositionType() == 49152) {
				layoutAbsoluteChild(node, child);
				continue;
			}

			childCount++;
			measuredTotalChildWidth += child.getMeasuredSize().width
					+ child.getStyle().marginLeft
					+ child.getStyle().marginRight;
		}

		/* calculate free width in main axis direction */
		final int freeWidth;
		int paddingLeft = 0;
		int itemSpacing = 0;

		// Values 48 and 32 apply even when the children overflow; freeWidth is then negative and
		// shifts them left of the padding edge. Values 64 and 80 apply only when everything fits.
		// Example with 64: free 90 and 4 children give a gap of 30 and no lead.
		if (childCount > 0 && nodeStyle.getFlexJustify() != 16) {

			if (nodeStyle.getFlexJustify() == 48) {
				freeWidth = paddedWidth - measuredTotalChildWidth;
				paddingLeft = freeWidth;
			} else if (nodeStyle.getFlexJustify() == 32) {
				freeWidth = paddedWidth - measuredTotalChildWidth;
				paddingLeft = freeWidth / 2;
			} else if (nodeStyle.getFlexJustify() == 64
					&& measuredTotalChildWidth <= paddedWidth) {
				freeWidth = paddedWidth - measuredTotalChildWidth;
				itemSpacing = childCount > 1
						? Math.round(
								(float) freeWidth / (float) (childCount - 1))
						: 0;
			} else if (nodeStyle.getFlexJustify() == 80
					&& measuredTotalChildWidth <= paddedWidth) {
				freeWidth = paddedWidth - measuredTotalChildWidth;
				float spacing = (float) freeWidth / (childCount * 2);
				paddingLeft = Math.round(spacing);
				itemSpacing = Math.round(spacing * 2.0F);
			}
		}

		int left = nodeStyle.paddingLeft + nodeStyle.borderWidth + paddingLeft;
		int top = nodeStyle.paddingTop + nodeStyle.borderWidth;
		// childCount is reused as the full child count for the placement loop.
		childCount = node.getChildCount();
		int skipNodesCount = 0; // hidden and absolutely positioned children

		int childPositionInLine;
		for (int j = 0; j < childCount; j++) {
			CSSBaseNode child = node.getChildAt(j);
			CssStyle style = child.getStyle();
			childPositionInLine = nodeStyle.getFlexAlignItem();
			if (style.getPositionType() == 32768) {
				skipNodesCount++;
				continue;
			}
			if (style.getPositionType() == 49152) {
				skipNodesCount++;
				continue;
			}

			if (style.getDisplayType() != 128) {
				skipNodesCount++;
				continue;
			}

			if (style.getFlexAlignSelf() != 10240) {
				childPositionInLine = style.getFlexAlignSelf();
			}

			int childLeft, childRight, childTop, childBottom;
			childLeft = left + style.marginLeft;
			// j exceeds skipNodesCount exactly when an in-flow child has already been placed, so
			// the gap goes between children and never before the first.
			if (j > skipNodesCount) {
				childLeft = childLeft + itemSpacing;
			}
			childTop = top + style.marginTop;

			int offsetTop = 0;
			int stretchHeight = Integer.MAX_VALUE;
			// Example for centering: content height 100 and child height 40 give an offset of 30.
			if (childPositionInLine == 768 || childPositionInLine == 6144) {
				// end of the cross axis
				offsetTop = paddedHeight - style.marginBottom
						- child.getMeasuredSize().height;
			} else if (childPositionInLine == 1024
					|| childPositionInLine == 8192) {
				// stretch if no height is defined
				if (StyleUtils.isUndefined(style.height)) {
					stretchHeight = child.getStyle().getHeightWithFallback(
							paddedHeight - style.marginTop
									- style.marginBottom);
				}
			} else if (childPositionInLine == 512
					|| childPositionInLine == 4096) {
				// center of the cross axis
				offsetTop = (paddedHeight - child.getMeasuredSize().height) / 2;
			}

			childRight = child.getMeasuredSize().width + childLeft;
			// In the stretch case offsetTop stays 0, so the bottom is just the top plus the
			// stretched height.
			childBottom = StyleUtils.isUndefined(stretchHeight)
					? childTop + child.getMeasuredSize().height + offsetTop
					: childTop + stretchHeight;

			child.layout(childLeft, offsetTop + childTop, childRight, childBottom);

			left = childLeft + (child.getMeasuredSize().width + style.marginRight);
		}
	}

	/**
	 * Column counterpart of layoutRowWrap: lines run top to bottom and stack left to right, each
	 * starting after the widths of the earlier lines. When a child's style height is defined, it
	 * replaces the measured height in the fit test.
	 */
	private static void layoutColumnWrap(CSSBaseNode node, int width,
			int height) {
		final CssStyle nodeStyle = node.getStyle();
		final int paddedWidth = width - nodeStyle.paddingLeft
				- nodeStyle.paddingRight - nodeStyle.borderWidth * 2;
		final int paddedHeight = height - nodeStyle.paddingTop
				- nodeStyle.paddingBottom - nodeStyle.borderWidth * 2;

		int measuredLineHeight = 0;
		int actualLineChildCount = 0;
		int maxLineWidth = 0;
		boolean outOfHeight = false; // set once any line has been wrapped
		int lineStartIndex = 0;
		int linesWidth = 0; // width of the lines already laid out

		int childCount = node.getChildCount();
		for (int i = 0; i < childCount; i++) {
			CSSBaseNode child = node.getChildAt(i);
			CssStyle style = child.getStyle();
			boolean invalidNode;

			if (style.getDisplayType() != 128) {
				child.layout(0, 0, 0, 0);
				invalidNode = true;
			} else {
				invalidNode = false;
			}
			if (style.getPositionType() == 32768) {
				layoutAbsoluteChildSized(node, child, width, height);
				invalidNode = true;
			}
			if (style.getPositionType() == 49152) {
				layoutAbsoluteChild(node, child);
				invalidNode = true;
			}

			int lineHeight;
			if (!invalidNode) {
				actualLineChildCount++;

				if (!StyleUtils.isUndefined(style.height)) {
					lineHeight = style.height + style.marginTop
							+ style.marginBottom + measuredLineHeight;
				} else {
					lineHeight = child.getMeasuredSize().height
							+ style.marginTop + style.marginBottom
							+ measuredLineHeight;
				}
			} else {
				lineHeight = measuredLineHeight;
			}

			if (lineHeight <= paddedHeight) {
				int lineChildWidth = child.getMeasuredSize().width
						+ style.marginLeft + style.marginRight;
				if (maxLineWidth <= lineChildWidth) {
					maxLineWidth = lineChildWidth;
				}
			}

			boolean lastChild = (i == (childCount - 1));
			if (invalidNode && !lastChild
					|| lineHeight <= paddedHeight && !lastChild) {
				measuredLineHeight = lineHeight;
				continue;
			}

			if (lineHeight > paddedHeight && actualLineChildCount > 1) {
				// the child does not fit: end the line before it, it starts
				// the next line
				i--;
				actualLineChildCount--;
				lineHeight = measuredLineHeight;
				outOfHeight = true;
			} else if (lastChild && !outOfHeight) {
				// a single line takes the whole width
				maxLineWidth = paddedWidth;
			}

			/* calculate free height in main axis direction */
			int paddingTop = 0;
			int itemSpacing = 0;

			if (actualLineChildCount > 0 && nodeStyle.getFlexJustify() != 16) {
				final int freeHeight = paddedHeight - lineHeight;
				if (nodeStyle.getFlexJustify() == 48) {
					paddingTop = freeHeight;
				} else if (nodeStyle.getFlexJustify() == 32) {
					paddingTop = freeHeight / 2;
				} else if (nodeStyle.getFlexJustify() == 64
						&& lineHeight <= paddedHeight) {
					itemSpacing = actualLineChildCount > 1
							? Math.round((float) (freeHeight)
									/ (actualLineChildCount - 1))
							: 0;
				} else if (nodeStyle.getFlexJustify() == 80
						&& lineHeight <= paddedHeight) {
					float spacing = (float) freeHeight
							/ (actualLineChildCount * 2);
					paddingTop = Math.round(spacing);
					itemSpacing = Math.round(spacing * 2.0F);
				}
			}

			int left = nodeStyle.paddingLeft + nodeStyle.borderWidth + linesWidth;
			int top = nodeStyle.paddingTop + nodeStyle.borderWidth + paddingTop;
			int lineWidth = 0;
			for (int l = lineStartIndex; l <= i; l++) {
				CSSBaseNode currLineChild = node.getChildAt(l);
				CssStyle currLineStyle = currLineChild.getStyle();
				int childPositionInLine = nodeStyle.getFlexAlignItem();
				if (currLineStyle.getDisplayType() != 128) {
					currLineChild.layout(0, 0, 0, 0);
					continue;
				}
				if (currLineStyle.getPositionType() == 32768) {
					continue;
				}
				if (currLineStyle.getPositionType() == 49152) {
					continue;
				}
				if (currLineStyle.getFlexAlignSelf() != 10240) {
					childPositionInLine = currLineStyle.getFlexAlignSelf();
				}
				int childLeft, childRight, childTop;
				childLeft = currLineStyle.marginLeft + left;
				childTop = top + currLineStyle.marginTop;
				if (l > lineStartIndex) {
					childTop = childTop + itemSpacing;
				}
				int offsetLeft = 0;
				int childWidth = Integer.MAX_VALUE;
				if (childPositionInLine == 768 || childPositionInLine == 6144) {
					// end of the cross axis
					offsetLeft = maxLineWidth - currLineStyle.marginRight
							- currLineChild.getMeasuredSize().width;
				} else if (childPositionInLine == 1024
						|| childPositionInLine == 8192) {
					// stretch over the line
					childWidth = currLineChild.getStyle().getWidthWithFallback(
							maxLineWidth - currLineStyle.marginRight
									- currLineStyle.marginLeft);
				} else if (childPositionInLine == 512
						|| childPositionInLine == 4096) {
					// center of the cross axis
					offsetLeft = (maxLineWidth - currLineStyle.marginRight
							- currLineStyle.marginLeft
							- currLineChild.getMeasuredSize().width) / 2;
				}
				childLeft = childLeft + offsetLeft;
				if (StyleUtils.isUndefined(childWidth)) {
					childRight = currLineChild.getMeasuredSize().width + childLeft;
				} else {
					childRight = childLeft + childWidth;
				}

				// Only the width can stretch; the height is always the measured height.
				currLineChild.layout(childLeft, childTop, childRight,
						currLineChild.getMeasuredSize().height + childTop);

				top = childTop + (currLineChild.getMeasuredSize().height
						+ currLineStyle.marginBottom);
				// Line width uses the laid-out width plus margins, so the next line starts after
				// the widest child as actually placed.
				int childLineWidth = childRight - childLeft
						+ currLineStyle.marginLeft + currLineStyle.marginRight;
				lineWidth = (lineWidth < childLineWidth)
						? childLineWidth
						: lineWidth;
			}

			measuredLineHeight = 0;
			linesWidth += lineWidth;
			lineStartIndex = i + 1;
			actualLineChildCount = 0;
			maxLineWidth = 0;
		}
	}

	/**
	 * Single-line column, the counterpart of layoutRow with the axes swapped. The main-axis sizes
	 * are heights, and the whole content width is the cross-axis band.
	 */
	private static void layoutColumn(CSSBaseNode node, int width, int height) {

		final CssStyle nodeStyle = node.getStyle();

		final int paddedWidth = width - nodeStyle.paddingLeft
				- nodeStyle.paddingRight - nodeStyle.borderWidth * 2;
		final int paddedHeight = height - nodeStyle.paddingTop
				- nodeStyle.paddingBottom - nodeStyle.borderWidth * 2;

		if (nodeStyle.getFlexWrap() == 8) {
			layoutColumnWrap(node, width, height);
			return;
		}

		int measuredTotalChildHeight = 0;
		int childCount = 0;

		for (int i = 0, count = node.getChildCount(); i < count; i++) {
			CSSBaseNode child = node.getChildAt(i);
			CssStyle style = child.getStyle();

			if (style.getDisplayType() != 128) {
				child.layout(0, 0, 0, 0);
				continue;
			}
			if (style.getPositionType() == 32768) {
				layoutAbsoluteChildSized(node, child, width, height);
				continue;
			}
			if (style.getPositionType() == 49152) {
				layoutAbsoluteChild(node, child);
				continue;
			}
			childCount++;
			measuredTotalChildHeight += child
					.getMeasuredSize().height
					+ child.getStyle().marginTop
					+ child.getStyle().marginBottom;
		}

		/* calculate free height in main axis direction */
		final int freeHeight;
		int paddingTop = 0;
		int itemSpacing = 0;

		// As in the row case, 48 and 32 also apply to overflowing content, while 64 and 80 need
		// everything to fit.
		if (childCount > 0 && nodeStyle.getFlexJustify() != 16) {

			if (nodeStyle.getFlexJustify() == 48) {
				freeHeight = paddedHeight - measuredTotalChildHeight;
				paddingTop = freeHeight;
			} else if (nodeStyle.getFlexJustify() == 32) {
				freeHeight = paddedHeight - measuredTotalChildHeight;
				paddingTop = freeHeight / 2;
			} else if (nodeStyle.getFlexJustify() == 64
					&& measuredTotalChildHeight <= paddedHeight) {
				freeHeight = paddedHeight - measuredTotalChildHeight;
				itemSpacing = childCount > 1
						? Math.round(
								(float) freeHeight / (float) (childCount - 1))
						: 0;
			} else if (nodeStyle.getFlexJustify() == 80
					&& measuredTotalChildHeight <= paddedHeight) {
				freeHeight = paddedHeight - measuredTotalChildHeight;
				float spacing = (float) freeHeight / (childCount * 2);
				paddingTop = Math.round(spacing);
				itemSpacing = Math.round(spacing * 2.0F);
			}
		}

		int top = nodeStyle.paddingTop + nodeStyle.borderWidth + paddingTop;
		int left = nodeStyle.paddingLeft + nodeStyle.borderWidth;
		childCount = node.getChildCount();
		int skipNodesCount = 0; // hidden and absolutely positioned children

		int childPositionInLine;
		for (int j = 0; j < childCount; j++) {
			CSSBaseNode child = node.getChildAt(j);
			CssStyle style = child.getStyle();
			childPositionInLine = nodeStyle.getFlexAlignItem();
			if (style.getPositionType() == 32768) {
				skipNodesCount++;
				continue;
			}
			if (style.getPositionType() == 49152) {
				skipNodesCount++;
				continue;
			}

			if (style.getDisplayType() != 128) {
				skipNodesCount++;
				continue;
			}

			if (style.getFlexAlignSelf() != 10240) {
				childPositionInLine = style.getFlexAlignSelf();
			}

			int childLeft, childTop;
			childLeft = style.marginLeft + left;
			childTop = top + style.marginTop;
			if (j > skipNodesCount) {
				childTop = childTop + itemSpacing;
			}

			int offsetLeft = 0;
			int stretchWidth = Integer.MAX_VALUE;
			// Example: content width 200, child width 50 and right margin 10 give an offset of
			// 140, added to the left margin position.
			if (childPositionInLine == 768 || childPositionInLine == 6144) {
				// end of the cross axis
				offsetLeft = paddedWidth - style.marginRight
						- child.getMeasuredSize().width;
			} else if (childPositionInLine == 1024
					|| childPositionInLine == 8192) {
				// stretch if no width is defined
				if (StyleUtils.isUndefined(style.width)) {
					stretchWidth = child.getStyle().getWidthWithFallback(
							paddedWidth - style.marginRight - style.marginLeft);
				}
			} else if (childPositionInLine == 512
					|| childPositionInLine == 4096) {
				// center of the cross axis
				offsetLeft = (paddedWidth - style.marginRight
						- style.marginLeft - child.getMeasuredSize().width) / 2;
			}

			// With a stretch width the right edge is childLeft plus that width; offsetLeft stays 0
			// in that case.
			child.layout(offsetLeft + childLeft, childTop,
					StyleUtils.isUndefined(stretchWidth)
							? childLeft + child.getMeasuredSize().width + offsetLeft
							: childLeft + stretchWidth,
					child.getMeasuredSize().height + childTop);
			top = childTop + (child.getMeasuredSize().height
					+ style.marginBottom);
		}
	}

	/**
	 * Position 32768 children are placed against the parent's own width and height.
	 */
	private static void layoutAbsoluteChildSized(CSSBaseNode node,
			CSSBaseNode child, int width, int height) {
		positionAbsoluteChild(node, child, width, height);
	}

	/**
	 * Places the child against the root body's actual size rather than the parent's, while the
	 * insets, padding and justify rules still come from node.
	 */
	public static void layoutAbsoluteChild(CSSBaseNode node,
			CSSBaseNode child) {
		positionAbsoluteChild(node, child,
				child.mContext.getBody().getActualSize().width,
				child.mContext.getBody().getActualSize().height);
	}

	/**
	 * Each axis is handled on its own, and the start insets are the child's margins plus the
	 * parent's border. With neither offset defined, the child sits at the padding edge shifted by
	 * computeJustifyOffset. A start offset measures from the left or top, an end offset alone
	 * measures back from the width or height, and both together without an own size make the child
	 * span between them.
	 */
	private static void positionAbsoluteChild(CSSBaseNode node,
			CSSBaseNode child, int width, int height) {
		final CssStyle nodeStyle = node.getStyle();
		final CssStyle childStyle = child.getStyle();

		int left, top, right, bottom;

		left = childStyle.marginLeft + nodeStyle.borderWidth;
		right = childStyle.marginRight + nodeStyle.borderWidth;
		top = childStyle.marginTop + nodeStyle.borderWidth;
		bottom = childStyle.marginBottom + nodeStyle.borderWidth;

		if (StyleUtils.isUndefined(childStyle.left)
				&& StyleUtils.isUndefined(childStyle.right)) {
			int offset = computeJustifyOffset(node, child, (width),
					Integer.MAX_VALUE);
			left = offset + left + nodeStyle.paddingLeft;
			right = left + (child.getMeasuredSize().width);
		} else if (!StyleUtils.isUndefined(childStyle.left)
				&& !StyleUtils
						.isUndefined(childStyle.right)) {
			// Example: width 400, border 2, zero margins, left 10 and right 20 give left 12 and
			// right 378, a width of 366. If the start passes the end, right equals left and the
			// width is zero.
			if (StyleUtils.isUndefined(childStyle.width)) {
				left = left + childStyle.left;
				right = (left > (width - childStyle.right - right))
						? left : (width - childStyle.right - right);
			} else {
				left = left + childStyle.left;
				right = left + (child.getMeasuredSize().width);
			}
		} else if (!StyleUtils.isUndefined(childStyle.left)
				&& StyleUtils.isUndefined(childStyle.right)) {
			left = left + childStyle.left;
			right = left + child.getMeasuredSize().width;
		} else if (StyleUtils.isUndefined(childStyle.left)
				&& !StyleUtils
						.isUndefined(childStyle.right)) {
			// Example: width 400, border 2, right 20 and child width 100 give right 378 and left
			// 278.
			right = (width) - childStyle.right - right;
			left = right - child.getMeasuredSize().width;
		} else {
			left = 0 + left;
			right = left + (child.getMeasuredSize().width);
		}

		if (StyleUtils.isUndefined(childStyle.top)
				&& StyleUtils.isUndefined(childStyle.bottom)) {
			// Integer.MAX_VALUE in the width slot makes computeJustifyOffset take its vertical
			// branch.
			int offset = computeJustifyOffset(node, child, Integer.MAX_VALUE,
					height);
			top = top + offset + nodeStyle.paddingTop;
			bottom = top + child.getMeasuredSize().height;

		} else if (!StyleUtils.isUndefined(childStyle.top)
				&& !StyleUtils
						.isUndefined(childStyle.bottom)) {
			if (StyleUtils.isUndefined(childStyle.height)) {
				top = top + childStyle.top;
				bottom = (top > (height - childStyle.bottom - bottom))
						? top : (height - childStyle.bottom - bottom);
			} else {
				top = top + childStyle.top;
				bottom = top + child.getMeasuredSize().height;
			}
		} else if (!StyleUtils.isUndefined(childStyle.top)
				&& StyleUtils.isUndefined(childStyle.bottom)) {
			top = top + childStyle.top;
			bottom = top + child.getMeasuredSize().height;
		} else if (StyleUtils.isUndefined(childStyle.top)
				&& !StyleUtils
						.isUndefined(childStyle.bottom)) {
			bottom = height - childStyle.bottom - bottom;
			top = bottom - child.getMeasuredSize().height;
		} else {
			top = 0 + top;
			bottom = top + child.getMeasuredSize().height;
		}
		child.layout(left, top, right, bottom);
	}

	/**
	 * The axis is horizontal when width passes the isUndefined test as defined; callers pass
	 * Integer.MAX_VALUE for the axis they do not want.
	 */
	private static int computeJustifyOffset(CSSBaseNode node,
			CSSBaseNode child, int width, int height) {
		boolean horizontal = !StyleUtils.isUndefined(width);
		final CssStyle nodeStyle = node.getStyle();
		final CssStyle style = child.getStyle();

		int availableSpace = Integer.MAX_VALUE;
		if (horizontal) {
			availableSpace = width - nodeStyle.paddingLeft
					- nodeStyle.paddingRight - nodeStyle.borderWidth * 2;
		} else {
			availableSpace = height - nodeStyle.paddingTop
					- nodeStyle.paddingBottom - nodeStyle.borderWidth * 2;
		}

		int offset = 0;
		// The axis is the main one when it matches the parent's direction (4 for horizontal, 0 for
		// vertical). Justify then places the child alone in the content box, with 80 centering it
		// like 32, while 64 and other values leave it at 0.
		boolean shouldProcess = (horizontal
				&& (nodeStyle.getFlexDirection() == 4))
				|| (!horizontal
						&& (nodeStyle.getFlexDirection() == 0));

		int measuredChildSize = horizontal
				? child.getMeasuredSize().width
				: child.getMeasuredSize().height;
		/*
		 * along the main axis the parent's justify-content decides the offset;
		 * across it the align-items or the child's align-self does
		 */
		if (shouldProcess) {
			if (nodeStyle.getFlexJustify() == 48) {
				offset = availableSpace - measuredChildSize;
			} else if (nodeStyle.getFlexJustify() == 32) {
				offset = (availableSpace - measuredChildSize) / 2;
			} else if (nodeStyle.getFlexJustify() == 80) {
				offset = (availableSpace - measuredChildSize) / 2;
			}
		} else {
			int alignItem = nodeStyle.getFlexAlignItem();
			if (style.getFlexAlignSelf() != 10240) {
				alignItem = style.getFlexAlignSelf();
			}
			// The gate reads the parent's align-items, so when that is 256 no cross offset applies
			// even if align-self asks for one. Example for centering: available 200 and child 50
			// give 75.
			if (nodeStyle.getFlexAlignItem() != 256) {
				if (alignItem == 768 || alignItem == 6144)
					offset = availableSpace - measuredChildSize;
				else if (alignItem == 512 || alignItem == 4096)
					offset = (availableSpace - measuredChildSize) / 2;
			}
		}

		return offset;
	}
}
