/*
 * Describes one algorithm model (its type, key, name, description, version, default flag and size)
 * and lets it cross process boundaries as a Parcelable. IModelManager.getModels returns a list of
 * these.
 */
package com.meizu.aiservice.api.models;

import android.os.Parcel;
import android.os.Parcelable;

public class AlgorithmModelInfo implements Parcelable {
    public String type;
    public String name;
    public String key;
    public String description;
    public int version;
    public boolean isDefault;
    public long size;

    /**
     * Parameters arrive as type, key, name, which is not the order the fields are declared in.
     * Swapping key and name would still compile, because both are Strings.
     */
    public AlgorithmModelInfo(String type, String key, String name, String description, int version, boolean isDefault, long size) {
        this.type = type;
        this.name = name;
        this.key = key;
        this.description = description;
        this.version = version;
        this.isDefault = isDefault;
        this.size = size;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order of these writes is the wire format. The Parcel constructor must read type,
        // key, name, description, version, isDefault and size in exactly this order, or every
        // later field is misread.
        dest.writeString(type);
        dest.writeString(key);
        dest.writeString(name);
        dest.writeString(description);
        dest.writeInt(version);
        // The flag travels as byte 1 or 0, and the reader treats any non-zero byte as true.
        dest.writeByte(isDefault ? (byte) 1 : (byte) 0);
        dest.writeLong(size);
    }

    public AlgorithmModelInfo(Parcel in) {
        type = in.readString();
        key = in.readString();
        name = in.readString();
        description = in.readString();
        version = in.readInt();
        isDefault = in.readByte() != 0;
        size = in.readLong();
    }

    /**
     * Parcel and _Parcel use CREATOR to rebuild instances on the receiving side, and newArray
     * serves typed array reads.
     */
    public static final Creator<AlgorithmModelInfo> CREATOR = new Creator<AlgorithmModelInfo>() {
        public AlgorithmModelInfo createFromParcel(Parcel source) {
            return new AlgorithmModelInfo(source);
        }

        public AlgorithmModelInfo[] newArray(int size) {
            return new AlgorithmModelInfo[size];
        }
    };
}
