/*
 * Client-side singleton that talks to a system service registered as alphame_server over binder.
 * It looks the service up lazily and registers a callback client with it. It then sends
 * invocations whose replies come back through that client and are routed by id to ResultReceiver
 * objects, while broadcasts are routed by id to ActionReceiver objects. Both kinds of receiver are
 * kept in id-keyed tables guarded by the instance lock. When the service dies, registered action
 * receivers move to a pending table, and a main-looper handler retries registering them until the
 * service returns or the retries run out.
 */
package com.meizu.common.alphame;

import android.os.Handler;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Looper;
import android.os.Message;
import android.os.RemoteException;
import android.os.ServiceManager;
import android.util.Log;
import android.util.LongSparseArray;

import java.util.ArrayList;

public class AlphaMe {
    private static final int BINDER_DIED_MSG = 0;
    public static final String SERVER_NAME = "alphame_server";
    private static final String TAG = "AlphaMe";
    private AlphaMeClient mClient;
    private boolean mInitialized;
    private IAlphaMe mService;
    /**
     * Pending one-shot result receivers keyed by receiver id; an entry is removed after its result
     * arrives or its call fails.
     */
    private final LongSparseArray<ResultReceiver> mResultReceiverArray = new LongSparseArray<>();
    /**
     * Registered action receivers keyed by id, mirroring what has been sent to the service.
     */
    private final LongSparseArray<ActionReceiver> mActionReceiverArray = new LongSparseArray<>();
    private Handler mHandler;
    /**
     * Action receivers waiting to be registered, because the service was not found or because it
     * died; drained by the handler's retry message.
     */
    private final LongSparseArray<ActionReceiver> mPendingReceiver = new LongSparseArray<>();

    public static class Instance {
        /**
         * Holder class: the singleton is built when Instance is first loaded, which getInstance
         * triggers.
         */
        private static AlphaMe INSTANCE = new AlphaMe();

        private Instance() {
        }
    }

    public static class MyResultReceiver extends ResultReceiver {
        /**
         * Holds the delivered result; invoke reads it right after execute returns, so it is still
         * null unless onResult ran before that.
         */
        private Object mResult;

        private MyResultReceiver() {
        }

        public void onResult(Object result) {
            this.mResult = result;
        }
    }

    /**
     * Runs when the service process dies: drops the dead service, clears pending results because
     * their replies can no longer arrive, and copies each registered action receiver into the
     * pending table so the handler can re-register them against a new service instance.
     */
    public final class ServerDeathRecipient implements IBinder.DeathRecipient {
        private ServerDeathRecipient() {
        }

        public void binderDied() {
            synchronized (AlphaMe.this) {
                AlphaMe.this.mService.asBinder().unlinkToDeath(this, 0);
                AlphaMe.this.mService = null;
                AlphaMe.this.mInitialized = false;
                AlphaMe.this.mResultReceiverArray.clear();
                synchronized (AlphaMe.this.mActionReceiverArray) {
                    if (!(AlphaMe.this.mHandler == null || AlphaMe.this.mActionReceiverArray.size() < 0)) {
                        for (int index = 0; index < AlphaMe.this.mActionReceiverArray.size(); index++) {
                            AlphaMe.this.mPendingReceiver.put(AlphaMe.this.mActionReceiverArray.valueAt(index).getId(), AlphaMe.this.mActionReceiverArray.valueAt(index));
                        }
                        // Replacing any queued retry with one 500 ms out restarts the retry cycle
                        // instead of stacking messages.
                        AlphaMe.this.mHandler.removeMessages(0);
                        AlphaMe.this.mHandler.sendEmptyMessageDelayed(0, 500);
                    }
                }
                // Cleared after copying so the retry's registerActionReceiver does not reject
                // these receivers as already registered.
                AlphaMe.this.mActionReceiverArray.clear();
            }
        }
    }

    /**
     * Binder callback object passed to the service in addClient, exec and the receiver
     * registration calls; the service delivers results and broadcasts through it.
     */
    public class AlphaMeClient extends AlphaMeClientNative {

        private AlphaMeClient() {
        }

        public void onReceiver(Args value) throws RemoteException {
            if (value.isEmpty()) {
                Log.e(TAG, "onReceiver return empty value");
                return;
            }
            // Payload layout: objects[0] is the action name, [1] its argument, and [2] the id of
            // the target action receiver; an unknown id is dropped without a log.
            String action = (String) value.getObjects()[0];
            Object args = value.getObjects()[1];
            ActionReceiver actionReceiver = getActionReceiver(((Integer) value.getObjects()[2]).intValue());
            if (actionReceiver != null) {
                actionReceiver.onReceiver(action, args);
            }
        }

        public void onResult(Args param) throws RemoteException {
            if (param.isEmpty()) {
                Log.e(TAG, "onResult return empty value");
                return;
            }
            // Payload layout: objects[0] is the result and [1] the receiver id; the receiver is
            // removed after this one delivery, so a second reply with the same id is ignored.
            Object result = param.getObjects()[0];
            int resultId = (Integer) param.getObjects()[1];
            ResultReceiver receiver = getResultReceiver(resultId);
            if (receiver != null) {
                receiver.onResult(result);
                removeResultReceiver(resultId);
            }
        }
    }

