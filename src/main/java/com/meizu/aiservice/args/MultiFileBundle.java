/*
 * Groups several SingleFileBundle entries in one Bundle. Each entry is nested under "multi-file."
 * plus its name, and the list of names is stored under "file". The names list lives in this
 * instance and only getBundle writes it into the bundle, so put and remove must come before
 * getBundle. The list starts empty even when a received bundle is wrapped; getNames reads the
 * stored list instead.
 */
package com.meizu.aiservice.args;

import android.os.Bundle;

import com.meizu.aiservice.api.args.IArgsBundle;
import com.meizu.aiservice.api.args.NoArgException;

import java.util.ArrayList;

public class MultiFileBundle implements IArgsBundle {
    private static final String KEY_FILE_PREFIX = "multi-file.";
    protected final Bundle bundle;

    private ArrayList<String> names = new ArrayList<>();

    public MultiFileBundle() {
        this(new Bundle());
    }

    public MultiFileBundle(Bundle bundle) {
        this.bundle = bundle;
    }

    public SingleFileBundle get(String name) throws Exception {
        // Sets the class loader before reading so the nested entry can be unparceled. Throws
        // NoArgException when no entry exists under that name.
        bundle.setClassLoader(SingleFileBundle.class.getClassLoader());
        Bundle bundle1 = bundle.getBundle(KEY_FILE_PREFIX + name);

        if (bundle1 == null) {
            throw new NoArgException(name);
        }
        return new SingleFileBundle(bundle1);
    }

    @Override
    public Bundle getBundle() {
        bundle.putStringArrayList("file", names);
        return bundle;
    }

    public ArrayList<String> getNames() {
        bundle.setClassLoader(SingleFileBundle.class.getClassLoader());
        return bundle.getStringArrayList("file");
    }

    /**
     * Putting a name that already exists replaces its entry and keeps a single copy of the name.
     */
    public MultiFileBundle put(String name, SingleFileBundle singleFileBundle) {
        if (!names.contains(name)) {
            names.add(name);
        }
        this.bundle.putBundle(KEY_FILE_PREFIX + name, singleFileBundle.bundle);
        return this;
    }

    public MultiFileBundle remove(String name) {
        names.remove(name);
        this.bundle.remove(KEY_FILE_PREFIX + name);
        return this;
    }
}
