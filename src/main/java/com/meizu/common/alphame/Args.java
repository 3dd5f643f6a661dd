/*
 * Holds the values of one call or answer as an Object array and sends the whole array through a
 * Parcel. CREATOR rebuilds it with this class's loader, so each element must be a type that
 * Parcel.writeArray accepts.
 */
package com.meizu.common.alphame;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The values of one AlphaMe call or answer, carried across the binder as an array.
 */
public class Args implements Parcelable {
    private final Object[] mObjects;

    public Args(Object... objects) {
        mObjects = objects;
    }

    public boolean isEmpty() {
        // A null array counts as empty, the same as a zero-length one.
        return mObjects == null || mObjects.length == 0;
    }

    public Object[] getObjects() {
        return mObjects;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeArray(mObjects);
    }

    public static final Creator<Args> CREATOR = new Creator<Args>() {
        @Override
        public Args createFromParcel(Parcel in) {
            return new Args(in.readArray(Args.class.getClassLoader()));
        }

        @Override
        public Args[] newArray(int size) {
            return new Args[size];
        }
    };
}
