/*
 * Builds an "uninstall.model" request. TARGET_MODEL_ALL and TARGET_MODEL_DEFAULT are named values
 * for setTargetModel, whose override only narrows the return type for chaining.
 */
package com.meizu.aiservice.model;

import android.os.Bundle;

public class ModelUninstallBundle extends ModelManageBaseBundle {
    public static final String ACTION = "uninstall.model";
    public static final String TARGET_MODEL_ALL = "all";
    public static final String TARGET_MODEL_DEFAULT = "default";

    public ModelUninstallBundle() {
        super(ACTION);
    }

    public ModelUninstallBundle(Bundle bundle) {
        super(bundle);
    }

    @Override
    public ModelUninstallBundle setTargetModel(String str) {
        super.setTargetModel(str);
        return this;
    }
}
