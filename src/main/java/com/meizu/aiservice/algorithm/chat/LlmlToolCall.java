/*
 * Carries one tool call as three strings (name, arguments and function) across process boundaries
 * as a Parcelable. writeToParcel and the Parcel constructor must handle the three strings in the
 * same order, and the framework uses CREATOR to rebuild an instance from a Parcel.
 */
package com.meizu.aiservice.algorithm.chat;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;

public class LlmlToolCall implements Parcelable {

    public static final Creator<LlmlToolCall> CREATOR = new Creator<LlmlToolCall>() {
        @Override
        public LlmlToolCall createFromParcel(Parcel parcel) {
            return new LlmlToolCall(parcel);
        }

        @Override
        public LlmlToolCall[] newArray(int size) {
            return new LlmlToolCall[size];
        }
    };

    public String name;
    public String arguments;
    public String function;

    public LlmlToolCall() {
        // Uses empty strings rather than null, so the getters return "" for a call built this way.
        this("", "", "");
    }

    /**
     * Reads in the exact order writeToParcel writes; swapping two lines would put each string into
     * the wrong field.
     */
    public LlmlToolCall(Parcel parcel) {
        name = parcel.readString();
        arguments = parcel.readString();
        function = parcel.readString();
    }

    public LlmlToolCall(String name, String arguments, String function) {
        this.name = name;
        this.arguments = arguments;
        this.function = function;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public String getArguments() {
        return arguments;
    }

    public String getFunction() {
        return function;
    }

    public String getName() {
        return name;
    }

    @Override
    public void writeToParcel(@NonNull Parcel parcel, int i) {
        parcel.writeString(name);
        parcel.writeString(arguments);
        parcel.writeString(function);
    }
}
