/*
 * Shows the privacy screen in one of two forms, chosen by the boolean "required" intent extra. In
 * consent mode it has no up arrow and shows the consent area; otherwise it is an ordinary page
 * that the up button can leave. onCreate only wires views: every button gets a
 * PrivacyClickListener built with this activity and a selector from 0 to 7, and the three
 * checkboxes share one DeferredCleanupTask through PrivacyToggleListener with selectors 0 to 2.
 * The revoke button appears only when the stored notice, consent and terms versions all read
 * "1.2", and the web button appears only when LicenseClient reports a configured server.
 */
package com.garsarex.forwarder;

import app.work.DeferredCleanupTask;

import settings.AppSettings;
import app.ui.KeyParserAndInsetsHandler;

import app.ui2.PinGuardedActivity;
import app.ui2.PrivacyClickListener;
import app.ui2.PrivacyToggleListener;

import androidx.core.view.ViewCompat;
import androidx.appcompat.app.ActionBar;

import app.device.LicenseClient;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;

import androidx.constraintlayout.widget.ConstraintLayout;

import androidx.activity.EdgeToEdge;

import com.google.android.material.appbar.MaterialToolbar;
import com.garsarex.forwarder.databinding.ActivityPrivacyBinding;

import kotlin.jvm.internal.Intrinsics;

import java.util.WeakHashMap;

public final class PrivacyActivity extends PinGuardedActivity {
    public static final int PRIVACY_EXTRA_CONSENT_REQUIRED;

    /**
     * Set in onCreate right after inflation. Every later read re-checks it and throws the Kotlin
     * uninitialized-property exception if it is still null.
     */
    public ActivityPrivacyBinding binding;

    /**
     * True when the intent asks for consent, and false when the "required" extra is missing. It
     * hides the up arrow and shows the consent container.
     */
    public boolean consentRequired;

