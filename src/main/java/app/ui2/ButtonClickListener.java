/*
 * Click handler switched on kind; only kind 2 acts, calling the stored Function0 and ignoring its
 * result.
 */
package app.ui2;

import android.view.View;

import kotlin.jvm.functions.Function0;

/** Click handler picked by kind; kind 2 runs the Function0 it was given. */
public final class ButtonClickListener implements View.OnClickListener {
    public final Object target;
    public final int kind;

    public ButtonClickListener(Object target, int kind) {
        this.target = target;
        this.kind = kind;
    }

    @Override
    public final void onClick(View view) {
        // With kind 2 the target must be a Function0, or the cast throws.
        if (this.kind == 2) {
            ((Function0) this.target).invoke();
        }
    }
}
