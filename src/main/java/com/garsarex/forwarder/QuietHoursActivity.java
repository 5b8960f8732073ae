package com.garsarex.forwarder;

import android.os.Bundle;

import androidx.appcompat.app.ActionBar;

import app.ui2.PinGuardedActivity;

import com.garsarex.forwarder.databinding.ActivityQuietHoursBinding;

/** The quiet-hours page (Settings row and bundling section). Its controls are not wired yet. */
public final class QuietHoursActivity extends PinGuardedActivity {
    public ActivityQuietHoursBinding binding;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = ActivityQuietHoursBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());
        setSupportActionBar(binding.toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
        binding.toolbar.setNavigationOnClickListener(v -> finish());
    }
}
