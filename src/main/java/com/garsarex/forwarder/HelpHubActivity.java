package com.garsarex.forwarder;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import app.ui2.PinGuardedActivity;
import app.ui2.UiFactory;

import com.google.android.material.button.MaterialButton;

/** Help: leads to support, diagnostics and the privacy page. */
public final class HelpHubActivity extends PinGuardedActivity {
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
        title.setText(R.string.title_help);
        title.setTextSize(22);
        title.setTypeface(Typeface.DEFAULT_BOLD);
        layout.addView(title);
        TextView text = new TextView(this);
        text.setText(R.string.help_text);
        text.setPadding(0, padding / 2, 0, padding / 2);
        layout.addView(text);
        addButton(layout, R.string.title_support, SupportActivity.class);
        addButton(layout, R.string.title_diagnostics, DiagnosticsActivity.class);
        addButton(layout, R.string.title_privacy, PrivacyActivity.class);
    }

    private void addButton(LinearLayout layout, int textRes, Class<?> screen) {
        MaterialButton button = new MaterialButton(this);
        button.setText(textRes);
        button.setOnClickListener(v -> startActivity(new Intent(this, screen)));
        layout.addView(button);
    }
}
