/*
 * Describes one downloadable model (name, file list, version, URL, size, checksum, update info,
 * update time, abilities and dependencies) and carries it between processes as a Parcelable.
 * writeToParcel and the Parcel constructor handle the fields in the same fixed order, and Android
 * rebuilds instances through CREATOR. equals and hashCode cover all ten fields, so two instances
 * are equal only when every field matches.
 */
package com.meizu.aiservice.download;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;

import java.util.List;
import java.util.Objects;

@Keep
public final class RemoteModel implements Parcelable {
    /**
     * 模型名字
     */
    @NonNull
    public String           name;

    /**
     * 模型路径
     */
    @NonNull
    public List<String>     models;

    /**
     * 模型版本
     */
    public int              version_code;

    /**
     * 下载地址
     */
    @NonNull
    public String           url;

    /**
     * 文件字节数
     */
    public long             file_size;

    /**
     * 模型md5
     */
    @NonNull
    public String           md5;

    /**
     * 模型更新信息
     */
    @NonNull
    public String           update_info;

    /**
     * 模型更新时间
     */
    public long             update_time;

    /**
     * 模型拥有的能力
     */
    @NonNull
    public List<String>     abilities;

    /**
     * 依赖的插件列表
     */
    public List<String>     dependencies;

    public RemoteModel(Parcel in) {
        name = in.readString();
        models = in.createStringArrayList();
        version_code = in.readInt();
        url = in.readString();
        file_size = in.readLong();
        md5 = in.readString();
        update_info = in.readString();
        update_time = in.readLong();
        abilities = in.createStringArrayList();
        dependencies = in.createStringArrayList();
    }

    public RemoteModel() {
    }

    public static final Creator<RemoteModel> CREATOR = new Creator<RemoteModel>() {
        @Override
        public RemoteModel createFromParcel(Parcel in) {
            return new RemoteModel(in);
        }

        @Override
        public RemoteModel[] newArray(int size) {
            return new RemoteModel[size];
        }
    };

    @Override
    public int describeContents() {
        // Zero because no field holds a file descriptor.
        return 0;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null || getClass() != obj.getClass())
            return false;

        RemoteModel model = (RemoteModel) obj;

        // The primitive fields are compared first, then the annotated reference fields with
        // equals. Only dependencies goes through Objects.equals, so it alone may be null on both
        // sides.
        if (version_code != model.version_code)
            return false;
        if (file_size != model.file_size)
            return false;
        if (update_time != model.update_time)
            return false;
        if (!name.equals(model.name))
            return false;
        if (!models.equals(model.models))
            return false;
        if (!url.equals(model.url))
            return false;
        if (!md5.equals(model.md5))
            return false;
        if (!update_info.equals(model.update_info))
            return false;
        if (!abilities.equals(model.abilities))
            return false;
        return Objects.equals(dependencies, model.dependencies);
    }

    @Override
    public int hashCode() {
        // Folds fields with the usual multiplier of 31. Each long becomes an int by XOR of its
        // high and low halves: file_size 0x100000002 gives 1 ^ 2 = 3.
        int result = name.hashCode();
        result = 31 * result + models.hashCode();
        result = 31 * result + version_code;
        result = 31 * result + url.hashCode();
        result = 31 * result + (int)(file_size ^ (file_size >>> 32));
        result = 31 * result + md5.hashCode();
        result = 31 * result + update_info.hashCode();
        result = 31 * result + (int)(update_time ^ (update_time >>> 32));
        result = 31 * result + abilities.hashCode();
        result = 31 * result + (dependencies != null? dependencies.hashCode() : 0);
        return result;
    }

    @Override
    public String toString() {
        return "RemoteModel{" +
                "name='" + name + '\'' +
                ", models=" + models +
                ", version_code=" + version_code +
                ", url='" + url + '\'' +
                ", file_size=" + file_size +
                ", md5='" + md5 + '\'' +
                ", update_info='" + update_info + '\'' +
                ", update_time=" + update_time +
                ", abilities=" + abilities +
                ", dependencies=" + dependencies +
                '}';
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(name);
        parcel.writeStringList(models);
        parcel.writeInt(version_code);
        parcel.writeString(url);
        parcel.writeLong(file_size);
        parcel.writeString(md5);
        parcel.writeString(update_info);
        parcel.writeLong(update_time);
        parcel.writeStringList(abilities);
        parcel.writeStringList(dependencies);
    }

}
