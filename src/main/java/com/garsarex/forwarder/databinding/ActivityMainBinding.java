/*
 * Binds the main screen's layout to one object whose public final fields reference its 38
 * looked-up child views, plus the root held both as rootMain and behind getRoot. Either inflate
 * overload builds the tree from R.layout.activity_main and passes it to bind. bind can also be
 * given a tree inflated elsewhere. bind resolves each view by id in a fixed order and then calls
 * the private constructor, or throws at the first absent view. A caller therefore receives either
 * a fully populated binding or an exception. The object only holds references and keeps no other
 * state.
 */
package com.garsarex.forwarder.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.widget.NestedScrollView;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.appbar.MaterialToolbar;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.card.MaterialCardView;
import com.google.android.material.chip.Chip;
import com.google.android.material.materialswitch.MaterialSwitch;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.garsarex.forwarder.R;

/**
 * The private constructor leaves bind as the only way to obtain an instance, so all fields of one
 * instance come from a single view tree and none is null.
 */
public final class ActivityMainBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final MaterialButton buttonHomeCheckUpdates;

  @NonNull
  public final MaterialButton buttonPauseTimer;

  @NonNull
  public final MaterialButton buttonRemoteInfo;

  @NonNull
  public final MaterialButton buttonSendCompose;

  @NonNull
  public final MaterialCardView cardAppUpdate;

  @NonNull
  public final MaterialCardView cardCompose;

  @NonNull
  public final MaterialCardView cardForm;

  @NonNull
  public final MaterialCardView cardForwarding;

  @NonNull
  public final MaterialCardView cardHero;

  @NonNull
  public final MaterialCardView cardPermissions;

  @NonNull
  public final MaterialCardView cardRemoteInfo;

  @NonNull
  public final MaterialCardView cardStatus;

  @NonNull
  public final Chip chipStatus;

  @NonNull
  public final LinearLayout content;

  @NonNull
  public final TextInputEditText editComposeMessage;

  @NonNull
  public final TextInputEditText editDeviceName;

  @NonNull
  public final LinearLayout hintsContainer;

  @NonNull
  public final ImageView iconQueue;

  @NonNull
  public final ImageView imageHeroIcon;

  @NonNull
  public final ImageView imageRemoteBanner;

  @NonNull
  public final TextView labelHints;

  @NonNull
  public final TextView labelStatus;

  @NonNull
  public final TextInputLayout layoutComposeMessage;

  @NonNull
  public final TextInputLayout layoutDeviceName;

  @NonNull
  public final LinearLayout permissionsContainer;

  @NonNull
  public final ConstraintLayout rootMain;

  @NonNull
  public final NestedScrollView scrollMain;

  @NonNull
  public final View statusIndicator;

  @NonNull
  public final MaterialSwitch switchForwarding;

  @NonNull
  public final TextView textAppVersion;

  @NonNull
  public final TextView textHeroBadge;

  @NonNull
  public final TextView textHeroSubtitle;

  @NonNull
  public final TextView textHeroTitle;

  @NonNull
  public final TextView textHomeUpdateStatus;

  @NonNull
  public final TextView textPauseUntil;

  @NonNull
  public final TextView textQueueStats;

  @NonNull
  public final TextView textRemoteInfo;

  @NonNull
  public final TextView textStatus;

  @NonNull
  public final MaterialToolbar toolbar;

  private ActivityMainBinding(@NonNull ConstraintLayout rootView,
      @NonNull MaterialButton buttonHomeCheckUpdates, @NonNull MaterialButton buttonPauseTimer,
      @NonNull MaterialButton buttonRemoteInfo, @NonNull MaterialButton buttonSendCompose,
      @NonNull MaterialCardView cardAppUpdate, @NonNull MaterialCardView cardCompose,
      @NonNull MaterialCardView cardForm, @NonNull MaterialCardView cardForwarding,
      @NonNull MaterialCardView cardHero, @NonNull MaterialCardView cardPermissions,
      @NonNull MaterialCardView cardRemoteInfo, @NonNull MaterialCardView cardStatus,
      @NonNull Chip chipStatus, @NonNull LinearLayout content,
      @NonNull TextInputEditText editComposeMessage, @NonNull TextInputEditText editDeviceName,
      @NonNull LinearLayout hintsContainer, @NonNull ImageView iconQueue,
      @NonNull ImageView imageHeroIcon, @NonNull ImageView imageRemoteBanner,
      @NonNull TextView labelHints, @NonNull TextView labelStatus,
      @NonNull TextInputLayout layoutComposeMessage, @NonNull TextInputLayout layoutDeviceName,
      @NonNull LinearLayout permissionsContainer, @NonNull ConstraintLayout rootMain,
      @NonNull NestedScrollView scrollMain, @NonNull View statusIndicator,
      @NonNull MaterialSwitch switchForwarding, @NonNull TextView textAppVersion,
      @NonNull TextView textHeroBadge, @NonNull TextView textHeroSubtitle,
      @NonNull TextView textHeroTitle, @NonNull TextView textHomeUpdateStatus,
      @NonNull TextView textPauseUntil, @NonNull TextView textQueueStats,
      @NonNull TextView textRemoteInfo, @NonNull TextView textStatus,
      @NonNull MaterialToolbar toolbar) {
    this.rootView = rootView;
    this.buttonHomeCheckUpdates = buttonHomeCheckUpdates;
    this.buttonPauseTimer = buttonPauseTimer;
    this.buttonRemoteInfo = buttonRemoteInfo;
    this.buttonSendCompose = buttonSendCompose;
    this.cardAppUpdate = cardAppUpdate;
    this.cardCompose = cardCompose;
    this.cardForm = cardForm;
    this.cardForwarding = cardForwarding;
    this.cardHero = cardHero;
    this.cardPermissions = cardPermissions;
    this.cardRemoteInfo = cardRemoteInfo;
    this.cardStatus = cardStatus;
    this.chipStatus = chipStatus;
    this.content = content;
    this.editComposeMessage = editComposeMessage;
    this.editDeviceName = editDeviceName;
    this.hintsContainer = hintsContainer;
    this.iconQueue = iconQueue;
    this.imageHeroIcon = imageHeroIcon;
    this.imageRemoteBanner = imageRemoteBanner;
    this.labelHints = labelHints;
    this.labelStatus = labelStatus;
    this.layoutComposeMessage = layoutComposeMessage;
    this.layoutDeviceName = layoutDeviceName;
    this.permissionsContainer = permissionsContainer;
    this.rootMain = rootMain;
    this.scrollMain = scrollMain;
    this.statusIndicator = statusIndicator;
    this.switchForwarding = switchForwarding;
    this.textAppVersion = textAppVersion;
    this.textHeroBadge = textHeroBadge;
    this.textHeroSubtitle = textHeroSubtitle;
    this.textHeroTitle = textHeroTitle;
    this.textHomeUpdateStatus = textHomeUpdateStatus;
    this.textPauseUntil = textPauseUntil;
    this.textQueueStats = textQueueStats;
    this.textRemoteInfo = textRemoteInfo;
    this.textStatus = textStatus;
    this.toolbar = toolbar;
  }

  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityMainBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityMainBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToParent is always false here so that inflate returns the layout's own root instead of
    // parent. Passing parent still gives root LayoutParams matching that container.
    View root = inflater.inflate(R.layout.activity_main, parent, false);
    // When attachToParent is true, parent must be non-null, because addView is called on it
    // without a check.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityMainBinding bind(@NonNull View rootView) {
    // Looks up each required view; the first missing one breaks out and is reported by id.
    int id;
    // The labeled block has exactly two exits. One is the final return when all lookups succeed.
    // The other is a break, which leaves id holding the id that failed.
    missingId: {
      id = R.id.button_home_check_updates;
      // findChildViewById searches every descendant of rootView but not rootView itself, and it
      // returns null when rootView is not a ViewGroup. A non-group or childless root therefore
      // fails here, with button_home_check_updates named. If an id appears twice, the first match
      // in child order is used.
      MaterialButton buttonHomeCheckUpdates = ViewBindings.findChildViewById(rootView, id);
      if (buttonHomeCheckUpdates == null) {
        break missingId;
      }

      id = R.id.button_pause_timer;
      MaterialButton buttonPauseTimer = ViewBindings.findChildViewById(rootView, id);
      if (buttonPauseTimer == null) {
        break missingId;
      }

      id = R.id.button_remote_info;
      MaterialButton buttonRemoteInfo = ViewBindings.findChildViewById(rootView, id);
      if (buttonRemoteInfo == null) {
        break missingId;
      }

      id = R.id.button_send_compose;
      MaterialButton buttonSendCompose = ViewBindings.findChildViewById(rootView, id);
      if (buttonSendCompose == null) {
        break missingId;
      }

      id = R.id.card_app_update;
      // The result is cast to the local's declared type on assignment, so a view with this id but
      // a different class throws ClassCastException rather than being reported as missing.
      MaterialCardView cardAppUpdate = ViewBindings.findChildViewById(rootView, id);
      if (cardAppUpdate == null) {
        break missingId;
      }

      id = R.id.card_compose;
      MaterialCardView cardCompose = ViewBindings.findChildViewById(rootView, id);
      if (cardCompose == null) {
        break missingId;
      }

      id = R.id.card_form;
      MaterialCardView cardForm = ViewBindings.findChildViewById(rootView, id);
      if (cardForm == null) {
        break missingId;
      }

      id = R.id.card_forwarding;
      MaterialCardView cardForwarding = ViewBindings.findChildViewById(rootView, id);
      if (cardForwarding == null) {
        break missingId;
      }

      id = R.id.card_hero;
      MaterialCardView cardHero = ViewBindings.findChildViewById(rootView, id);
      if (cardHero == null) {
        break missingId;
      }

      id = R.id.card_permissions;
      MaterialCardView cardPermissions = ViewBindings.findChildViewById(rootView, id);
      if (cardPermissions == null) {
        break missingId;
      }

      id = R.id.card_remote_info;
      MaterialCardView cardRemoteInfo = ViewBindings.findChildViewById(rootView, id);
      if (cardRemoteInfo == null) {
        break missingId;
      }

      id = R.id.card_status;
      MaterialCardView cardStatus = ViewBindings.findChildViewById(rootView, id);
      if (cardStatus == null) {
        break missingId;
      }

      id = R.id.chip_status;
      Chip chipStatus = ViewBindings.findChildViewById(rootView, id);
      if (chipStatus == null) {
        break missingId;
      }

      id = R.id.content;
      // This R.id.content is this app's own resource id, resolved through
      // com.garsarex.forwarder.R, not the framework's android.R.id.content.
      LinearLayout content = ViewBindings.findChildViewById(rootView, id);
      if (content == null) {
        break missingId;
      }

      id = R.id.edit_compose_message;
      TextInputEditText editComposeMessage = ViewBindings.findChildViewById(rootView, id);
      if (editComposeMessage == null) {
        break missingId;
      }

      id = R.id.edit_device_name;
      TextInputEditText editDeviceName = ViewBindings.findChildViewById(rootView, id);
      if (editDeviceName == null) {
        break missingId;
      }

      id = R.id.hints_container;
      LinearLayout hintsContainer = ViewBindings.findChildViewById(rootView, id);
      if (hintsContainer == null) {
        break missingId;
      }

      id = R.id.icon_queue;
      ImageView iconQueue = ViewBindings.findChildViewById(rootView, id);
      if (iconQueue == null) {
        break missingId;
      }

      id = R.id.image_hero_icon;
      ImageView imageHeroIcon = ViewBindings.findChildViewById(rootView, id);
      if (imageHeroIcon == null) {
        break missingId;
      }

      id = R.id.image_remote_banner;
      ImageView imageRemoteBanner = ViewBindings.findChildViewById(rootView, id);
      if (imageRemoteBanner == null) {
        break missingId;
      }

      id = R.id.label_hints;
      TextView labelHints = ViewBindings.findChildViewById(rootView, id);
      if (labelHints == null) {
        break missingId;
      }

      id = R.id.label_status;
      TextView labelStatus = ViewBindings.findChildViewById(rootView, id);
      if (labelStatus == null) {
        break missingId;
      }

      id = R.id.layout_compose_message;
      TextInputLayout layoutComposeMessage = ViewBindings.findChildViewById(rootView, id);
      if (layoutComposeMessage == null) {
        break missingId;
      }

      id = R.id.layout_device_name;
      TextInputLayout layoutDeviceName = ViewBindings.findChildViewById(rootView, id);
      if (layoutDeviceName == null) {
        break missingId;
      }

      id = R.id.permissions_container;
      LinearLayout permissionsContainer = ViewBindings.findChildViewById(rootView, id);
      if (permissionsContainer == null) {
        break missingId;
      }

      // The root is taken by cast because the id lookups never match rootView itself. The cast
      // throws ClassCastException for a root that is not a ConstraintLayout, but only after the 25
      // lookups above have all succeeded.
      ConstraintLayout rootMain = (ConstraintLayout) rootView;

      id = R.id.scroll_main;
      // Matched by id anywhere below the root; how deeply it is nested does not affect the lookup.
      NestedScrollView scrollMain = ViewBindings.findChildViewById(rootView, id);
      if (scrollMain == null) {
        break missingId;
      }

      id = R.id.status_indicator;
      // Because the target type is View, this lookup can fail only through absence, never through
      // ClassCastException.
      View statusIndicator = ViewBindings.findChildViewById(rootView, id);
      if (statusIndicator == null) {
        break missingId;
      }

      id = R.id.switch_forwarding;
      MaterialSwitch switchForwarding = ViewBindings.findChildViewById(rootView, id);
      if (switchForwarding == null) {
        break missingId;
      }

      id = R.id.text_app_version;
      TextView textAppVersion = ViewBindings.findChildViewById(rootView, id);
      if (textAppVersion == null) {
        break missingId;
      }

      id = R.id.text_hero_badge;
      TextView textHeroBadge = ViewBindings.findChildViewById(rootView, id);
      if (textHeroBadge == null) {
        break missingId;
      }

      id = R.id.text_hero_subtitle;
      TextView textHeroSubtitle = ViewBindings.findChildViewById(rootView, id);
      if (textHeroSubtitle == null) {
        break missingId;
      }

      id = R.id.text_hero_title;
      TextView textHeroTitle = ViewBindings.findChildViewById(rootView, id);
      if (textHeroTitle == null) {
        break missingId;
      }

      id = R.id.text_home_update_status;
      TextView textHomeUpdateStatus = ViewBindings.findChildViewById(rootView, id);
      if (textHomeUpdateStatus == null) {
        break missingId;
      }

      id = R.id.text_pause_until;
      TextView textPauseUntil = ViewBindings.findChildViewById(rootView, id);
      if (textPauseUntil == null) {
        break missingId;
      }

      id = R.id.text_queue_stats;
      TextView textQueueStats = ViewBindings.findChildViewById(rootView, id);
      if (textQueueStats == null) {
        break missingId;
      }

      id = R.id.text_remote_info;
      TextView textRemoteInfo = ViewBindings.findChildViewById(rootView, id);
      if (textRemoteInfo == null) {
        break missingId;
      }

      id = R.id.text_status;
      TextView textStatus = ViewBindings.findChildViewById(rootView, id);
      if (textStatus == null) {
        break missingId;
      }

      id = R.id.toolbar;
      // This is the last lookup; reaching the return below means every local above is non-null.
      MaterialToolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      // rootView is cast again and passed alongside rootMain, so rootView and rootMain end up
      // holding the same object.
      return new ActivityMainBinding((ConstraintLayout) rootView, buttonHomeCheckUpdates,
          buttonPauseTimer, buttonRemoteInfo, buttonSendCompose, cardAppUpdate, cardCompose,
          cardForm, cardForwarding, cardHero, cardPermissions, cardRemoteInfo, cardStatus,
          chipStatus, content, editComposeMessage, editDeviceName, hintsContainer, iconQueue,
          imageHeroIcon, imageRemoteBanner, labelHints, labelStatus, layoutComposeMessage,
          layoutDeviceName, permissionsContainer, rootMain, scrollMain, statusIndicator,
          switchForwarding, textAppVersion, textHeroBadge, textHeroSubtitle, textHeroTitle,
          textHomeUpdateStatus, textPauseUntil, textQueueStats, textRemoteInfo, textStatus, toolbar);
    }
    // Builds the full resource name, e.g. "com.garsarex.forwarder:id/scroll_main".
    // getResourceName throws Resources.NotFoundException if the id is unknown to the resources of
    // rootView's context.
    String missingId = rootView.getResources().getResourceName(id);
    // Throwing rather than returning null means no caller ever holds a binding with an absent
    // field.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
