package R

import android.view.View
import android.view.ViewGroup
import androidx.core.view.descendants
import kotlin.sequences.SequenceScope

/**
 * Yields [view] itself, then every view beneath it when it is a [ViewGroup].
 */
suspend fun SequenceScope<View>.yieldViewTree(view: View) {
    // The root comes first; descendants are produced lazily as the consumer iterates.
    yield(view)
    if (view is ViewGroup) {
        yieldAll(view.descendants)
    }
}
