/*
 * Binds the PIN lock screen layout to typed fields: ten digit buttons, a backspace button, a
 * biometric button, six plain views named dot1 to dot6, a keypad grid, error and subtitle texts,
 * and a toolbar. inflate produces the layout's root and passes it to bind. bind finds each child
 * by ID in a fixed order and builds the instance only if every one is present; otherwise it throws
 * with the name of the first ID it could not find. The root must be a ConstraintLayout, and it is
 * exposed both through getRoot and through rootPinLock.
 */
package com.garsarex.forwarder.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.google.android.material.appbar.MaterialToolbar;
import com.google.android.material.button.MaterialButton;
import com.garsarex.forwarder.R;

import androidx.viewbinding.ViewBindings;

/**
 * Constructed only by bind, so all twenty-five fields are non-null and fixed for the life of the
 * object.
 */
public final class ActivityPinLockBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * Each digit key has its own field rather than a slot in an array, so code that wires the keypad
   * has to name all ten. bind looks them up in order from btnKey0 to btnKey9.
   */
  @NonNull
  public final MaterialButton btnKey0;

  @NonNull
  public final MaterialButton btnKey1;

  @NonNull
  public final MaterialButton btnKey2;

  @NonNull
  public final MaterialButton btnKey3;

  @NonNull
  public final MaterialButton btnKey4;

  @NonNull
  public final MaterialButton btnKey5;

  @NonNull
  public final MaterialButton btnKey6;

  @NonNull
  public final MaterialButton btnKey7;

  @NonNull
  public final MaterialButton btnKey8;

  @NonNull
  public final MaterialButton btnKey9;

  @NonNull
  public final MaterialButton btnKeyBackspace;

  @NonNull
  public final MaterialButton buttonUseBiometric;

  /**
   * Typed as plain View, so bind checks only that some view with this ID exists, not its class.
   * Any widget type in the layout satisfies the lookup.
   */
  @NonNull
  public final View dot1;

  @NonNull
  public final View dot2;

  @NonNull
  public final View dot3;

  @NonNull
  public final View dot4;

  @NonNull
  public final View dot5;

  @NonNull
  public final View dot6;

  /**
   * The key buttons are looked up from the root, not from this grid. They are found wherever they
   * sit under the root, and the grid is bound as just another child.
   */
  @NonNull
  public final GridLayout gridKeypad;

  @NonNull
  public final LinearLayout layoutPinDots;

  @NonNull
  public final ConstraintLayout rootPinLock;

  @NonNull
  public final TextView textPinError;

  @NonNull
  public final TextView textPinSubtitle;

  @NonNull
  public final MaterialToolbar toolbar;

  /**
   * The parameter order must match the positional arguments in bind's constructor call.
   */
  private ActivityPinLockBinding(@NonNull ConstraintLayout rootView,
      @NonNull MaterialButton btnKey0, @NonNull MaterialButton btnKey1,
      @NonNull MaterialButton btnKey2, @NonNull MaterialButton btnKey3,
      @NonNull MaterialButton btnKey4, @NonNull MaterialButton btnKey5,
      @NonNull MaterialButton btnKey6, @NonNull MaterialButton btnKey7,
      @NonNull MaterialButton btnKey8, @NonNull MaterialButton btnKey9,
      @NonNull MaterialButton btnKeyBackspace, @NonNull MaterialButton buttonUseBiometric,
      @NonNull View dot1, @NonNull View dot2, @NonNull View dot3, @NonNull View dot4,
      @NonNull View dot5, @NonNull View dot6, @NonNull GridLayout gridKeypad,
      @NonNull LinearLayout layoutPinDots, @NonNull ConstraintLayout rootPinLock,
      @NonNull TextView textPinError, @NonNull TextView textPinSubtitle,
      @NonNull MaterialToolbar toolbar) {
    this.rootView = rootView;
    this.btnKey0 = btnKey0;
    this.btnKey1 = btnKey1;
    this.btnKey2 = btnKey2;
    this.btnKey3 = btnKey3;
    this.btnKey4 = btnKey4;
    this.btnKey5 = btnKey5;
    this.btnKey6 = btnKey6;
    this.btnKey7 = btnKey7;
    this.btnKey8 = btnKey8;
    this.btnKey9 = btnKey9;
    this.btnKeyBackspace = btnKeyBackspace;
    this.buttonUseBiometric = buttonUseBiometric;
    this.dot1 = dot1;
    this.dot2 = dot2;
    this.dot3 = dot3;
    this.dot4 = dot4;
    this.dot5 = dot5;
    this.dot6 = dot6;
    this.gridKeypad = gridKeypad;
    this.layoutPinDots = layoutPinDots;
    this.rootPinLock = rootPinLock;
    this.textPinError = textPinError;
    this.textPinSubtitle = textPinSubtitle;
    this.toolbar = toolbar;
  }

  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * Same as the three-argument form with no parent and without attaching.
   */
  @NonNull
  public static ActivityPinLockBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityPinLockBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates detached, then adds the root to parent if asked, so bind always receives the
    // layout's own root. With attachToParent true, parent must be non-null.
    View root = inflater.inflate(R.layout.activity_pin_lock, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Accepts a root inflated elsewhere, as long as every ID below sits somewhere under it.
   */
  @NonNull
  public static ActivityPinLockBinding bind(@NonNull View rootView) {
    // Looks up each required child view in turn; the first missing one leaves the block
    // with its ID and is reported below.
    int id;
    missingId: {
      // Trace: if btnKey0 to btnKey9 are found but btnKeyBackspace is not, id holds
      // R.id.btnKeyBackspace at the break, and its resource name ends up in the exception message.
      id = R.id.btnKey0;
      MaterialButton btnKey0 = ViewBindings.findChildViewById(rootView, id);
      if (btnKey0 == null) {
        break missingId;
      }

      id = R.id.btnKey1;
      MaterialButton btnKey1 = ViewBindings.findChildViewById(rootView, id);
      if (btnKey1 == null) {
        break missingId;
      }

      id = R.id.btnKey2;
      MaterialButton btnKey2 = ViewBindings.findChildViewById(rootView, id);
      if (btnKey2 == null) {
        break missingId;
      }

      id = R.id.btnKey3;
      MaterialButton btnKey3 = ViewBindings.findChildViewById(rootView, id);
      if (btnKey3 == null) {
        break missingId;
      }

      id = R.id.btnKey4;
      MaterialButton btnKey4 = ViewBindings.findChildViewById(rootView, id);
      if (btnKey4 == null) {
        break missingId;
      }

      id = R.id.btnKey5;
      MaterialButton btnKey5 = ViewBindings.findChildViewById(rootView, id);
      if (btnKey5 == null) {
        break missingId;
      }

      id = R.id.btnKey6;
      MaterialButton btnKey6 = ViewBindings.findChildViewById(rootView, id);
      if (btnKey6 == null) {
        break missingId;
      }

      id = R.id.btnKey7;
      MaterialButton btnKey7 = ViewBindings.findChildViewById(rootView, id);
      if (btnKey7 == null) {
        break missingId;
      }

      id = R.id.btnKey8;
      MaterialButton btnKey8 = ViewBindings.findChildViewById(rootView, id);
      if (btnKey8 == null) {
        break missingId;
      }

      id = R.id.btnKey9;
      MaterialButton btnKey9 = ViewBindings.findChildViewById(rootView, id);
      if (btnKey9 == null) {
        break missingId;
      }

      id = R.id.btnKeyBackspace;
      MaterialButton btnKeyBackspace = ViewBindings.findChildViewById(rootView, id);
      if (btnKeyBackspace == null) {
        break missingId;
      }

      id = R.id.buttonUseBiometric;
      MaterialButton buttonUseBiometric = ViewBindings.findChildViewById(rootView, id);
      if (buttonUseBiometric == null) {
        break missingId;
      }

      id = R.id.dot1;
      View dot1 = ViewBindings.findChildViewById(rootView, id);
      if (dot1 == null) {
        break missingId;
      }

      id = R.id.dot2;
      View dot2 = ViewBindings.findChildViewById(rootView, id);
      if (dot2 == null) {
        break missingId;
      }

      id = R.id.dot3;
      View dot3 = ViewBindings.findChildViewById(rootView, id);
      if (dot3 == null) {
        break missingId;
      }

      id = R.id.dot4;
      View dot4 = ViewBindings.findChildViewById(rootView, id);
      if (dot4 == null) {
        break missingId;
      }

      id = R.id.dot5;
      View dot5 = ViewBindings.findChildViewById(rootView, id);
      if (dot5 == null) {
        break missingId;
      }

      id = R.id.dot6;
      View dot6 = ViewBindings.findChildViewById(rootView, id);
      if (dot6 == null) {
        break missingId;
      }

      id = R.id.gridKeypad;
      GridLayout gridKeypad = ViewBindings.findChildViewById(rootView, id);
      if (gridKeypad == null) {
        break missingId;
      }

      id = R.id.layoutPinDots;
      LinearLayout layoutPinDots = ViewBindings.findChildViewById(rootView, id);
      if (layoutPinDots == null) {
        break missingId;
      }

      // Taken from the root by cast. A root that is not a ConstraintLayout throws
      // ClassCastException here, after the twenty earlier lookups have passed.
      ConstraintLayout rootPinLock = (ConstraintLayout) rootView;

      id = R.id.textPinError;
      TextView textPinError = ViewBindings.findChildViewById(rootView, id);
      if (textPinError == null) {
        break missingId;
      }

      id = R.id.textPinSubtitle;
      TextView textPinSubtitle = ViewBindings.findChildViewById(rootView, id);
      if (textPinSubtitle == null) {
        break missingId;
      }

      // R.id.toolbar is an ID name also used by the privacy layout. The search runs only under
      // this rootView, so only this hierarchy's toolbar can match.
      id = R.id.toolbar;
      MaterialToolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      // Reached only after all twenty-three lookups succeed. The root is cast again for rootView,
      // the same object as rootPinLock.
      return new ActivityPinLockBinding((ConstraintLayout) rootView, btnKey0, btnKey1, btnKey2,
          btnKey3, btnKey4, btnKey5, btnKey6, btnKey7, btnKey8, btnKey9, btnKeyBackspace,
          buttonUseBiometric, dot1, dot2, dot3, dot4, dot5, dot6, gridKeypad, layoutPinDots,
          rootPinLock, textPinError, textPinSubtitle, toolbar);
    }
    // The message names only the first missing ID; the IDs after it are never checked.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
