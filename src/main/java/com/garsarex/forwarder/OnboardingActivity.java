/*
 * Walks the first-start setup as four views in one layout. showStep clamps the index to 0 through
 * 3 and makes exactly one of the views visible. The step index survives recreation through the
 * saved state, and the permission area on the last step is drawn on creation and through
 * onPermissionsResult. Only the final Next writes the onboarding flag, which is what stops
 * MainActivity from redirecting here again.
 */
package com.garsarex.forwarder;

import android.Manifest;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.core.content.ContextCompat;

import app.ui2.PinGuardedActivity;
import app.work.CallbackAdapter;

import com.garsarex.forwarder.databinding.ActivityOnboardingBinding;
import com.google.android.material.button.MaterialButton;

import settings.AppSettings;

/**
 * First-start setup in four steps (welcome, bot token, chat ID, finish), walked with Next and
 * Back. The last Next marks "onboarding_done" and opens the home screen.
 */
public final class OnboardingActivity extends PinGuardedActivity {

    public ActivityOnboardingBinding binding;
    /**
     * The current step index, kept within 0 to 3 by showStep and saved across recreation.
     */
    public int step;

    @SuppressWarnings("unchecked")
    private final ActivityResultLauncher<String[]> permissionLauncher =
            registerForActivityResult(new ActivityResultContracts.RequestMultiplePermissions(), new CallbackAdapter(3, this));

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = ActivityOnboardingBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());
        // On a first start, step stays 0; after a rotation or a restore, the saved index comes
        // back.
        if (savedInstanceState != null) {
            step = savedInstanceState.getInt("step", 0);
        }
        binding.buttonNext.setOnClickListener(v -> next());
        // Back is hidden on the first step, and showStep would clamp -1 to 0 in any case.
        binding.buttonBack.setOnClickListener(v -> showStep(step - 1));
        binding.buttonOpenBotFather.setOnClickListener(v -> openLink("https://t.me/BotFather"));
        binding.buttonOpenUserInfo.setOnClickListener(v -> openLink("https://t.me/userinfobot"));
        showStep(step);
        // Also called here so that the permission area reflects the current grant before any
        // request is made.
        onPermissionsResult();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("step", step);
    }

    /** Redraws the permission rows of the last step after the system dialog answered. */
    public void onPermissionsResult() {
        binding.permissionsContainerOnboarding.removeAllViews();
        // Below API 33 there is no posting permission to ask for, so the area stays empty.
        if (Build.VERSION.SDK_INT < 33) {
            return;
        }
        String permission = Manifest.permission.POST_NOTIFICATIONS;
        if (ContextCompat.checkSelfPermission(this, permission) == PackageManager.PERMISSION_GRANTED) {
            TextView granted = new TextView(this);
            granted.setText(R.string.onboarding_notifications_allowed);
            binding.permissionsContainerOnboarding.addView(granted);
        } else {
            MaterialButton allow = new MaterialButton(this);
            allow.setText(R.string.onboarding_allow_notifications);
            // Each tap launches the system request again; the button turns into the allowed text
            // only when the area is redrawn.
            allow.setOnClickListener(v -> permissionLauncher.launch(new String[]{permission}));
            binding.permissionsContainerOnboarding.addView(allow);
        }
    }

    private void next() {
        // Steps 0 to 2 only advance; on step 3 the flag is stored and the home screen opens.
        if (step < 3) {
            showStep(step + 1);
            return;
        }
        // The flag is written before MainActivity starts, so its onCreate check passes and it does
        // not send the user back here.
        new AppSettings(this).preferences.edit().putBoolean("onboarding_done", true).apply();
        startActivity(new Intent(this, MainActivity.class));
        // Finished so that Back from the home screen does not return to setup.
        finish();
    }

    private void showStep(int index) {
        // Clamped, so 5 becomes 3 and -1 becomes 0.
        step = Math.max(0, Math.min(3, index));
        View[] steps = {binding.stepWelcome, binding.stepToken, binding.stepChatId, binding.stepFinish};
        for (int i = 0; i < steps.length; i++) {
            steps[i].setVisibility(i == step ? View.VISIBLE : View.GONE);
        }
        // Progress and label count from 1, so step 0 shows as 1 of 4.
        binding.progressStep.setProgress(step + 1);
        binding.textStepLabel.setText(getString(R.string.onboarding_step_format, step + 1, steps.length));
        binding.buttonBack.setVisibility(step == 0 ? View.INVISIBLE : View.VISIBLE);
        binding.buttonNext.setText(step == 3 ? R.string.onboarding_finish : R.string.onboarding_next);
    }

    private void openLink(String url) {
        try {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        } catch (ActivityNotFoundException e) {
            // No browser or Telegram app to open it with.
        }
    }
}
