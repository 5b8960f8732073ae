package com.garsarex.forwarder;

import android.os.Bundle;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;

import app.ui2.PinGuardedActivity;
import app.ui2.UiFactory;
import app.work.CallbackAdapter;
import app.work.DiagnosticsReport;

import com.google.android.material.button.MaterialButton;

/**
 * Diagnostics: shows the diagnostics report and exports the diagnostics report to a file the user picks (CallbackAdapter kind 1
 * writes it and says whether it worked).
 */
public final class DiagnosticsActivity extends PinGuardedActivity {
    public static final int CLASS_INIT = 0;

    @SuppressWarnings("unchecked")
    private final ActivityResultLauncher<String> exportLauncher =
            registerForActivityResult(new ActivityResultContracts.CreateDocument("text/plain"), new CallbackAdapter(1, this));

    public TextView report;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout layout = setScreenColumn(getText(R.string.title_diagnostics));
        int padding = UiFactory.dp(this, 16);
        TextView text = new TextView(this);
        text.setText(R.string.diagnostics_text);
        text.setPadding(0, padding / 2, 0, padding / 2);
        layout.addView(text);
        report = new TextView(this);
        report.setText(DiagnosticsReport.build(this));
        report.setTextIsSelectable(true);
        layout.addView(report);
        MaterialButton export = new MaterialButton(this);
        export.setText(R.string.diagnostics_export);
        export.setOnClickListener(v -> exportLauncher.launch("forwarder-diagnostics.txt"));
        layout.addView(export);
    }
}
