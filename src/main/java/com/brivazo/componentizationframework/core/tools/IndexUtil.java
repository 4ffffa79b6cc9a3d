package com.brivazo.componentizationframework.core.tools;

import com.brivazo.componentizationframework.core.interfaces.IViewComponent;
import com.brivazo.componentizationframework.core.vlayout.Index;

import java.util.ArrayList;
import java.util.List;

/**
 * The change from one list of components to the next, as the range that was removed and the range
 * inserted in its place (components compared by identity).
 */
public final class IndexUtil {

    private IndexUtil() {
    }

    public static List<Index> getActionIndex(List<IViewComponent> before, List<IViewComponent> after) {
        int oldSize = before == null ? 0 : before.size();
        int newSize = after == null ? 0 : after.size();
        int prefix = 0;
        while (prefix < oldSize && prefix < newSize && before.get(prefix) == after.get(prefix)) {
            prefix++;
        }
        int suffix = 0;
        while (suffix < oldSize - prefix && suffix < newSize - prefix
                && before.get(oldSize - 1 - suffix) == after.get(newSize - 1 - suffix)) {
            suffix++;
        }
        List<Index> index = new ArrayList<>();
        if (oldSize - suffix > prefix) {
            index.add(new Index("remove", prefix, oldSize - suffix - 1));
        }
        if (newSize - suffix > prefix) {
            index.add(new Index("insert", prefix, newSize - suffix - 1));
        }
        return index;
    }
}
