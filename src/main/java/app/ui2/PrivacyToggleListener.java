/*
 * Sends every change of a consent checkbox to one shared Function0. The task is given neither the
 * box nor its new state, so it must read all three boxes itself each time.
 */
package app.ui2;

import android.widget.CompoundButton;

import kotlin.jvm.functions.Function0;

/**
 * One of the privacy screen's three consent checkboxes (index 0 notice, 1 consent, 2 terms). Each
 * change reruns the shared task that enables Accept only when all three are checked.
 */
public final class PrivacyToggleListener implements CompoundButton.OnCheckedChangeListener {
    public final Function0<?> task;
    public final int index;

    public PrivacyToggleListener(Function0<?> task, int index) {
        this.task = task;
        this.index = index;
    }

    @Override
    public final void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        this.task.invoke();
    }
}
