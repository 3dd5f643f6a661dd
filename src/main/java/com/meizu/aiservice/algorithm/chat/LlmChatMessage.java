/*
 * Chat message that can cross process boundaries through IChatSession. It carries a role code, an
 * encoded string, content text, a millisecond timestamp, and optional lists of image strings and
 * tool calls. writeToParcel and the Parcel constructor have to keep the same field order.
 * Constructors without a time argument stamp the message with the current wall-clock time.
 */
package com.meizu.aiservice.algorithm.chat;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.Keep;

import java.util.ArrayList;
import java.util.List;

/**
 * The Keep annotation stops code shrinking from removing or renaming this class.
 */
@Keep
public class LlmChatMessage implements Parcelable {
    public static final int ROLE_AI_ASSISTANT = 1;
    public static final int ROLE_SYSTEM = 2;
    public static final int ROLE_TOOL = 3;
    public static final int ROLE_USER = 0;
    /**
     * IChatSession uses this Creator both for single messages and for lists of messages.
     */
    public static final Creator<LlmChatMessage> CREATOR = new Creator<LlmChatMessage>() {
        @Override
        public LlmChatMessage createFromParcel(Parcel source) {
            return new LlmChatMessage(source);
        }

        @Override
        public LlmChatMessage[] newArray(int size) {
            return new LlmChatMessage[size];
        }
    };

    private int role; // one of the ROLE_* constants

    private String encoded;

    private String content; // text content

    private long time; // message timestamp

    /**
     * Stays null until addImage or setImages is called. clearImages sets it back to null rather
     * than emptying it.
     */
    public ArrayList<String> images;

    public ArrayList<LlmlToolCall> tool_calls;

    public LlmChatMessage(int role, String content) {
        // Leaves the encoded field null and uses System.currentTimeMillis for the time.
        this(role, null, content, System.currentTimeMillis());
    }

    public LlmChatMessage(int role, String encoded, String content) {
        this(role, encoded, content, System.currentTimeMillis());
    }

    public LlmChatMessage(int role, String encoded, String content, long time) {
        this.role = role;
        this.encoded = encoded;
        this.content = content;
        this.time = time;
    }

    /**
     * Must read in exactly the order writeToParcel writes. Lists that were written as null come
     * back as null.
     */
    public LlmChatMessage(Parcel source) {
        this.role = source.readInt();
        this.encoded = source.readString();
        this.content = source.readString();
        this.time = source.readLong();
        this.images = source.createStringArrayList();

        this.tool_calls = source.createTypedArrayList(LlmlToolCall.CREATOR);
    }

    /**
     * Leaves the role at 0, which is ROLE_USER, the time at 0, and all strings and lists null.
     */
    public LlmChatMessage() {
    }

    public static LlmChatMessage aiMessage(String text) {
        return from(ROLE_AI_ASSISTANT, text);
    }

    /**
     * Goes through the three-argument constructor, so encoded is null and the time is the current
     * clock.
     */
    public static LlmChatMessage from(int role, String text) {
        return new LlmChatMessage(role, null, text);
    }

    public static LlmChatMessage systemMessage(String text) {
        return from(ROLE_SYSTEM, text);
    }

    public static LlmChatMessage userMessage(String text) {
        return from(ROLE_USER, text);
    }

    /**
     * Creates the list on first use, so callers do not need to check it for null.
     */
    public void addImage(String imageBase64) {
        if (images == null) {
            images = new ArrayList<>();
        }
        images.add(imageBase64);
    }

    public void addToolCall(LlmlToolCall tool_call) {
        if (tool_calls == null) {
            tool_calls = new ArrayList<>();
        }
        tool_calls.add(tool_call);
    }

    public void clearImages() {
        images = null;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public String getContent() {
        return content;
    }

    public String getEncoded() {
        return encoded;
    }

    public List<String> getImages() {
        return images;
    }

    public int getRole() {
        return role;
    }

    /**
     * Maps 0 to "user" and 2 to "system". Every other value, including ROLE_AI_ASSISTANT and
     * ROLE_TOOL, maps to "assistant".
     */
    public String getRoleName() {
        switch (role) {
            case ROLE_USER:
                return "user";
            case ROLE_SYSTEM:
                return "system";
            case ROLE_AI_ASSISTANT:
            default:
                return "assistant";
        }
    }

    public String getText() {
        return getContent();
    }

    public long getTime() {
        return time;
    }

    public ArrayList<LlmlToolCall> getToolCalls() {
        return tool_calls;
    }

    /**
     * ArrayList.remove(Object) drops only the first equal entry. The call does nothing while the
     * list is null.
     */
    public void removeImage(String imageBase64) {
        if (images != null) {
            images.remove(imageBase64);
        }
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setEncoded(String encoded) {
        this.encoded = encoded;
    }

    public void setImages(ArrayList<String> images) {
        this.images = images;
    }

    public void setToolCalls(ArrayList<LlmlToolCall> tool_calls) {
        this.tool_calls = tool_calls;
    }

    @Override
    public String toString() {
        // Tool calls are not included in this text.
        return "LlmChatMessage{" +
                "role=" + role +
                ", encoded='" + encoded + '\'' +
                ", content='" + content + '\'' +
                ", time=" + time +
                ", images=" + images +
                '}';
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.role);
        dest.writeString(this.encoded);
        dest.writeString(this.content);
        dest.writeLong(this.time);
        // Both list writers emit -1 for a null list, which the Parcel constructor turns back into
        // null.
        dest.writeStringList(this.images);

        dest.writeTypedList(this.tool_calls);
    }
}
