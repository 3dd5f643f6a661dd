/*
 * Exposes a matting result Bundle through ImageEdgeResultBundle: the image, its contours with
 * their hierarchy, a region rectangle and a sample size. Each getter only delegates to the
 * superclass, so reading the Bundle's fields happens there.
 */
package com.meizu.aiservice.algorithm.imagematting;

import android.graphics.Rect;
import android.os.Bundle;

import com.meizu.aiservice.api.bean.ImageContour;
import com.meizu.aiservice.api.bean.OpenCVHierarchy;
import com.meizu.aiservice.args.SingleImageBundle;
import com.meizu.aiservice.result.ImageEdgeResultBundle;

import java.util.ArrayList;

public class MattingResultBundle extends ImageEdgeResultBundle {
   public MattingResultBundle(Bundle bundle) {
      super(bundle);
   }

   public SingleImageBundle getImage() {
      return super.getImage();
   }

   public ArrayList<ImageContour> getContours() {
      return super.getContours();
   }

   public ArrayList<OpenCVHierarchy> getHierarchies() {
      return super.getHierarchies();
   }

   public Rect getRegion() {
      return super.getRegion();
   }

   public int getSampleSize() {
      return super.getSampleSize();
   }
}
