/*
 * Binds the views of the quiet-hours layout to typed final fields, so callers reach each view
 * without repeated lookups. Both inflate overloads build the view tree and pass it to bind, and
 * bind can also be called on a tree inflated elsewhere. Bind finds every required child by id and
 * throws if one is absent, so every instance it returns holds all nine public views, none of them
 * null.
 */
package com.garsarex.forwarder.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.widget.NestedScrollView;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.appbar.MaterialToolbar;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.materialswitch.MaterialSwitch;
import com.garsarex.forwarder.R;

public final class ActivityQuietHoursBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final MaterialButton buttonEndTime;

  @NonNull
  public final MaterialButton buttonPickApps;

  @NonNull
  public final MaterialButton buttonStartTime;

  /**
   * This is not a child lookup: bind sets it to the same object as rootView.
   */
  @NonNull
  public final ConstraintLayout rootQuiet;

  @NonNull
  public final NestedScrollView scrollQuiet;

  @NonNull
  public final MaterialSwitch switchEnabled;

  @NonNull
  public final TextView textSelectedApps;

  @NonNull
  public final TextView textWindow;

  @NonNull
  public final MaterialToolbar toolbar;

  private ActivityQuietHoursBinding(@NonNull ConstraintLayout rootView,
      @NonNull MaterialButton buttonEndTime, @NonNull MaterialButton buttonPickApps,
      @NonNull MaterialButton buttonStartTime, @NonNull ConstraintLayout rootQuiet,
      @NonNull NestedScrollView scrollQuiet, @NonNull MaterialSwitch switchEnabled,
      @NonNull TextView textSelectedApps, @NonNull TextView textWindow,
      @NonNull MaterialToolbar toolbar) {
    // Stores references only and checks nothing; the constructor is private and bind is its only
    // caller, so every view has already been found.
    this.rootView = rootView;
    this.buttonEndTime = buttonEndTime;
    this.buttonPickApps = buttonPickApps;
    this.buttonStartTime = buttonStartTime;
    this.rootQuiet = rootQuiet;
    this.scrollQuiet = scrollQuiet;
    this.switchEnabled = switchEnabled;
    this.textSelectedApps = textSelectedApps;
    this.textWindow = textWindow;
    this.toolbar = toolbar;
  }

  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityQuietHoursBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent and attaches nothing, so the caller must add the returned root to a
    // container itself.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityQuietHoursBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false keeps the return value the layout's own root rather than the parent, while the
    // parent still supplies layout params; attaching is done by hand below, so attachToParent true
    // needs a non-null parent.
    View root = inflater.inflate(R.layout.activity_quiet_hours, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityQuietHoursBinding bind(@NonNull View rootView) {
    // A missing view breaks out with its id, which is reported below.
    int id;
    // Each step stores the id before its lookup, so a null result breaks out with id naming
    // exactly that view; the first missing view ends the scan and later ones are not checked.
    missingId: {
      id = R.id.buttonEndTime;
      MaterialButton buttonEndTime = ViewBindings.findChildViewById(rootView, id);
      if (buttonEndTime == null) {
        break missingId;
      }

      id = R.id.buttonPickApps;
      MaterialButton buttonPickApps = ViewBindings.findChildViewById(rootView, id);
      if (buttonPickApps == null) {
        break missingId;
      }

      id = R.id.buttonStartTime;
      MaterialButton buttonStartTime = ViewBindings.findChildViewById(rootView, id);
      if (buttonStartTime == null) {
        break missingId;
      }

      // Casts the root itself without updating id, so a root that is not a ConstraintLayout throws
      // ClassCastException here rather than the missing-view error.
      ConstraintLayout rootQuiet = (ConstraintLayout) rootView;

      id = R.id.scrollQuiet;
      NestedScrollView scrollQuiet = ViewBindings.findChildViewById(rootView, id);
      if (scrollQuiet == null) {
        break missingId;
      }

      id = R.id.switchEnabled;
      MaterialSwitch switchEnabled = ViewBindings.findChildViewById(rootView, id);
      if (switchEnabled == null) {
        break missingId;
      }

      id = R.id.textSelectedApps;
      TextView textSelectedApps = ViewBindings.findChildViewById(rootView, id);
      if (textSelectedApps == null) {
        break missingId;
      }

      id = R.id.textWindow;
      TextView textWindow = ViewBindings.findChildViewById(rootView, id);
      if (textWindow == null) {
        break missingId;
      }

      id = R.id.toolbar;
      MaterialToolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      return new ActivityQuietHoursBinding((ConstraintLayout) rootView, buttonEndTime,
          buttonPickApps, buttonStartTime, rootQuiet, scrollQuiet, switchEnabled, textSelectedApps,
          textWindow, toolbar);
    }
    // Turns the numeric id into its full resource name, ending in id/toolbar when the toolbar is
    // the missing view, so the message names the view rather than a number.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
