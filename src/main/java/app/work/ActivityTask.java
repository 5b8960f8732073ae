/*
 * Runs one of four small jobs chosen by kind, reading its inputs from four untyped slots. Kind 0
 * cancels a work id on every given scheduler and then reschedules eligible work through
 * Schedulers.scheduleWork; ExecutionNotifier builds this kind. Kind 1 checks the stored consent
 * versions and the link token, asks the license server for an activation preview, and hands the
 * result or null to ActivationPreviewTask on the UI thread. Kind 2 applies a finished activation
 * result to ActivationLinkActivity, and any other kind decides whether a support ticket poll
 * repeats or the ticket opens.
 */
package app.work;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.TextView;

import androidx.work.impl.WorkDatabase;

import com.google.android.material.button.MaterialButton;
import kotlin.jvm.internal.Intrinsics;
import com.garsarex.forwarder.ActivationLinkActivity;
import com.garsarex.forwarder.MainActivity;
import com.garsarex.forwarder.SupportTicketsActivity;

import device.ActivationPreview;
import app.device.LicenseResult;
import app.device.AppLanguage;
import app.device.LicenseClient;

import java.util.Iterator;
import java.util.List;
import java.util.regex.Pattern;

import org.json.JSONObject;

public final class ActivityTask implements Runnable {
    /**
     * Selects the branch in run: 0, 1 and 2 have their own cases, and every other value falls to
     * the support ticket case.
     */
    public final int kind;
    /**
     * What the four slots hold depends on kind, and run casts them without checks. A wrong type
     * for a kind therefore fails with ClassCastException when the task runs, not when it is built.
     */
    public final Object primary;
    public final Object secondary;
    public final Object tertiary;
    public final Object quaternary;

    /**
     * kind comes last in the arguments although it is stored first, and the slot order must match
     * the casts in the chosen case of run.
     */
    public ActivityTask(Object primary, Object secondary, Object tertiary, Object quaternary, int kind) {
        this.kind = kind;
        this.primary = primary;
        this.secondary = secondary;
        this.tertiary = tertiary;
        this.quaternary = quaternary;
    }

