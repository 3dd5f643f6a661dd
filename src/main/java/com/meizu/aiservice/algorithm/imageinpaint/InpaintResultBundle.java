/*
 * Read-only view over an inpainting result bundle: float fields for a region's position, size and
 * scale, plus a nested image bundle that is wrapped on demand.
 */
package com.meizu.aiservice.algorithm.imageinpaint;

import android.os.Bundle;

import com.meizu.aiservice.args.SingleImageBundle;

public class InpaintResultBundle {
    public static final String KEY_X = "x";   //region's x
    public static final String KEY_Y = "y";   //region's y
    public static final String KEY_W = "w";   //region's width
    public static final String KEY_H = "h";   //region's height
    public static final String KEY_SCALE = "scale";   //region's scale
    public static final String KEY_IMAGE = "image";

    private final Bundle bundle;
    private SingleImageBundle imageBundle = null;

    public InpaintResultBundle(Bundle bundle) {
        // Nested entries are unmarshalled with SingleImageBundle's class loader. A null bundle
        // throws NullPointerException here.
        bundle.setClassLoader(SingleImageBundle.class.getClassLoader());
        this.bundle = bundle;
    }
    public float getHeight() {
        // Bundle.getFloat yields 0.0 for a missing key, so every absent region value reads as 0.
        return this.bundle.getFloat(KEY_H);
    }
    public SingleImageBundle getImage() {
        // The wrapper is built on the first call and reused after that, so later changes to the
        // image entry are not seen.
        if(this.imageBundle == null) {
            this.imageBundle = new SingleImageBundle(this.bundle.getBundle(KEY_IMAGE));
        }

        return this.imageBundle;
    }
    public float getScale() {
        return this.bundle.getFloat(KEY_SCALE);
    }
    public float getWidth() {
        return this.bundle.getFloat(KEY_W);
    }
    public float getX() {
        return this.bundle.getFloat(KEY_X);
    }
    public float getY() {
        return this.bundle.getFloat(KEY_Y);
    }
}
