/*
 * A Parcelable value that pairs a recognized sentence with its start and end values. The fields
 * are written as start, end, sentence and read back in the same order by the Parcel constructor,
 * which CREATOR uses to rebuild instances on the receiving side.
 */
package com.meizu.aiservice.algorithm.voice.asr;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;

// 语音识别分段：起止时间与对应的句子
@Keep
public class SpeechRecognitionSegment implements Parcelable
{

    private long start;
    private long end;
    private String sentence;

    /**
     * Leaves start and end at 0 and sentence null until the setters are called.
     */
    public SpeechRecognitionSegment()
    {
    }

    public SpeechRecognitionSegment(long start, long end, String sentence)
    {
        this.start = start;
        this.end = end;
        this.sentence = sentence;
    }

    /**
     * Must read in exactly the order writeToParcel writes; reordering would swap start and end or
     * misread the sentence.
     */
    public SpeechRecognitionSegment(Parcel in)
    {
        start = in.readLong();
        end = in.readLong();
        sentence = in.readString();
    }

    public static final Creator<SpeechRecognitionSegment> CREATOR = new Creator<SpeechRecognitionSegment>()
    {
        @Override
        public SpeechRecognitionSegment createFromParcel(Parcel in)
        {
            return new SpeechRecognitionSegment(in);
        }

        @Override
        public SpeechRecognitionSegment[] newArray(int size)
        {
            return new SpeechRecognitionSegment[size];
        }
    };

    @Override
    public int describeContents()
    {
        // No file descriptors are written, so no content flags are reported.
        return 0;
    }

    public long getEnd()
    {
        return end;
    }

    public String getSentence()
    {
        return sentence;
    }

    public long getStart()
    {
        return start;
    }

    public void setEnd(long end)
    {
        this.end = end;
    }

    public void setSentence(String sentence)
    {
        this.sentence = sentence;
    }

    public void setStart(long start)
    {
        this.start = start;
    }

    @NonNull
    @Override
    public String toString()
    {
        // For example, start 0, end 1500 and sentence "hi" give "[0 --> 1500]:hi".
        return "[" + start + " --> " + end + "]" + ":" + sentence;
    }

    @Override
    public void writeToParcel(@NonNull Parcel dest, int flags)
    {
        dest.writeLong(start);
        dest.writeLong(end);
        dest.writeString(sentence);
    }
}
