package com.brivazo.xcore.ui.nodeimpl.recycler;

import com.brivazo.xcore.ui.nodeimpl.INodeImpl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Keeps unbound node impls by tag so lists can reuse their views for new cells.
 */
public class ImplPoolManager {
    private static final int MAX_PER_TAG = 20;
    private final Map<String, List<INodeImpl>> pools = new HashMap<>();

    /** A released impl for tag, or null. */
    public INodeImpl acquire(String tag) {
        List<INodeImpl> pool = pools.get(tag);
        return pool == null || pool.isEmpty() ? null : pool.remove(pool.size() - 1);
    }

    /** Unbinds the impl from its node and keeps it for reuse. */
    public void release(String tag, INodeImpl impl) {
        List<INodeImpl> pool = pools.get(tag);
        if (pool == null) {
            pool = new ArrayList<>();
            pools.put(tag, pool);
        }
        if (impl.getShadowNode() != null) {
            impl.unbindShadowNode();
        }
        if (pool.size() < MAX_PER_TAG) {
            pool.add(impl);
        }
    }

    public void clear() {
        pools.clear();
    }
}
