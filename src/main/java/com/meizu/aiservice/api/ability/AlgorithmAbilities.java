/*
 * Parcelable value that carries an algorithm name, its category and its ability strings across a
 * binder. writeToParcel writes algorithm, abilities, category, and the Parcel constructor reads
 * them back in that same order, so the two must change together.
 */
package com.meizu.aiservice.api.ability;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;

@Keep
public class AlgorithmAbilities implements Parcelable {

    private final String algorithm;
    private final String[] abilities;
    private final String category;

    public AlgorithmAbilities(Parcel parcel) {
        this.algorithm = parcel.readString();
        this.abilities = parcel.createStringArray();
        this.category = parcel.readString();
    }

    /**
     * The arguments here come in a different order (category before abilities) from the one used
     * in the parcel.
     */
    public AlgorithmAbilities(String algorithm, String category, String[] abilities) {
        this.algorithm = algorithm;
        this.category = category;
        this.abilities = abilities;
    }


    public static final Creator<AlgorithmAbilities> CREATOR = new Creator<AlgorithmAbilities>() {
        @Override
        public AlgorithmAbilities createFromParcel(Parcel in) {
            return new AlgorithmAbilities(in);
        }

        @Override
        public AlgorithmAbilities[] newArray(int size) {
            return new AlgorithmAbilities[size];
        }
    };

    public String[] getAbilities() {
        return abilities;
    }

    public String getAlgorithm() {
        return algorithm;
    }

    public String getCategory() {
        return category;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(@NonNull Parcel dest, int flags) {
        dest.writeString(algorithm);
        dest.writeStringArray(abilities);
        dest.writeString(category);
    }
}
