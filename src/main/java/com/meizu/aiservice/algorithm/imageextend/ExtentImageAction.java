/*
 * Packages an image-extension request into a task client cache and adapts the reply for the
 * caller. buildIn writes the image's bundle, the seed and the extension rectangle under the PARAM_
 * keys, then registers a wrapper callback. The static getters read those same keys back out of a
 * received bundle, so the keys written and read must stay in step. The caller's callback is held
 * until the wrapper forwards the unwrapped result to it.
 */
package com.meizu.aiservice.algorithm.imageextend;

import android.graphics.Rect;
import android.os.Bundle;
import android.os.RemoteException;

import com.meizu.aiservice.api.args.IArgsBundle;
import com.meizu.aiservice.api.callback.IBundleCallback;
import com.meizu.aiservice.api.task.AlgorithmTask;
import com.meizu.aiservice.api.task.AlgorithmTaskClientCache;
import com.meizu.aiservice.api.task.IAlgorithmTaskAction;
import com.meizu.aiservice.args.SingleImageBundle;

public class ExtentImageAction extends IAlgorithmTaskAction {
    public static final String ACTION = "extendImage";
    public static final String PARAM_BITMAP = "bitmap";
    public static final String PARAM_SEED = "seed";

    public static final String PARAM_EXTEND_PIXELS = "extend_pixels";

    private final SingleImageBundle image;
    private final long seed;
    private final Rect extendPixels;
    private final IBundleCallback.Stub callback;

    public ExtentImageAction(SingleImageBundle image, long seed, Rect extendPixels, IBundleCallback.Stub callback) {
        super(ACTION);
        this.image = image;
        this.seed = seed;
        this.extendPixels = extendPixels;
        this.callback = callback;
    }

    @Override
    public void buildIn(AlgorithmTask task, AlgorithmTaskClientCache cache) {
        cache.bundle.putParcelable(PARAM_BITMAP, image.getBundle());
        cache.bundle.putLong(PARAM_SEED, seed);
        cache.bundle.putParcelable(PARAM_EXTEND_PIXELS, extendPixels);

        // The wrapper unpacks the Bundle stored under "action.result" in the reply and passes only
        // that to the caller's callback. Any failure is printed and rethrown as a RemoteException
        // that carries only the message.
        cache.putBundleCallback(new IBundleCallback.Stub() {
            @Override
            public void onCall(Bundle bundle) throws RemoteException {
                try {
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

    public static IBundleCallback.Stub getCallback(ExtentImageAction action) {
        return action.callback;
    }

    public static Rect getExtendPixels(Bundle bundle) {
        return IArgsBundle.getParcelable(bundle, PARAM_EXTEND_PIXELS, Rect.class);
    }

    public static Bundle getImage(Bundle bundle) {
        return IArgsBundle.getParcelable(bundle, PARAM_BITMAP, Bundle.class);
    }

    public static long getSeed(Bundle bundle) {
        // Bundle.getLong yields 0 when the key is absent, so a missing seed cannot be told apart
        // from a seed of 0.
        return bundle.getLong(PARAM_SEED);
    }
}
