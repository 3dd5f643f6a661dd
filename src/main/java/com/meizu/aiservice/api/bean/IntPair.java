package com.meizu.aiservice.api.bean;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.Pair;

import androidx.annotation.NonNull;

/**
 * Pair of Integers that is parcelled as two ints, first then second.
 */
public class IntPair extends Pair<Integer, Integer> implements Parcelable {

    public IntPair(Parcel in) {
        // Java evaluates arguments left to right, so the first int read becomes first.
        super(in.readInt(), in.readInt());
    }

    public IntPair(Integer first, Integer second) {
        super(first, second);
    }

    public static final Creator<IntPair> CREATOR = new Creator<IntPair>() {
        @Override
        public IntPair createFromParcel(Parcel in) {
            return new IntPair(in);
        }

        @Override
        public IntPair[] newArray(int size) {
            return new IntPair[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(@NonNull Parcel dest, int flags) {
        // Both values are unboxed here, so neither may be null when the pair is parcelled.
        dest.writeInt(first);
        dest.writeInt(second);
    }
}
