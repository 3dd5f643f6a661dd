// Stand-in for the policy SDK's tool helpers (com.meizu.flyme.policy.sdk, outside code, not served).
package com.meizu.flyme.policy.sdk.util

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import java.util.Locale

object PolicySdkToolsUtils {
    /** The device's language as the policy server names it, e.g. "zh_CN". */
    fun getLanguage(): String {
        val locale = Locale.getDefault()
        return if (locale.country.isEmpty()) locale.language else "${locale.language}_${locale.country}"
    }

    /** True on a Polestar-branded device, which draws links in its own colour. */
    fun isPolestar(): Boolean = Build.BRAND.equals("polestar", true) || Build.MANUFACTURER.equals("polestar", true)

    fun startBrowser(context: Context, url: String) {
        val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
        if (context !is Activity) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        try {
            context.startActivity(intent)
        } catch (e: ActivityNotFoundException) {
            e.printStackTrace()
        }
    }
}
