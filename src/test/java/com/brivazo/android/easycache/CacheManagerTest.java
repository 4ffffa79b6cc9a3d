/*
 * Stores an object through the cache manager and checks that it comes back as the very same
 * instance from memory, and as an equal copy from disk after the store and the manager are both
 * initialised again. Item holds a list and a string with markup characters, so the disk round trip
 * covers more than flat strings.
 */
package com.brivazo.android.easycache;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.content.Context;

import com.brivazo.android.easycache.store.CacheStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CacheManagerTest {

    static class Item {
        String name;
        List<Integer> sizes;
        String html;
    }

    @Test
    public void valueComesBackFromMemoryAndFromDisk() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // The store is initialised before the manager, here and again below in the same order.
        CacheStore.init(context);
        CacheManager.init(context);
        Item item = new Item();
        item.name = "shoe";
        item.sizes = Arrays.asList(38, 39);
        item.html = "<b>a&b</b>";
        CacheManager.getInstance().put("item/1", item);
        // assertSame shows the first read returned the instance that was put, so it came from
        // memory rather than a decode.
        assertSame(item, CacheManager.getInstance().get("item/1", Item.class));

        // a new start: memory is empty, the value is read back from disk
        CacheStore.init(context);
        CacheManager.init(context);
        Item back = CacheManager.getInstance().get("item/1", Item.class);
        // A different instance with equal fields shows the value was decoded from disk.
        assertNotSame(item, back);
        assertEquals("shoe", back.name);
        assertEquals(item.sizes, back.sizes);
        assertEquals("<b>a&b</b>", back.html);
        // A key that was never put reads as null rather than throwing.
        assertNull(CacheManager.getInstance().get("item/2", Item.class));
    }
}
