/*
 * Builds a single-column page with a heading, an explanatory text and one button. The button runs
 * a DeferredCleanupTask that is created once in onCreate and invoked again on every click.
 */
package com.garsarex.forwarder;

import android.os.Bundle;
import android.widget.LinearLayout;

import app.ui2.PinGuardedActivity;
import app.work.DeferredCleanupTask;

/**
 * The send queue page: messages wait here while Telegram cannot be reached. Its button opens the
 * Telegram settings (DeferredCleanupTask kind 5). The queue's contents are not listed yet.
 */
public final class QueueActivity extends PinGuardedActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // setScreenColumn returns the column that the addText and addButton calls below append to,
        // in order, so the text sits under the heading and the button comes last.
        LinearLayout layout = setScreenColumn(getText(R.string.title_queue));
        addText(layout, getText(R.string.queue_text));
        DeferredCleanupTask openTelegramSettings = new DeferredCleanupTask(5, this);
        addButton(layout, getText(R.string.queue_open_telegram), v -> openTelegramSettings.invoke());
    }
}
