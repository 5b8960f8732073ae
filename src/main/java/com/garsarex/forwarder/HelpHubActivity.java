/*
 * A plain menu screen behind the PIN guard: a title and intro text, then three buttons. Each
 * button starts one activity (support, diagnostics or privacy) on top of this one without
 * finishing it.
 */
package com.garsarex.forwarder;

import android.content.Intent;
import android.os.Bundle;
import android.widget.LinearLayout;

import app.ui2.PinGuardedActivity;

/** Help: leads to support, diagnostics and the privacy page. */
public final class HelpHubActivity extends PinGuardedActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout layout = setScreenColumn(getText(R.string.title_help));
        addText(layout, getText(R.string.help_text));
        addButton(layout, getText(R.string.title_support), v -> startActivity(new Intent(this, SupportActivity.class)));
        addButton(layout, getText(R.string.title_diagnostics), v -> startActivity(new Intent(this, DiagnosticsActivity.class)));
        addButton(layout, getText(R.string.title_privacy), v -> startActivity(new Intent(this, PrivacyActivity.class)));
    }
}
