/*
 * Wraps a Bundle of model-loading parameters: a model path, a target model key, an init strategy
 * and a debug flag. Every getter and setter reads or writes the wrapped bundle directly, so
 * changes show in getBundle and in any other wrapper of the same bundle. The static getters read a
 * raw bundle without a wrapper, and the setters that return this can be chained.
 */
package com.meizu.aiservice.args;

import android.os.Bundle;

import com.meizu.aiservice.api.args.IArgsBundle;

public class LoadParamBundle implements IArgsBundle {

    private static final String TARGET_MODEL_KEY = "target_model_key";
    private static final String INIT_STRATEGY = "init_strategy";

    public static String getModelPath(Bundle bundle) {
        return bundle.getString("path");
    }

    public static String getTargetModel(Bundle bundle) {
        return bundle.getString(TARGET_MODEL_KEY);
    }

    /**
     * 热加载
     */
    public static final int INIT_STRATEGY_HOT = 0;

    /**
     * 异步加载
     */
    public static final int INIT_STRATEGY_ASYNC = 1;

    /**
     * 同步加载
     */
    public static final int INIT_STRATEGY_SYNC = 2;

    protected final Bundle bundle;

    public LoadParamBundle(Bundle bundle) {
        this.bundle = bundle;
    }

    public LoadParamBundle() {
        this(new Bundle());
    }

    public String getModelPath() {
        return getModelPath(bundle);
    }

    public String getTargetModel() {
        return getTargetModel(bundle);
    }

    @Override
    public Bundle getBundle() {
        return bundle;
    }

    public int getInitStrategy() {
        // An absent key yields INIT_STRATEGY_HOT. setInitStrategy stores any int without a range
        // check.
        return bundle.getInt(INIT_STRATEGY, INIT_STRATEGY_HOT);
    }

    public boolean hasModelPath() {
        return bundle.containsKey("path");
    }

    public boolean hasTargetModel() {
        return bundle.containsKey(TARGET_MODEL_KEY);
    }

    public boolean isDebug() {
        // False when the key is absent.
        return bundle.getBoolean("debug");
    }

    public void setDebug(boolean value) {
        bundle.putBoolean("debug", value);
    }

    public LoadParamBundle setInitStrategy(int strategy) {
        bundle.putInt(INIT_STRATEGY, strategy);
        return this;
    }

    /**
     * Passing null removes the key instead of storing null, so hasModelPath then returns false.
     * setTargetModel follows the same rule.
     */
    public LoadParamBundle setModelPath(String model) {
        if (model == null) {
            bundle.remove("path");
        } else {
            bundle.putString("path", model);
        }
        return this;
    }

    public LoadParamBundle setTargetModel(String key) {
        if (key == null) {
            bundle.remove(TARGET_MODEL_KEY);
        } else {
            bundle.putString(TARGET_MODEL_KEY, key);
        }
        return this;
    }
}
