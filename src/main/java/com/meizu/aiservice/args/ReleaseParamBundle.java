/*
 * Wraps a Bundle that holds one int release type, RELEASE_ALL or RELEASE_MAX, which reads back as
 * RELEASE_ALL when unset. The factories of, ofMax and ofAll each build a fresh bundle with the
 * type already set. setReleaseType stores any int and returns this for chaining.
 */
package com.meizu.aiservice.args;

import android.os.Bundle;

import com.meizu.aiservice.api.args.IArgsBundle;

public class ReleaseParamBundle implements IArgsBundle {

    public static final int RELEASE_MAX = 1;
    public static final int RELEASE_ALL = 0;
    private static final String RELEASE_TYPE = "release_type";

    protected final Bundle bundle;
    
    public ReleaseParamBundle(Bundle bundle) {
        super();
        this.bundle = bundle;
    }

    public ReleaseParamBundle() {
        this(new Bundle());
    }

    @Override
    public Bundle getBundle() {
        return bundle;
    }
    
    public static ReleaseParamBundle of(int type) {
        return new ReleaseParamBundle().setReleaseType(type);
    }

    public static ReleaseParamBundle ofMax() {
        return of(RELEASE_MAX);
    }
    
    public static ReleaseParamBundle ofAll() {
        return of(RELEASE_ALL);
    }
    
    public int getReleaseType() {
        return bundle.getInt(RELEASE_TYPE, RELEASE_ALL);
    }

    public ReleaseParamBundle setReleaseType(int type) {
        bundle.putInt(RELEASE_TYPE, type);
        return this;
    }
    
}
