/*
 * Stores a list of RemoteModel under one private key in a Bundle, so a set of models travels as a
 * single argument.
 */
package com.meizu.aiservice.download;

import android.os.Bundle;

import com.meizu.aiservice.api.args.IArgsBundle;

import java.util.ArrayList;

public class RemoteModelBundle implements IArgsBundle {
    private static final String MODELS = "model.list";

    private final Bundle bundle;

    public RemoteModelBundle() {
        this(new Bundle());
    }

    public RemoteModelBundle(Bundle bundle) {
        this.bundle = bundle;
    }

    @Override
    public Bundle getBundle() {
        return this.bundle;
    }

    public ArrayList<RemoteModel> getModels() {
        // Sets the class loader before reading so that RemoteModel entries can be resolved when
        // the Bundle was unparceled with a loader that does not know this class.
        ClassLoader classLoader = RemoteModel.class.getClassLoader();
        bundle.setClassLoader(classLoader);
        return IArgsBundle.getParcelableArrayList(bundle, MODELS, RemoteModel.class);
    }

    public RemoteModelBundle setModels(ArrayList<RemoteModel> models) {
        bundle.putParcelableArrayList(MODELS, models);
        return this;
    }
}
