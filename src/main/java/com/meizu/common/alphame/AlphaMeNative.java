package com.meizu.common.alphame;

import android.os.IBinder;

/**
 * The service side of IAlphaMe; asInterface gives a client the service behind a binder.
 */
public abstract class AlphaMeNative extends IAlphaMe.Stub {
    public static IAlphaMe asInterface(IBinder binder) {
        return IAlphaMe.Stub.asInterface(binder);
    }
}
