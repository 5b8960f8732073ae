package R;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import kotlin.sequences.SequencesKt;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ViewChildrenCoroutineTest {
    private final Context context = RuntimeEnvironment.getApplication();

    /** Drives the suspend extension through a sequence builder, as Kotlin's sequence {} would. */
    private static List<View> tree(View view) {
        List<View> views = new ArrayList<>();
        SequencesKt.<View>iterator((scope, cont) -> ViewChildrenCoroutineKt.yieldViewTree(scope, view, cont))
                .forEachRemaining(views::add);
        return views;
    }

    /** The view comes first, then every descendant, depth first. */
    @Test
    public void yieldsTheViewAndAllItsDescendants() {
        LinearLayout root = new LinearLayout(context);
        TextView first = new TextView(context);
        FrameLayout group = new FrameLayout(context);
        View nested = new View(context);
        View last = new View(context);
        root.addView(first);
        root.addView(group);
        group.addView(nested);
        root.addView(last);
        assertEquals(List.of(root, first, group, nested, last), tree(root));
    }

    @Test
    public void aViewThatIsNoGroupYieldsOnlyItself() {
        View view = new TextView(context);
        assertEquals(List.of(view), tree(view));
    }
}
