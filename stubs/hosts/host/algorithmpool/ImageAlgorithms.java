// Stand-in (test host): the service app's image algorithms, each a plain computation on the given
// pixels: face restoration scales up, extension repeats the edges, inpainting fills the masked
// pixels with the mean colour of the others, noise reduction is a 3x3 mean, matting and
// segmentation mark the pixels unlike the corner or like the key points, and the CLIP features are
// colour histograms and hashed words. Images travel as PNG files (SingleImageBundle).
package host.algorithmpool;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.os.SharedMemory;

import com.meizu.aiservice.algorithm.chineseclip.IChineseClip;
import com.meizu.aiservice.algorithm.facerestore.FaceRestoreAction;
import com.meizu.aiservice.algorithm.facerestore.IFaceRestore;
import com.meizu.aiservice.algorithm.imageextend.ExtentImageAction;
import com.meizu.aiservice.algorithm.imageextend.IImageExtend;
import com.meizu.aiservice.algorithm.imageinpaint.IImageInpaint;
import com.meizu.aiservice.algorithm.imageinpaint.InpaintImageAction;
import com.meizu.aiservice.algorithm.imageinpaint.InpaintResultBundle;
import com.meizu.aiservice.algorithm.imagematting.IImageMatting;
import com.meizu.aiservice.algorithm.interactivesegment.IInteractiveSegment;
import com.meizu.aiservice.algorithm.noisereduction.INoiseReduction;
import com.meizu.aiservice.algorithm.noisereduction.ReduceNoiseAction;
import com.meizu.aiservice.api.callback.IIntCallback;
import com.meizu.aiservice.api.task.AlgorithmTaskParam;
import com.meizu.aiservice.api.task.AlgorithmToken;
import com.meizu.aiservice.args.MultiImageBundle;
import com.meizu.aiservice.args.SingleImageBundle;
import com.meizu.aiservice.result.ImageEdgeResultBundle;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.nio.FloatBuffer;
import java.nio.IntBuffer;
import java.util.ArrayDeque;

class ImageAlgorithms {

    static IBinder create(String name, Context context) {
        switch (name) {
            case "image_matting":
                return new IImageMatting.Stub() {
                    @Override
                    public Bundle cutImage(AlgorithmToken token, Bundle param, int timeoutSec) throws RemoteException {
                        return call(token, () -> mark(context, read(param.getBundle(ImageEdgeResultBundle.KEY_IMAGE), context), null));
                    }
                };
            case "interactive_segment":
                return new IInteractiveSegment.Stub() {
                    @Override
                    public Bundle segmentImage(AlgorithmToken token, Bundle param, int timeoutSec, Point[] keyPoints)
                            throws RemoteException {
                        return call(token, () -> mark(context, read(param.getBundle(ImageEdgeResultBundle.KEY_IMAGE), context), keyPoints));
                    }
                };
            case "face_restoration":
                return new IFaceRestore.Stub() {
                    @Override
                    public Bundle generate(AlgorithmToken token, Bundle image, float factor) throws RemoteException {
                        return call(token, () -> imageResult(context, scale(read(image, context), factor)));
                    }

                    @Override
                    public boolean cancel(long id) {
                        return false;
                    }
                };
            case "noise_reduction":
                return new INoiseReduction.Stub() {
                    @Override
                    public boolean cancel(long id) {
                        return false;
                    }

                    @Override
                    public SharedMemory process(AlgorithmToken token, SharedMemory memory, int width, int height)
                            throws RemoteException {
                        return call(token, () -> reduceNoise(memory, width, height));
                    }
                };
            case "image_extend":
                return new IImageExtend.Stub() {
                    @Override
                    public boolean cancel(long id) {
                        return false;
                    }

                    @Override
                    public Bundle extendImage(AlgorithmToken token, Bundle bundle, long seed, Rect extendPixels,
                                              IIntCallback callback) throws RemoteException {
                        return call(token, () -> extend(context, read(bundle, context), extendPixels, callback));
                    }
                };
            case "image_inpaint":
                return new IImageInpaint.Stub() {
                    @Override
                    public boolean cancel(long id) {
                        return false;
                    }

                    @Override
                    public Bundle inpaintImage(AlgorithmToken token, Bundle bundle, long taskId, IIntCallback callback)
                            throws RemoteException {
                        return call(token, () -> inpaint(context, new MultiImageBundle(bundle), callback));
                    }
                };
            default:
                return new Clip();
        }
    }

