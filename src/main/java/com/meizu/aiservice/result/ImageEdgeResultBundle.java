/*
 * Wraps a result Bundle from an image edge operation and reads typed values out of it by fixed
 * keys: contour and hierarchy lists, the source image, a region rectangle, a proportion and a
 * sample size. The nested image bundle is wrapped on first request and the same wrapper is
 * returned afterwards.
 */
package com.meizu.aiservice.result;

import android.graphics.Rect;
import android.os.Bundle;

import com.meizu.aiservice.api.args.IArgsBundle;
import com.meizu.aiservice.api.bean.ImageContour;
import com.meizu.aiservice.api.bean.OpenCVHierarchy;
import com.meizu.aiservice.args.SingleImageBundle;

import java.util.ArrayList;

public class ImageEdgeResultBundle {
    private final Bundle bundle;
    private SingleImageBundle imageBundle;
    public static final String KEY_HIERARCHY = "hierarchy";
    public static final String KEY_CONTOUR = "contour";
    public static final String KEY_IMAGE = "image";
    public static final String KEY_REGION = "region";
    public static final String KEY_PROPORTION = "proportion";
    public static final String KEY_SAMPLE_SIZE = "sampleSize";

    public ImageEdgeResultBundle(Bundle bundle) {
        // Set before any read so the bundle can resolve the parcelable classes it holds when it is
        // unparcelled.
        bundle.setClassLoader(SingleImageBundle.class.getClassLoader());
        this.bundle = bundle;
    }

    public ArrayList<ImageContour> getContours() {
        return IArgsBundle.getParcelableArrayList(bundle, KEY_CONTOUR, ImageContour.class);
    }

    public ArrayList<OpenCVHierarchy> getHierarchies() {
        return IArgsBundle.getParcelableArrayList(bundle, KEY_HIERARCHY, OpenCVHierarchy.class);
    }

    public SingleImageBundle getImage() {
        if(imageBundle == null){
            imageBundle = new SingleImageBundle(bundle.getBundle(KEY_IMAGE));
        }
        return imageBundle;
    }

    public float getProportion() {
        // Bundle.getFloat yields 0.0 when the key is absent, and getInt for the sample size
        // likewise yields 0, so a missing value cannot be told apart from a real zero.
        return bundle.getFloat(KEY_PROPORTION);
    }

    public Rect getRegion() {
        return IArgsBundle.getParcelable(bundle, KEY_REGION, Rect.class);
    }

    public int getSampleSize() {
        return bundle.getInt(KEY_SAMPLE_SIZE);
    }
}
