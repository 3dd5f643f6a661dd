/*
 * Base for task actions. build stamps the action name into the task's bundle under "action" and
 * then lets the subclass add its own arguments through buildIn. The static helpers store a count
 * under the key plus ".length", so "images" becomes "images.length", read as 0 when absent. They
 * also read a Parcelable result stored under "action.result".
 */
package com.meizu.aiservice.api.task;

import android.os.Bundle;
import android.os.Parcelable;

import com.meizu.aiservice.api.args.IArgsBundle;

public abstract class IAlgorithmTaskAction {

    private final String action;

    public IAlgorithmTaskAction(String action) {
        this.action = action;
    }

    public abstract void buildIn(AlgorithmTask task, AlgorithmTaskClientCache client);

    public void build(AlgorithmTask task) {
        task.getBundle().putString("action", action);
        buildIn(task, task.getTaskClient());
    }

    public static int getLength(Bundle bundle, String key) {
        return bundle.getInt(key + ".length", 0);
    }

    public static void setLength(Bundle bundle, String key, int length) {
        bundle.putInt(key + ".length", length);
    }

    public static <T extends Parcelable> T getResult(Bundle bundle, Class<T> cls) {
        return IArgsBundle.getParcelable(bundle, "action.result", cls);
    }
}