    static {
        PRIVACY_EXTRA_CONSENT_REQUIRED = 0;
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        // 0 is VISIBLE. The web button takes this value when a server is configured and 8 (GONE)
        // otherwise.
        int visible = 0;
        EdgeToEdge.enable(this);
        // Edge-to-edge is enabled before super.onCreate. The insets listener set on the root below
        // then deals with the system bar insets.
        super.onCreate(savedInstanceState);
        ActivityPrivacyBinding viewBinding = ActivityPrivacyBinding.inflate(getLayoutInflater());
        binding = viewBinding;
        if (viewBinding == null) {
            Intrinsics.throwUninitializedPropertyAccessException("binding");
            throw null;
        }
        setContentView(viewBinding.getRoot());
        consentRequired = getIntent().getBooleanExtra("required", false);
        ActivityPrivacyBinding binding1 = binding;
        if (binding1 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("binding");
            throw null;
        }
        ConstraintLayout constraintLayout = binding1.rootPrivacy;
        KeyParserAndInsetsHandler insetsHandler = new KeyParserAndInsetsHandler(14);
        ViewCompat.setOnApplyWindowInsetsListener(constraintLayout, insetsHandler);
        ActivityPrivacyBinding binding2 = binding;
        if (binding2 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("binding");
            throw null;
        }
        setSupportActionBar(binding2.toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(!consentRequired);
        }
        ActivityPrivacyBinding binding3 = binding;
        if (binding3 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("binding");
            throw null;
        }
        MaterialToolbar materialToolbar = binding3.toolbar;
        // In consent mode the icon is removed outright, so the toolbar shows no navigation button.
        // Otherwise the current icon is set back unchanged.
        materialToolbar.setNavigationIcon(!consentRequired ? materialToolbar.getNavigationIcon() : null);
        ActivityPrivacyBinding binding4 = binding;
        if (binding4 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("binding");
            throw null;
        }
        // Navigation uses selector 6 and the language button uses selector 7.
        binding4.toolbar.setNavigationOnClickListener(new PrivacyClickListener(this, 6));
        ActivityPrivacyBinding binding5 = binding;
        if (binding5 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("binding");
            throw null;
        }
        binding5.buttonPrivacyLanguage.setOnClickListener(new PrivacyClickListener(this, 7));
        ActivityPrivacyBinding binding6 = binding;
        if (binding6 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("binding");
            throw null;
        }
        // The consent container is visible only in consent mode and is GONE otherwise.
        binding6.consentContainer.setVisibility(consentRequired ? 0 : 8);
        // One task instance is shared by all three checkbox listeners, so a change to any box goes
        // through the same object. Each listener gets its own selector: 0, 1 or 2.
        DeferredCleanupTask deferredCleanupTask = new DeferredCleanupTask(4, this);
        ActivityPrivacyBinding binding7 = binding;
        if (binding7 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("binding");
            throw null;
        }
        binding7.checkNoticeRead.setOnCheckedChangeListener(new PrivacyToggleListener(deferredCleanupTask, 0));
        ActivityPrivacyBinding binding8 = binding;
        if (binding8 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("binding");
            throw null;
        }
        binding8.checkConsent.setOnCheckedChangeListener(new PrivacyToggleListener(deferredCleanupTask, 1));
        ActivityPrivacyBinding binding9 = binding;
        if (binding9 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("binding");
            throw null;
        }
        binding9.checkTerms.setOnCheckedChangeListener(new PrivacyToggleListener(deferredCleanupTask, 2));
        ActivityPrivacyBinding binding10 = binding;
        if (binding10 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("binding");
            throw null;
        }
        // Accept and decline use selectors 0 and 1. Revoke, support, web and delete-local-data use
        // 2 to 5.
        binding10.buttonPrivacyAccept.setOnClickListener(new PrivacyClickListener(this, 0));
        ActivityPrivacyBinding binding11 = binding;
        if (binding11 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("binding");
            throw null;
        }
        binding11.buttonPrivacyDecline.setOnClickListener(new PrivacyClickListener(this, 1));
        ActivityPrivacyBinding binding12 = binding;
        if (binding12 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("binding");
            throw null;
        }
        View buttonRevokeConsent = binding12.buttonRevokeConsent;
        // A new AppSettings is created just to read these keys. Missing keys default to the empty
        // string and a null result is also treated as empty, so only an exact "1.2" passes.
        SharedPreferences preferences = new AppSettings(this).preferences;
        String empty = "";
        // Revoking is offered only once notice, consent and terms of version 1.2 were all accepted.
        String noticeVersion = preferences.getString("privacy_notice_read_version", "");
        int revokeVisibility;
        // Example: notice "1.2", consent "1.1" and terms "1.2" fail the second test, so the button
        // is GONE.
        if ((noticeVersion == null ? "" : noticeVersion).equals("1.2")) {
            String consentVersion = preferences.getString("privacy_consent_version", "");
            if ((consentVersion == null ? "" : consentVersion).equals("1.2")) {
                String termsVersion = preferences.getString("terms_accepted_version", "");
                if ((termsVersion != null ? termsVersion : empty).equals("1.2")) {
                    revokeVisibility = 0;
                } else {
                    revokeVisibility = 8;
                }
            } else {
                revokeVisibility = 8;
            }
        } else {
            revokeVisibility = 8;
        }
        buttonRevokeConsent.setVisibility(revokeVisibility);
        ActivityPrivacyBinding binding13 = binding;
        if (binding13 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("binding");
            throw null;
        }
        // The listener is attached whether or not the button is visible.
        binding13.buttonRevokeConsent.setOnClickListener(new PrivacyClickListener(this, 2));
        ActivityPrivacyBinding binding14 = binding;
        if (binding14 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("binding");
            throw null;
        }
        binding14.buttonPrivacySupport.setOnClickListener(new PrivacyClickListener(this, 3));
        ActivityPrivacyBinding binding15 = binding;
        if (binding15 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("binding");
            throw null;
        }
        View buttonPrivacyWeb = binding15.buttonPrivacyWeb;
        LicenseClient licenseClient = LicenseClient.INSTANCE;
        // The web button is visible only when LicenseClient.isServerConfigured() returns true;
        // otherwise it is GONE.
        buttonPrivacyWeb.setVisibility(!LicenseClient.isServerConfigured() ? 8 : visible);
        ActivityPrivacyBinding binding16 = binding;
        if (binding16 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("binding");
            throw null;
        }
        binding16.buttonPrivacyWeb.setOnClickListener(new PrivacyClickListener(this, 4));
        ActivityPrivacyBinding binding17 = binding;
        if (binding17 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("binding");
            throw null;
        }
        binding17.buttonDeleteLocalData.setOnClickListener(new PrivacyClickListener(this, 5));
    }
}
