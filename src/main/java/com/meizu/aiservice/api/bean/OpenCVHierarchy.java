/*
 * Parcelable record of four int indices: next, previous, firstChild and parent. The constructor
 * and writeToParcel use that same order, so a change to one must be made in the other.
 */
package com.meizu.aiservice.api.bean;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;

@Keep
public class OpenCVHierarchy implements Parcelable {

    public final int next;
    public final int previous;
    public final int firstChild;
    public final int parent;

    /**
     * Values are stored exactly as given, with no range check, so negative indices pass through
     * the parcel unchanged.
     */
    public OpenCVHierarchy(int next, int previous, int firstChild, int parent) {
        this.next = next;
        this.previous = previous;
        this.firstChild = firstChild;
        this.parent = parent;
    }

    public OpenCVHierarchy(Parcel in) {
        next = in.readInt();
        previous = in.readInt();
        firstChild = in.readInt();
        parent = in.readInt();
    }

    public static final Creator<OpenCVHierarchy> CREATOR = new Creator<OpenCVHierarchy>() {
        @Override
        public OpenCVHierarchy createFromParcel(Parcel in) {
            return new OpenCVHierarchy(in);
        }

        @Override
        public OpenCVHierarchy[] newArray(int size) {
            return new OpenCVHierarchy[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(@NonNull Parcel dest, int flags) {
        dest.writeInt(next);
        dest.writeInt(previous);
        dest.writeInt(firstChild);
        dest.writeInt(parent);
    }
}
