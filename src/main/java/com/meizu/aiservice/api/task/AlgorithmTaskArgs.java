/*
 * Wraps a Bundle that carries a single "name" entry, used to address named bitmaps and callbacks
 * across the binder. parse wraps the given bundle without copying it, so setName on the result
 * writes into the caller's bundle.
 */
package com.meizu.aiservice.api.task;

import android.os.Bundle;

public class AlgorithmTaskArgs {
    public static final String KEY_NAME = "name";

    private final Bundle bundle;

    public AlgorithmTaskArgs() {
        bundle = new Bundle();
    }

    public AlgorithmTaskArgs(Bundle bundle) {
        this.bundle = bundle;
    }

    public Bundle getBundle() {
        return bundle;
    }

    public String getName() {
        return bundle.getString(KEY_NAME);
    }

    public AlgorithmTaskArgs setName(String name) {
        bundle.putString(KEY_NAME, name);
        return this;
    }

    public static AlgorithmTaskArgs forName(String name) {
        return new AlgorithmTaskArgs().setName(name);
    }

    public static AlgorithmTaskArgs parse(Bundle bundle) {
        return new AlgorithmTaskArgs(bundle);
    }

    /**
     * Builds a fresh bundle named "default"; AlgorithmTaskClientCache derives the key for its
     * overloads without a name from it.
     */
    public static Bundle defaultBundle() {
        return new AlgorithmTaskArgs().setName("default").getBundle();
    }
}
