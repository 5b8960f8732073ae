/*
 * Binds the views of the onboarding screen layout to typed fields so activity code can use them
 * without doing its own lookups. A caller either inflates the layout through one of the inflate
 * methods, which pass the new root to bind, or passes an already inflated root straight to bind.
 * bind finds every child by resource ID in a fixed order and casts the root to ConstraintLayout.
 * It builds the instance only when every lookup succeeds; otherwise it throws, naming the first ID
 * it could not find. After that the object only holds final references, and the views belong to
 * the hierarchy they sit in.
 */
package com.garsarex.forwarder.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.widget.NestedScrollView;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.card.MaterialCardView;
import com.google.android.material.progressindicator.LinearProgressIndicator;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.garsarex.forwarder.R;

import androidx.viewbinding.ViewBindings;

/**
 * Instances come only from bind through the private constructor, so every field below has been
 * checked non-null before the object exists, and none can be reassigned.
 */
public final class ActivityOnboardingBinding {
  /**
   * Kept private and returned by getRoot; bind stores the same object in rootOnboarding.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final MaterialButton buttonBack;

  @NonNull
  public final MaterialButton buttonNext;

  @NonNull
  public final MaterialButton buttonOpenBotFather;

  @NonNull
  public final MaterialButton buttonOpenUserInfo;

  @NonNull
  public final MaterialButton buttonTestConnection;

  @NonNull
  public final MaterialCardView cardTestResult;

  /**
   * Each edit field and its TextInputLayout wrapper are separate views with separate IDs, so each
   * pair takes two independent lookups in bind.
   */
  @NonNull
  public final TextInputEditText editBotToken;

  @NonNull
  public final TextInputEditText editChatId;

  @NonNull
  public final TextInputEditText editDeviceNameOnboarding;

  @NonNull
  public final TextInputLayout layoutBotToken;

  @NonNull
  public final TextInputLayout layoutChatId;

  @NonNull
  public final TextInputLayout layoutDeviceNameOnboarding;

  @NonNull
  public final LinearLayout layoutOnboardingActions;

  @NonNull
  public final LinearLayout permissionsContainerOnboarding;

  @NonNull
  public final LinearProgressIndicator progressStep;

  /**
   * Not found by ID: bind fills it by casting the root itself, so this field and getRoot return
   * the same ConstraintLayout.
   */
  @NonNull
  public final ConstraintLayout rootOnboarding;

  @NonNull
  public final NestedScrollView scrollOnboarding;

  @NonNull
  public final LinearLayout stepChatId;

  @NonNull
  public final LinearLayout stepFinish;

  @NonNull
  public final LinearLayout stepToken;

  @NonNull
  public final LinearLayout stepWelcome;

  @NonNull
  public final TextView textStepLabel;

  @NonNull
  public final TextView textTestResult;

  /**
   * Only assigns fields, and all checks happen in bind. bind passes the arguments positionally in
   * this exact order, so any change to the parameter list must be made at that call too.
   */
  private ActivityOnboardingBinding(@NonNull ConstraintLayout rootView,
      @NonNull MaterialButton buttonBack, @NonNull MaterialButton buttonNext,
      @NonNull MaterialButton buttonOpenBotFather, @NonNull MaterialButton buttonOpenUserInfo,
      @NonNull MaterialButton buttonTestConnection, @NonNull MaterialCardView cardTestResult,
      @NonNull TextInputEditText editBotToken, @NonNull TextInputEditText editChatId,
      @NonNull TextInputEditText editDeviceNameOnboarding,
      @NonNull TextInputLayout layoutBotToken, @NonNull TextInputLayout layoutChatId,
      @NonNull TextInputLayout layoutDeviceNameOnboarding,
      @NonNull LinearLayout layoutOnboardingActions,
      @NonNull LinearLayout permissionsContainerOnboarding,
      @NonNull LinearProgressIndicator progressStep,
      @NonNull ConstraintLayout rootOnboarding, @NonNull NestedScrollView scrollOnboarding,
      @NonNull LinearLayout stepChatId, @NonNull LinearLayout stepFinish,
      @NonNull LinearLayout stepToken, @NonNull LinearLayout stepWelcome,
      @NonNull TextView textStepLabel, @NonNull TextView textTestResult) {
    this.rootView = rootView;
    this.buttonBack = buttonBack;
    this.buttonNext = buttonNext;
    this.buttonOpenBotFather = buttonOpenBotFather;
    this.buttonOpenUserInfo = buttonOpenUserInfo;
    this.buttonTestConnection = buttonTestConnection;
    this.cardTestResult = cardTestResult;
    this.editBotToken = editBotToken;
    this.editChatId = editChatId;
    this.editDeviceNameOnboarding = editDeviceNameOnboarding;
    this.layoutBotToken = layoutBotToken;
    this.layoutChatId = layoutChatId;
    this.layoutDeviceNameOnboarding = layoutDeviceNameOnboarding;
    this.layoutOnboardingActions = layoutOnboardingActions;
    this.permissionsContainerOnboarding = permissionsContainerOnboarding;
    this.progressStep = progressStep;
    this.rootOnboarding = rootOnboarding;
    this.scrollOnboarding = scrollOnboarding;
    this.stepChatId = stepChatId;
    this.stepFinish = stepFinish;
    this.stepToken = stepToken;
    this.stepWelcome = stepWelcome;
    this.textStepLabel = textStepLabel;
    this.textTestResult = textTestResult;
  }