    @Override // java.lang.Runnable
    public final void run() {
        // Stays 1 only while all three stored versions match; any mismatch sets it to 0, and then
        // no request is sent.
        int flag = 1;
        // Stays null unless the kind 1 request yields a parsed preview, and this value is what
        // ActivationPreviewTask receives.
        ActivationPreview preview = null;
        switch (this.kind) {
            case 0: {
                // The slots are the scheduler list, the work id, the configuration and the
                // database, in the order ExecutionNotifier passes them.
                List schedulers = (List) this.primary;
                Iterator iterator = ((Iterable) schedulers).iterator();
                // Every scheduler is told to cancel the work spec id before scheduleWork runs, so
                // rescheduling comes only after all of them have handled the cancel.
                while (iterator.hasNext()) {
                    ((androidx.work.impl.Scheduler) iterator.next()).cancel(((androidx.work.impl.model.WorkGenerationalId) this.secondary).getWorkSpecId());
                }
                // The same list is passed on, and scheduleWork returns at once when it is empty.
                Schedulers.scheduleWork((androidx.work.Configuration) this.tertiary, (WorkDatabase) this.quaternary, schedulers);
                return;
            }
            case 1: {
                // The slots are the activity, the link token, the button and the error text view;
                // the last three go unchanged to ActivationPreviewTask.
                ActivationLinkActivity content = (ActivationLinkActivity) primary;
                String token = (String) secondary;
                MaterialButton button = (MaterialButton) tertiary;
                TextView errorText = (TextView) quaternary;
                LicenseClient licenseClient = LicenseClient.INSTANCE;
                Context applicationContext = content.getApplicationContext();
                Intrinsics.checkNotNullExpressionValue(applicationContext, "getApplicationContext(...)");
                // The version checks and the network call both hold the LicenseClient lock, so
                // they are serialized with other code synchronized on that instance. The UI post
                // happens only after the lock is released.
                synchronized (licenseClient) {
                    SharedPreferences preferences = (SharedPreferences) new settings.AppSettings(applicationContext).preferences;
                    // A preview is only requested once all three documents were accepted in version 1.2.
                    String noticeVersion = preferences.getString("privacy_notice_read_version", "");
                    // A null from getString becomes "", and a missing key also yields "", which
                    // fails the comparison. Example: notice and consent at the expected version
                    // but terms never stored gives "" at the third check and flag 0.
                    if ((noticeVersion == null ? "" : noticeVersion).equals("1.2")) {
                        String consentVersion = preferences.getString("privacy_consent_version", "");
                        if ((consentVersion == null ? "" : consentVersion).equals("1.2")) {
                            String termsVersion = preferences.getString("terms_accepted_version", "");
                            if (!(termsVersion == null ? "" : termsVersion).equals("1.2")) {
                                flag = 0;
                            }
                        } else {
                            flag = 0;
                        }
                    } else {
                        flag = 0;
                    }
                    // Both gates must pass: the consents must match and a server must be
                    // configured. Otherwise preview stays null, and the UI still gets a task.
                    if (flag != 0 && LicenseClient.isServerConfigured()) {
                        // matches() tests the whole token, so it must be exactly 64 lowercase hex
                        // characters; a 63-character token or one with uppercase letters skips the
                        // request. The match runs outside the try, so token must not be null here.
                        if (Pattern.compile("[a-f0-9]{64}").matcher(token).matches()) {
                            try {
                                // The same body string is both sent and handed to
                                // RequestSigner.sign, so the two always agree.
                                String body = new JSONObject().put("action", "preview").put("token", token)
                                        .put("session_token", kotlin.text.StringsKt.repeat("0", 64))
                                        .put("device_code", core.DeviceIdentity.getDeviceCode(applicationContext))
                                        .put("device_public_key", core.CoreUtils.getDevicePublicKey()).put("app_version", "2.23.0")
                                        .put("app_language", AppLanguage.getSavedLanguage(applicationContext))
                                        .toString();
                                Intrinsics.checkNotNullExpressionValue(body, "toString(...)");
                                okhttp3.Request.Builder requestBuilder = new okhttp3.Request.Builder();
                                requestBuilder.url(LicenseClient.serverUrl + "/api/v2/activate-link");
                                requestBuilder.method("POST", okhttp3.RequestBody.create(body, LicenseClient.jsonMediaType));
                                requestBuilder.header("Accept", "application/json");
                                // Signing gets the builder after the URL, method and Accept header
                                // are set and before build(), so anything it adds ends up in the
                                // built request.
                                settings.RequestSigner.sign(requestBuilder, "/api/v2/activate-link", body);
                                okhttp3.OkHttpClient httpClient = LicenseClient.httpClient;
                                okhttp3.Request request = requestBuilder.build();
                                // execute() blocks until the server answers. Network failures
                                // throw here and land in the outer catch, which leaves preview
                                // null.
                                okhttp3.Response response = httpClient.newCall(request).execute();
                                ActivationPreview parsed = null;
                                Throwable failure = null;
                                // The response is always closed, keeping the body failure as the primary one.
                                try {
                                    okhttp3.ResponseBody responseBody = response.body();
                                    String text = responseBody != null ? responseBody.string() : null;
                                    if (text == null) {
                                        text = "";
                                    }
                                    // Blank text, including a missing body, becomes "{}" so that
                                    // parsing an empty reply does not throw; that reply then lacks
                                    // preview and gives null. Text that is not JSON still throws
                                    // and is caught below.
                                    String json = kotlin.text.StringsKt.isBlank(text) ? "{}" : text;
                                    JSONObject jSONObject = new JSONObject(json);
                                    // parsed is built only when response.isSuccessful() holds and preview is
                                    // true; otherwise it stays null.
                                    if (response.isSuccessful() && jSONObject.optBoolean("preview")) {
                                        // A missing operator object becomes an empty one, so the
                                        // operator name and contact fall back to "" instead of
                                        // failing.
                                        JSONObject operator = jSONObject.optJSONObject("operator");
                                        if (operator == null) {
                                            operator = new JSONObject();
                                        }
                                        // optString returns "" for absent keys, so a preview with
                                        // no customer, contact_masked or order_ref still builds,
                                        // with empty strings.
                                        String customer = jSONObject.optString("customer");
                                        Intrinsics.checkNotNullExpressionValue(customer, "optString(...)");
                                        String contactMasked = jSONObject.optString("contact_masked");
                                        Intrinsics.checkNotNullExpressionValue(contactMasked, "optString(...)");
                                        String orderRef = jSONObject.optString("order_ref");
                                        Intrinsics.checkNotNullExpressionValue(orderRef, "optString(...)");
                                        // legal_name wins when present, and brand_name is read
                                        // only as its fallback. Example: {"brand_name":"B"} gives
                                        // "B", while {"legal_name":"L","brand_name":"B"} gives
                                        // "L".
                                        String operatorName = operator.optString("legal_name", operator.optString("brand_name"));
                                        Intrinsics.checkNotNullExpressionValue(operatorName, "optString(...)");
                                        String operatorContact = operator.optString("contact");
                                        Intrinsics.checkNotNullExpressionValue(operatorContact, "optString(...)");
                                        parsed = new ActivationPreview(customer, contactMasked, orderRef, operatorName, operatorContact, jSONObject.optBoolean("email_verification_required"));
                                    }
                                } catch (Throwable e) {
                                    // An Exception rethrown here reaches the outer catch and
                                    // leaves preview null.
                                    failure = e;
                                    throw e;
                                } finally {
                                    kotlin.io.CloseableKt.closeFinally(response, failure);
                                }
                                // preview is set only after the response has closed, so a failure
                                // while closing also leaves it null.
                                preview = parsed;
                            } catch (Exception e) {
                                // A failed request leaves the preview empty.
                            }
                        }
                    }
                }
                // Runs whether or not a request was made, so the UI always gets an answer; null
                // means there is no preview.
                content.runOnUiThread(new ActivationPreviewTask(content, preview, button, errorText, token));
                return;
            }
            case 2: {
                // The slots are the activity, the button, the LicenseResult and the error text
                // view.
                final ActivationLinkActivity activationLinkActivity3 = (ActivationLinkActivity) this.primary;
                // A destroyed or finishing activity is left untouched, and its button and input
                // keep their state.
                if (!activationLinkActivity3.isDestroyed() && !activationLinkActivity3.isFinishing()) {
                    // The activating flag, the button and the input are all reset before the
                    // result is checked, so both success and failure leave the form enabled.
                    activationLinkActivity3.activating = false;
                    ((MaterialButton) this.secondary).setEnabled(true);
                    View view = activationLinkActivity3.input;
                    // input and prefs are late-initialized fields. Reaching here before either is
                    // set throws UninitializedPropertyAccessException.
                    if (view == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("input");
                        throw null;
                    }
                    view.setEnabled(true);
                    final LicenseResult result = (LicenseResult) this.tertiary;
                    if (result.success) {
                        settings.AppSettings prefs = activationLinkActivity3.prefs;
                        if (prefs == null) {
                            Intrinsics.throwUninitializedPropertyAccessException("prefs");
                            throw null;
                        }
                        // Only success clears link_input; the failure branch leaves it as it is.
                        prefs.saveString("link_input", "");
                        activationLinkActivity3.startActivity(new Intent(activationLinkActivity3, MainActivity.class));
                        // finish() after startActivity removes the activation screen, so going
                        // back does not return to it.
                        activationLinkActivity3.finish();
                    } else {
                        String str = result.errorCode;
                        String message;
                        // Four error codes get their own messages, and any other code gets the
                        // generic retry text. Each localized call passes its three translations in
                        // the same order.
                        switch (str) {
                            case "device_already_licensed":
                                message = activationLinkActivity3.localized("Для телефона уже есть лицензия. Обратитесь к продавцу для восстановления или продления.", "This phone already has a license. Contact the seller to restore or extend it.", "Bu telefonun lisansı zaten var. Geri yükleme veya uzatma için satıcıyla görüşün.");
                                break;
                            case "email_code_locked":
                                message = activationLinkActivity3.localized("Код просрочен или исчерпаны попытки. Попросите продавца создать новую ссылку.", "The code expired or attempts were exhausted. Ask the seller for a new link.", "Kodun süresi doldu veya deneme hakkı bitti. Satıcıdan yeni bağlantı isteyin.");
                                break;
                            case "invalid_email_code":
                                message = activationLinkActivity3.localized("Неверный email-код. Проверьте письмо и повторите.", "Invalid email code. Check the email and try again.", "E-posta kodu yanlış. E-postayı kontrol edip tekrar deneyin.");
                                break;
                            case "link_unavailable":
                                message = activationLinkActivity3.localized("Ссылка использована, отозвана или просрочена.", "The link is used, revoked or expired.", "Bağlantı kullanılmış, iptal edilmiş veya süresi dolmuş.");
                                break;
                            default:
                                message = activationLinkActivity3.localized("Не удалось завершить активацию. Повторите с той же ссылкой: второй лицензии не будет.", "Activation did not finish. Retry the same link; no second license will be created.", "Etkinleştirme tamamlanmadı. Aynı bağlantıyla tekrar deneyin; ikinci lisans oluşturulmaz.");
                                break;
                        }
                        ((TextView) this.quaternary).setText(message);
                    }
                }
                return;
            }
            default: {
                // The slots are the activity, the ticket id, the ticket JSON (which may be null)
                // and the poll runnable.
                SupportTicketsActivity content = (SupportTicketsActivity) this.primary;
                String ticketId = (String) this.secondary;
                org.json.JSONObject ticket = (org.json.JSONObject) this.tertiary;
                Runnable pollRunnable = (Runnable) this.quaternary;
                if (!content.isFinishing() && !content.isDestroyed()) {
                    // A result for a ticket other than the one now shown is dropped without
                    // reposting, which ends that poll. Objects.equals also matches when both ids
                    // are null.
                    if (java.util.Objects.equals(content.ticketId, ticketId)) {
                        // While the ticket is null or its status key still equals the activity's
                        // placeholder, the same runnable is posted again 4000 ms later. Any other
                        // status opens the ticket instead, and this task posts nothing more.
                        if (ticket == null || java.util.Objects.equals(SupportTicketsActivity.ticketStatusKey(ticket), content.placeholder)) {
                            content.mainHandler.postDelayed(pollRunnable, 4000L);
                        } else {
                            content.openTicket(ticketId, null);
                        }
                    }
                }
                return;
            }
        }
    }
}
