package com.garsarex.forwarder;

import android.content.Intent;
import android.os.Bundle;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.common.Localizer;
import app.device.LicenseClient;
import app.device.LicenseResult;
import app.ui2.ActivationRequestAction;
import app.ui2.PinGuardedActivity;
import app.ui2.UiFactory;

import com.google.android.material.button.MaterialButton;

import org.json.JSONException;
import org.json.JSONObject;

import settings.AppSettings;

/**
 * A licence request to the seller, for a user without an activation link: the request
 * {id, customer, message} is kept in the secure store under "activation_request_v1" and can be
 * sent, checked and, once the seller approved it, redeemed. RecoveryRequestActivity is the same
 * screen for moving a licence to this phone.
 */
public class ActivationRequestActivity extends PinGuardedActivity {
    public static final int DEFAULT_MODE = 0;

    /** The current request; it has an "id" once it was created and saved. */
    public JSONObject request = new JSONObject();
    public EditText name;
    public EditText note;
    public TextView status;
    public AppSettings prefs;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        prefs = new AppSettings(this);
        request = loadRequest();
        LinearLayout layout = setScreenColumn(isRecovery()
                ? localized("Восстановление лицензии", "Recover a license", "Lisansı geri yükleme")
                : localized("Запрос активации", "Request activation", "Etkinleştirme talebi"));
        int padding = UiFactory.dp(this, 16);

        name = new EditText(this);
        name.setHint(localized("Ваше имя", "Your name", "Adınız"));
        name.setText(request.optString("customer"));
        layout.addView(name);
        note = new EditText(this);
        note.setHint(isRecovery()
                ? localized("Что случилось (обязательно)", "What happened (required)", "Ne oldu (zorunlu)")
                : localized("Сообщение продавцу", "Message to the seller", "Satıcıya mesaj"));
        note.setText(request.optString("message"));
        layout.addView(note);

        status = new TextView(this);
        status.setPadding(0, padding / 2, 0, padding / 2);
        addButton(layout, localized("Отправить запрос", "Send request", "Talebi gönder"), 0);
        addButton(layout, localized("Проверить статус", "Check status", "Durumu kontrol et"), 1);
        addButton(layout, localized("Получить лицензию", "Get the license", "Lisansı al"), 2);
        if (!isRecovery()) {
            addButton(layout, localized("Перенести лицензию на этот телефон", "Move a license to this phone", "Lisansı bu telefona taşı"), 3);
        }
        addButton(layout, localized("Закрыть", "Close", "Kapat"), 4);
        layout.addView(status);
    }

    public boolean isRecovery() {
        return false;
    }

    public String localized(String ru, String en, String tr) {
        return Localizer.pick(this, ru, en, tr);
    }

    /**
     * Sends the request: "redeem" asks the licence server for the licence the seller approved;
     * "create" and "status" go to the seller's request service, which this version does not
     * reach yet, and say so.
     */
    public void sendRequest(String action) {
        if (!action.equals("redeem")) {
            status.setText(localized("Отправка запросов продавцу пока не подключена.", "Sending requests to the seller is not connected yet.", "Satıcıya talep gönderme henüz bağlı değil."));
            return;
        }
        String id = request.optString("id");
        boolean recovery = isRecovery();
        status.setText(localized("Отправка…", "Sending…", "Gönderiliyor…"));
        new Thread(() -> {
            LicenseResult result;
            try {
                result = LicenseClient.INSTANCE.requestActivation(getApplicationContext(), id, recovery);
            } catch (JSONException e) {
                result = new LicenseResult("network_error", false);
            }
            LicenseResult outcome = result;
            runOnUiThread(() -> showResult(outcome));
        }, "notify-activation-request").start();
    }

    private void showResult(LicenseResult result) {
        if (isFinishing() || isDestroyed()) {
            return;
        }
        if (result.success) {
            startActivity(new Intent(this, MainActivity.class));
            finish();
            return;
        }
        status.setText(localized("Не получилось: ", "It did not work: ", "Olmadı: ") + result.errorCode);
    }

    private void addButton(LinearLayout layout, String text, int kind) {
        MaterialButton button = new MaterialButton(this);
        button.setText(text);
        button.setOnClickListener(v -> new ActivationRequestAction(this, kind).invoke());
        layout.addView(button);
    }

    /** The saved request, or an empty one when none is saved or the store cannot be read. */
    private JSONObject loadRequest() {
        try {
            String saved = prefs.getSecureString(isRecovery() ? "recovery_request_v1" : "activation_request_v1");
            return saved.isEmpty() ? new JSONObject() : new JSONObject(saved);
        } catch (JSONException | RuntimeException e) {
            return new JSONObject();
        }
    }
}
