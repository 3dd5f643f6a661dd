package com.meizu.aiservice.base;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;
import android.util.Log;

import androidx.annotation.NonNull;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * Keeps one binding to a service and its interface T. fetchRemote binds on first use and blocks
 * until the service connects, so it must not run on the main thread, where the connection is
 * delivered. The hooks tell subclasses of each change.
 */
public abstract class IServiceClient<T extends IInterface> {

    /**
     * Type of the callbacks that subclasses name for their interface.
     */
    public interface BindCallback<T> {
    }

    private static final long BIND_TIMEOUT_SECONDS = 10;

    protected final String TAG = getClass().getSimpleName();

    private T remote;
    private boolean bound;
    private CountDownLatch connecting;

    private final IBinder.DeathRecipient deathRecipient = new IBinder.DeathRecipient() {
        @Override
        public void binderDied() {
            synchronized (IServiceClient.this) {
                remote = null;
            }
            onBinderDied();
        }
    };

    private final ServiceConnection connection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder binder) {
            T service = binder == null ? null : asInterface(binder);
            synchronized (IServiceClient.this) {
                remote = service;
                if (service != null) {
                    try {
                        binder.linkToDeath(deathRecipient, 0);
                    } catch (RemoteException e) {
                        Log.w(TAG, "linkToDeath failed", e);
                    }
                }
                // Released even without a service, so a waiting fetchRemote returns null.
                if (connecting != null) {
                    connecting.countDown();
                    connecting = null;
                }
            }
            if (service != null) {
                onConnected(service);
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            synchronized (IServiceClient.this) {
                remote = null;
            }
            onDisconnected(name);
        }
    };

    public abstract T asInterface(IBinder binder);

    public abstract Intent getIntent(@NonNull Context context);

    /**
     * Returns the connected interface, binding first if needed. Null when the bind fails, the
     * service hands back no binder or does not connect in time.
     */
    public T fetchRemote(@NonNull Context context) {
        CountDownLatch latch;
        synchronized (this) {
            if (remote != null && remote.asBinder().isBinderAlive()) {
                return remote;
            }
            if (connecting == null) {
                latch = connecting = new CountDownLatch(1);
                if (!context.bindService(getIntent(context), connection, Context.BIND_AUTO_CREATE)) {
                    Log.e(TAG, "bindService failed");
                    connecting = null;
                    return null;
                }
                bound = true;
            } else {
                latch = connecting;
            }
        }
        try {
            if (!latch.await(BIND_TIMEOUT_SECONDS, TimeUnit.SECONDS)) {
                Log.e(TAG, "service did not connect");
            }
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        synchronized (this) {
            return remote;
        }
    }

    /**
     * Drops the interface and unbinds. Does nothing when not bound or with a null context.
     */
    public void releaseClient(Context context) {
        T service;
        synchronized (this) {
            if (!bound || context == null) {
                return;
            }
            service = remote;
            beforeRelease(service);
            if (service != null) {
                try {
                    service.asBinder().unlinkToDeath(deathRecipient, 0);
                } catch (Exception ignore) {
                }
            }
            remote = null;
            connecting = null;
            bound = false;
            try {
                context.unbindService(connection);
            } catch (Exception e) {
                Log.w(TAG, "unbindService failed", e);
            }
        }
        onReleased();
    }

    protected void onConnected(T service) {
    }

    protected void onDisconnected(ComponentName name) {
    }

    protected void onBinderDied() {
    }

    protected void beforeRelease(T service) {
    }

    protected void onReleased() {
    }
}
