/*
 * Inflates the support page through view binding as a toolbar screen. Its single button opens
 * SupportTicketsActivity, where the requests themselves are listed.
 */
package com.garsarex.forwarder;

import android.content.Intent;
import android.os.Bundle;

import app.ui2.PinGuardedActivity;

import com.garsarex.forwarder.databinding.ActivitySupportBinding;

/** The support page (behind Privacy's support button): it leads to the user's support requests. */
public final class SupportActivity extends PinGuardedActivity {
    public ActivitySupportBinding binding;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = ActivitySupportBinding.inflate(getLayoutInflater());
        setToolbarScreen(binding.getRoot(), binding.toolbar);
        // Each click starts a new SupportTicketsActivity with no extras; that screen loads its
        // list by itself.
        binding.buttonOpenRequests.setOnClickListener(v -> startActivity(new Intent(this, SupportTicketsActivity.class)));
    }
}
