/*
 * Parcelable int matrix whose rows may have different lengths. The parcel holds the row count,
 * then each row's length followed by that row.
 */
package com.meizu.aiservice.api.bean;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.Keep;

@Keep
public class IntMatrix implements Parcelable {

    private final int[][] matrix;

    public IntMatrix(Parcel in) {
        int len = in.readInt();
        matrix = new int[len][];
        for (int i = 0; i < matrix.length; i++) {
            // The written length sizes each row before readIntArray fills it. Example: rows [1,2]
            // and [3] come back as arrays of length 2 and 1.
            matrix[i] = new int[in.readInt()];
            in.readIntArray(matrix[i]);
        }
    }

    /**
     * The array is stored without copying.
     */
    public IntMatrix(int[][] bytes) {
        this.matrix = bytes;
    }

    public int[][] getMatrix() {
        return matrix;
    }

    public static final Creator<IntMatrix> CREATOR = new Creator<IntMatrix>() {
        @Override
        public IntMatrix createFromParcel(Parcel in) {
            return new IntMatrix(in);
        }

        @Override
        public IntMatrix[] newArray(int size) {
            return new IntMatrix[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(matrix.length);
        for (int[] aMatrix : matrix) {
            dest.writeInt(aMatrix.length);
            dest.writeIntArray(aMatrix);
        }
    }
}
