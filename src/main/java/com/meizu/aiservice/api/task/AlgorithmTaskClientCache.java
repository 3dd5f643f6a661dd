/*
 * Per-task store of bitmaps and callbacks keyed by name, from which the AlgorithmTask stub answers
 * remote requests. Every get removes its entry, so a value is handed out at most once. The
 * overloads without a name use the key taken from AlgorithmTaskArgs.defaultBundle, which is
 * "default". A missing or already taken name returns null, and a put under an existing name
 * replaces the earlier value.
 */
package com.meizu.aiservice.api.task;

import android.graphics.Bitmap;
import android.os.Bundle;

import com.meizu.aiservice.api.callback.IBitmapCallback;
import com.meizu.aiservice.api.callback.IBundleCallback;
import com.meizu.aiservice.api.callback.ICallback;

import java.util.HashMap;

public class AlgorithmTaskClientCache {
    /**
     * Public so the stub can list its keys; a bitmap appears in that list until it is taken.
     */
    public final HashMap<String, Bitmap> mapOfBitmap = new HashMap<>();
    /**
     * Returned as is by the stub's bundle method, so entries put here are sent each time the other
     * side asks.
     */
    public final Bundle bundle = new Bundle();
    private final HashMap<String, ICallback> mapOfCallback = new HashMap<>();
    private final HashMap<String, IBitmapCallback> mapOfBitmapCallback = new HashMap<>();
    private final HashMap<String, IBundleCallback> mapOfBundleCallback = new HashMap<>();

    public Bitmap getBitmap() {
        // Builds a fresh default bundle on each call just to read the key; putBitmap without a
        // name stores under the same key. Example: putBitmap(b) then getBitmap() returns b, and a
        // second getBitmap() returns null.
        return mapOfBitmap.remove(AlgorithmTaskArgs.defaultBundle().getString(AlgorithmTaskArgs.KEY_NAME));
    }

    public IBitmapCallback getBitmapCallback() {
        return mapOfBitmapCallback.remove(AlgorithmTaskArgs.defaultBundle().getString(AlgorithmTaskArgs.KEY_NAME));
    }

    public IBundleCallback getBundleCallback() {
        return mapOfBundleCallback.remove(AlgorithmTaskArgs.defaultBundle().getString(AlgorithmTaskArgs.KEY_NAME));
    }

    public ICallback getCallback() {
        return mapOfCallback.remove(AlgorithmTaskArgs.defaultBundle().getString(AlgorithmTaskArgs.KEY_NAME));
    }

    public void putBitmap(Bitmap bitmap) {
        mapOfBitmap.put(AlgorithmTaskArgs.defaultBundle().getString(AlgorithmTaskArgs.KEY_NAME), bitmap);
    }

    public void putBitmapCallback(IBitmapCallback callback) {
        mapOfBitmapCallback.put(AlgorithmTaskArgs.defaultBundle().getString(AlgorithmTaskArgs.KEY_NAME), callback);
    }

    public void putBundleCallback(IBundleCallback callback) {
        mapOfBundleCallback.put(AlgorithmTaskArgs.defaultBundle().getString(AlgorithmTaskArgs.KEY_NAME), callback);
    }

    public void putCallback(ICallback callback) {
        mapOfCallback.put(AlgorithmTaskArgs.defaultBundle().getString(AlgorithmTaskArgs.KEY_NAME), callback);
    }

    public Bitmap getBitmap(String name) {
        // Removing rather than reading means that once a name has been taken, a later request for
        // it returns null.
        return mapOfBitmap.remove(name);
    }

    public IBitmapCallback getBitmapCallback(String name) {
        return mapOfBitmapCallback.remove(name);
    }

    public IBundleCallback getBundleCallback(String name) {
        return mapOfBundleCallback.remove(name);
    }

    public ICallback getCallback(String name) {
        return mapOfCallback.remove(name);
    }

    public void putBitmap(String name, Bitmap bitmap) {
        mapOfBitmap.put(name, bitmap);
    }

    public void putBitmapCallback(String name, IBitmapCallback callback) {
        mapOfBitmapCallback.put(name, callback);
    }

    public void putBundleCallback(String name, IBundleCallback callback) {
        mapOfBundleCallback.put(name, callback);
    }

    public void putCallback(String name, ICallback callback) {
        mapOfCallback.put(name, callback);
    }
}
