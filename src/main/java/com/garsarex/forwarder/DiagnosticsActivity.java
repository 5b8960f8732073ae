/*
 * Builds a diagnostics report once when the screen is created and shows it as selectable text
 * under an intro line. The export button opens the system's create-document picker with a
 * suggested file name, and the chosen location is handled by CallbackAdapter kind 1 together with
 * this activity.
 */
package com.garsarex.forwarder;

import android.os.Bundle;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;

import app.ui2.PinGuardedActivity;
import app.work.CallbackAdapter;
import app.work.DiagnosticsReport;

/** Shows the diagnostics report and exports it to a file the user picks (CallbackAdapter kind 1). */
public final class DiagnosticsActivity extends PinGuardedActivity {

    /**
     * Registered as a field initializer so that registration happens before the activity starts,
     * as the activity result API requires.
     */
    @SuppressWarnings("unchecked")
    private final ActivityResultLauncher<String> exportLauncher =
            registerForActivityResult(new ActivityResultContracts.CreateDocument("text/plain"), new CallbackAdapter(1, this));

    public TextView report;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout layout = setScreenColumn(getText(R.string.title_diagnostics));
        addText(layout, getText(R.string.diagnostics_text));
        report = new TextView(this);
        // The report is built only once here and is not rebuilt while the screen stays open.
        report.setText(DiagnosticsReport.build(this));
        report.setTextIsSelectable(true);
        layout.addView(report);
        addButton(layout, getText(R.string.diagnostics_export), v -> exportLauncher.launch("forwarder-diagnostics.txt"));
    }
}
