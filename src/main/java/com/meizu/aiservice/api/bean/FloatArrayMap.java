/*
 * Parcelable map from string keys to float arrays. The parcel holds the entry count, then each
 * key, its array length and the array itself. The Parcel constructor rebuilds a HashMap in the
 * written order; the Map constructor wraps the given map as is.
 */
package com.meizu.aiservice.api.bean;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.Keep;

import java.util.HashMap;
import java.util.Map;

@Keep
public class FloatArrayMap implements Parcelable {

    private final Map<String, float[]> stringMap;

    /**
     * Example: a map {"a": [1.0, 2.0]} is written as count 1, key "a", length 2, then the array.
     * The length read here sizes the buffer that readFloatArray fills.
     */
    public FloatArrayMap(Parcel in) {
        int size = in.readInt();
        stringMap = new HashMap<>();
        for (int i = 0; i < size; i++) {
            String key = in.readString();
            float[] floats = new float[in.readInt()];
            in.readFloatArray(floats);
            stringMap.put(key, floats);
        }
    }

    /**
     * The map reference is stored without copying, so later changes to it show up in this object
     * and in what gets parcelled.
     */
    public FloatArrayMap(Map<String, float[]> stringMap) {
        this.stringMap = stringMap;
    }

    public float[] get(String key) {
        return stringMap.get(key);
    }

    public Map<String, float[]> getMap() {
        return stringMap;
    }

    public static final Creator<FloatArrayMap> CREATOR = new Creator<FloatArrayMap>() {
        @Override
        public FloatArrayMap createFromParcel(Parcel in) {
            return new FloatArrayMap(in);
        }

        @Override
        public FloatArrayMap[] newArray(int size) {
            return new FloatArrayMap[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(stringMap.size());
        for (Map.Entry<String, float[]> entry : stringMap.entrySet()) {
            float[] floats = entry.getValue();
            dest.writeString(entry.getKey());
            dest.writeInt(floats.length);
            dest.writeFloatArray(floats);
        }
    }
}
