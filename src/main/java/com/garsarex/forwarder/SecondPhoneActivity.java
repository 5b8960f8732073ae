package com.garsarex.forwarder;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.ActionBar;

import app.ui2.PinGuardedActivity;

import com.garsarex.forwarder.databinding.ActivitySecondPhoneBinding;

/** The second-phone mode page (SMS, call and battery alerts). Only its diagnostics button is wired yet. */
public final class SecondPhoneActivity extends PinGuardedActivity {
    public ActivitySecondPhoneBinding binding;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = ActivitySecondPhoneBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());
        setSupportActionBar(binding.toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
        binding.toolbar.setNavigationOnClickListener(v -> finish());
        binding.buttonRunDiagnostics.setOnClickListener(v -> startActivity(new Intent(this, DiagnosticsActivity.class)));
    }
}
