/*
 * Builds a model-install request on the base Bundle. The action (by default "install.model"),
 * plugin and target model come from the base class, and this class adds a nested file Bundle, an
 * MD5 string, a version and a default flag. Setters return this type so a chain of calls keeps
 * ModelInstallBundle.
 */
package com.meizu.aiservice.model;

import android.os.Bundle;

import com.meizu.aiservice.api.args.IArgsBundle;
import com.meizu.aiservice.args.SingleFileBundle;

public class ModelInstallBundle extends ModelManageBaseBundle {
    public static final String ACTION = "install.model";
    public static final String KEY_MD5 = "md5";

    public ModelInstallBundle() {
        this(ACTION);
    }

    /**
     * Lets the same install fields be sent under another action string.
     */
    public ModelInstallBundle(String action) {
        super(action);
    }

    @Override
    public ModelInstallBundle setPlugin(String plugin) {
        super.setPlugin(plugin);
        return this;
    }

    @Override
    public ModelInstallBundle setTargetModel(String targetModel) {
        super.setTargetModel(targetModel);
        return this;
    }

    public ModelInstallBundle(Bundle bundle) {
        super(bundle);
    }

    public SingleFileBundle getFile() {
        // setFile stores the file with putBundle and this reads it back through getParcelable,
        // which works because a Bundle is itself Parcelable. Returns null when no file was set.
        Bundle fileBundle = IArgsBundle.getParcelable(bundle, "file", Bundle.class);
        if (fileBundle != null) {
            return new SingleFileBundle(fileBundle);
        }
        return null;
    }

    public String getMD5() {
        return this.bundle.getString(KEY_MD5);
    }

    public int getVersion() {
        // Returns -1 when no version was set.
        return this.bundle.getInt("version", -1);
    }

    public boolean isDefault() {
        return this.bundle.getBoolean("default", false);
    }

    public ModelInstallBundle setDefault() {
        bundle.putBoolean("default", true);
        return this;
    }

    public ModelInstallBundle setFile(SingleFileBundle singleFileBundle) {
        this.bundle.putBundle("file", singleFileBundle.getBundle());
        return this;
    }

    public ModelInstallBundle setMD5(String str) {
        bundle.putString(KEY_MD5, str);
        return this;
    }

    public ModelInstallBundle setVersion(int i) {
        bundle.putInt("version", i);
        return this;
    }
}
