/*
 * Keeps one process-wide binding to a remote algorithm service and exposes its IAlgorithmPool
 * through static state. getServiceInstanceLocked binds with the shared connection and blocks on a
 * latch. onServiceConnected stores the pool, links the death recipient and counts the latch down.
 * binderDied, onServiceDisconnected and releaseInstance each clear the pool, so the next
 * getServiceInstanceLocked call rebinds. bindService(Context, BindCallback) is a separate path
 * that passes each connection event to a caller callback and leaves the shared pool alone; both
 * paths take their intent and flags from getIntent and getFlag.
 */
package com.meizu.aiservice.api;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Build;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;
import android.util.Log;

import androidx.annotation.NonNull;

import java.util.concurrent.CountDownLatch;

@Deprecated
public class IAlgorithmService {
    public static final String TAG = "IAlgorithmService";
    public static final String PACKAGE_NAME_PHONE = "com.meizu.superalgorithmservice";
    /**
     * Unlike PACKAGE_NAME_PHONE this is not final, and it is the value getIntent targets, so
     * assigning it changes which package later binds reach.
     */
    public static String PACKAGE_NAME = "com.meizu.superalgorithmservice";

    /**
     * Replaced on every bind attempt in getServiceInstanceLocked; the shared connection counts
     * down whichever latch is current when onServiceConnected runs.
     */
    private static CountDownLatch countDownLatch = new CountDownLatch(1);
    private static IAlgorithmPool pool;
    /**
     * Read by getFlag on each bind, so a change only affects bindings made afterwards.
     */
    public static boolean bindImportant = true;


    /**
     * Unlinks itself and nulls the shared pool when the remote process dies; unlink errors are
     * swallowed so the pool is reset either way. It holds the same class lock as
     * getServiceInstanceLocked.
     */
    private static final IBinder.DeathRecipient deathRecipient = new IBinder.DeathRecipient() {
        @Override
        public void binderDied() {
            synchronized (IAlgorithmService.class) {
                try {
                    IAlgorithmPool servicePool = getServicePool();
                    if (servicePool != null) {
                        servicePool.asBinder().unlinkToDeath(this, 0);
                    }
                } catch (Exception e) {
                }
                pool = null;
            }
        }
    };

    private static final ServiceConnection connection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            try {
                pool = IAlgorithmPool.Stub.asInterface(service);
            } catch (Exception e) {
                e.printStackTrace();
                pool = null;
            }
            // The death link is made only when conversion gave a pool, but the latch is counted
            // down in every case, so a waiting caller wakes even with a null pool.
            if (getServicePool() != null) {
                try {
                    getServicePool().asBinder().linkToDeath(getDeathRecipient(), 0);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
            getCountDownLatch().countDown();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // Only the pool is cleared here; the latch is left as is, and the next
            // getServiceInstanceLocked call rebinds because pool is null.
            pool = null;
        }
    };

    public interface BindCallback {
        void onError(Exception e);

        void onServiceConnected(IAlgorithmPool service, ComponentName name, IBinder binder);

        void onServiceDisconnected(ComponentName name);
    }

    /**
     * Each call makes a new connection, which the caller must keep in order to unbind; null means
     * the bind was refused. A conversion failure goes to onError and skips onServiceConnected.
     */
    public static ServiceConnection bindService(Context context, BindCallback callback) {
        ServiceConnection connection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                IAlgorithmPool pool;
                try {
                    pool = IAlgorithmPool.Stub.asInterface(service);
                } catch (Exception e) {
                    callback.onError(e);
                    return;
                }
                callback.onServiceConnected(pool, name, service);
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
                callback.onServiceDisconnected(name);
            }
        };
        boolean bindService = bindService(context, connection);
        if (bindService) {
            return connection;
        } else {
            return null;
        }
    }

    public static CountDownLatch getCountDownLatch() {
        return countDownLatch;
    }

    public static IBinder.DeathRecipient getDeathRecipient() {
        return deathRecipient;
    }

    public static IAlgorithmPool getServicePool() {
        return pool;
    }

    public static void setPool(IAlgorithmPool pool) {
        IAlgorithmService.pool = pool;
    }

    public static boolean bindService(Context context, ServiceConnection connection) {
        int flag = getFlag();
        return context.bindService(getIntent(), connection, flag);
    }

    public static int getFlag() {
        // Example: on API 34 or later with bindImportant true the result is
        // BIND_ALLOW_ACTIVITY_STARTS | BIND_AUTO_CREATE | BIND_IMPORTANT; below 34 with
        // bindImportant false it is only BIND_AUTO_CREATE.
        int flag = Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE ? Context.BIND_ALLOW_ACTIVITY_STARTS | Context.BIND_AUTO_CREATE : Context.BIND_AUTO_CREATE;
        if (bindImportant) {
            flag |= Context.BIND_IMPORTANT;
        }
        return flag;
    }

    @NonNull
    public static Intent getIntent() {
        Intent intent = new Intent("com.meizu.superalgorithmservice.START");
        // Setting the package makes the action intent explicit, which bindService requires on
        // current Android versions.
        intent.setPackage(PACKAGE_NAME);
        return intent;
    }

    public static void setBindImportant(boolean bindImportant) {
        IAlgorithmService.bindImportant = bindImportant;
    }

    public static IAlgorithmPool getPool() {
        return pool;
    }

    public static ComponentName startForegroundService(Context context) {
        Intent intent = getIntent();
        return context.startForegroundService(intent);
    }

    /**
     * Returns the cached pool when its binder still answers a ping. Otherwise it drops a stale
     * pool and unbinds, then binds again and blocks the calling thread until onServiceConnected
     * fires. The result is null when the bind is refused or the conversion failed.
     */
    public static synchronized IAlgorithmPool getServiceInstanceLocked(Context context) {
        if (isInstanceConnected()) {
            return pool;
        }
        if (pool != null) {
            pool = null;
            try {
                context.unbindService(connection);
            } catch (Exception ignore) {
            }
        }
        // A new latch is needed because the previous one may already be at zero and would not
        // block.
        countDownLatch = new CountDownLatch(1);
        boolean bindAIService = bindService(context, connection);
        if (bindAIService) {
            try {
                countDownLatch.await();
            } catch (InterruptedException e) {
                // After an interrupt the method stops waiting and returns whatever pool is set at
                // that moment, possibly null.
                countDownLatch = new CountDownLatch(1);
            }
        } else {
            Log.e(TAG, "bindService failed");
        }
        return pool;
    }

    public static boolean isInstanceConnected() {
        synchronized (IAlgorithmService.class) {
            IInterface it = pool;
            if (it != null) {
                // pingBinder returns false once the remote process is gone, so a dead pool counts
                // as not connected even before binderDied has cleared it.
                return it.asBinder().pingBinder();
            }
        }
        return false;
    }

    /**
     * A null context only clears the pool and the death link. Unbind errors are ignored, for
     * example when the shared connection was never bound.
     */
    public static void releaseInstance(Context context) {
        IInterface it = pool;
        if (it != null) {
            try {
                it.asBinder().unlinkToDeath(deathRecipient, 0);
            } catch (Exception ignore) {
            }
        }
        pool = null;
        if (context != null) {
            try {
                context.unbindService(connection);
            } catch (Exception ignore) {
            }
        }
    }
}
