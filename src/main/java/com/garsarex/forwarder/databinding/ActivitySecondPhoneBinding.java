/*
 * Binds the views of the second-phone settings layout to typed final fields: buttons, text inputs,
 * a radio group with three radio buttons, six switches, a status text and a toolbar. Both inflate
 * overloads build the view tree and pass it to bind, which checks the eighteen child views in a
 * fixed order and throws on the first one missing. Every instance it returns therefore holds all
 * nineteen public views, none of them null, and the root is reached through getRoot.
 */
package com.garsarex.forwarder.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.appbar.MaterialToolbar;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.materialswitch.MaterialSwitch;
import com.google.android.material.radiobutton.MaterialRadioButton;
import com.google.android.material.textfield.TextInputEditText;
import com.garsarex.forwarder.R;

public final class ActivitySecondPhoneBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final MaterialButton buttonRunDiagnostics;

  @NonNull
  public final MaterialButton buttonSendDailyNow;

  @NonNull
  public final TextInputEditText editAllowedSenders;

  @NonNull
  public final TextInputEditText editBlockedKeywords;

  @NonNull
  public final TextInputEditText editOtpMinutes;

  @NonNull
  public final TextInputEditText editReportHour;

  @NonNull
  public final MaterialRadioButton radioAllSms;

  @NonNull
  public final MaterialRadioButton radioAllowedOnly;

  @NonNull
  public final MaterialRadioButton radioOtpOnly;

  /**
   * The three radio-button fields are looked up from the root independently of this group, so
   * reading the selection through the group and through the individual buttons gives two views of
   * the same state.
   */
  @NonNull
  public final RadioGroup radioSmsFilter;

  /**
   * This is not a child lookup: bind sets it to the same object as rootView, so the two references
   * always agree.
   */
  @NonNull
  public final ConstraintLayout rootSecondPhone;

  @NonNull
  public final MaterialSwitch switchBatteryAlerts;

  @NonNull
  public final MaterialSwitch switchCallAlerts;

  @NonNull
  public final MaterialSwitch switchDailyReport;

  @NonNull
  public final MaterialSwitch switchDualSim;

  @NonNull
  public final MaterialSwitch switchNetworkAlerts;

  @NonNull
  public final MaterialSwitch switchOtpProtection;

  @NonNull
  public final TextView textSimStatus;

  @NonNull
  public final MaterialToolbar toolbar;

  private ActivitySecondPhoneBinding(@NonNull ConstraintLayout rootView,
      @NonNull MaterialButton buttonRunDiagnostics, @NonNull MaterialButton buttonSendDailyNow,
      @NonNull TextInputEditText editAllowedSenders,
      @NonNull TextInputEditText editBlockedKeywords, @NonNull TextInputEditText editOtpMinutes,
      @NonNull TextInputEditText editReportHour, @NonNull MaterialRadioButton radioAllSms,
      @NonNull MaterialRadioButton radioAllowedOnly, @NonNull MaterialRadioButton radioOtpOnly,
      @NonNull RadioGroup radioSmsFilter, @NonNull ConstraintLayout rootSecondPhone,
      @NonNull MaterialSwitch switchBatteryAlerts, @NonNull MaterialSwitch switchCallAlerts,
      @NonNull MaterialSwitch switchDailyReport, @NonNull MaterialSwitch switchDualSim,
      @NonNull MaterialSwitch switchNetworkAlerts, @NonNull MaterialSwitch switchOtpProtection,
      @NonNull TextView textSimStatus, @NonNull MaterialToolbar toolbar) {
    // Stores references only and checks nothing; the constructor is private and bind is its only
    // caller, so all eighteen lookups have already succeeded.
    this.rootView = rootView;
    this.buttonRunDiagnostics = buttonRunDiagnostics;
    this.buttonSendDailyNow = buttonSendDailyNow;
    this.editAllowedSenders = editAllowedSenders;
    this.editBlockedKeywords = editBlockedKeywords;
    this.editOtpMinutes = editOtpMinutes;
    this.editReportHour = editReportHour;
    this.radioAllSms = radioAllSms;
    this.radioAllowedOnly = radioAllowedOnly;
    this.radioOtpOnly = radioOtpOnly;
    this.radioSmsFilter = radioSmsFilter;
    this.rootSecondPhone = rootSecondPhone;
    this.switchBatteryAlerts = switchBatteryAlerts;
    this.switchCallAlerts = switchCallAlerts;
    this.switchDailyReport = switchDailyReport;
    this.switchDualSim = switchDualSim;
    this.switchNetworkAlerts = switchNetworkAlerts;
    this.switchOtpProtection = switchOtpProtection;
    this.textSimStatus = textSimStatus;
    this.toolbar = toolbar;
  }

  @NonNull
  public ConstraintLayout getRoot() {
    // Returns the root of the inflated layout, which is the object a screen displays or a parent
    // holds, while the public fields point into its subtree.
    return rootView;
  }

  @NonNull
  public static ActivitySecondPhoneBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent and attaches nothing, so the caller must place the returned root
    // somewhere itself.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivitySecondPhoneBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater is always told not to attach, so the returned View is the layout root that bind
    // expects and not the parent; when attachToParent is true, parent must be non-null because
    // addView is called on it.
    View root = inflater.inflate(R.layout.activity_second_phone, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivitySecondPhoneBinding bind(@NonNull View rootView) {
    // A missing view breaks out with its id, which is reported below.
    int id;
    // Ids are assigned before each lookup, so when a lookup yields null the break leaves id
    // holding that view's id; for example, a missing editOtpMinutes stops the scan after four
    // views were found, and the views after it are never checked.
    missingId: {
      id = R.id.buttonRunDiagnostics;
      MaterialButton buttonRunDiagnostics = ViewBindings.findChildViewById(rootView, id);
      if (buttonRunDiagnostics == null) {
        break missingId;
      }

      id = R.id.buttonSendDailyNow;
      MaterialButton buttonSendDailyNow = ViewBindings.findChildViewById(rootView, id);
      if (buttonSendDailyNow == null) {
        break missingId;
      }

      id = R.id.editAllowedSenders;
      TextInputEditText editAllowedSenders = ViewBindings.findChildViewById(rootView, id);
      if (editAllowedSenders == null) {
        break missingId;
      }

      id = R.id.editBlockedKeywords;
      TextInputEditText editBlockedKeywords = ViewBindings.findChildViewById(rootView, id);
      if (editBlockedKeywords == null) {
        break missingId;
      }

      id = R.id.editOtpMinutes;
      TextInputEditText editOtpMinutes = ViewBindings.findChildViewById(rootView, id);
      if (editOtpMinutes == null) {
        break missingId;
      }

      id = R.id.editReportHour;
      TextInputEditText editReportHour = ViewBindings.findChildViewById(rootView, id);
      if (editReportHour == null) {
        break missingId;
      }

      id = R.id.radioAllSms;
      // The radio buttons are found by searching the whole tree under rootView, so they are found
      // even when nested inside radioSmsFilter.
      MaterialRadioButton radioAllSms = ViewBindings.findChildViewById(rootView, id);
      if (radioAllSms == null) {
        break missingId;
      }

      id = R.id.radioAllowedOnly;
      MaterialRadioButton radioAllowedOnly = ViewBindings.findChildViewById(rootView, id);
      if (radioAllowedOnly == null) {
        break missingId;
      }

      id = R.id.radioOtpOnly;
      MaterialRadioButton radioOtpOnly = ViewBindings.findChildViewById(rootView, id);
      if (radioOtpOnly == null) {
        break missingId;
      }

      id = R.id.radioSmsFilter;
      RadioGroup radioSmsFilter = ViewBindings.findChildViewById(rootView, id);
      if (radioSmsFilter == null) {
        break missingId;
      }

      // Casts the root without setting id; a root of another type fails here with
      // ClassCastException rather than the missing-view error, and the switch lookups after this
      // line never run.
      ConstraintLayout rootSecondPhone = (ConstraintLayout) rootView;

      id = R.id.switchBatteryAlerts;
      MaterialSwitch switchBatteryAlerts = ViewBindings.findChildViewById(rootView, id);
      if (switchBatteryAlerts == null) {
        break missingId;
      }

      id = R.id.switchCallAlerts;
      MaterialSwitch switchCallAlerts = ViewBindings.findChildViewById(rootView, id);
      if (switchCallAlerts == null) {
        break missingId;
      }

      id = R.id.switchDailyReport;
      MaterialSwitch switchDailyReport = ViewBindings.findChildViewById(rootView, id);
      if (switchDailyReport == null) {
        break missingId;
      }

      id = R.id.switchDualSim;
      MaterialSwitch switchDualSim = ViewBindings.findChildViewById(rootView, id);
      if (switchDualSim == null) {
        break missingId;
      }

      id = R.id.switchNetworkAlerts;
      MaterialSwitch switchNetworkAlerts = ViewBindings.findChildViewById(rootView, id);
      if (switchNetworkAlerts == null) {
        break missingId;
      }

      id = R.id.switchOtpProtection;
      MaterialSwitch switchOtpProtection = ViewBindings.findChildViewById(rootView, id);
      if (switchOtpProtection == null) {
        break missingId;
      }

      id = R.id.textSimStatus;
      TextView textSimStatus = ViewBindings.findChildViewById(rootView, id);
      if (textSimStatus == null) {
        break missingId;
      }

      id = R.id.toolbar;
      // Both bindings use the same toolbar id name, but each lookup searches only the tree under
      // its own rootView, so the two cannot pick up each other's toolbar.
      MaterialToolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      // The root is cast again for the private rootView field; it and rootSecondPhone end up as
      // the same object.
      return new ActivitySecondPhoneBinding((ConstraintLayout) rootView, buttonRunDiagnostics,
          buttonSendDailyNow, editAllowedSenders, editBlockedKeywords, editOtpMinutes,
          editReportHour, radioAllSms, radioAllowedOnly, radioOtpOnly, radioSmsFilter,
          rootSecondPhone, switchBatteryAlerts, switchCallAlerts, switchDailyReport, switchDualSim,
          switchNetworkAlerts, switchOtpProtection, textSimStatus, toolbar);
    }
    // Reached only by a break, with id still set to the view that was not found; its resource name
    // goes into the exception message so the failing view can be identified.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
