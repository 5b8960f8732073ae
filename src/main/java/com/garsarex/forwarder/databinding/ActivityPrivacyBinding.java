/*
 * Binds the privacy and consent screen layout to typed fields: seven buttons, three check boxes, a
 * consent container, the root and a toolbar. The inflate methods create the layout and pass its
 * root to bind, and bind can also take a root inflated elsewhere. bind finds each child by ID in a
 * fixed order and casts the root to ConstraintLayout. It builds the instance only when all are
 * present; otherwise it throws with the name of the first missing ID.
 */
package com.garsarex.forwarder.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.google.android.material.appbar.MaterialToolbar;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.checkbox.MaterialCheckBox;
import com.garsarex.forwarder.R;

import androidx.viewbinding.ViewBindings;

/**
 * Built only through bind, so each of the fourteen fields is non-null once an instance exists.
 */
public final class ActivityPrivacyBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final MaterialButton buttonDeleteLocalData;

  @NonNull
  public final MaterialButton buttonPrivacyAccept;

  @NonNull
  public final MaterialButton buttonPrivacyDecline;

  @NonNull
  public final MaterialButton buttonPrivacyLanguage;

  @NonNull
  public final MaterialButton buttonPrivacySupport;

  @NonNull
  public final MaterialButton buttonPrivacyWeb;

  @NonNull
  public final MaterialButton buttonRevokeConsent;

  /**
   * This class reads no checked state; it only hands out the three check box objects.
   */
  @NonNull
  public final MaterialCheckBox checkConsent;

  @NonNull
  public final MaterialCheckBox checkNoticeRead;

  @NonNull
  public final MaterialCheckBox checkTerms;

  @NonNull
  public final LinearLayout consentContainer;

  /**
   * The same object as rootView, taken from the root by cast in bind rather than found by ID.
   */
  @NonNull
  public final ConstraintLayout rootPrivacy;

  @NonNull
  public final MaterialToolbar toolbar;

  /**
   * Assigns in the order bind passes its arguments, so any change to the parameters needs the same
   * change at that call.
   */
  private ActivityPrivacyBinding(@NonNull ConstraintLayout rootView,
      @NonNull MaterialButton buttonDeleteLocalData, @NonNull MaterialButton buttonPrivacyAccept,
      @NonNull MaterialButton buttonPrivacyDecline, @NonNull MaterialButton buttonPrivacyLanguage,
      @NonNull MaterialButton buttonPrivacySupport, @NonNull MaterialButton buttonPrivacyWeb,
      @NonNull MaterialButton buttonRevokeConsent, @NonNull MaterialCheckBox checkConsent,
      @NonNull MaterialCheckBox checkNoticeRead, @NonNull MaterialCheckBox checkTerms,
      @NonNull LinearLayout consentContainer, @NonNull ConstraintLayout rootPrivacy,
      @NonNull MaterialToolbar toolbar) {
    this.rootView = rootView;
    this.buttonDeleteLocalData = buttonDeleteLocalData;
    this.buttonPrivacyAccept = buttonPrivacyAccept;
    this.buttonPrivacyDecline = buttonPrivacyDecline;
    this.buttonPrivacyLanguage = buttonPrivacyLanguage;
    this.buttonPrivacySupport = buttonPrivacySupport;
    this.buttonPrivacyWeb = buttonPrivacyWeb;
    this.buttonRevokeConsent = buttonRevokeConsent;
    this.checkConsent = checkConsent;
    this.checkNoticeRead = checkNoticeRead;
    this.checkTerms = checkTerms;
    this.consentContainer = consentContainer;
    this.rootPrivacy = rootPrivacy;
    this.toolbar = toolbar;
  }

  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityPrivacyBinding inflate(@NonNull LayoutInflater inflater) {
    // Same as the three-argument form with no parent and without attaching.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityPrivacyBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates detached so the returned view is the layout's own root, and attaches afterwards
    // only if asked. parent must then be non-null.
    View root = inflater.inflate(R.layout.activity_privacy, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Adds nothing to the views: it only finds them and stores the references.
   */
  @NonNull
  public static ActivityPrivacyBinding bind(@NonNull View rootView) {
    // Looks up each required child view in turn; the first missing one leaves the block
    // with its ID and is reported below.
    int id;
    missingId: {
      // Trace: if the first six buttons are found but buttonRevokeConsent is not, the exception
      // names R.id.buttonRevokeConsent, and the check boxes are never looked up.
      id = R.id.buttonDeleteLocalData;
      MaterialButton buttonDeleteLocalData = ViewBindings.findChildViewById(rootView, id);
      if (buttonDeleteLocalData == null) {
        break missingId;
      }

      id = R.id.buttonPrivacyAccept;
      MaterialButton buttonPrivacyAccept = ViewBindings.findChildViewById(rootView, id);
      if (buttonPrivacyAccept == null) {
        break missingId;
      }

      id = R.id.buttonPrivacyDecline;
      MaterialButton buttonPrivacyDecline = ViewBindings.findChildViewById(rootView, id);
      if (buttonPrivacyDecline == null) {
        break missingId;
      }

      id = R.id.buttonPrivacyLanguage;
      MaterialButton buttonPrivacyLanguage = ViewBindings.findChildViewById(rootView, id);
      if (buttonPrivacyLanguage == null) {
        break missingId;
      }

      id = R.id.buttonPrivacySupport;
      MaterialButton buttonPrivacySupport = ViewBindings.findChildViewById(rootView, id);
      if (buttonPrivacySupport == null) {
        break missingId;
      }

      id = R.id.buttonPrivacyWeb;
      MaterialButton buttonPrivacyWeb = ViewBindings.findChildViewById(rootView, id);
      if (buttonPrivacyWeb == null) {
        break missingId;
      }

      id = R.id.buttonRevokeConsent;
      MaterialButton buttonRevokeConsent = ViewBindings.findChildViewById(rootView, id);
      if (buttonRevokeConsent == null) {
        break missingId;
      }

      id = R.id.checkConsent;
      MaterialCheckBox checkConsent = ViewBindings.findChildViewById(rootView, id);
      if (checkConsent == null) {
        break missingId;
      }

      id = R.id.checkNoticeRead;
      MaterialCheckBox checkNoticeRead = ViewBindings.findChildViewById(rootView, id);
      if (checkNoticeRead == null) {
        break missingId;
      }

      id = R.id.checkTerms;
      MaterialCheckBox checkTerms = ViewBindings.findChildViewById(rootView, id);
      if (checkTerms == null) {
        break missingId;
      }

      id = R.id.consentContainer;
      LinearLayout consentContainer = ViewBindings.findChildViewById(rootView, id);
      if (consentContainer == null) {
        break missingId;
      }

      // A root that is not a ConstraintLayout throws ClassCastException here, after the eleven
      // lookups above have passed.
      ConstraintLayout rootPrivacy = (ConstraintLayout) rootView;

      // The last lookup, so the toolbar is checked only after every earlier ID and the root cast
      // have succeeded.
      id = R.id.toolbar;
      MaterialToolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      // Reached only when all twelve lookups succeed; rootView and rootPrivacy receive the same
      // object.
      return new ActivityPrivacyBinding((ConstraintLayout) rootView, buttonDeleteLocalData,
          buttonPrivacyAccept, buttonPrivacyDecline, buttonPrivacyLanguage, buttonPrivacySupport,
          buttonPrivacyWeb, buttonRevokeConsent, checkConsent, checkNoticeRead, checkTerms,
          consentContainer, rootPrivacy, toolbar);
    }
    // getResourceName gives the package:type/entry form of the failing ID, so the message
    // identifies the missing layout entry by name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
