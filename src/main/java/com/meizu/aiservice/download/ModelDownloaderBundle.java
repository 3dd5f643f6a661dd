/*
 * Typed view over a Bundle holding a model name and a download URL. The setters write into the
 * wrapped Bundle and return this for chaining, and getBundle returns that same Bundle, so later
 * setter calls change what was already handed out.
 */
package com.meizu.aiservice.download;

import android.os.Bundle;

import com.meizu.aiservice.api.args.IArgsBundle;

public class ModelDownloaderBundle implements IArgsBundle {
    public static final String MODEL_NAME = "model.name";
    private final Bundle bundle;

    public ModelDownloaderBundle() {
        this(new Bundle());
    }

    public ModelDownloaderBundle(Bundle bundle) {
        this.bundle = bundle;
    }

    public Bundle getBundle() {
        return this.bundle;
    }

    /**
     * Returns null when no name was set.
     */
    public String getModelName() {
        return this.bundle.getString(MODEL_NAME);
    }

    public String getUrl() {
        return this.bundle.getString("url");
    }

    public ModelDownloaderBundle setModelName(String modelName) {
        this.bundle.putString(MODEL_NAME, modelName);
        return this;
    }

    public ModelDownloaderBundle setUrl(String url) {
        this.bundle.putString("url", url);
        return this;
    }
}
