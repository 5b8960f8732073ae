package app.pool;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import pooled.PooledItem;

public class ObjectPoolTest {
    private static PooledItem item() {
        return new PooledItem() {};
    }

    /** The last item released comes out first; the pool keeps no reference to what it hands out. */
    @Test
    public void acquireReturnsReleasedItemsLastInFirstOut() {
        ObjectPool pool = new ObjectPool(3);
        PooledItem a = item();
        PooledItem b = item();
        assertNull(pool.acquire());
        pool.release(a);
        pool.release(b);
        assertSame(b, pool.acquire());
        assertSame(a, pool.acquire());
        assertNull(pool.acquire());
        assertEquals(0, pool.getSize());
        assertArrayEquals(new Object[3], pool.getItems());
    }

    /** releaseChecked refuses the very object already pooled but takes an equal one; release does not check. */
    @Test
    public void releaseCheckedRefusesAnItemAlreadyInThePool() {
        ObjectPool pool = new ObjectPool(4);
        String a = new String("x");
        assertTrue(pool.releaseChecked(a));
        assertTrue(pool.releaseChecked(new String("x")));
        IllegalStateException e = assertThrows(IllegalStateException.class, () -> pool.releaseChecked(a));
        assertEquals("Already in the pool!", e.getMessage());
        assertEquals(2, pool.getSize());
        PooledItem b = item();
        pool.release(b);
        pool.release(b);
        assertEquals(4, pool.getSize());
    }

    /** The default pool holds 256; past that release drops the item and releaseChecked returns false. */
    @Test
    public void fullPoolTakesNoMore() {
        ObjectPool pool = new ObjectPool();
        for (int i = 0; i < 256; i++) assertTrue(pool.releaseChecked(i));
        assertFalse(pool.releaseChecked("more"));
        pool.release(item());
        assertEquals(256, pool.getSize());
        assertEquals(255, pool.acquire());
    }

    @Test
    public void sizeZeroIsRejected() {
        IllegalArgumentException e = assertThrows(IllegalArgumentException.class, () -> new ObjectPool(0));
        assertEquals("The max pool size must be > 0", e.getMessage());
    }
}