    /** The tasks that AlgorithmTask submits, by their action; the output goes under "action.result". */
    static Bundle runAction(Context context, String action, Bundle args) throws Exception {
        Bundle out = new Bundle();
        switch (action) {
            case FaceRestoreAction.ACTION:
                out.putBundle(AlgorithmTaskParam.KEY_RESULT, imageResult(context,
                        scale(read(FaceRestoreAction.getImage(args), context), FaceRestoreAction.getFactor(args))));
                break;
            case ExtentImageAction.ACTION:
                out.putBundle(AlgorithmTaskParam.KEY_RESULT, extend(context,
                        read(ExtentImageAction.getImage(args), context), ExtentImageAction.getExtendPixels(args), null));
                break;
            case InpaintImageAction.ACTION:
                out.putBundle(AlgorithmTaskParam.KEY_RESULT, inpaint(context,
                        new MultiImageBundle(InpaintImageAction.getImages(args)), null));
                break;
            case ReduceNoiseAction.ACTION:
                out.putParcelable(AlgorithmTaskParam.KEY_RESULT, reduceNoise(ReduceNoiseAction.getSharedMemory(args),
                        ReduceNoiseAction.getWidth(args), ReduceNoiseAction.getHeight(args)));
                break;
            default:
                throw new IllegalArgumentException("unknown action " + action);
        }
        return out;
    }

    interface Work<T> {
        T run() throws Exception;
    }

    /** Runs the work and records its outcome in the token; a failure reaches the client. */
    static <T> T call(AlgorithmToken token, Work<T> work) throws RemoteException {
        try {
            T result = work.run();
            if (token != null) {
                token.setResult(AlgorithmToken.RESULT_SUCCEEDED);
            }
            return result;
        } catch (Exception e) {
            if (token != null) {
                token.setResult(AlgorithmToken.RESULT_FAILED);
                token.setReason(String.valueOf(e.getMessage()));
            }
            throw new IllegalArgumentException(e.getMessage(), e);
        }
    }

    static Bitmap read(Bundle image, Context context) throws Exception {
        try (InputStream in = new SingleImageBundle(image).openInputStream(context)) {
            Bitmap bitmap = in == null ? null : BitmapFactory.decodeStream(in);
            if (bitmap == null) {
                throw new IOException("no image");
            }
            return bitmap;
        }
    }

    /** A PNG file in the service's cache, as an image argument. */
    static Bundle write(Context context, Bitmap bitmap) throws IOException {
        File file = File.createTempFile("result", ".png", context.getCacheDir());
        try (OutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return new SingleImageBundle().putPath(file.getPath()).getBundle();
    }

    static Bundle imageResult(Context context, Bitmap bitmap) throws IOException {
        Bundle result = new Bundle();
        result.putBundle(ImageEdgeResultBundle.KEY_IMAGE, write(context, bitmap));
        return result;
    }

    static int[] pixels(Bitmap bitmap) {
        int[] px = new int[bitmap.getWidth() * bitmap.getHeight()];
        bitmap.getPixels(px, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        return px;
    }

    static Bitmap bitmap(int[] px, int width, int height) {
        return Bitmap.createBitmap(px, width, height, Bitmap.Config.ARGB_8888);
    }

    /** Nearest-neighbour scaling by the factor (1 when it is not positive). */
    static Bitmap scale(Bitmap src, float factor) {
        float f = factor > 0 ? factor : 1;
        int w = Math.max(1, Math.round(src.getWidth() * f));
        int h = Math.max(1, Math.round(src.getHeight() * f));
        int[] in = pixels(src);
        int[] out = new int[w * h];
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                out[y * w + x] = in[Math.min(src.getHeight() - 1, (int) (y / f)) * src.getWidth()
                        + Math.min(src.getWidth() - 1, (int) (x / f))];
            }
        }
        return bitmap(out, w, h);
    }

