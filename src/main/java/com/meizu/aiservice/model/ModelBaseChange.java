/*
 * Builds a "change.model" request on the shared base Bundle. The request holds a path string and
 * an origin, which is another IArgsBundle's Bundle nested as a Parcelable.
 */
package com.meizu.aiservice.model;

import android.os.Bundle;

import com.meizu.aiservice.api.args.IArgsBundle;

public class ModelBaseChange extends ModelManageBaseBundle {
    public static final String ACTION = "change.model";
    public static final String PARAM_ORIGIN = "origin";
    public static final String PARAM_PATH = "path";

    public ModelBaseChange() {
        super(ACTION);
    }

    public ModelBaseChange(Bundle bundle) {
        super(bundle);
    }

    /**
     * Returns the nested raw Bundle, not an IArgsBundle, so callers rewrap it in the argument type
     * they expect. Returns null when no origin was set.
     */
    public Bundle getOrigin() {
        return IArgsBundle.getParcelable(bundle, PARAM_ORIGIN, Bundle.class);
    }

    public String getPath() {
        return this.bundle.getString(PARAM_PATH);
    }

    public ModelBaseChange setOrigin(IArgsBundle iArgsBundle) {
        this.bundle.putParcelable(PARAM_ORIGIN, iArgsBundle.getBundle());
        return this;
    }

    public ModelBaseChange setPath(String str) {
        bundle.putString(PARAM_PATH, str);
        return this;
    }
}
