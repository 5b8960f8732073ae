package com.garsarex.forwarder;

import android.graphics.Typeface;
import android.os.Bundle;
import android.widget.LinearLayout;
import android.widget.ScrollView;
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
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        int padding = UiFactory.dp(this, 16);
        layout.setPadding(padding, padding, padding, padding);
        ScrollView scrollView = new ScrollView(this);
        scrollView.addView(layout);
        setContentView(scrollView);

        TextView title = new TextView(this);
        title.setText(R.string.title_queue);
        title.setTextSize(22);
        title.setTypeface(Typeface.DEFAULT_BOLD);
        layout.addView(title);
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
