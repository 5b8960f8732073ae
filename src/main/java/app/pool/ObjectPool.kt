package app.pool

import pooled.PooledItem

/**
 * Fixed-size object pool.
 */
open class ObjectPool(maxSize: Int = 256) {
    /**
     * Current pool size
     */
    var size = 0

    init {
        // Runs before items is allocated, so a non-positive size fails here first.
        if (maxSize <= 0) throw IllegalArgumentException("The max pool size must be > 0")
    }

    /**
     * Pool items
     */
    val items = arrayOfNulls<Any>(maxSize)

    /**
     * Acquire an object out of this pool. If this function returns an object, it will be removed from the pool
     */
    open fun acquire(): Any? {
        var index = size

        // The last released item is acquired first.
        return if (index > 0) {
            --index

            val value = items[index]
            // Clearing the slot drops the pool's reference to the object it hands out.
            items[index] = null
            size--

            return value
        } else null
    }

    /**
     * Release object into the pool
     */
    open fun release(instance: PooledItem) {
        var index = size
        val array = items
        // When the pool is full, the instance is silently dropped.
        if (index < array.size) {
            array[index] = instance
            index++
            size = index
        }
    }

    /**
     * Release object into the pool
     * But with additional check, if same object is already in the pool
     */
    open fun releaseChecked(instance: Any): Boolean {
        val count = size
        val array = items
        for (i in 0 until count) {
            // Identity check: equal but distinct objects may both be pooled.
            if (array[i] === instance) throw IllegalStateException("Already in the pool!")
        }

        val index = size
        return if (index < array.size) {
            array[index] = instance
            size = index + 1
            true
        } else false
    }
}
