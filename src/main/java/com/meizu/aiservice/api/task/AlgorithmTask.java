/*
 * Collects request settings for one named algorithm, submits it to an IAlgorithmPool over binder,
 * and returns an AlgorithmTaskHandler when the pool accepts the task. Callers set the task up
 * through the chained setters and then call submit. submit runs the action's build step, wraps the
 * user listener, and hands the pool an AlgorithmTaskClient stub that serves this task's
 * AlgorithmTaskClientCache. The receiving side pulls bitmaps, callbacks and the cache bundle by
 * name through that stub. The submission bundle carries the load parameters and the priority.
 * Static helpers expose the cache and map token results to TASK_STATUS values.
 */
package com.meizu.aiservice.api.task;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.RemoteException;
import android.util.Log;

import androidx.annotation.Nullable;

import com.meizu.aiservice.api.IAlgorithmPool;
import com.meizu.aiservice.api.callback.IBitmapCallback;
import com.meizu.aiservice.api.callback.IBundleCallback;
import com.meizu.aiservice.api.callback.ICallback;

import java.util.ArrayList;
import java.util.List;

public class AlgorithmTask {
    public static final int PRIORITY_NONE = 0;
    public static final int PRIORITY_MIN = 1;
    public static final int PRIORITY_LOW = 2;
    public static final int PRIORITY_DEFAULT = 3;
    public static final int PRIORITY_HIGH = 4;
    public static final int PRIORITY_MAX = 5;

    public static final int TASK_STATUS_NONE = 0;
    public static final int TASK_STATUS_WAITING = 1;
    public static final int TASK_STATUS_RUNNING = 2;
    public static final int TASK_STATUS_FAILED = 3;
    public static final int TASK_STATUS_SUCCEEDED = 4;
    public static final int TASK_STATUS_CANCELED = 5;

    /**
     * These are negative submit results; submit treats any identity of zero or below, these
     * included, as a rejection and returns null.
     */
    public static final long SUBMIT_NO_PERMISSION = -1;
    public static final long SUBMIT_NO_ALGORITHM = -2;
    public static final long SUBMIT_ILLEGAL_PARAM = -3;

    public static final String TAG = "AlgorithmTask";
    /**
     * Store read by the stub built in submit; anything put here before submit, for example during
     * the action's build step, becomes reachable from the side that receives the stub.
     */
    private final AlgorithmTaskClientCache taskClient = new AlgorithmTaskClientCache();
    /**
     * Sent as the parameters of submitTask; setLoadParams and setPriority write into it under
     * AlgorithmTaskParam keys.
     */
    private final Bundle bundle = new Bundle();
    private final IAlgorithmPool algorithmPool;
    private final String algorithm;
    private IAlgorithmListener listener;
    /**
     * Must be set before submit, which calls build on it without a null check.
     */
    private IAlgorithmTaskAction action;

    public AlgorithmTask(String algorithm, IAlgorithmPool algorithmPool) {
        this.algorithm = algorithm;
        this.algorithmPool = algorithmPool;
    }

    public Bundle getBundle() {
        return bundle;
    }

    public AlgorithmTaskClientCache getTaskClient() {
        return taskClient;
    }

    public AlgorithmTask setAction(IAlgorithmTaskAction action) {
        this.action = action;
        return this;
    }

    public AlgorithmTask setListener(IAlgorithmListener listener) {
        this.listener = listener;
        return this;
    }

    /**
     * Nests the given bundle as one parcelable value rather than merging its keys, so the other
     * side reads it back whole under KEY_LOAD_PARAMS.
     */
    public AlgorithmTask setLoadParams(Bundle bundle) {
        this.bundle.putParcelable(AlgorithmTaskParam.KEY_LOAD_PARAMS, bundle);
        return this;
    }

    public AlgorithmTask setPriority(int priority) {
        this.bundle.putInt(AlgorithmTaskParam.KEY_PRIORITY, priority);
        return this;
    }

    @Nullable
    public AlgorithmTaskHandler submit() {
        // Runs first so the action can fill the bundle and the client cache before the stub and
        // submitTask read them.
        action.build(this);
        // The wrapper records status and progress for the returned handler and forwards events to
        // listener, which may be null.
        AlgorithmTaskHandler.Listener resultListener = new AlgorithmTaskHandler.Listener(listener);
        AlgorithmTaskClient.Stub stub = new AlgorithmTaskClient.Stub() {
            @Override
            public Bundle bundle() {
                // Returns the cache's own bundle, not this task's submission bundle field.
                return taskClientOf(AlgorithmTask.this).bundle;
            }

            @Override
            public Bitmap bitmap(Bundle arg) throws RemoteException {
                AlgorithmTaskArgs args = AlgorithmTaskArgs.parse(arg);
                // The lookup removes the entry, so each named bitmap can be fetched once; a second
                // request for the same name yields null.
                return taskClientOf(AlgorithmTask.this).getBitmap(args.getName());
            }

            @Override
            public List<String> bitmaps() {
                // A copy of the key set is returned, so later removals from the map do not change
                // the list being sent.
                return new ArrayList<>(taskClientOf(AlgorithmTask.this).mapOfBitmap.keySet());
            }

            @Override
            public ICallback callback(Bundle arg) throws RemoteException {
                AlgorithmTaskArgs args = AlgorithmTaskArgs.parse(arg);
                return taskClientOf(AlgorithmTask.this).getCallback(args.getName());
            }

            @Override
            public IBitmapCallback bitmapCallback(Bundle arg) throws RemoteException {
                AlgorithmTaskArgs args = AlgorithmTaskArgs.parse(arg);
                return taskClientOf(AlgorithmTask.this).getBitmapCallback(args.getName());
            }

            @Override
            public IBundleCallback bundleCallback(Bundle arg) throws RemoteException {
                AlgorithmTaskArgs args = AlgorithmTaskArgs.parse(arg);
                return taskClientOf(AlgorithmTask.this).getBundleCallback(args.getName());
            }

            @Override
            public IAlgorithmListener algorithmListener() {
                return resultListener;
            }
        };
        long identity;
        try {
            // Both calls go to the pool; a RemoteException from either abandons the submission and
            // returns null without logging.
            AlgorithmToken token = algorithmPool.createTask(algorithm);
            identity = algorithmPool.submitTask(token, algorithm, bundle, stub);
        } catch (RemoteException e) {
            return null;
        }
        Log.i(TAG, "submit task " + identity);
        // Example: a pool result of SUBMIT_NO_ALGORITHM (-2) logs "submit task -2" and returns
        // null; only a positive identity yields a handler.
        if (identity <= 0) {
            return null;
        }

        return new AlgorithmTaskHandler(algorithm, algorithmPool, identity, resultListener);
    }

    public static AlgorithmTaskClientCache taskClientOf(AlgorithmTask task) {
        return task.taskClient;
    }

    // Maps the token's result code to a task status.
    public static int taskStatusFormToken(AlgorithmToken token) {
        // Example: a result of 1 gives TASK_STATUS_SUCCEEDED, while 0 or any other unlisted value
        // falls to the default and reads as TASK_STATUS_RUNNING.
        switch (token.getResult()) {
            case -2:
                return TASK_STATUS_CANCELED;
            case -1:
                return TASK_STATUS_FAILED;
            case 1:
                return TASK_STATUS_SUCCEEDED;
            default:
                return TASK_STATUS_RUNNING;
        }
    }
}
