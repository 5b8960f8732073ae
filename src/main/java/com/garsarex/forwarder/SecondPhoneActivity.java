/*
 * Inflates the second-phone layout through view binding and sets it as a toolbar screen. Its
 * diagnostics button opens DiagnosticsActivity, and nothing else on the page has a handler.
 */
package com.garsarex.forwarder;

import android.content.Intent;
import android.os.Bundle;

import app.ui2.PinGuardedActivity;

import com.garsarex.forwarder.databinding.ActivitySecondPhoneBinding;

/** The second-phone mode page (SMS, call and battery alerts). Only its diagnostics button is wired yet. */
public final class SecondPhoneActivity extends PinGuardedActivity {
    public ActivitySecondPhoneBinding binding;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = ActivitySecondPhoneBinding.inflate(getLayoutInflater());
        setToolbarScreen(binding.getRoot(), binding.toolbar);
        // Each click starts a new DiagnosticsActivity, with no extras and no result awaited.
        binding.buttonRunDiagnostics.setOnClickListener(v -> startActivity(new Intent(this, DiagnosticsActivity.class)));
    }
}
