/*
 * Sends a licence request to the seller without a link and checks its progress. onCreate loads the
 * saved request and fills the form from it. The buttons run ActivationRequestAction with kinds 0
 * to 4, and sendRequest does the network work on a background thread. showResult then updates the
 * screen on the UI thread. isRecovery chooses the storage key, the endpoint, the titles and
 * whether the move-licence button is shown.
 */
package com.garsarex.forwarder;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.common.Localizer;
import app.device.AppLanguage;
import app.device.LicenseClient;
import app.device.LicenseResult;
import app.ui2.ActivationRequestAction;
import app.ui2.PinGuardedActivity;

import core.DeviceIdentity;

import kotlin.text.StringsKt;

import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

import settings.AppSettings;
import settings.RequestSigner;

/**
 * A licence request to the seller without an activation link: {id, customer, message}, kept in the
 * secure store, is sent, checked and, once approved, redeemed. RecoveryRequestActivity moves a licence.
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
        // The request is loaded before the form is built, so the fields can start with its values;
        // optString gives "" for a missing key.
        request = loadRequest();
        LinearLayout layout = setScreenColumn(isRecovery()
                ? localized("Восстановление лицензии", "Recover a license", "Lisansı geri yükleme")
                : localized("Запрос активации", "Request activation", "Etkinleştirme talebi"));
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
        addButton(layout, localized("Отправить запрос", "Send request", "Talebi gönder"), 0);
        addButton(layout, localized("Проверить статус", "Check status", "Durumu kontrol et"), 1);
        addButton(layout, localized("Получить лицензию", "Get the license", "Lisansı al"), 2);
        // The move-licence button, kind 3, is left out of the recovery form.
        if (!isRecovery()) {
            addButton(layout, localized("Перенести лицензию на этот телефон", "Move a license to this phone", "Lisansı bu telefona taşı"), 3);
        }
        addButton(layout, localized("Закрыть", "Close", "Kapat"), 4);
        status = addText(layout, "");
    }

    /**
     * Returning true switches the storage key, the endpoint, the titles and the buttons to the
     * recovery form.
     */
    public boolean isRecovery() {
        return false;
    }

    public String localized(String ru, String en, String tr) {
        return Localizer.pick(this, ru, en, tr);
    }

    /** Off the main thread: "create" and "status" post the request, "redeem" goes through LicenseClient. */
    public void sendRequest(String action) {
        // The id, the mode and the body are read on the UI thread before the worker starts, so the
        // thread never reads the activity's fields.
        String id = request.optString("id");
        boolean recovery = isRecovery();
        String body = request.toString();
        Context context = getApplicationContext();
        status.setText(localized("Отправка…", "Sending…", "Gönderiliyor…"));
        new Thread(() -> {
            JSONObject reply = new JSONObject();
            try {
                // Redeem sends only the id and the mode; the other actions post the whole saved
                // request.
                if (action.equals("redeem")) {
                    LicenseResult result = LicenseClient.INSTANCE.requestActivation(context, id, recovery);
                    reply.put("ok", result.success).put("error", result.errorCode);
                } else {
                    // The body is parsed into a new object, so adding "action" leaves the
                    // activity's request unchanged.
                    reply = post(context, recovery ? "/api/v2/recovery-request" : "/api/v2/activation-request", new JSONObject(body).put("action", action));
                }
            } catch (JSONException | RuntimeException e) {
                // The reply stays without "ok": a failure, and the screen can be used again.
            }
            // The lambda needs a final variable, and reply was reassigned above.
            JSONObject outcome = reply;
            runOnUiThread(() -> showResult(action, outcome));
        }, "notify-activation-request").start();
    }

    /** Posts a signed request; the reply, or a refusal {"ok": false, "error": ...} as LicenseClient gives. */
    private static JSONObject post(Context context, String path, JSONObject body) throws JSONException {
        // Without a configured server the refusal is returned without any network call.
        if (!LicenseClient.isServerConfigured()) {
            return new JSONObject().put("ok", false).put("error", "server_not_configured");
        }
        // The text is built once, so the signature is made over exactly the bytes that are posted.
        String text = body.put("device_code", DeviceIdentity.getDeviceCode(context)).put("app_version", "2.23.0").put("app_language", AppLanguage.getSavedLanguage(context)).toString();
        try {
            Request.Builder builder = new Request.Builder().url(LicenseClient.serverUrl + path).post(RequestBody.create(text, LicenseClient.jsonMediaType));
            builder.header("Accept", "application/json");
            RequestSigner.sign(builder, path, text);
            // try-with-resources closes the response, and with it the body, on every path.
            try (Response response = LicenseClient.httpClient.newCall(builder.build()).execute()) {
                ResponseBody responseBody = response.body();
                String replyText = responseBody != null ? responseBody.string() : "";
                // A blank reply is parsed as "{}", so it counts as a failure and not as an error.
                JSONObject reply = new JSONObject(StringsKt.isBlank(replyText) ? "{}" : replyText);
                // ok is true only when both the HTTP status and the server agree: a 200 with
                // {"ok":false}, or a 500 with {"ok":true}, both give false.
                return reply.put("ok", response.isSuccessful() && reply.optBoolean("ok"));
            }
        } catch (Exception e) {
            return new JSONObject().put("ok", false).put("error", "network_error");
        }
    }

    private void showResult(String action, JSONObject reply) {
        // The reply can arrive after the screen has closed, and then it is dropped.
        if (isFinishing() || isDestroyed()) {
            return;
        }
        if (!reply.optBoolean("ok")) {
            // A failure without an error code, such as an exception in the worker, is shown as
            // server_error.
            status.setText(localized("Не получилось: ", "It did not work: ", "Olmadı: ") + reply.optString("error", "server_error"));
        } else if (action.equals("redeem")) {
            // A redeemed licence opens the main screen and closes this one.
            startActivity(new Intent(this, MainActivity.class));
            finish();
        } else if (action.equals("create")) {
            status.setText(localized("Запрос отправлен. Продавец рассмотрит его; проверьте статус позже.", "Request sent. The seller will review it; check its status later.", "Talep gönderildi. Satıcı inceleyecek; durumu daha sonra kontrol edin."));
        } else {
            status.setText(localized("Статус запроса: ", "Request status: ", "Talep durumu: ") + reply.optString("status"));
        }
    }

    private void addButton(LinearLayout layout, String text, int kind) {
        // Each button gets its own ActivationRequestAction bound to this activity and its kind.
        addButton(layout, text, v -> new ActivationRequestAction(this, kind).invoke());
    }

    /** The saved request, or an empty one when none is saved or the store cannot be read. */
    private JSONObject loadRequest() {
        try {
            // Activation and recovery requests are kept under separate keys, so each form restores
            // only its own request.
            String saved = prefs.getSecureString(isRecovery() ? "recovery_request_v1" : "activation_request_v1");
            // An empty saved string means no request was saved yet, and a fresh object is used.
            return saved.isEmpty() ? new JSONObject() : new JSONObject(saved);
        } catch (JSONException | RuntimeException e) {
            return new JSONObject();
        }
    }
}
