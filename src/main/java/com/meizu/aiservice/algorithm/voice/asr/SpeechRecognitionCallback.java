/*
 * Receives a speech recognition result bundle over Binder and turns it into a call to one of two
 * subclass hooks. An exception in the bundle goes to onError. Otherwise the text is read from
 * shared memory and passed to onSuccess with the language, emotion, event and ITN flag.
 */
package com.meizu.aiservice.algorithm.voice.asr;

import android.os.Bundle;
import android.os.RemoteException;
import android.os.SharedMemory;

import com.meizu.aiservice.api.args.IArgsBundle;
import com.meizu.aiservice.api.callback.IBundleCallback;
import com.meizu.aiservice.api.callback.SafeBundleCallback;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;

public abstract class SpeechRecognitionCallback extends IBundleCallback.Stub {

    public static final String OUTPUT_TYPE_LIST = "list";
    public static final String OUTPUT_TYPE_JSON = "json";

    public static final String KEY_LANGUAGE = "language";
    public static final String KEY_EMOTION = "emotion";
    public static final String KEY_EVENT = "event";
    public static final String KEY_OUTPUT_TYPE = "output_type";
    public static final String KEY_WITH_ITN = "withitn";

    @Override
    public void onCall(Bundle args) throws RemoteException {
        Exception exception = SafeBundleCallback.getException(args);
        if (exception != null) {
            onError(exception);
            return;
        }

        String language = args.getString(KEY_LANGUAGE);
        String emotion = args.getString(KEY_EMOTION);
        String event = args.getString(KEY_EVENT);
        // A missing key reads as false.
        boolean withitn = args.getBoolean(KEY_WITH_ITN);
        // The text arrives as UTF-8 bytes in shared memory, and the whole capacity is copied. A
        // missing entry gives null, so mapReadOnly throws and the failure reaches onError.
        try (SharedMemory memory = IArgsBundle.getParcelable(args, "shared_memory", SharedMemory.class)) {
            ByteBuffer buffer = memory.mapReadOnly();
            byte[] dst = new byte[buffer.capacity()];
            buffer.get(dst);
            onSuccess(language, emotion, event, withitn, new String(dst, StandardCharsets.UTF_8));
        } catch (Exception exception1) {
            onError(exception1);
        }
    }

    public abstract void onSuccess(String language, String emotion, String event, boolean withIT, String content);

    public abstract void onError(Throwable throwable);
}
