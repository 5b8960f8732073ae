/*
 * Wraps the license-status screen's layout in one object whose public final fields point at its
 * fourteen looked-up child views, plus the root held both as rootLicenseStatus and behind getRoot.
 * Either inflate overload builds the tree from R.layout.activity_license_status and passes it to
 * bind. bind can also be given a tree inflated by other means. bind finds every view by id in a
 * fixed order and then calls the private constructor, or throws at the first absent view. A caller
 * therefore gets either a fully filled binding or an exception, never a partial object.
 */
package com.garsarex.forwarder.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.appbar.MaterialToolbar;
import com.google.android.material.button.MaterialButton;
import com.garsarex.forwarder.R;

/**
 * Because the constructor is private, bind is the only way to get an instance, so every field of
 * one instance comes from the same view tree.
 */
public final class ActivityLicenseStatusBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final MaterialButton buttonCheckUpdates;

  @NonNull
  public final MaterialButton buttonContactSeller;

  @NonNull
  public final MaterialButton buttonCopyDeviceCode;

  @NonNull
  public final MaterialButton buttonDeactivateLicense;

  @NonNull
  public final MaterialButton buttonRefreshLicense;

  @NonNull
  public final MaterialButton buttonTransferLicense;

  @NonNull
  public final ConstraintLayout rootLicenseStatus;

  @NonNull
  public final TextView textCustomer;

  @NonNull
  public final TextView textDeviceCode;

  @NonNull
  public final TextView textInstalledVersion;

  @NonNull
  public final TextView textIntegrity;

  @NonNull
  public final TextView textLicenseId;

  @NonNull
  public final TextView textUpdateStatus;

  @NonNull
  public final TextView textValidity;

  @NonNull
  public final MaterialToolbar toolbar;

  private ActivityLicenseStatusBinding(@NonNull ConstraintLayout rootView,
      @NonNull MaterialButton buttonCheckUpdates, @NonNull MaterialButton buttonContactSeller,
      @NonNull MaterialButton buttonCopyDeviceCode, @NonNull MaterialButton buttonDeactivateLicense,
      @NonNull MaterialButton buttonRefreshLicense, @NonNull MaterialButton buttonTransferLicense,
      @NonNull ConstraintLayout rootLicenseStatus, @NonNull TextView textCustomer,
      @NonNull TextView textDeviceCode, @NonNull TextView textInstalledVersion,
      @NonNull TextView textIntegrity, @NonNull TextView textLicenseId,
      @NonNull TextView textUpdateStatus, @NonNull TextView textValidity,
      @NonNull MaterialToolbar toolbar) {
    this.rootView = rootView;
    this.buttonCheckUpdates = buttonCheckUpdates;
    this.buttonContactSeller = buttonContactSeller;
    this.buttonCopyDeviceCode = buttonCopyDeviceCode;
    this.buttonDeactivateLicense = buttonDeactivateLicense;
    this.buttonRefreshLicense = buttonRefreshLicense;
    this.buttonTransferLicense = buttonTransferLicense;
    this.rootLicenseStatus = rootLicenseStatus;
    this.textCustomer = textCustomer;
    this.textDeviceCode = textDeviceCode;
    this.textInstalledVersion = textInstalledVersion;
    this.textIntegrity = textIntegrity;
    this.textLicenseId = textLicenseId;
    this.textUpdateStatus = textUpdateStatus;
    this.textValidity = textValidity;
    this.toolbar = toolbar;
  }

  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityLicenseStatusBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityLicenseStatusBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToParent is always passed as false here so that inflate returns the layout's own root
    // and not parent. Passing parent still gives root LayoutParams that suit that container.
    View root = inflater.inflate(R.layout.activity_license_status, parent, false);
    // parent must be non-null whenever attachToParent is true, since addView is called on it with
    // no check.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityLicenseStatusBinding bind(@NonNull View rootView) {
    // Looks up each required view; the first missing one breaks out and is reported by id.
    int id;
    missingId: {
      id = R.id.button_check_updates;
      // The result is cast to the local's declared type when assigned, so a view with this id but
      // of another class throws ClassCastException instead of being reported as missing.
      MaterialButton buttonCheckUpdates = ViewBindings.findChildViewById(rootView, id);
      if (buttonCheckUpdates == null) {
        break missingId;
      }

      id = R.id.button_contact_seller;
      MaterialButton buttonContactSeller = ViewBindings.findChildViewById(rootView, id);
      if (buttonContactSeller == null) {
        break missingId;
      }

      id = R.id.button_copy_device_code;
      MaterialButton buttonCopyDeviceCode = ViewBindings.findChildViewById(rootView, id);
      if (buttonCopyDeviceCode == null) {
        break missingId;
      }

      id = R.id.button_deactivate_license;
      MaterialButton buttonDeactivateLicense = ViewBindings.findChildViewById(rootView, id);
      if (buttonDeactivateLicense == null) {
        break missingId;
      }

      id = R.id.button_refresh_license;
      MaterialButton buttonRefreshLicense = ViewBindings.findChildViewById(rootView, id);
      if (buttonRefreshLicense == null) {
        break missingId;
      }

      id = R.id.button_transfer_license;
      MaterialButton buttonTransferLicense = ViewBindings.findChildViewById(rootView, id);
      if (buttonTransferLicense == null) {
        break missingId;
      }

      // The root is taken by cast because the id lookups search only below it. The cast throws
      // ClassCastException if the top view is not a ConstraintLayout, but only after the six
      // button lookups have passed.
      ConstraintLayout rootLicenseStatus = (ConstraintLayout) rootView;

      id = R.id.text_customer;
      TextView textCustomer = ViewBindings.findChildViewById(rootView, id);
      if (textCustomer == null) {
        break missingId;
      }

      id = R.id.text_device_code;
      TextView textDeviceCode = ViewBindings.findChildViewById(rootView, id);
      if (textDeviceCode == null) {
        break missingId;
      }

      id = R.id.text_installed_version;
      TextView textInstalledVersion = ViewBindings.findChildViewById(rootView, id);
      if (textInstalledVersion == null) {
        break missingId;
      }

      id = R.id.text_integrity;
      TextView textIntegrity = ViewBindings.findChildViewById(rootView, id);
      if (textIntegrity == null) {
        break missingId;
      }

      id = R.id.text_license_id;
      TextView textLicenseId = ViewBindings.findChildViewById(rootView, id);
      if (textLicenseId == null) {
        break missingId;
      }

      id = R.id.text_update_status;
      TextView textUpdateStatus = ViewBindings.findChildViewById(rootView, id);
      if (textUpdateStatus == null) {
        break missingId;
      }

      id = R.id.text_validity;
      TextView textValidity = ViewBindings.findChildViewById(rootView, id);
      if (textValidity == null) {
        break missingId;
      }

      id = R.id.toolbar;
      MaterialToolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      // rootView is passed twice, once for getRoot and once for the public rootLicenseStatus
      // field, so both refer to one object.
      return new ActivityLicenseStatusBinding((ConstraintLayout) rootView, buttonCheckUpdates,
          buttonContactSeller, buttonCopyDeviceCode, buttonDeactivateLicense,
          buttonRefreshLicense, buttonTransferLicense, rootLicenseStatus, textCustomer,
          textDeviceCode, textInstalledVersion, textIntegrity, textLicenseId, textUpdateStatus,
          textValidity, toolbar);
    }
    // Turns the numeric id of the first missing view into its full name, e.g.
    // "com.garsarex.forwarder:id/text_validity", so the message says which view is absent.
    String missingId = rootView.getResources().getResourceName(id);
    // Throwing rather than returning null means no caller ever holds a binding with an absent
    // field.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
