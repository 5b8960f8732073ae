/*
 * Checks on a Robolectric view tree that yieldViewTree yields a view and its descendants in
 * pre-order. The helper collects the yielded views into a list so the order can be compared
 * exactly.
 */
package R;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;
import java.util.ArrayList;
import java.util.List;
import kotlin.sequences.SequencesKt;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ViewChildrenCoroutineTest {
    /** Drives the suspend extension through a sequence builder, as Kotlin's sequence {} would. */
    private static List<View> tree(View view) {
        List<View> views = new ArrayList<>();
        // SequencesKt.iterator resumes the suspend lambda lazily, one value at a time.
        // forEachRemaining pulls every value, so the whole tree is walked before the list is
        // returned.
        SequencesKt.<View>iterator((scope, cont) -> ViewChildrenCoroutineKt.yieldViewTree(scope, view, cont)).forEachRemaining(views::add);
        return views;
    }

    /** The view comes first, then every descendant, depth first; a view that is no group yields only itself. */
    @Test
    public void yieldsTheViewAndAllItsDescendants() {
        Context context = RuntimeEnvironment.getApplication();
        // root holds first, group and last, and group holds nested, so nested must come right
        // after group and before last.
        FrameLayout root = new FrameLayout(context), group = new FrameLayout(context);
        View first = new View(context), nested = new View(context), last = new View(context);
        root.addView(first);
        root.addView(group);
        group.addView(nested);
        root.addView(last);
        assertEquals(List.of(root, first, group, nested, last), tree(root));
        assertEquals(List.of(first), tree(first));
    }
}