  /**
   * The whole inflated hierarchy hangs from this view, so it is the one to attach to a window or
   * parent.
   */
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * Inflates with no parent, so the root gets no layout params from a container and stays
   * unattached until the caller places it.
   */
  @NonNull
  public static ActivityOnboardingBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * When attachToParent is true, parent must be non-null, because the root is added through
   * parent.addView.
   */
  @NonNull
  public static ActivityOnboardingBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Always inflates with attachToRoot false, so LayoutInflater returns the layout's own root
    // rather than parent, while parent, if given, still supplies layout params. Attaching is done
    // separately below, and root is what bind receives in both cases.
    View root = inflater.inflate(R.layout.activity_onboarding, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    // Lookups start from root whether or not it was attached, so attaching does not change which
    // views are found.
    return bind(root);
  }

  /**
   * Works on any already inflated view carrying these IDs, not only on one made by inflate. It
   * adds no listeners or state to the views it finds.
   */
  @NonNull
  public static ActivityOnboardingBinding bind(@NonNull View rootView) {
    // Looks up each required child view in turn; the first missing one leaves the block
    // with its ID and is reported below.
    int id;
    // Each findChildViewById result is cast to the declared local type on assignment. A view with
    // the right ID but a different class therefore throws ClassCastException instead of breaking
    // out of the block.
    missingId: {
      // id is set before each lookup so that it still holds the failing ID after a break. Example:
      // if buttonBack and buttonNext are found but buttonOpenBotFather is not, id ends as
      // R.id.buttonOpenBotFather, and that entry's name goes into the exception.
      id = R.id.buttonBack;
      MaterialButton buttonBack = ViewBindings.findChildViewById(rootView, id);
      if (buttonBack == null) {
        break missingId;
      }

      id = R.id.buttonNext;
      MaterialButton buttonNext = ViewBindings.findChildViewById(rootView, id);
      if (buttonNext == null) {
        break missingId;
      }

      id = R.id.buttonOpenBotFather;
      MaterialButton buttonOpenBotFather = ViewBindings.findChildViewById(rootView, id);
      if (buttonOpenBotFather == null) {
        break missingId;
      }

      id = R.id.buttonOpenUserInfo;
      MaterialButton buttonOpenUserInfo = ViewBindings.findChildViewById(rootView, id);
      if (buttonOpenUserInfo == null) {
        break missingId;
      }

      id = R.id.buttonTestConnection;
      MaterialButton buttonTestConnection = ViewBindings.findChildViewById(rootView, id);
      if (buttonTestConnection == null) {
        break missingId;
      }

      id = R.id.cardTestResult;
      MaterialCardView cardTestResult = ViewBindings.findChildViewById(rootView, id);
      if (cardTestResult == null) {
        break missingId;
      }

      id = R.id.editBotToken;
      TextInputEditText editBotToken = ViewBindings.findChildViewById(rootView, id);
      if (editBotToken == null) {
        break missingId;
      }

      id = R.id.editChatId;
      TextInputEditText editChatId = ViewBindings.findChildViewById(rootView, id);
      if (editChatId == null) {
        break missingId;
      }

      id = R.id.editDeviceNameOnboarding;
      TextInputEditText editDeviceNameOnboarding = ViewBindings.findChildViewById(rootView, id);
      if (editDeviceNameOnboarding == null) {
        break missingId;
      }

      id = R.id.layoutBotToken;
      TextInputLayout layoutBotToken = ViewBindings.findChildViewById(rootView, id);
      if (layoutBotToken == null) {
        break missingId;
      }

      id = R.id.layoutChatId;
      TextInputLayout layoutChatId = ViewBindings.findChildViewById(rootView, id);
      if (layoutChatId == null) {
        break missingId;
      }

      id = R.id.layoutDeviceNameOnboarding;
      TextInputLayout layoutDeviceNameOnboarding = ViewBindings.findChildViewById(rootView, id);
      if (layoutDeviceNameOnboarding == null) {
        break missingId;
      }

      id = R.id.layoutOnboardingActions;
      LinearLayout layoutOnboardingActions = ViewBindings.findChildViewById(rootView, id);
      if (layoutOnboardingActions == null) {
        break missingId;
      }

      id = R.id.permissionsContainerOnboarding;
      LinearLayout permissionsContainerOnboarding = ViewBindings.findChildViewById(rootView, id);
      if (permissionsContainerOnboarding == null) {
        break missingId;
      }

      id = R.id.progressStep;
      LinearProgressIndicator progressStep = ViewBindings.findChildViewById(rootView, id);
      if (progressStep == null) {
        break missingId;
      }

      // Taken from the root by cast rather than by lookup. A root that is not a ConstraintLayout
      // throws ClassCastException here, but only after the fifteen lookups above have passed.
      ConstraintLayout rootOnboarding = (ConstraintLayout) rootView;

      id = R.id.scrollOnboarding;
      NestedScrollView scrollOnboarding = ViewBindings.findChildViewById(rootView, id);
      if (scrollOnboarding == null) {
        break missingId;
      }

      id = R.id.stepChatId;
      LinearLayout stepChatId = ViewBindings.findChildViewById(rootView, id);
      if (stepChatId == null) {
        break missingId;
      }

      id = R.id.stepFinish;
      LinearLayout stepFinish = ViewBindings.findChildViewById(rootView, id);
      if (stepFinish == null) {
        break missingId;
      }

      id = R.id.stepToken;
      LinearLayout stepToken = ViewBindings.findChildViewById(rootView, id);
      if (stepToken == null) {
        break missingId;
      }

      id = R.id.stepWelcome;
      LinearLayout stepWelcome = ViewBindings.findChildViewById(rootView, id);
      if (stepWelcome == null) {
        break missingId;
      }

      id = R.id.textStepLabel;
      TextView textStepLabel = ViewBindings.findChildViewById(rootView, id);
      if (textStepLabel == null) {
        break missingId;
      }

      id = R.id.textTestResult;
      TextView textTestResult = ViewBindings.findChildViewById(rootView, id);
      if (textTestResult == null) {
        break missingId;
      }

      // Reached only when all twenty-two lookups succeeded. The root is cast again for the
      // rootView parameter, so rootView and rootOnboarding end up as the same object.
      return new ActivityOnboardingBinding((ConstraintLayout) rootView, buttonBack, buttonNext,
          buttonOpenBotFather, buttonOpenUserInfo, buttonTestConnection, cardTestResult,
          editBotToken, editChatId, editDeviceNameOnboarding, layoutBotToken, layoutChatId,
          layoutDeviceNameOnboarding, layoutOnboardingActions, permissionsContainerOnboarding,
          progressStep, rootOnboarding, scrollOnboarding, stepChatId, stepFinish, stepToken,
          stepWelcome, textStepLabel, textTestResult);
    }
    // getResourceName turns the numeric ID into its package:type/entry name, so the message points
    // at the layout entry rather than at a raw number.
    String missingId = rootView.getResources().getResourceName(id);
    // The failure surfaces as NullPointerException. No binding is partly built, because the
    // constructor has not run.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
