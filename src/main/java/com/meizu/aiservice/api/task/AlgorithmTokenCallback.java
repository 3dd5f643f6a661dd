/*
 * Binder callback that turns each incoming Bundle into an AlgorithmToken and passes it to
 * onResult, which by default keeps it for getAlgorithmToken. Any exception thrown while converting
 * or handling the token is printed and not passed back to the caller.
 */
package com.meizu.aiservice.api.task;

import android.os.Bundle;
import android.os.RemoteException;

import com.meizu.aiservice.api.callback.IBundleCallback;

public abstract class AlgorithmTokenCallback extends IBundleCallback.Stub {
    private AlgorithmToken algorithmToken = null;

    public AlgorithmToken getAlgorithmToken() {
        return algorithmToken;
    }

    @Override
    public void onCall(Bundle bundle) throws RemoteException {
        try {
            onResult(AlgorithmToken.fromBundle(bundle));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Subclasses that override this must call super, or getAlgorithmToken stays null.
     */
    public void onResult(AlgorithmToken token) {
        this.algorithmToken = token;
    }
}
