/*
 * Inflates the quiet-hours layout through view binding and hands its root and toolbar to
 * setToolbarScreen, without further behaviour.
 */
package com.garsarex.forwarder;

import android.os.Bundle;

import app.ui2.PinGuardedActivity;

import com.garsarex.forwarder.databinding.ActivityQuietHoursBinding;

/** The quiet-hours page (Settings row and bundling section). Its controls are not wired yet. */
public final class QuietHoursActivity extends PinGuardedActivity {
    /**
     * Public, so other code can reach the inflated controls; it is null until onCreate has run.
     */
    public ActivityQuietHoursBinding binding;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = ActivityQuietHoursBinding.inflate(getLayoutInflater());
        setToolbarScreen(binding.getRoot(), binding.toolbar);
    }
}
