/*
 * Packs a noise-reduction request, a SharedMemory buffer with its width and height, into the task
 * environment's Bundle under fixed keys. It routes the SharedMemory that comes back later to the
 * caller's Callback0. The static getters read those same keys from a Bundle, so the key strings
 * must match on the writing and reading sides.
 */
package com.meizu.aiservice.algorithm.noisereduction;

import android.os.Bundle;
import android.os.SharedMemory;

import com.meizu.aiservice.api.args.IArgsBundle;
import com.meizu.aiservice.api.callback.Callback0;
import com.meizu.aiservice.api.callback.IBundleCallback;
import com.meizu.aiservice.api.task.AlgorithmTask;
import com.meizu.aiservice.api.task.AlgorithmTaskClientCache;
import com.meizu.aiservice.api.task.IAlgorithmTaskAction;

public class ReduceNoiseAction extends IAlgorithmTaskAction {
   public static final String ACTION = "reduceNoise";
   public static final String PARAM_SHARED_MEMORY = "sharedMemory";
   public static final String PARAM_WIDTH = "width";
   public static final String PARAM_HEIGHT = "height";
   private final SharedMemory sharedMemory;
   private final int width;
   private final int height;
   private final Callback0<SharedMemory> callback;

   public ReduceNoiseAction(SharedMemory sharedMemory, int width, int height, Callback0<SharedMemory> callback) {
      // The action name passed here equals ACTION.
      super("reduceNoise");
      this.sharedMemory = sharedMemory;
      this.width = width;
      this.height = height;
      this.callback = callback;
   }

   public static Callback0<SharedMemory> getCallback(ReduceNoiseAction action) {
      return action.callback;
   }

   public static SharedMemory getSharedMemory(Bundle bundle) {
      return IArgsBundle.getParcelable(bundle, "sharedMemory", SharedMemory.class);
   }

   public static int getWidth(Bundle bundle) {
      // Bundle.getInt returns 0 when the key is absent, so a missing width or height reads as zero
      // instead of failing.
      return bundle.getInt("width");
   }

   public static int getHeight(Bundle bundle) {
      return bundle.getInt("height");
   }

   public void buildIn(AlgorithmTask task, AlgorithmTaskClientCache environment) {
      environment.bundle.putParcelable("sharedMemory", this.sharedMemory);
      environment.bundle.putInt("width", this.width);
      environment.bundle.putInt("height", this.height);
      // The registered callback's onCall extracts a SharedMemory result from the returned Bundle
      // and forwards it unchanged to the callback given to the constructor.
      environment.putBundleCallback(new IBundleCallback.Stub() {
         public void onCall(Bundle bundle) {
            SharedMemory result = IAlgorithmTaskAction.getResult(bundle, SharedMemory.class);
            ReduceNoiseAction.getCallback(ReduceNoiseAction.this).onCall(result);
         }
      });
   }
}
