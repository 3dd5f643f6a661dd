/*
 * Wraps a segmentation result Bundle and exposes the image, its contours and their hierarchy by
 * delegating to ImageEdgeResultBundle. It offers no region or sample-size getter.
 */
package com.meizu.aiservice.algorithm.interactivesegment;

import android.os.Bundle;

import com.meizu.aiservice.api.bean.ImageContour;
import com.meizu.aiservice.api.bean.OpenCVHierarchy;
import com.meizu.aiservice.args.SingleImageBundle;
import com.meizu.aiservice.result.ImageEdgeResultBundle;

import java.util.ArrayList;

public class SegmentResultBundle extends ImageEdgeResultBundle {
   public SegmentResultBundle(Bundle bundle) {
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
}