    /** Grows the image by the given pixels on each side, repeating its edge pixels. */
    static Bundle extend(Context context, Bitmap src, Rect by, IIntCallback progress) throws Exception {
        int w = src.getWidth() + by.left + by.right;
        int h = src.getHeight() + by.top + by.bottom;
        int[] in = pixels(src);
        int[] out = new int[w * h];
        for (int y = 0; y < h; y++) {
            int sy = Math.max(0, Math.min(src.getHeight() - 1, y - by.top));
            for (int x = 0; x < w; x++) {
                out[y * w + x] = in[sy * src.getWidth() + Math.max(0, Math.min(src.getWidth() - 1, x - by.left))];
            }
        }
        if (progress != null) {
            progress.onCall(100);
        }
        return imageResult(context, bitmap(out, w, h));
    }

    /**
     * Fills the pixels where the mask is light with the mean colour of the other pixels. The
     * result's region is the box around the mask, at scale 1.
     */
    static Bundle inpaint(Context context, MultiImageBundle images, IIntCallback progress) throws Exception {
        Bitmap image = read(images.get(InpaintImageAction.IMAGES_KEY_IMAGE).getBundle(), context);
        Bitmap mask = read(images.get(InpaintImageAction.IMAGES_KEY_MASK).getBundle(), context);
        int w = image.getWidth();
        int h = image.getHeight();
        int[] px = pixels(image);
        int[] m = pixels(mask);
        long[] sum = new long[3];
        int kept = 0;
        Rect box = null;
        for (int i = 0; i < px.length; i++) {
            if (((m[i] >> 16) & 0xff) > 127) {
                if (box == null) {
                    box = new Rect(i % w, i / w, i % w + 1, i / w + 1);
                }
                box.union(i % w, i / w);
                box.union(i % w + 1, i / w + 1);
            } else {
                sum[0] += (px[i] >> 16) & 0xff;
                sum[1] += (px[i] >> 8) & 0xff;
                sum[2] += px[i] & 0xff;
                kept++;
            }
        }
        if (progress != null) {
            progress.onCall(50);
        }
        int mean = kept == 0 ? 0xff000000 : 0xff000000 | (int) (sum[0] / kept) << 16 | (int) (sum[1] / kept) << 8 | (int) (sum[2] / kept);
        for (int i = 0; i < px.length; i++) {
            if (((m[i] >> 16) & 0xff) > 127) {
                px[i] = mean;
            }
        }
        if (box == null) {
            box = new Rect();
        }
        Bundle result = new Bundle();
        result.putFloat(InpaintResultBundle.KEY_X, box.left);
        result.putFloat(InpaintResultBundle.KEY_Y, box.top);
        result.putFloat(InpaintResultBundle.KEY_W, box.width());
        result.putFloat(InpaintResultBundle.KEY_H, box.height());
        result.putFloat(InpaintResultBundle.KEY_SCALE, 1f);
        result.putBundle(InpaintResultBundle.KEY_IMAGE, write(context, bitmap(px, w, h)));
        if (progress != null) {
            progress.onCall(100);
        }
        return result;
    }

