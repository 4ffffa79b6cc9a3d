/*
 * Computes layout sizes for lists of components in three arrangements: one fixed size for all
 * items, a horizontal strip of columns with one or more rows, and a grid with cells that can span
 * rows and columns. Each entry point measures one reference component through getFitLayoutParams,
 * stores per-item ComponentLayoutParams on every component, and returns the size the whole
 * container needs. The grid path first runs parseSpanStyle to fill in and check the span layout,
 * then initGridBaseItemParam to get the base cell size.
 */
package com.brivazo.componentizationframework.core.tools;

import android.util.SparseArray;
import android.view.ViewGroup.LayoutParams;

import com.ixronex.utils.ScreenUtils;
import com.brivazo.componentizationframework.core.data.ComponentLayout;
import com.brivazo.componentizationframework.core.data.ComponentLayoutParams;
import com.brivazo.componentizationframework.core.data.ComponentStyle;
import com.brivazo.componentizationframework.core.data.GridStyle;
import com.brivazo.componentizationframework.core.data.SpanStyle;
import com.brivazo.componentizationframework.core.interfaces.IComponent;
import com.brivazo.componentizationframework.core.interfaces.IViewComponent;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ComponentLayoutHelper {
    /**
     * 初始化固定类型的layout参数
     */
    public static ComponentLayoutParams initFixSectionItemLayoutParam(List<IComponent> components, ComponentStyle componentStyle, ComponentLayout componentLayout) {
        // Only the first IViewComponent in the list is measured, and its size then goes to every
        // non-null entry, view or not. Null or empty input, or a list with no view component,
        // yields null.
        if (components == null || components.isEmpty())
            return null;

        IViewComponent viewComponent = null;
        for (IComponent component : components) {
            if (component instanceof IViewComponent) {
                viewComponent = (IViewComponent) component;
                break;
            }
        }

        if (viewComponent == null)
            return null;

        int screenW = ScreenUtils.getInstance().getScreenWidth();
        // The measuring width is the screen width minus the container's horizontal margins and
        // paddings, each taken as 0 when no layout is given. For example, 1080 minus margins 20+20
        // and paddings 10+10 leaves 1020.
        screenW = screenW - ((componentLayout == null) ? 0 : componentLayout.marginLeft()) - ((componentLayout == null) ? 0 : componentLayout.marginRight()) - ((componentLayout == null) ? 0 : componentLayout.paddingLeft()) - ((componentLayout == null) ? 0 : componentLayout.paddingRight());
        final ComponentLayoutParams layoutParam = viewComponent.getFitLayoutParams(screenW);
        // If the component cannot supply a fitted size, items fall back to MATCH_PARENT width and
        // WRAP_CONTENT height.
        int componentWidth = (layoutParam == null) ? LayoutParams.MATCH_PARENT : layoutParam.getComponentWidth();
        int componentHeight = (layoutParam == null) ? LayoutParams.WRAP_CONTENT : layoutParam.getComponentHeight();
        for (IComponent component : components) {
            if (component == null)
                continue;

            // Each component gets its own params object, with the real size equal to the outer
            // size.
            ComponentLayoutParams param = new ComponentLayoutParams(componentWidth, componentHeight);
            param.setRealComponentWidth(componentWidth);
            param.setRealComponentHeight(componentHeight);
            component.setComponentLayoutParams(param);
        }

        // The returned container size is a separate object, so changing it does not touch any
        // component's params.
        return new ComponentLayoutParams(componentWidth, componentHeight);
    }

    /**
     * 初始化横向组件的layout参数
     */
    public static ComponentLayoutParams initHorizontalItemLayoutParam(List<IViewComponent> components, ComponentStyle componentStyle, ComponentLayout componentLayout) {
        // The first component is measured and its height is shared by every item.
        if (components == null || components.isEmpty())
            return null;

        final float DEFAULT_ITEM_COUNT = 1;
        final int DEFAULT_ROW_COUNT = 1;
        int horizontalGap = 0;
        int verticalGap = 0;
        int rowCount = DEFAULT_ROW_COUNT;
        Map<String, String> componentStyleRaw = null;
        float itemCount = DEFAULT_ITEM_COUNT;
        if (componentStyle != null) {
            horizontalGap = componentStyle.horizontalGap();
            verticalGap = componentStyle.verticalGap();
            componentStyleRaw = componentStyle.allRawStyles();
            // itemCount comes from the raw style key itemCount and may be fractional. A value
            // below 1 falls back to 1, and a row count below 1 likewise falls back to 1.
            itemCount = (componentStyleRaw == null) ? DEFAULT_ITEM_COUNT : NumberUtil.parseFloatSafe(componentStyleRaw.get("itemCount"));
            if (itemCount < 1) {
                itemCount = DEFAULT_ITEM_COUNT;
            }

            rowCount = componentStyle.rowCount();
            if (rowCount < 1) {
                rowCount = DEFAULT_ROW_COUNT;
            }
        }

        int paddingLeft = 0;
        int paddingRight = 0;
        int marginLeft = 0;
        int marginRight = 0;
        int paddingtop = 0;
        int paddingbottom = 0;
        int margintop = 0;
        int marginBottom = 0;
        if (componentLayout != null) {
            paddingLeft = componentLayout.paddingLeft();
            paddingRight = componentLayout.paddingRight();
            marginLeft = componentLayout.marginLeft();
            marginRight = componentLayout.marginRight();
            paddingtop = componentLayout.paddingTop();
            paddingbottom = componentLayout.paddingBottom();
            margintop = componentLayout.marginTop();
            marginBottom = componentLayout.marginBottom();
        }

        // A whole itemCount splits the width left after container paddings, margins and (n-1)
        // gaps: screen 1080, paddings 30+30, gap 20 and count 3 give (1080-60-40)/3 = 326. A
        // fractional count subtracts the left padding, both margins and one gap per whole item,
        // then divides by the fraction: 2.5 with the same values gives (1080-30-40)/2.5 = 404.
        int itemWidth = (itemCount == (int) itemCount) ?
                (int) (
                        (ScreenUtils.getInstance().getScreenWidth() - paddingLeft - paddingRight - marginLeft - marginRight - (((int) itemCount) - 1) * horizontalGap) / itemCount) :
                (int) ((ScreenUtils.getInstance().getScreenWidth() - paddingLeft - marginLeft - marginRight - ((int) itemCount) * horizontalGap) / itemCount);
        IViewComponent component = components.get(0);
        final ComponentLayoutParams referLayoutParam = component.getFitLayoutParams(itemWidth);
        // The first component is fitted to itemWidth. If it cannot measure, the height is 0, which
        // makes the returned container height WRAP_CONTENT.
        int itemHeight = (referLayoutParam == null) ? 0 : referLayoutParam.getComponentHeight();
        // divide is the vertical margin each item carries so that rows keep equal height. With
        // rowCount 3 and gap 30, divide is 20: row 0 gets bottom 20, row 1 gets top 10 and bottom
        // 10, and row 2 gets top 20, so both gaps add up to 30.
        int divide = (rowCount - 1) * verticalGap / rowCount;
        // Carries the part of a gap that the next row down must supply as its top margin.
        int prevItemMarginTop = divide;
        for (int i = 0; i < components.size(); ++i) {
            IViewComponent curComponent = components.get(i);
            if (curComponent == null)
                continue;

            int realItemWidth = itemWidth;
            int realItemHeight = itemHeight;
            // Items fill each column top to bottom: x is the row within a column and y is the
            // column index. With rowCount 2, indices 0 and 1 form column 0 and indices 2 and 3
            // form column 1.
            int x = i % rowCount;
            int lastPosition = rowCount - 1;
            int y = i / rowCount;
            ComponentLayout.Builder builder = new ComponentLayout.Builder();
            // This is the number of columns, the item count divided by rowCount and rounded up; 5
            // items in 2 rows give 3.
            int totalRow = components.size() / rowCount + ((components.size() % rowCount == 0) ? 0 : 1);
            // The first column takes the container's left padding as its left margin, and the last
            // column takes the right padding; other columns keep a gap on the right. The outer
            // width grows by the same amounts, so item content stays itemWidth wide.
            if (y == 0 && y != totalRow - 1) {
                realItemWidth = (realItemWidth + horizontalGap + paddingLeft);
                builder.marginLeft(paddingLeft);
                builder.marginRight(horizontalGap);
            } else if (y == 0 && y == totalRow - 1) {
                realItemWidth = (realItemWidth + paddingLeft + paddingRight);
                builder.marginLeft(paddingLeft);
                builder.marginRight(paddingRight);
            } else if (y == totalRow - 1) {
                realItemWidth = (realItemWidth + paddingRight);
                builder.marginLeft(0);
                builder.marginRight(paddingRight);
            } else {
                realItemWidth = (realItemWidth + horizontalGap);
                builder.marginLeft(0);
                builder.marginRight(horizontalGap);
            }

            // Vertical margins follow the row position inside a column. A single row gets no
            // vertical margins, only the added padding height.
            if (x == 0 && x != lastPosition) {
                realItemHeight = (realItemHeight + verticalGap + paddingtop);
                builder.marginBottom(divide);
                prevItemMarginTop = verticalGap - divide;
            } else if (x == 0 && x == lastPosition) {
                realItemHeight = (realItemHeight + paddingtop + paddingbottom);
            } else if (x == lastPosition) {
                realItemHeight = (realItemHeight + paddingbottom);
                builder.marginTop(divide);
            } else {
                realItemHeight = (realItemHeight + verticalGap);
                builder.marginTop(prevItemMarginTop);
                int realVerticalGap = divide - prevItemMarginTop;
                builder.marginBottom(realVerticalGap);
                prevItemMarginTop = verticalGap - realVerticalGap;
            }

            // The component's own paddings, raw layout and border values are copied into the new
            // layout, because setLayout replaces it and only margins are recomputed here. Border
            // values are passed on as strings.
            ComponentLayout layout = curComponent.getLayout();
            if (layout != null) {
                builder.paddingLeft(layout.paddingLeft());
                builder.paddingRight(layout.paddingRight());
                builder.paddingTop(layout.paddingTop());
                builder.paddingBottom(layout.paddingBottom());
                builder.allRawLayout(layout.allRawLayout());
                builder.borderBottomWidth("" + layout.borderBottomWidth());
                builder.borderColor("" + layout.borderColor());
                builder.borderStyle("" + layout.borderStyle());
                builder.borderTopWidth("" + layout.borderTopWidth());
            }

            curComponent.setLayout(builder.build());
            // The outer size includes the margins assigned above, while the real size is the bare
            // item size.
            ComponentLayoutParams param = new ComponentLayoutParams((realItemWidth), (realItemHeight));
            param.setRealComponentWidth(itemWidth);
            param.setRealComponentHeight(itemHeight);
            curComponent.setComponentLayoutParams(param);
        }

        // The height covers all rows, the gaps between them and the container's vertical margins
        // and paddings. For example, 2 rows of 200 with gap 20 and no padding give 420.
        int totalHeight = (itemHeight <= 0) ? LayoutParams.WRAP_CONTENT : (rowCount * (itemHeight) + verticalGap * (rowCount - 1) + margintop + marginBottom + paddingtop + paddingbottom);
        return new ComponentLayoutParams(LayoutParams.MATCH_PARENT, totalHeight);
    }

    /**
     * 初始化GridLayout布局layout参数
     */
    public static ComponentLayoutParams initGridItemLayoutParam(List<IComponent> components, ComponentStyle componentStyle, ComponentLayout componentLayout) {
        // Components are paired in order with the span list from parseSpanStyle. Extra entries on
        // either side are ignored.
        if (components == null || components.isEmpty())
            return null;

        GridStyle gridStyle = (componentStyle == null) ? null : componentStyle.gridStyle();

        int col = 0;
        int row = 0;
        if (gridStyle != null) {
            col = gridStyle.col;
            row = gridStyle.row;
        }
        // The span list is null when there is no style, when the grid size is not positive, or
        // when the spans do not fit; each of these returns null below.
        final List<SpanStyle> spanStyles = (componentStyle == null) ? null : parseSpanStyle(col, row, componentStyle.spanStyles());
        int verticalGap = (componentStyle == null) ? 0 : componentStyle.verticalGap();
        int horizontalGap = (componentStyle == null) ? 0 : componentStyle.horizontalGap();

        int length = Math.min((components == null) ? 0 : components.size(), (spanStyles == null) ? 0 : spanStyles.size());
        if (length <= 0)
            return null;

        // Only the first component has to be a view component, since it alone is measured; later
        // non-view entries are skipped.
        IComponent component = components.get(0);
        if (!(component instanceof IViewComponent))
            return null;

        if (spanStyles == null || spanStyles.isEmpty())
            return null;
        // The base cell size is measured with the first span, so a spanning first item is fitted
        // at its full spanned width.
        int rowSpan = (spanStyles.get(0) == null) ? 1 : spanStyles.get(0).rowSpan;
        int colSpan = (spanStyles.get(0) == null) ? 1 : spanStyles.get(0).colSpan;
        ItemData itemData = initGridBaseItemParam((IViewComponent) component, componentStyle, componentLayout, rowSpan, colSpan);
        for (int i = 0; i < length; ++i) {
            IComponent component1 = components.get(i);
            if (!(component1 instanceof IViewComponent))
                continue;

            SpanStyle spanStyle = (spanStyles == null) ? null : spanStyles.get(i);
            int spanWidth = (spanStyle == null) ? 1 : spanStyle.colSpan;
            int spanHeight = (spanStyle == null) ? 1 : spanStyle.rowSpan;
            // A spanned item covers its cells plus the gaps between them. Base width 350, gap 15
            // and colSpan 2 give 350*2 + 15 = 715, and a zero base size keeps the item at 0.
            int itemWidth = (itemData.itemWidth == 0) ? 0 : ((spanWidth - 1) * horizontalGap) + itemData.itemWidth * spanWidth;
            int itemHeight = (itemData.itemHeight == 0) ? 0 : ((spanHeight - 1) * verticalGap) + itemData.itemHeight * spanHeight;
            ComponentLayoutParams layoutParam = new ComponentLayoutParams(itemWidth, itemHeight);
            layoutParam.setRealComponentHeight(itemHeight);
            layoutParam.setRealComponentWidth(itemWidth);
            component1.setComponentLayoutParams(layoutParam);
        }

        // The grid width is reported as the full screen width, not reduced by paddings or margins.
        return new ComponentLayoutParams(ScreenUtils.getInstance().getScreenWidth(), itemData.totalHeight);
    }

    /**
     * Computes one cell's width and height and the whole grid height. spanRow and spanCol describe
     * the first item and are used only when its height has to be measured. Negative gaps and
     * aspect ratios count as 0, and a column or row count below 1 counts as 1.
     */
    private static ItemData initGridBaseItemParam(IViewComponent component, ComponentStyle componentStyle, ComponentLayout componentLayout, int spanRow, int spanCol) {
        int screenWidth = ScreenUtils.getInstance().getScreenWidth();
        int horizontalGap = (componentStyle == null || componentStyle.horizontalGap() <= 0) ? 0 : componentStyle.horizontalGap();
        int verticalGap = (componentStyle == null || componentStyle.verticalGap() <= 0) ? 0 : componentStyle.verticalGap();
        float aspectRatio = (componentStyle == null || componentStyle.aspectRatio() <= 0) ? 0f : componentStyle.aspectRatio();
        GridStyle gridStyle = (componentStyle == null) ? null : componentStyle.gridStyle();
        int col = (gridStyle == null || gridStyle.col <= 0) ? 1 : gridStyle.col;
        int row = (gridStyle == null || gridStyle.row <= 0) ? 1 : gridStyle.row;
        int paddingLeft = 0;
        int paddingRight = 0;
        int paddingTop = 0;
        int paddingBottom = 0;
        int marginLeft = 0;
        int marginRight = 0;
        int marginTop = 0;
        int marginBottom = 0;
        if (componentLayout != null) {
            paddingLeft = componentLayout.paddingLeft();
            paddingRight = componentLayout.paddingRight();
            marginLeft = componentLayout.marginLeft();
            marginRight = componentLayout.marginRight();
        }
        // Screen 1080, 3 columns, gap 15 and no padding or margin give (1080 - 30) / 3 = 350.
        int itemWidth = (screenWidth - ((col - 1) * horizontalGap) - paddingLeft - paddingRight - marginLeft - marginRight) / col;
        final ItemData itemData = new ItemData();
        itemData.itemWidth = itemWidth;
        // 如果设置长宽比，就按长宽比计算item高度，否则就自适应
        if (aspectRatio > 0) {
            // With aspect ratio 1.75, a 350-wide cell is 200 high.
            int itemHeight = (int) (itemData.itemWidth / aspectRatio);
            itemData.itemHeight = itemHeight;
        } else {
            // The component is fitted at its full spanned width, and its height is split back into
            // one cell minus the inner gaps. A measured height of 430 over 2 rows with gap 30
            // gives (430 - 30) / 2 = 200.
            ComponentLayoutParams referLayoutParam = component.getFitLayoutParams(itemData.itemWidth * spanCol + (spanCol - 1) * horizontalGap);
            if (referLayoutParam == null) {
                // With no measurement, the cell is made square.
                itemData.itemHeight = itemData.itemWidth;
            } else {
                int componentHeight = referLayoutParam.getComponentHeight();
                itemData.itemHeight = (componentHeight - (spanRow - 1) * verticalGap) / spanRow;
            }
        }

        if (componentLayout != null) {
            paddingTop = componentLayout.paddingTop();
            paddingBottom = componentLayout.paddingBottom();
            marginTop = componentLayout.marginTop();
            marginBottom = componentLayout.marginBottom();
        }

        // Vertical paddings and margins enter only the total height, not the cell size. For
        // example, 2 rows of 200 with gap 20 and paddings 10+10 give 440.
        itemData.totalHeight = itemData.itemHeight * row + verticalGap * (row - 1) + paddingTop + paddingBottom + marginTop + marginBottom;
        return itemData;
    }

    /**
     * 解析跨行跨列样式，补全未设置的格子并校验是否越界
     */
    public static List<SpanStyle> parseSpanStyle(int col, int row, List<SpanStyle> spanStyles) {
        // Returns null when the grid has no cells, when any span reaches past the right or bottom
        // edge, or when checkBound rejects the result.
        if (col <= 0 || row <= 0)
            return null;

        int length = col * row;
        SparseArray<SpanStyle> availableSpanStyle = new SparseArray<>();
        if (spanStyles != null && spanStyles.size() > 0) {
            for (SpanStyle spanStyle : spanStyles) {
                if (spanStyle == null)
                    continue;

                // Declared styles are keyed by cell index row * col + col. A later style for the
                // same cell replaces an earlier one, and keys outside the grid are never looked
                // up.
                availableSpanStyle.put(spanStyle.row * col + spanStyle.col, spanStyle);
            }
        }

        List<SpanStyle> validSpanStyles = new ArrayList<>();
        boolean[] hasOccupied = new boolean[length];
        for (int i = 0; i < length; ++i) { // 按照从左到右，从上到下的方向moveOffset
            // Cells covered by an earlier span are skipped, so a style declared for such a cell is
            // dropped. In a 2-column grid, a span with colSpan 2 at cell 0 covers cell 1.
            if (hasOccupied[i])
                continue;

            SpanStyle availableStyle = availableSpanStyle.get(i);
            // A new SpanStyle is built from the declared one, so reassigning row and col below
            // acts on the new object. A cell with no declared style gets a fresh SpanStyle.
            SpanStyle spanStyle = (availableStyle == null) ? new SpanStyle() : new SpanStyle(availableStyle);
            int rowOffset = i / col;
            int colOffset = i % col;
            spanStyle.row = rowOffset; // 重新给row赋值
            spanStyle.col = colOffset; // 重新给col赋值
            // A single span that leaves the grid makes the whole parse fail rather than being
            // clipped.
            if (spanStyle.col + spanStyle.colSpan > col || spanStyle.row + spanStyle.rowSpan > row)
                return null;

            // Marks every cell the span covers, row by row, so later cells in the walk treat them
            // as taken.
            for (int j = 0; j < spanStyle.rowSpan; ++j) {
                // 往下移动
                for (int k = 0; k < spanStyle.colSpan; ++k) {
                    // 往右移动，标记被占用的格子
                    int pos = i + k + j * col;
                    if (pos < length) {
                        hasOccupied[pos] |= true;
                    }
                }
            }
            validSpanStyles.add(spanStyle);
        }

        return (checkBound(validSpanStyles, col, row)) ? validSpanStyles : null;
    }

    /**
     * 检测spanStyle是否超出边界
     */
    private static boolean checkBound(List<SpanStyle> spanStyles, int col, int row) {
        // Checks that the furthest right and bottom edges reached by any span lie within 1..col
        // and 1..row. An empty list or any null entry fails.
        if (spanStyles == null || spanStyles.isEmpty())
            return false;

        int maxX = 0;
        int maxY = 0;
        for (SpanStyle spanStyle : spanStyles) {
            if (spanStyle == null)
                return false;

            maxX = Math.max(maxX, spanStyle.col + spanStyle.colSpan);
            maxY = Math.max(maxY, spanStyle.row + spanStyle.rowSpan);
        }

        if (maxX <= 0 || maxX > col || maxY <= 0 || maxY > row)
            return false;

        return true;
    }

    /**
     * Carries the base cell size and the total grid height from initGridBaseItemParam to
     * initGridItemLayoutParam.
     */
    private static class ItemData {
        public int totalHeight;
        public int itemWidth;
        public int itemHeight;
    }
}
