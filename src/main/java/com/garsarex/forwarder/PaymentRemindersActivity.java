/*
 * Builds a PIN-guarded settings screen for license renewal reminders as a vertical list of
 * localized text rows, two switches, a status line and three buttons inside a scroll view. The
 * phone switch starts from the "local" flag in the "payment_reminders_v1" preferences, and the
 * Telegram switch starts from NotificationSettings. The status line shows the last stored send
 * result and its time from the same preferences. It is filled once after the views exist and again
 * on every resume, so results written while the screen is hidden appear on return.
 */
package com.garsarex.forwarder;

import app.ui.KeyParserAndInsetsHandler;

import app.ui2.ActionClickListener;
import ui.ToggleListener;
import ui.ClickListener;
import app.ui2.PinGuardedActivity;

import androidx.core.view.ViewCompat;

import settings.NotificationSettings;
import app.device.AppLanguage;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.google.android.material.button.MaterialButton;

import java.text.DateFormat;
import java.util.Date;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;

import com.google.android.material.materialswitch.MaterialSwitch;

/**
 * statusView is assigned only in onCreate; refreshStatus writes to it, so it must not run before
 * that.
 */
public final class PaymentRemindersActivity extends PinGuardedActivity {
   public TextView statusView;

   @Override
   public final void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      LinearLayout layout = new LinearLayout(this);
      // 1 is LinearLayout.VERTICAL, so each added view stacks below the previous one in the order
      // of the addView calls.
      layout.setOrientation(1);
      layout.setPadding(24, 24, 24, 24);
      // A ScrollView takes a single child, so all rows go into the LinearLayout, which is then
      // wrapped to let long translated texts scroll.
      ScrollView scrollView = new ScrollView(this);
      scrollView.addView(layout);
      this.setContentView(scrollView);
      KeyParserAndInsetsHandler insetsHandler = new KeyParserAndInsetsHandler(12);
      ViewCompat.setOnApplyWindowInsetsListener(scrollView, insetsHandler);
      addTextRow(layout, this, this.localize("Напоминания о продлении", "Renewal reminders", "Yenileme hatırlatmaları"));
      addTextRow(layout, this, this.localize("За 7 дней, за 3 дня и в день окончания лицензии. Проверка выполняется вместе с проверкой лицензии. После отсутствия связи приходит только ближайшее актуальное напоминание. Время считается по серверу (UTC).", "7 days before, 3 days before and on the expiry day. Checked alongside license checks. After being offline, only the most relevant reminder is delivered. Uses server time (UTC).", "Lisans bitiminden 7 gün önce, 3 gün önce ve son gün. Lisans kontrolüyle birlikte kontrol edilir. Çevrimdışı kaldıktan sonra yalnızca güncel hatırlatma gelir. Sunucu saati (UTC) kullanılır."));
      MaterialSwitch localSwitch = new MaterialSwitch(this);
      localSwitch.setText(this.localize("Уведомление на этом телефоне", "Notification on this phone", "Bu telefonda bildirim"));
      ExecutorService executor = NotificationSettings.executor;
      // Mode 0 is a private preference file; a missing "local" key reads as true, so the phone
      // switch shows on until a value has been stored.
      localSwitch.setChecked(getSharedPreferences("payment_reminders_v1", 0).getBoolean("local", true));
      localSwitch.setOnCheckedChangeListener(new ToggleListener(this, 0));
      layout.addView(localSwitch);
      addTextRow(layout, this, this.localize("Для уведомлений на телефоне нужно системное разрешение. Нажатие уведомления открывает лицензию и контакт продавца.", "Phone notifications require system permission. Tap a notification to open your license and seller contact.", "Telefon bildirimleri için sistem izni gerekir. Lisans ve satıcı bilgilerini açmak için bildirime dokunun."));
      MaterialSwitch telegramSwitch = new MaterialSwitch(this);
      telegramSwitch.setText(this.localize("Отправлять напоминания в мой Telegram", "Send reminders to my Telegram", "Telegram hesabıma hatırlatma gönder"));
      telegramSwitch.setChecked(NotificationSettings.isTelegramEnabled(this));
      telegramSwitch.setOnCheckedChangeListener(new ToggleListener(this, 1));
      layout.addView(telegramSwitch);
      addTextRow(layout, this, this.localize("Telegram выключен по умолчанию. Включая его, вы разрешаете отправлять номер лицензии, дату окончания и контакт продавца через вашего бота в текущий Chat ID — даже когда пересылка уведомлений остановлена. Если Chat ID принадлежит группе, напоминания увидит группа.", "Telegram is off by default. Enabling it allows your bot to send the license ID, expiry date and seller contact to the configured Chat ID, even when notification forwarding is stopped. If that Chat ID is a group, the group will see the reminders.", "Telegram varsayılan olarak kapalıdır. Açtığınızda botunuz lisans numarası, bitiş tarihi ve satıcı bilgisini ayarlı Chat ID’ye gönderir; bildirim iletme durmuş olsa da. Chat ID bir gruba aitse hatırlatmaları grup görür."));
      addTextRow(layout, this, this.localize("При неопределённом результате Telegram повтор не отправляется, чтобы не создать дубликат. Поэтому отдельное напоминание может не дойти. Следующий этап остаётся запланированным.", "An uncertain Telegram attempt is not retried to avoid duplicates, so an individual reminder may be missed. The next stage remains scheduled.", "Kopya oluşmaması için sonucu belirsiz Telegram gönderimi tekrarlanmaz; bu yüzden bir hatırlatma ulaşmayabilir. Sonraki aşama planlı kalır."));
      this.statusView = new TextView(this);
      layout.addView(this.statusView);
      // Passing null attributes builds the button with the default Material button style.
      MaterialButton refreshButton = new MaterialButton(this, null);
      refreshButton.setText(this.localize("Обновить статус", "Refresh status", "Durumu yenile"));
      refreshButton.setOnClickListener(new ClickListener(this, 0));
      layout.addView(refreshButton);
      MaterialButton checkButton = new MaterialButton(this, null);
      checkButton.setText(this.localize("Проверить лицензию сейчас", "Check license now", "Lisansı şimdi kontrol et"));
      checkButton.setOnClickListener(new ActionClickListener(checkButton, 5, this));
      layout.addView(checkButton);
      MaterialButton backButton = new MaterialButton(this, null);
      backButton.setText(this.localize("Назад", "Back", "Geri"));
      backButton.setOnClickListener(new ClickListener(this, 1));
      layout.addView(backButton);
      // Runs last because it writes into statusView, which is created a few lines above.
      this.refreshStatus();
   }

   @Override
   public final void onResume() {
      super.onResume();
      // refreshStatus dereferences statusView without a check, so this guard skips the refresh if
      // onCreate never got as far as creating the view.
      if (this.statusView != null) {
         this.refreshStatus();
      }
   }

   public final void refreshStatus() {
      ExecutorService executor = NotificationSettings.executor;
      SharedPreferences preferences = getSharedPreferences("payment_reminders_v1", 0);
      // Both keys are reread on every call rather than cached, so each refresh shows whatever was
      // last written.
      String result = preferences.getString("last_result", "");
      // A switch on a null String throws, so null is turned into "", which then falls to the
      // default branch.
      if (result == null) {
         result = "";
      }
      String resultText;
      switch (result) {
         case "sent":
            resultText = this.localize("Принято Telegram", "Accepted by Telegram", "Telegram tarafından kabul edildi");
            break;
         case "rejected":
            resultText = this.localize("Telegram отклонил запрос. Проверьте бота и Chat ID.", "Telegram rejected the request. Check your bot and Chat ID.", "Telegram isteği reddetti. Botu ve Chat ID’yi kontrol edin.");
            break;
         // Both "pending" and "unknown" mean the outcome was never confirmed and share one
         // message; any other stored value, including "", reads as no attempt yet.
         case "pending":
         case "unknown":
            resultText = this.localize("Результат не подтверждён. Автоповтора нет.", "Result unconfirmed. No automatic retry.", "Sonuç onaylanmadı. Otomatik tekrar yok.");
            break;
         default:
            resultText = this.localize("Попыток отправки пока нет", "No sending attempts yet", "Henüz gönderim denenmedi");
            break;
      }
      // last_at is taken as epoch milliseconds; the default 0 means no time line, e.g. last_result
      // "sent" with no last_at shows just "Accepted by Telegram".
      long at = getSharedPreferences("payment_reminders_v1", 0).getLong("last_at", 0L);
      // The time uses the device's default locale and time zone date-time format, not the app
      // language chosen in localize.
      this.statusView.setText(resultText + (at > 0L ? "\n" + DateFormat.getDateTimeInstance().format(new Date(at)) : ""));
   }

   // Picks the Russian, Turkish or (otherwise) English text for the app language.
   public final String localize(String russian, String english, String turkish) {
      // The match is exact, so a saved value such as "ru-RU" or "TR" gets the English text.
      String language = AppLanguage.getSavedLanguage(this);
      if (language.equals("ru")) {
         return russian;
      }
      if (language.equals("tr")) {
         return turkish;
      }
      return english;
   }

   /**
    * Static so any layout can take a row; the activity serves only as the view's context, and the
    * 16-pixel top and bottom padding spaces consecutive rows.
    */
   public static final void addTextRow(LinearLayout layout, PaymentRemindersActivity activity, String text) {
      TextView textView = new TextView(activity);
      textView.setText(text);
      textView.setPadding(0, 16, 0, 16);
      layout.addView(textView);
   }

}
