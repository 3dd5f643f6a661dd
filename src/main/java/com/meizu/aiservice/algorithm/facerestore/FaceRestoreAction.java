/*
 * Packages a face-restore request as a task action named "generate". It copies the image bundle
 * and the factor into the task's client cache bundle under fixed keys. It also registers a wrapper
 * callback that unwraps the result before handing it to the caller's callback. The static getters
 * read those values back from an args bundle or an action.
 */
package com.meizu.aiservice.algorithm.facerestore;

import android.os.Bundle;
import android.os.RemoteException;

import com.meizu.aiservice.api.args.IArgsBundle;
import com.meizu.aiservice.api.callback.IBundleCallback;
import com.meizu.aiservice.api.task.AlgorithmTask;
import com.meizu.aiservice.api.task.AlgorithmTaskClientCache;
import com.meizu.aiservice.api.task.IAlgorithmTaskAction;
import com.meizu.aiservice.args.SingleImageBundle;

public class FaceRestoreAction extends IAlgorithmTaskAction {
  public static final String ACTION = "generate";
  public static final String PARAM_IMAGE = "image";
  public static final String PARAM_FACTOR = "factor";
  private final SingleImageBundle image;
  private final float factor;
  private final IBundleCallback callback;

  public FaceRestoreAction(SingleImageBundle image, float factor, IBundleCallback.Stub callback) {
    super(ACTION);
    this.image = image;
    this.factor = factor;
    this.callback = callback;
  }

  @Override
  public void buildIn(AlgorithmTask task, AlgorithmTaskClientCache cache) {
    cache.bundle.putBundle(PARAM_IMAGE, image.getBundle());
    cache.bundle.putFloat(PARAM_FACTOR, factor);
    // The wrapper takes the Bundle stored under "action.result" and forwards it. Any failure,
    // including one thrown by the caller's callback, is logged and rethrown as a RemoteException
    // carrying its message.
    cache.putBundleCallback(new IBundleCallback.Stub() {
      @Override
      public void onCall(Bundle result) throws RemoteException {
        try {
          Bundle ret = IArgsBundle.getParcelable(result, "action.result", Bundle.class);
          callback.onCall(ret);
        } catch (Exception e) {
          e.printStackTrace();
          throw new RemoteException(e.getMessage());
        }
      }
    });
  }

  /**
   * Returns 0 when the factor key is absent, just as getImage returns null when the image key is
   * absent.
   */
  public static float getFactor(Bundle args){
    return  args.getFloat(PARAM_FACTOR);
  }
  public static Bundle getImage(Bundle args){
    return args.getBundle(PARAM_IMAGE);
  }

  public static IBundleCallback getCallback(FaceRestoreAction action){
    return action.callback;
  }
}
