/*
 * Contract for argument holders that expose their data as a Bundle. It also defines shared key
 * names and static helpers that read Parcelables in a way that works on every API level.
 */
package com.meizu.aiservice.api.args;

import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;

import java.util.ArrayList;

public interface IArgsBundle {

    String KEY_URL = "url";

    String KEY_FILE = "file";
    String KEY_URI = "uri";
    String KEY_FILE_DESCRIPTOR = "file_descriptor";
    String KEY_SHARED_MEMORY = "shared_memory";
    String KEY_BITMAP = "bitmap";

    String KEY_PARCELABLE = "parcelable";
    String KEY_PARCELABLE_CLASS = "parcelable.class";
    String KEY_DEFAULT = "default";
    String KEY_VERSION = "version";
    String KEY_PATH = "path";

    /**
     * On API 33 or later the typed getter returns null when the stored value is not a tClass. On
     * older levels tClass is ignored and the result is an unchecked cast.
     */
    static <T extends Parcelable> T getParcelable(Bundle bundle, String key, Class<T> tClass) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            return bundle.getParcelable(key, tClass);
        } else {
            // noinspection deprecation
            return bundle.getParcelable(key);
        }
    }
    /**
     * Same version split as getParcelable, applied to a list of Parcelables.
     */
    static <T extends Parcelable> ArrayList<T> getParcelableArrayList(Bundle bundle, String key, Class<T> tClass) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            return bundle.getParcelableArrayList(key, tClass);
        } else {
            // noinspection deprecation
            return bundle.getParcelableArrayList(key);
        }
    }

    Bundle getBundle();
}
