// Stand-in for org.libpag.PAGView of the libpag animation library (outside code, not served here):
// a plain View that plays a loaded PAGFile's frames over the file's duration on the main thread,
// without drawing them, and tells its listeners of start, each frame, repeat, end and cancel.
package org.libpag;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

public class PAGView extends View {

    public interface PAGViewListener {
        void onAnimationStart(PAGView view);

        void onAnimationEnd(PAGView view);

        void onAnimationCancel(PAGView view);

        void onAnimationRepeat(PAGView view);

        void onAnimationUpdate(PAGView view);
    }

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<PAGViewListener> listeners = new ArrayList<>();
    private PAGFile file;
    private int repeatCount;
    private float maxFrameRate = 60f;
    private long currentFrame;
    private int playedCount;
    private boolean playing;

    private final Runnable frameTicker = new Runnable() {
        @Override
        public void run() {
            if (!playing) {
                return;
            }
            if (currentFrame < frameCount() - 1) {
                currentFrame++;
                notifyListeners(3);
                handler.postDelayed(this, frameMillis());
            } else if (repeatCount <= 0 || ++playedCount < repeatCount) {
                currentFrame = 0;
                notifyListeners(2);
                handler.postDelayed(this, frameMillis());
            } else {
                playing = false;
                notifyListeners(1);
            }
        }
    };

    public PAGView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void addListener(PAGViewListener listener) {
        synchronized (listeners) {
            listeners.add(listener);
        }
    }

    public void removeListener(PAGViewListener listener) {
        synchronized (listeners) {
            listeners.remove(listener);
        }
    }

    /**
     * How many times the file plays before it ends; 0 or less repeats without end.
     */
    public void setRepeatCount(int repeatCount) {
        this.repeatCount = repeatCount;
    }

    public void setMaxFrameRate(float maxFrameRate) {
        this.maxFrameRate = maxFrameRate;
    }

    /**
     * Takes the file loaded under that path; false when no file was loaded there.
     */
    public boolean setPath(String path) {
        file = PAGFile.loaded(path);
        currentFrame = 0;
        return file != null;
    }

    /**
     * 0 is the first frame and 1 the last.
     */
    public void setProgress(double progress) {
        currentFrame = Math.round(Math.max(0, Math.min(1, progress)) * (frameCount() - 1));
    }

    public long currentFrame() {
        return currentFrame;
    }

    /**
     * May be called from any thread; playback runs on the main thread.
     */
    public void play() {
        handler.post(() -> {
            if (playing || file == null) {
                return;
            }
            playing = true;
            playedCount = 0;
            notifyListeners(0);
            handler.postDelayed(frameTicker, frameMillis());
        });
    }

    /**
     * Holds the current frame; no listener is told.
     */
    public void pause() {
        handler.post(() -> {
            playing = false;
            handler.removeCallbacks(frameTicker);
        });
    }

    public void stop() {
        handler.post(() -> {
            if (playing) {
                playing = false;
                handler.removeCallbacks(frameTicker);
                notifyListeners(4);
            }
        });
    }

    private long frameCount() {
        if (file == null) {
            return 0;
        }
        return Math.max(1, Math.round(file.duration() * frameRate() / 1_000_000.0));
    }

    private float frameRate() {
        return Math.min(file.frameRate(), maxFrameRate);
    }

    private long frameMillis() {
        return Math.max(1, Math.round(1000 / frameRate()));
    }

    private void notifyListeners(int event) {
        List<PAGViewListener> copy;
        synchronized (listeners) {
            copy = new ArrayList<>(listeners);
        }
        for (PAGViewListener listener : copy) {
            switch (event) {
                case 0: listener.onAnimationStart(this); break;
                case 1: listener.onAnimationEnd(this); break;
                case 2: listener.onAnimationRepeat(this); break;
                case 3: listener.onAnimationUpdate(this); break;
                default: listener.onAnimationCancel(this); break;
            }
        }
    }
}
