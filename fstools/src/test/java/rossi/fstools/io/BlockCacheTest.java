/*
 * Checks that the cache, built with a size of 2, drops the block used least recently rather than
 * the block added first.
 */
package rossi.fstools.io;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import org.junit.Test;

public class BlockCacheTest {

    @Test
    public void dropsTheLeastRecentlyUsedBlock() {
        BlockCache cache = new BlockCache(2);
        Object one = new Object();
        Object three = new Object();
        cache.addBlockToCache(1, one);
        cache.addBlockToCache(2, new Object());
        // Reading block 1 makes block 2 the least recently used, so adding block 3 must evict 2;
        // first-in eviction would have dropped 1 instead.
        cache.getBlockFromCache(1);
        cache.addBlockToCache(3, three);

        assertNull(cache.getBlockFromCache(2));
        assertSame(one, cache.getBlockFromCache(1));
        assertSame(three, cache.getBlockFromCache(3));
    }
}
