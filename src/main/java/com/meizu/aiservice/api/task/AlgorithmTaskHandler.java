/*
 * Handle for a submitted task: cancel goes to the pool with the algorithm name and identity, while
 * status and progress come from the Listener that the pool side calls back. The Listener records
 * the latest update and forwards each event to an optional user listener.
 */
package com.meizu.aiservice.api.task;

import android.os.Bundle;
import android.os.RemoteException;

import com.meizu.aiservice.api.IAlgorithmPool;

public class AlgorithmTaskHandler {

    private final String algorithm;
    private final IAlgorithmPool algorithmPool;
    private final long identity;
    private final Listener listener;

    public AlgorithmTaskHandler(String algorithm, IAlgorithmPool algorithmPool, long identity, Listener listener) {
        this.algorithm = algorithm;
        this.algorithmPool = algorithmPool;
        this.identity = identity;
        this.listener = listener;
    }

    /**
     * Returns the pool's answer, or false when the binder call throws.
     */
    public boolean cancel() {
        try {
            return algorithmPool.cancelTask(algorithm, identity);
        } catch (RemoteException e) {
            e.printStackTrace();
            return false;
        }
    }

    public long getIdentity() {
        return identity;
    }

    public int getProgress() {
        return listener.progress;
    }

    /**
     * Stays TASK_STATUS_NONE until the first onUpdate or onFailed arrives; after that it holds the
     * last code reported.
     */
    public int getStatus() {
        return listener.status;
    }

    public static class Listener extends IAlgorithmListener.Stub {
        public int status = AlgorithmTask.TASK_STATUS_NONE;
        public int progress = 0;

        private final IAlgorithmListener callback;

        public Listener(IAlgorithmListener callback) {
            this.callback = callback;
        }

        @Override
        public void onPrepared(long identity, Bundle bundle) throws RemoteException {
            if (callback != null) {
                callback.onPrepared(identity, bundle);
            }
        }

        @Override
        public void onUpdate(long identity, int code, int progress) throws RemoteException {
            // Stores the raw code as the status, so getStatus returns whatever code values the
            // pool sends.
            this.status = code;
            this.progress = progress;
            if (callback != null) {
                callback.onUpdate(identity, code, progress);
            }
        }

        @Override
        public void onFailed(long identity, int code, String msg) throws RemoteException {
            // A failure sets the status but leaves progress at its last reported value.
            this.status = AlgorithmTask.TASK_STATUS_FAILED;
            if (callback != null) {
                callback.onFailed(identity, code, msg);
            }
        }
    }
}
