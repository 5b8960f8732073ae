package pooled;

/** An object that {@link app.pool.ObjectPool#release} takes back into the pool. */
public interface PooledItem {
}
