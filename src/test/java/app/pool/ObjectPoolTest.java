/*
 * Tests ObjectPool's two ways of taking items back. release pushes without any check, while
 * releaseChecked refuses the very same instance and answers false once the pool is full. acquire
 * pops the most recent item and clears its slot.
 */
package app.pool;

import static org.junit.Assert.*;

import org.junit.Test;
import pooled.PooledItem;

public class ObjectPoolTest {
    /** The last item released comes out first and its slot is cleared; release does not check for the same item. */
    @Test
    public void acquireReturnsReleasedItemsLastInFirstOut() {
        ObjectPool pool = new ObjectPool(3);
        PooledItem a = new PooledItem() {}, b = new PooledItem() {};
        assertNull(pool.acquire());
        pool.release(a);
        pool.release(b);
        // Releasing b a second time is accepted, so b takes two slots and is handed out twice
        // below.
        pool.release(b);
        assertSame(b, pool.acquire());
        assertSame(b, pool.acquire());
        assertSame(a, pool.acquire());
        assertNull(pool.acquire());
        assertEquals(0, pool.getSize());
        // The backing array must be all null after draining, which shows acquire nulls each slot
        // it empties rather than only lowering the size.
        assertArrayEquals(new Object[3], pool.getItems());
        assertEquals("The max pool size must be > 0", assertThrows(IllegalArgumentException.class, () -> new ObjectPool(0)).getMessage());
    }

    /** releaseChecked refuses the very object already pooled but takes an equal one; a full default pool (256) takes no more. */
    @Test
    public void releaseCheckedRefusesAnItemAlreadyInThePool() {
        ObjectPool pool = new ObjectPool();
        String a = new String("x");
        assertTrue(pool.releaseChecked(a));
        // An equal but distinct String is accepted, so the duplicate check compares identity, not
        // equals.
        assertTrue(pool.releaseChecked(new String("x")));
        assertEquals("Already in the pool!", assertThrows(IllegalStateException.class, () -> pool.releaseChecked(a)).getMessage());
        assertEquals(2, pool.getSize());
        // The Integers 2 through 255 fill the remaining 254 slots, bringing the pool to its
        // default capacity of 256.
        for (int i = 2; i < 256; i++) assertTrue(pool.releaseChecked(i));
        assertFalse(pool.releaseChecked("more"));
        // An unchecked release into the full pool is dropped: the size stays 256 and the top item
        // is still the Integer 255.
        pool.release(new PooledItem() {});
        assertEquals(256, pool.getSize());
        assertEquals(255, pool.acquire());
    }
}
