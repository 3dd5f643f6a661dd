/*
 * A list of Points that can itself be parcelled. writeToParcel writes the elements with
 * writeParcelableList, and the Parcel constructor reads them straight into this list.
 */
package com.meizu.aiservice.api.bean;

import android.graphics.Point;
import android.os.Build;
import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

@Keep
public class ImageContour extends ArrayList<Point> implements Parcelable {

    public ImageContour(Parcel in) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            // API 33 and later use the typed read with Point.class. Older levels use the untyped
            // read; both use this class's loader to create the Points.
            in.readParcelableList(this, getClass().getClassLoader(), Point.class);
        } else {
            // noinspection deprecation
            in.readParcelableList(this, getClass().getClassLoader());
        }
    }

    public ImageContour(Collection<Point> c) {
        super(c);
    }

    public ImageContour() {
    }

    public static ImageContour from(Collection<Point> points) {
        return new ImageContour(points);
    }

    public static final Creator<ImageContour> CREATOR = new Creator<ImageContour>() {
        @Override
        public ImageContour createFromParcel(Parcel in) {
            return new ImageContour(in);
        }

        @Override
        public ImageContour[] newArray(int size) {
            return new ImageContour[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(@NonNull Parcel dest, int flags) {
        dest.writeParcelableList(this, flags);
    }

    /**
     * Returns a new ArrayList, so changing the result does not change the contour.
     */
    public List<Point> getPoints() {
        return new ArrayList<>(this);
    }
}
