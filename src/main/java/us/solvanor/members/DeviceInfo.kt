/*
 * Gathers device and app details as a flat string map and a user-agent string. The install ID is
 * kept in private preferences, and every other value is read fresh on each call.
 */
package us.solvanor.members

import android.content.Context
import android.content.res.Resources
import android.os.Build
import java.util.Locale
import java.util.TimeZone
import java.util.UUID

// ---- Device info ----

class DeviceInfo(private val context: Context) {
    private val prefs = context.getSharedPreferences("device_info", Context.MODE_PRIVATE)

    // Stable per-install UUID (regenerated if app data is cleared).
    private fun installationId(): String =
        prefs.getString("id", null) ?: UUID.randomUUID().toString().also {
            // apply writes asynchronously, but later getString calls see the new value at once.
            prefs.edit().putString("id", it).apply()
        }

    /**
     * Falls back to "1.0" if versionName is null or the package lookup throws.
     */
    private fun appVersion(): String = try {
        context.packageManager.getPackageInfo(context.packageName, 0).versionName ?: "1.0"
    } catch (e: Exception) { "1.0" }

    private fun deviceName(): String {
        // For example, manufacturer "acme" and model "X1" give "Acme X1".
        val manufacturer = Build.MANUFACTURER.replaceFirstChar { it.uppercase() }
        return "$manufacturer ${Build.MODEL}"
    }

    private fun osName() = "Android ${Build.VERSION.RELEASE} (API ${Build.VERSION.SDK_INT})"

    /** User agent limited to printable ASCII characters. */
    fun getUserAgent(): String =
        ("SampleClient/${appVersion()} (${osName()}; ${deviceName()})")
            .filter { it.code in 32..126 }

    fun fields(): Map<String, String> {
        val metrics = Resources.getSystem().displayMetrics
        // The offset is negated, so UTC+2 gives 7,200,000 ms, then 7,200,000 / 60000 = 120,
        // reported as -120.
        val tzOffsetMin = -(TimeZone.getDefault().getOffset(System.currentTimeMillis()) / 60000)
        // Every value is a string, and numbers are converted with toString.
        return mapOf(
            "device_id"    to installationId(),
            "device_model" to deviceName(),
            "os_version"   to osName(),
            "screen_size"  to "${metrics.widthPixels} x ${metrics.heightPixels}",
            "app_version"  to appVersion(),
            "locale"       to Locale.getDefault().toLanguageTag(),
            "tz_offset"    to tzOffsetMin.toString(),
            "cpu_cores"    to Runtime.getRuntime().availableProcessors().toString()
        )
    }
}
