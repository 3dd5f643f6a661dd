package com.meizu.aiservice.args;

import android.os.Bundle;

import com.meizu.aiservice.api.args.IArgsBundle;
import com.meizu.aiservice.api.args.NoArgException;

import java.util.ArrayList;

public class MultiImageBundle implements IArgsBundle {
    private static final String KEY_FILE_PREFIX = "multi-image.";
    private ArrayList<String> names = new ArrayList<>();
    protected final Bundle bundle;

    public MultiImageBundle() {
        this(new Bundle());
    }

    public MultiImageBundle(Bundle bundle) {
        this.bundle = bundle;
        ArrayList<String> stored = getNames();
        if (stored != null) {
            names.addAll(stored);
        }
    }

    /**
     * Closes every entry listed in this instance's names, including those put after the last
     * getBundle. Failures on single entries are ignored.
     */
    public void close() {
        for (String name : names) {
            try {
                get(name).close();
            } catch (Exception e) {
            }
        }
    }

    public SingleImageBundle get(String name) throws Exception {
        bundle.setClassLoader(SingleImageBundle.class.getClassLoader());
        Bundle bundle1 = bundle.getBundle(KEY_FILE_PREFIX + name);
        if (bundle1 == null) {
            throw new NoArgException(name);
        }
        return new SingleImageBundle(bundle1);
    }

    @Override
    public Bundle getBundle() {
        // Replaces the stored "file" list with this instance's names. On a wrapped bundle, those
        // names start from the list it already held.
        bundle.putStringArrayList("file", names);
        return bundle;
    }

    /**
     * Reads the stored list, not the names field. It returns null until one was stored.
     */
    public ArrayList<String> getNames() {
        bundle.setClassLoader(SingleImageBundle.class.getClassLoader());
        return bundle.getStringArrayList("file");
    }

    /**
     * Putting an existing name replaces its entry and keeps the name listed once.
     */
    public MultiImageBundle put(String name, SingleImageBundle singleImageBundle) {
        if (!names.contains(name)) {
            names.add(name);
        }
        this.bundle.putBundle(KEY_FILE_PREFIX + name, singleImageBundle.bundle);
        return this;
    }

    public MultiImageBundle removeFile(String name) {
        names.remove(name);
        this.bundle.remove(KEY_FILE_PREFIX + name);
        return this;
    }
}
