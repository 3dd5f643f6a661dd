// Stand-in for the device's OpenID SDK (com.meizu.flyme.openidsdk), which is outside code: the OAID
// is this device's ANDROID_ID, or "" when there is none.
package com.meizu.flyme.openidsdk;

import android.content.Context;
import android.provider.Settings;

public class OpenIdHelper {
    public static String getOAID(Context context) {
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        return id == null ? "" : id;
    }
}
