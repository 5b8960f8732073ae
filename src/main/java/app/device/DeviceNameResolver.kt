/*
 * Builds a readable device label from a user-set or Bluetooth name, a marketing name read from
 * system properties through reflection, and the build brand and model. getDeviceName gathers each
 * source inside its own try, so a failing source becomes null instead of an error. It then joins
 * the distinct parts with " · " and returns that label in a DeviceIdentity together with the raw
 * pieces. isModelName and isUsableName filter out bare model codes and placeholder names.
 */
package app.device

import android.bluetooth.BluetoothAdapter
import android.content.Context
import android.os.Build
import android.provider.Settings

object DeviceNameResolver {

    /**
     * Matches five or more letters, digits, dots, underscores or hyphens; isModelName additionally
     * demands a digit.
     */
    val MODEL_NAME_PATTERN = Regex("^[A-Za-z0-9._-]{5,}$")

    fun getDeviceName(context: Context): DeviceIdentity {
        val model = Build.MODEL.trim()
        // Keys are tried in order, and the first non-blank value that is not a bare model code
        // wins.
        val marketingName = listOf(
            "ro.product.marketname",
            "ro.product.odm.marketname",
            "ro.product.vendor.marketname",
            "ro.product.brand.marketname",
            "ro.vendor.oplus.market.name",
            "ro.config.marketing_name",
            "ro.product.model.name"
        ).firstNotNullOfOrNull { key ->
            try {
                // Any exception here, such as a missing class or method, counts as no value for
                // that key, and the next key is tried.
                val clazz = Class.forName("android.os.SystemProperties")
                val method = clazz.getMethod("get", String::class.java, String::class.java)
                val value = (method.invoke(null, key, "") as String).takeIf { it.isNotBlank() }
                value?.trim()?.takeIf { it.isNotBlank() && !isModelName(it) }?.let { collapseWhitespace(it) }
            } catch (e: Exception) {
                null
            }
        }
        val userDeviceName = try {
            Settings.Global.getString(context.contentResolver, "device_name")?.trim()
                ?.takeIf { it.isNotBlank() && it.length <= 64 }
                ?.takeIf(::isUsableName)
        } catch (e: Exception) {
            null
        }
        // Falls back to the Bluetooth name only when the user-set device name is missing or unusable
        val systemDeviceName = if (userDeviceName == null) {
            try {
                BluetoothAdapter.getDefaultAdapter()?.name?.trim()
                    ?.takeIf { it.isNotBlank() && it != "Android" }
                    ?.takeIf(::isUsableName)
            } catch (e: Exception) {
                null
            }
        } else userDeviceName

        val brandName = if (!marketingName.isNullOrBlank()) {
            // For example, marketing name "Galaxy S23" with model "SM-S911B" becomes "Galaxy S23
            // (SM-S911B)".
            if (model.isNotBlank() && isModelName(model) && !marketingName.contains(model, ignoreCase = true)) {
                "$marketingName ($model)"
            } else marketingName
        } else {
            val brand = collapseWhitespace(Build.BRAND.ifBlank { Build.MANUFACTURER })
            when {
                model.isBlank() -> brand
                // Avoids repeating the brand; otherwise brand "Google" and model "Pixel 7" give
                // "Google Pixel 7".
                model.startsWith(brand, ignoreCase = true) -> model
                else -> "$brand $model"
            }
        }

        val parts = mutableListOf<String>()
        // The system name leads the label only when brandName does not already contain it.
        if (!systemDeviceName.isNullOrBlank() &&
            !systemDeviceName.equals(brandName, ignoreCase = true) &&
            !brandName.contains(systemDeviceName, ignoreCase = true)) {
            parts += systemDeviceName
        }
        parts += brandName
        // The model is appended only when it looks like a code and no earlier part already
        // contains it.
        if (model.isNotBlank() && isModelName(model) && parts.none { it.contains(model, ignoreCase = true) }) {
            parts += model
        }
        return DeviceIdentity(systemDeviceName, marketingName, model, parts.distinct().joinToString(" · "))
    }

    /**
     * Collapses runs of whitespace into single spaces and capitalizes each word.
     */
    fun collapseWhitespace(value: String): String =
        value.trim().split(Regex("\\s+")).joinToString(" ") { word ->
            word.replaceFirstChar { if (it.isLowerCase()) it.titlecase() else it.toString() }
        }

    fun isUsableName(value: String): Boolean {
        val trimmed = value.trim()
        // A name that looks like a model code must be at least 12 characters long, so "SM-S911B"
        // (8 characters) is rejected.
        return trimmed.length >= 2 && !trimmed.equals("Android", ignoreCase = true) &&
            (!isModelName(trimmed) || trimmed.length >= 12)
    }

    /**
     * A bare model code: no spaces, only code characters and at least one digit.
     */
    fun isModelName(value: String): Boolean {
        val trimmed = value.trim()
        return !trimmed.contains(' ') && trimmed.matches(MODEL_NAME_PATTERN) && trimmed.any(Char::isDigit)
    }

}
