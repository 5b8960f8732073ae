package com.garsarex.forwarder;

import android.content.Intent;
import android.os.Bundle;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.ui2.PinGuardedActivity;
import app.ui2.UiFactory;

import com.google.android.material.button.MaterialButton;

/** Help: leads to support, diagnostics and the privacy page. */
public final class HelpHubActivity extends PinGuardedActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout layout = setScreenColumn(getText(R.string.title_help));
        int padding = UiFactory.dp(this, 16);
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
