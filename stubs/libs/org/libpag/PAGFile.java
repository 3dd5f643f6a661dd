// Stand-in for org.libpag.PAGFile of the libpag animation library (outside code, not served here):
// loads an animation file from the app's assets and keeps its path, frame rate and duration.
// The file is read as "key=value" lines (frameRate, duration in microseconds); a missing key takes
// the default below. Files stay loaded by path, so a view given the path plays the same file.
package org.libpag;

import android.content.res.AssetManager;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

public class PAGFile {
    private static final Map<String, PAGFile> LOADED = new HashMap<>();

    private final String path;
    private final float frameRate;
    private long duration;
    private int timeStretchMode;

    private PAGFile(String path, float frameRate, long duration) {
        this.path = path;
        this.frameRate = frameRate;
        this.duration = duration;
    }

    /**
     * Returns null when the asset cannot be read.
     */
    public static PAGFile Load(AssetManager manager, String fileName) {
        String path = "assets://" + fileName;
        synchronized (LOADED) {
            PAGFile loaded = LOADED.get(path);
            if (loaded != null) {
                return loaded;
            }
            Properties properties = new Properties();
            try (InputStream in = manager.open(fileName)) {
                properties.load(in);
            } catch (IOException e) {
                return null;
            }
            PAGFile file = new PAGFile(path,
                    Float.parseFloat(properties.getProperty("frameRate", "30")),
                    Long.parseLong(properties.getProperty("duration", "1000000")));
            LOADED.put(path, file);
            return file;
        }
    }

    static PAGFile loaded(String path) {
        synchronized (LOADED) {
            return LOADED.get(path);
        }
    }

    public String path() {
        return path;
    }

    public float frameRate() {
        return frameRate;
    }

    /**
     * Microseconds.
     */
    public long duration() {
        return duration;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public void setTimeStretchMode(int mode) {
        this.timeStretchMode = mode;
    }
}
