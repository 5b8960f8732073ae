package com.garsarex.forwarder;

import android.os.Bundle;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.ui2.PinGuardedActivity;
import app.ui2.UiFactory;
import app.work.DeferredCleanupTask;

import com.google.android.material.button.MaterialButton;

/**
 * The send queue page: messages wait here while Telegram cannot be reached. Its button opens the
 * Telegram settings (DeferredCleanupTask kind 5). The queue's contents are not listed yet.
 */
public final class QueueActivity extends PinGuardedActivity {
    public static final int CLASS_INIT = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout layout = setScreenColumn(getText(R.string.title_queue));
        int padding = UiFactory.dp(this, 16);
        TextView text = new TextView(this);
        text.setText(R.string.queue_text);
        text.setPadding(0, padding / 2, 0, padding / 2);
        layout.addView(text);
        MaterialButton telegram = new MaterialButton(this);
        telegram.setText(R.string.queue_open_telegram);
        DeferredCleanupTask openTelegramSettings = new DeferredCleanupTask(5, this);
        telegram.setOnClickListener(v -> openTelegramSettings.invoke());
        layout.addView(telegram);
    }
}