    /** A 3x3 mean of each colour channel of ARGB pixels, into new shared memory. */
    static SharedMemory reduceNoise(SharedMemory memory, int width, int height) throws Exception {
        IntBuffer in = memory.mapReadOnly().asIntBuffer();
        SharedMemory result = SharedMemory.create("denoised", width * height * 4);
        ByteBuffer out = result.mapReadWrite();
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                int[] sum = new int[4];
                int n = 0;
                for (int dy = -1; dy <= 1; dy++) {
                    for (int dx = -1; dx <= 1; dx++) {
                        int sx = x + dx;
                        int sy = y + dy;
                        if (sx >= 0 && sy >= 0 && sx < width && sy < height) {
                            int p = in.get(sy * width + sx);
                            for (int c = 0; c < 4; c++) {
                                sum[c] += (p >>> (24 - 8 * c)) & 0xff;
                            }
                            n++;
                        }
                    }
                }
                out.putInt((y * width + x) * 4, sum[0] / n << 24 | sum[1] / n << 16 | sum[2] / n << 8 | sum[3] / n);
            }
        }
        return result;
    }

    /**
     * A mask of the foreground, white on transparent, with its box as the region. Without key
     * points the foreground is every pixel unlike the top-left corner (matting); with them, the
     * pixels of the key points' colours that join them (segmentation).
     */
    static Bundle mark(Context context, Bitmap image, Point[] keyPoints) throws IOException {
        int w = image.getWidth();
        int h = image.getHeight();
        int[] px = pixels(image);
        boolean[] fg = new boolean[px.length];
        if (keyPoints == null) {
            for (int i = 0; i < px.length; i++) {
                fg[i] = px[i] != px[0];
            }
        } else {
            ArrayDeque<Integer> open = new ArrayDeque<>();
            for (Point p : keyPoints) {
                if (p.x >= 0 && p.y >= 0 && p.x < w && p.y < h) {
                    open.add(p.y * w + p.x);
                }
            }
            while (!open.isEmpty()) {
                int i = open.poll();
                if (fg[i]) {
                    continue;
                }
                fg[i] = true;
                int x = i % w;
                int y = i / w;
                int[][] next = {{x - 1, y}, {x + 1, y}, {x, y - 1}, {x, y + 1}};
                for (int[] n : next) {
                    if (n[0] >= 0 && n[1] >= 0 && n[0] < w && n[1] < h && px[n[1] * w + n[0]] == px[i]) {
                        open.add(n[1] * w + n[0]);
                    }
                }
            }
        }
        int[] mask = new int[px.length];
        Rect region = null;
        int count = 0;
        for (int i = 0; i < px.length; i++) {
            if (fg[i]) {
                mask[i] = 0xffffffff;
                count++;
                if (region == null) {
                    region = new Rect(i % w, i / w, i % w + 1, i / w + 1);
                }
                region.union(i % w + 1, i / w + 1);
                region.union(i % w, i / w);
            }
        }
        Bundle result = imageResult(context, bitmap(mask, w, h));
        result.putParcelable(ImageEdgeResultBundle.KEY_REGION, region == null ? new Rect() : region);
        result.putFloat(ImageEdgeResultBundle.KEY_PROPORTION, count / (float) px.length);
        result.putInt(ImageEdgeResultBundle.KEY_SAMPLE_SIZE, 1);
        return result;
    }

    /**
     * Image features are histograms of the pixels' colours (4 levels per channel), text features
     * hashed words; both are scaled to length 1 and compared by their dot product.
     */
    static class Clip extends IChineseClip.Stub {
        @Override
        public int extractImageFeature(Bitmap bitmap, float[] feature) {
            for (int p : pixels(bitmap)) {
                int bin = ((p >> 22) & 3) << 4 | ((p >> 14) & 3) << 2 | ((p >> 6) & 3);
                feature[bin % feature.length] += 1;
            }
            normalise(feature);
            return 0;
        }

        @Override
        public int extractTextFeature(String text, float[] feature) {
            for (String word : TextAlgorithms.pieces(TextAlgorithms.WORD, text)) {
                feature[Math.floorMod(word.hashCode(), feature.length)] += 1;
            }
            normalise(feature);
            return 0;
        }

        /** Returns the index of the image feature nearest the text; returnParams[0] is its score. */
        @Override
        public int selectBestImage(float[] textFeature, SharedMemory group, float[] returnParams) throws RemoteException {
            try {
                FloatBuffer features = group.mapReadOnly().asFloatBuffer();
                int best = -1;
                float bestScore = -Float.MAX_VALUE;
                for (int i = 0; (i + 1) * textFeature.length <= features.limit(); i++) {
                    float score = 0;
                    for (int j = 0; j < textFeature.length; j++) {
                        score += textFeature[j] * features.get(i * textFeature.length + j);
                    }
                    if (score > bestScore) {
                        best = i;
                        bestScore = score;
                    }
                }
                if (returnParams.length > 0) {
                    returnParams[0] = bestScore;
                }
                return best;
            } catch (Exception e) {
                throw new IllegalArgumentException(e);
            }
        }

        private static void normalise(float[] v) {
            double norm = 0;
            for (float x : v) {
                norm += x * x;
            }
            for (int i = 0; norm > 0 && i < v.length; i++) {
                v[i] /= (float) Math.sqrt(norm);
            }
        }
    }
}
