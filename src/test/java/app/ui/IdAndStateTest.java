/*
 * Checks IdAndState's equals, hashCode and toString against values built by the of helper, which
 * writes the id and int state fields directly.
 */
package app.ui;

import static org.junit.Assert.*;

import androidx.work.WorkInfo;
import androidx.work.impl.model.WorkSpec;
import org.junit.Test;

public class IdAndStateTest {
    /**
     * Uses the no-arg constructor plus field writes, so only the two fields under test shape the
     * value.
     */
    private static IdAndState of(String id, int state) {
        IdAndState value = new IdAndState();
        value.id = id;
        value.state = state;
        return value;
    }

    /** Equal only with the same id (null too) and state, with equal hashes. */
    @Test
    public void equalityNeedsTheSameIdAndState() {
        assertEquals(of("a", 1), of("a", 1));
        assertEquals(of("a", 1).hashCode(), of("a", 1).hashCode());
        assertEquals(of(null, 2), of(null, 2));
        assertNotEquals(of("a", 1), of("b", 1));
        assertNotEquals(of("a", 1), of("a", 2));
        assertNotEquals(of(null, 1), of("a", 1));
        assertNotEquals(of("a", 1), "a");
    }

    /** The int state n prints as the name of WorkInfo.State n - 1, as WorkSpec.IdAndState prints it; 0 prints null. */
    @Test
    public void toStringNamesTheStateLikeWorkSpec() {
        for (WorkInfo.State state : WorkInfo.State.values()) {
            // States are shifted by one, so ENQUEUED at ordinal 0 is written as state 1 and must
            // print exactly as WorkManager's own WorkSpec.IdAndState prints it.
            assertEquals(new WorkSpec.IdAndState("w", state).toString(), of("w", state.ordinal() + 1).toString());
        }
        assertEquals("IdAndState(id=w, state=null)", of("w", 0).toString());
    }
}
