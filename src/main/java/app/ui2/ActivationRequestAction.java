/*
 * Runs one of five actions of the activation request screen, chosen by kind: create and send a
 * request, poll its status, redeem it, open the recovery screen, or close the screen. The request
 * lives in activity.request, and its "id" key marks whether a request already exists, so the poll
 * and redeem actions do nothing until a create has built one. Creating checks the form, builds a
 * new request object, saves it and only then sends it. Any throwable, including checked JSON
 * errors, is rethrown unchanged through sneakyThrow.
 */
package app.ui2;

import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import settings.AppSettings;

import com.garsarex.forwarder.ActivationRequestActivity;
import com.garsarex.forwarder.RecoveryRequestActivity;

import java.util.UUID;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

import org.json.JSONObject;

public final class ActivationRequestAction implements Function0 {
    public final int kind;
    public final ActivationRequestActivity activity;

    public ActivationRequestAction(ActivationRequestActivity context, int kind) {
        this.kind = kind;
        this.activity = context;
    }

    @Override
    public final Object invoke() {
        try {
            Unit unit = Unit.INSTANCE;
            ActivationRequestActivity activity = this.activity;
            switch (this.kind) {
                case 0:
                    // Once an id exists, the stored request is sent again as it is, so later edits
                    // to the name or note fields do not change it.
                    if (activity.request.has("id")) {
                        activity.sendRequest("create");
                    } else {
                        EditText editText = activity.name;
                        if (editText == null) {
                            Intrinsics.throwUninitializedPropertyAccessException("name");
                            throw null;
                        }
                        // The note is required only for recovery requests
                        if (StringsKt.isBlank(editText.getText().toString()) || (activity.isRecovery() && StringsKt.isBlank(activity.note.getText().toString()))) {
                            TextView tv = activity.status;
                            if (tv != null) {
                                tv.setText(activity.localized("Заполните имя и обязательные поля", "Complete the name and required fields", "Adınızı ve gerekli alanları doldurun"));
                                return unit;
                            }
                            Intrinsics.throwUninitializedPropertyAccessException("status");
                            throw null;
                        }
                        // put returns the same object, so this chain replaces activity.request
                        // with a fresh object holding a random UUID id, the trimmed name as
                        // customer and the trimmed note as message.
                        JSONObject request = new JSONObject().put("id", UUID.randomUUID().toString());
                        JSONObject withCustomer = request.put("customer", StringsKt.trim(activity.name.getText().toString()).toString());
                        activity.request = withCustomer.put("message", StringsKt.trim(activity.note.getText().toString()).toString());
                        AppSettings prefs = activity.prefs;
                        if (prefs == null) {
                            Intrinsics.throwUninitializedPropertyAccessException("prefs");
                            throw null;
                        }
                        // Recovery and activation requests are saved under separate keys, so one
                        // does not overwrite the other.
                        String key = activity.isRecovery() ? "recovery_request_v1" : "activation_request_v1";
                        String requestJson = activity.request.toString();
                        Intrinsics.checkNotNullExpressionValue(requestJson, "toString(...)");
                        // The request is sent only after it has been saved.
                        if (!prefs.saveString(key, requestJson)) {
                            // Removing the id makes has("id") false again, so the next tap
                            // validates the form again and builds a request with a new UUID
                            // instead of sending one that was never saved.
                            activity.request.remove("id");
                            activity.status.setText(activity.localized("Не удалось сохранить запрос", "Could not save the request", "Talep kaydedilemedi"));
                            return unit;
                        }
                        activity.sendRequest("create");
                    }
                    return unit;
                case 1:
                    if (activity.request.has("id")) {
                        activity.sendRequest("status");
                    }
                    return unit;
                case 2:
                    if (activity.request.has("id")) {
                        activity.sendRequest("redeem");
                    }
                    return unit;
                case 3:
                    int defaultMode = ActivationRequestActivity.DEFAULT_MODE;
                    activity.startActivity(new Intent(activity, (Class<?>) RecoveryRequestActivity.class));
                    return unit;
                default:
                    int defaultMode2 = ActivationRequestActivity.DEFAULT_MODE;
                    activity.finish();
                    return unit;
            }
        } catch (Throwable thrown) {
            // Catching Throwable also covers JSONException from put; sneakyThrow passes it on
            // without wrapping.
            throw sneakyThrow(thrown);
        }
    }

    // Rethrows a checked exception such as JSONException without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
