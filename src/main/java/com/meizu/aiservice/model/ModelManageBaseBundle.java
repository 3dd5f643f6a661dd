/*
 * Shared base for model-management requests. One Bundle holds an "action" string plus a plugin and
 * a target model key, and subclasses add their own keys to that same Bundle.
 */
package com.meizu.aiservice.model;

import android.os.Bundle;

import com.meizu.aiservice.api.args.IArgsBundle;

public abstract class ModelManageBaseBundle implements IArgsBundle {
    public static final String KEY_MODEL_KEY = "model_key";
    public static final String KEY_PLUGIN = "plugin";
    protected final Bundle bundle;

    public ModelManageBaseBundle(Bundle bundle) {
        this.bundle = bundle;
    }

    /**
     * Only this constructor writes the action; the Bundle constructor wraps an existing request as
     * it is.
     */
    public ModelManageBaseBundle(String action) {
        this(new Bundle());
        this.bundle.putString("action", action);
    }

    @Override
    public Bundle getBundle() {
        return this.bundle;
    }

    public String getPlugin() {
        // Both getters return an empty string, not null, when the key is absent.
        return this.bundle.getString(KEY_PLUGIN, "");
    }

    public String getTargetModel() {
        return this.bundle.getString(KEY_MODEL_KEY, "");
    }

    public ModelManageBaseBundle setPlugin(String str) {
        bundle.putString(KEY_PLUGIN, str);
        return this;
    }

    public ModelManageBaseBundle setTargetModel(String targetModel) {
        bundle.putString(KEY_MODEL_KEY, targetModel);
        return this;
    }
}