    public static abstract class ActionReceiver extends Receiver {
        private ArrayList<String> mActions = new ArrayList();

        public abstract void onReceiver(String str, Object obj);

        public ActionReceiver() {
        }

        public ActionReceiver(String action) {
            addAction(action);
        }

        /**
         * Duplicate actions are skipped; the stored string is interned.
         */
        public final void addAction(String action) {
            if (!this.mActions.contains(action)) {
                this.mActions.add(action.intern());
            }
        }
    }

    public static abstract class ResultReceiver extends Receiver {
        public abstract void onResult(Object obj);
    }

    private AlphaMe() {
        initializeIfNeed();
        if (Looper.getMainLooper() != null) {
            // Retry handler on the main looper; only message 0 is handled, the value of
            // BINDER_DIED_MSG.
            this.mHandler = new Handler(Looper.getMainLooper()) {
                // Counts consecutive failed restore passes; reset to 0 on success or after giving
                // up.
                int mRetryCount = 0;

                public void handleMessage(Message msg) {
                    synchronized (this) {
                        if (msg.what == 0) {
                            synchronized (AlphaMe.this.mPendingReceiver) {
                                if (AlphaMe.this.mPendingReceiver.size() == 0) {
                                    return;
                                }
                                Log.w(AlphaMe.TAG, "Client handle binder died ");
                                // Iterates a copy because registerActionReceiver can remove
                                // entries from mPendingReceiver, through removeActionReceiver,
                                // while this loop runs.
                                LongSparseArray<ActionReceiver> pending = AlphaMe.this.mPendingReceiver.clone();
                                for (int index = 0; index < pending.size(); index++) {
                                    AlphaMe.this.registerActionReceiver(pending.valueAt(index));
                                }
                                // mInitialized is the success test, since registration only
                                // reaches the service once initializeIfNeed has found it and added
                                // the client.
                                if (AlphaMe.this.mInitialized) {
                                    this.mRetryCount = 0;
                                    AlphaMe.this.mPendingReceiver.clear();
                                } else {
                                    Log.w(AlphaMe.TAG, "mRetryCount = " + (++this.mRetryCount));
                                    // Trace: the first failed pass sets the count to 1 and
                                    // reschedules; passes continue 500 ms apart until the count
                                    // reaches 11, so up to 11 passes run before the pending
                                    // receivers are discarded.
                                    if (this.mRetryCount <= 10) {
                                        AlphaMe.this.mHandler.removeMessages(0);
                                        AlphaMe.this.mHandler.sendEmptyMessageDelayed(0, 500);
                                    } else {
                                        Log.e(AlphaMe.TAG, "Restore actions fail, size = " + AlphaMe.this.mPendingReceiver.size());
                                        AlphaMe.this.mPendingReceiver.clear();
                                        this.mRetryCount = 0;
                                    }
                                }
                            }
                        }
                    }
                }
            };
        }
    }

    public static AlphaMe getInstance() {
        return Instance.INSTANCE;
    }

    /**
     * Sends keep as 1 and returns whatever MyResultReceiver holds once execute returns, or null if
     * nothing was delivered by then or the service is unavailable.
     */
    public Object invoke(String name, Object... param) {
        MyResultReceiver result = new MyResultReceiver();
        execute(result, true, name, param);
        return result.mResult;
    }

    /**
     * A null receiver is only logged and nothing is sent.
     */
    public void invoke(ResultReceiver result, String name, Object... param) {
        if (result == null) {
            Log.e(TAG, "ResultReceiver can't be null");
        } else {
            execute(result, false, name, param);
        }
    }

    /**
     * The throwaway receiver still occupies a slot in the result table until its reply arrives.
     */
    public void invokeAsync(String name, Object... param) {
        execute(new MyResultReceiver(), false, name, param);
    }

    /**
     * Sends data to the service with no receiver; a null name or an unreachable service makes this
     * a no-op, and failures are only logged.
     */
    public void collect(String name, Object... param) {
        if (name != null) {
            initializeIfNeed();
            if (this.mInitialized) {
                try {
                    this.mService.collect(name, new Args(param));
                } catch (Exception e) {
                    Log.e(TAG, "collect fail : " + e.getMessage());
                }
            }
        }
    }

    public void registerActionReceiver(ActionReceiver receiver) {
        if (receiver != null && !receiver.mActions.isEmpty()) {
            initializeIfNeed();
            // Service not found yet: the receiver is queued once and a retry is scheduled in 1000
            // ms; a repeat call for an id already queued changes nothing.
            if (this.mService == null) {
                synchronized (this.mPendingReceiver) {
                    if (this.mPendingReceiver.get(receiver.getId()) == null) {
                        this.mPendingReceiver.put(receiver.getId(), receiver);
                        this.mHandler.removeMessages(0);
                        this.mHandler.sendEmptyMessageDelayed(0, 1000);
                    }
                }
            } else if (this.mInitialized) {
                try {
                    if (getActionReceiver(receiver.getId()) != null) {
                        Log.e(TAG, "Receiver is registered before");
                    } else if (addActionReceiver(receiver)) {
                        // The local table is filled before the remote call so a broadcast arriving
                        // at once finds the receiver; on failure the catch removes it again.
                        this.mService.registerActionReceiver(this.mClient.asBinder(), receiver.mActions, receiver.getId());
                    }
                } catch (Exception e) {
                    Log.e(TAG, "registerReceiver exception " + e.getMessage());
                    removeActionReceiver(receiver.getId());
                }
            }
        }
    }

