/*
 * Parcelable float matrix whose rows may have different lengths. The parcel holds the row count,
 * then each row's length followed by that row.
 */
package com.meizu.aiservice.api.bean;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.Keep;

@Keep
public class FloatMatrix implements Parcelable {

    private final float[][] matrix;

    public FloatMatrix(Parcel in) {
        int len = in.readInt();
        matrix = new float[len][];
        for (int i = 0; i < matrix.length; i++) {
            // Each row is allocated from its own written length before readFloatArray fills it.
            // Example: rows of 3 and 1 values are read back as arrays of 3 and 1.
            matrix[i] = new float[in.readInt()];
            in.readFloatArray(matrix[i]);
        }
    }

    /**
     * The array is stored without copying.
     */
    public FloatMatrix(float[][] bytes) {
        this.matrix = bytes;
    }

    public float[][] getMatrix() {
        return matrix;
    }

    public static final Creator<FloatMatrix> CREATOR = new Creator<FloatMatrix>() {
        @Override
        public FloatMatrix createFromParcel(Parcel in) {
            return new FloatMatrix(in);
        }

        @Override
        public FloatMatrix[] newArray(int size) {
            return new FloatMatrix[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(matrix.length);
        for (float[] aMatrix : matrix) {
            dest.writeInt(aMatrix.length);
            dest.writeFloatArray(aMatrix);
        }
    }
}
