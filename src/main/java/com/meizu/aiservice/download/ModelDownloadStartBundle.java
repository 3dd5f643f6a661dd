/*
 * Carries the cellular-data policy for starting a model download in a Bundle under a single key,
 * with three named values for ask, auto and allow.
 */
package com.meizu.aiservice.download;

import android.os.Bundle;

import com.meizu.aiservice.api.args.IArgsBundle;

public class ModelDownloadStartBundle implements IArgsBundle {
    public static final String KEY_CELLULAR = "download.flag.cellular";
    public static final int CELLULAR_ASK = -1;
    public static final int CELLULAR_AUTO = 0;
    public static final int CELLULAR_ALLOW = 1;

    private final Bundle bundle;

    public ModelDownloadStartBundle() {
        this(new Bundle());
    }

    public ModelDownloadStartBundle(Bundle bundle) {
        this.bundle = bundle;
    }

    @Override
    public Bundle getBundle() {
        return this.bundle;
    }

    /**
     * A Bundle without the key reads as CELLULAR_ASK (-1). setCellularFlag stores whatever int it
     * is given.
     */
    public int getCellularFlag() {
        return this.bundle.getInt(KEY_CELLULAR, CELLULAR_ASK);
    }

    public ModelDownloadStartBundle setCellularFlag(int flag) {
        bundle.putInt(KEY_CELLULAR, flag);
        return this;
    }
}
