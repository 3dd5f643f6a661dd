package com.meizu.aiservice.api.callback;

import android.os.Bundle;

/**
 * A failure travels inside the callback's Bundle, as the exception itself under KEY_EXCEPTION,
 * instead of being thrown across the Binder call.
 */
public class SafeBundleCallback {
    public static final String KEY_EXCEPTION = "exception";

    /**
     * Returns the exception that the service put in the bundle, or null when there is none.
     */
    public static Exception getException(Bundle bundle) {
        if (bundle == null) {
            return null;
        }
        bundle.setClassLoader(SafeBundleCallback.class.getClassLoader());
        Object exception = bundle.getSerializable(KEY_EXCEPTION);
        return exception instanceof Exception ? (Exception) exception : null;
    }
}