    public void unregisterActionReceiver(ActionReceiver receiver) {
        if (receiver != null && !receiver.mActions.isEmpty()) {
            initializeIfNeed();
            // Removing from pending first stops a queued receiver from being re-registered later,
            // even while the service is down.
            synchronized (this.mPendingReceiver) {
                this.mPendingReceiver.remove(receiver.getId());
            }
            if (this.mInitialized) {
                try {
                    if (getActionReceiver(receiver.getId()) == null) {
                        Log.e(TAG, "Try to remove a receiver that is not registered");
                        return;
                    }
                    // Removed locally before the remote call, so later broadcasts for this id are
                    // dropped even if the service call fails.
                    removeActionReceiver(receiver.getId());
                    this.mService.unregisterActionReceiver(this.mClient.asBinder(), receiver.getId());
                } catch (Exception e) {
                    Log.e(TAG, "unregisterReceiver exception " + e.getMessage());
                }
            }
        }
    }

    /**
     * Stores the result receiver under its id, then asks the service to run name with the packed
     * arguments, passing keep as 1 or 0. If the table is full or the service is missing, the
     * receiver is never called.
     */
    private void execute(ResultReceiver result, boolean keep, String name, Object... param) {
        initializeIfNeed();
        if (this.mInitialized) {
            try {
                if (addResultReceiver(result)) {
                    this.mService.exec(this.mClient.asBinder(), name, new Args(param), keep ? 1 : 0, result.getId());
                }
            } catch (Exception e) {
                Log.e(TAG, "Execute exception " + e.getMessage());
                removeResultReceiver(result.getId());
            }
        }
    }

    private boolean addResultReceiver(ResultReceiver receiver) {
        boolean added = false;
        synchronized (this) {
            int size = this.mResultReceiverArray.size();
            // The size check runs before inserting, so up to 33 receivers can be held: at size 32
            // one more is accepted, and at 33 the call is refused.
            if (size <= 32) {
                this.mResultReceiverArray.put(receiver.getId(), receiver);
                added = true;
            } else {
                Log.e(TAG, "Invoke too much");
            }
        }
        return added;
    }

    private ResultReceiver getResultReceiver(int id) {
        ResultReceiver resultReceiver;
        synchronized (this) {
            resultReceiver = this.mResultReceiverArray.get(id);
        }
        return resultReceiver;
    }

    private void removeResultReceiver(int id) {
        synchronized (this) {
            this.mResultReceiverArray.remove(id);
        }
    }

    private boolean addActionReceiver(ActionReceiver receiver) {
        boolean added;
        synchronized (this) {
            // Same pre-insert check, allowing up to 25 action receivers; a refused receiver is
            // never sent to the service.
            if (this.mActionReceiverArray.size() <= 24) {
                this.mActionReceiverArray.put(receiver.getId(), receiver);
                added = true;
            } else {
                Log.e(TAG, "Register too many receivers");
                added = false;
            }
        }
        return added;
    }

    private ActionReceiver getActionReceiver(int id) {
        ActionReceiver actionReceiver;
        synchronized (this) {
            actionReceiver = this.mActionReceiverArray.get(id);
        }
        return actionReceiver;
    }

    private void removeActionReceiver(int id) {
        synchronized (this) {
            this.mActionReceiverArray.remove(id);
            // Also drops any pending copy so a removed or failed receiver is not restored by the
            // retry handler.
            this.mPendingReceiver.remove(id);
        }
    }

    /**
     * Looks the service up by name, links a death recipient, then adds the client binder;
     * mInitialized becomes true only after all of these succeed.
     */
    private void initializeIfNeed() {
        synchronized (this) {
            if (!this.mInitialized) {
                if (this.mService == null) {
                    // checkService returns null when no service of that name is registered; that
                    // leaves mInitialized false, and callers skip their work.
                    this.mService = AlphaMeNative.asInterface(ServiceManager.checkService(SERVER_NAME));
                }
                if (this.mService == null) {
                    Log.e(TAG, String.format("Can't find %s", SERVER_NAME));
                    return;
                }
                try {
                    // On RemoteException mService is kept but mInitialized stays false, so the
                    // next call retries linking and addClient without a fresh lookup.
                    this.mService.asBinder().linkToDeath(new ServerDeathRecipient(), 0);
                    this.mClient = new AlphaMeClient();
                    this.mService.addClient(this.mClient.asBinder());
                    this.mInitialized = true;
                } catch (RemoteException e) {
                    Log.e(TAG, "" + e.getMessage());
                }
            }
        }
    }
}
