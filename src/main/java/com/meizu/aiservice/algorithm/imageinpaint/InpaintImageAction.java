/*
 * Packages an inpainting request into a task client cache and adapts the reply for the caller.
 * buildIn writes the multi-image bundle under PARAM_IMAGES and the seed under PARAM_SEED, then
 * registers a wrapper callback that forwards only the "action.result" bundle to the caller's
 * callback. The static getters read those same keys back on the receiving side.
 */
package com.meizu.aiservice.algorithm.imageinpaint;

import android.os.Bundle;
import android.os.RemoteException;

import com.meizu.aiservice.api.args.IArgsBundle;
import com.meizu.aiservice.api.callback.IBundleCallback;
import com.meizu.aiservice.api.task.AlgorithmTask;
import com.meizu.aiservice.api.task.AlgorithmTaskClientCache;
import com.meizu.aiservice.api.task.IAlgorithmTaskAction;
import com.meizu.aiservice.args.MultiImageBundle;

public class InpaintImageAction extends IAlgorithmTaskAction {
    public static final String ACTION = "inpaintImage";

    public static final String PARAM_IMAGES = "images";
    public static final String PARAM_SEED = "seed";

    public static final String IMAGES_KEY_IMAGE = "image";
    public static final String IMAGES_KEY_MASK = "mask";

    private final MultiImageBundle images;
    private final long seed;
    /**
     * Held as the IBundleCallback interface, so getCallback returns that type even though the
     * constructor takes a Stub.
     */
    private final IBundleCallback callback;

    public InpaintImageAction(MultiImageBundle images, long seed, IBundleCallback.Stub callback) {
        super(ACTION);
        this.images = images;
        this.seed = seed;
        this.callback = callback;
    }

    @Override
    public void buildIn(AlgorithmTask task, AlgorithmTaskClientCache cache) {
        cache.bundle.putParcelable(PARAM_IMAGES, images.getBundle());
        cache.bundle.putLong(PARAM_SEED, seed);
        cache.putBundleCallback(new IBundleCallback.Stub() {
            @Override
            public void onCall(Bundle bundle) throws RemoteException {
                try {
                    // Any failure while unwrapping or forwarding is printed and rethrown as a
                    // RemoteException that carries only the message.
                    Bundle result = IArgsBundle.getParcelable(bundle, "action.result", Bundle.class);

                    callback.onCall(result);
                }
                catch(Exception e) {
                    e.printStackTrace();
                    throw new RemoteException(e.getMessage());
                }
            }
        });
    }

    public static IBundleCallback getCallback(InpaintImageAction action) {
        return action.callback;
    }

    public static Bundle getImages(Bundle bundle) {
        // Bundle.getBundle gives null when the key is missing or holds a value of another type.
        return bundle.getBundle(PARAM_IMAGES);
    }

    public static long getSeed(Bundle bundle) {
        return bundle.getLong(PARAM_SEED);
    }
}
