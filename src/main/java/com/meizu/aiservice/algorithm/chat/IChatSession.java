/*
 * Defines a Binder IPC contract for a chat session that keeps a list of chat messages, computes
 * embeddings, generates replies from an algorithm token and cancels work by a long id. On the
 * serving side, Stub.onTransact reads each call's arguments from the incoming Parcel, invokes the
 * abstract method a subclass supplies and writes the results. On the calling side, Proxy writes
 * the arguments, sends the matching transaction code and reads the reply. The two sides only work
 * together if they share the same transaction codes and write and read fields in the same order.
 * The _Parcel helpers give both sides one null-aware layout for objects and lists. For embedding,
 * generateInHistory and generateWithPrompt, the service sends back its copy of the token, which
 * Proxy loads into the caller's token object.
 */
package com.meizu.aiservice.algorithm.chat;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.RemoteException;

import com.meizu.aiservice.api.bean.FloatMatrix;
import com.meizu.aiservice.api.task.AlgorithmToken;

import java.util.List;

public interface IChatSession extends IInterface {
    /**
     * Proxy writes this token before every call's arguments, and Stub checks it with
     * enforceInterface. The same string answers INTERFACE_TRANSACTION and is the key for
     * queryLocalInterface, so both processes must use an identical value.
     */
    String DESCRIPTOR = "com.meizu.aiservice.algorithm.chat.IChatSession";

    int calculateHistoryTokenLength() throws RemoteException;

    /**
     * The id travels as a Parcel long. Proxy turns the int in the reply into a boolean, where any
     * non-zero value means true.
     */
    boolean cancel(long j) throws RemoteException;

    int clearHistory() throws RemoteException;

    float[] embedded(String str) throws RemoteException;

    FloatMatrix embeddedList(List<String> list) throws RemoteException;

    /**
     * The token is an in/out argument: it is sent to the service, and the copy the service returns
     * is read back into the caller's token object.
     */
    int embedding(AlgorithmToken algorithmToken, Bundle bundle) throws RemoteException;

    int generateInHistory(AlgorithmToken algorithmToken, Bundle bundle) throws RemoteException;

    /**
     * The token is round-tripped as in embedding. The returned message can be null, because the
     * reply encodes it with a presence marker.
     */
    LlmChatMessage generateWithPrompt(AlgorithmToken algorithmToken, String str, Bundle bundle) throws RemoteException;

    LlmChatMessage getAndRemoveHistory(int i) throws RemoteException;

    LlmChatMessage getHistory(int i) throws RemoteException;

    int getHistorySize() throws RemoteException;

    int putHistory(LlmChatMessage llmChatMessage, Bundle bundle) throws RemoteException;

    int putHistoryList(List<LlmChatMessage> list, Bundle bundle) throws RemoteException;

    float[] removeEmbedded(String str) throws RemoteException;

    void removeHistory(int i) throws RemoteException;

    int removeHistoryAfter(int i) throws RemoteException;

    /**
     * Null-aware Parcel helpers shared by Stub and Proxy, so both ends encode optional objects and
     * lists the same way.
     */
    public static class _Parcel {
        /**
         * Writes a presence marker and then the object's fields. A non-null value is written as
         * int 1 followed by its fields; null is a single int 0. For example, a null Bundle takes
         * exactly one int on the wire.
         */
        private static <T extends Parcelable> void writeTypedObject(Parcel parcel, T value, int parcelableFlags) {
            if (value != null) {
                parcel.writeInt(1);
                value.writeToParcel(parcel, parcelableFlags);
                return;
            }
            parcel.writeInt(0);
        }

        /**
         * Must be read at the same position where writeTypedObject wrote. Any non-zero marker
         * makes the Creator rebuild the object from the following bytes, while 0 yields null
         * without consuming anything more.
         */
        private static <T> T readTypedObject(Parcel parcel, Parcelable.Creator<T> c) {
            if (parcel.readInt() != 0) {
                return c.createFromParcel(parcel);
            }
            return null;
        }

        /**
         * This wrapper has no generics, so callers can pass any Parcelable without type
         * parameters.
         */
        public static void writeTypedObjectToParcel(Parcel parcel, Parcelable value, int parcelableFlags) {
            writeTypedObject(parcel, value, parcelableFlags);
        }

        /**
         * Returns Object, so each caller casts to the type that matches the Creator it passed.
         */
        public static Object readTypedFromParcel(Parcel parcel, Parcelable.Creator c) {
            return readTypedObject(parcel, c);
        }

        /**
         * Writes the element count, then each element with its own presence marker; a null list is
         * -1 alone. For example, a list of two messages where the second is null becomes 2, 1, the
         * first message's fields, 0. On the Stub side, createTypedArrayList reads this same layout
         * back.
         */
        private static <T extends Parcelable> void writeTypedList(Parcel parcel, List<T> value, int parcelableFlags) {
            if (value == null) {
                parcel.writeInt(-1);
                return;
            }
            int n = value.size();
            parcel.writeInt(n);
            for (int i = 0; i < n; i++) {
                writeTypedObject(parcel, value.get(i), parcelableFlags);
            }
        }

        /**
         * This raw-typed entry point lets Proxy pass a List of LlmChatMessage without generic
         * casts.
         */
        public static void writeTypedListToParcel(Parcel parcel, List value, int parcelableFlags) {
            writeTypedList(parcel, value, parcelableFlags);
        }
    }

    /**
     * Fallback implementation that is not backed by any Binder, since asBinder returns null. Every
     * method returns 0, null or false, and removeHistory does nothing.
     */
    public static class Default implements IChatSession {
        @Override // android.os.IInterface
        public IBinder asBinder() {
            return null;
        }

        @Override // com.meizu.aiservice.algorithm.chat.IChatSession
        public void removeHistory(int offset) throws RemoteException {
        }

        @Override // com.meizu.aiservice.algorithm.chat.IChatSession
        public int removeHistoryAfter(int index) throws RemoteException {
            return 0;
        }

        @Override // com.meizu.aiservice.algorithm.chat.IChatSession
        public int clearHistory() throws RemoteException {
            return 0;
        }

        @Override // com.meizu.aiservice.algorithm.chat.IChatSession
        public int putHistoryList(List<LlmChatMessage> histories, Bundle envInfo) throws RemoteException {
            return 0;
        }

        @Override // com.meizu.aiservice.algorithm.chat.IChatSession
        public int putHistory(LlmChatMessage messages, Bundle envInfo) throws RemoteException {
            return 0;
        }

        @Override // com.meizu.aiservice.algorithm.chat.IChatSession
        public LlmChatMessage getHistory(int index) throws RemoteException {
            return null;
        }

        @Override // com.meizu.aiservice.algorithm.chat.IChatSession
        public LlmChatMessage getAndRemoveHistory(int index) throws RemoteException {
            return null;
        }

        @Override // com.meizu.aiservice.algorithm.chat.IChatSession
        public int getHistorySize() throws RemoteException {
            return 0;
        }

        @Override // com.meizu.aiservice.algorithm.chat.IChatSession
        public int calculateHistoryTokenLength() throws RemoteException {
            return 0;
        }

        @Override // com.meizu.aiservice.algorithm.chat.IChatSession
        public int embedding(AlgorithmToken token, Bundle envInfo) throws RemoteException {
            return 0;
        }

        @Override // com.meizu.aiservice.algorithm.chat.IChatSession
        public float[] embedded(String context) throws RemoteException {
            return null;
        }

        @Override // com.meizu.aiservice.algorithm.chat.IChatSession
        public FloatMatrix embeddedList(List<String> messages) throws RemoteException {
            return null;
        }

        @Override // com.meizu.aiservice.algorithm.chat.IChatSession
        public float[] removeEmbedded(String context) throws RemoteException {
            return null;
        }

        @Override // com.meizu.aiservice.algorithm.chat.IChatSession
        public int generateInHistory(AlgorithmToken token, Bundle envInfo) throws RemoteException {
            return 0;
        }

        @Override // com.meizu.aiservice.algorithm.chat.IChatSession
        public LlmChatMessage generateWithPrompt(AlgorithmToken token, String messages, Bundle envInfo) throws RemoteException {
            return null;
        }

        @Override // com.meizu.aiservice.algorithm.chat.IChatSession
        public boolean cancel(long taskId) throws RemoteException {
            return false;
        }
    }

    /**
     * Base class for the serving side. A subclass implements the IChatSession methods, and
     * onTransact routes each incoming transaction to them.
     */
    public static abstract class Stub extends Binder implements IChatSession {
        /**
         * These codes are part of the wire contract and must be identical in the calling and
         * serving processes. Together they cover 1 through 16 once each, which keeps them inside
         * the FIRST_CALL_TRANSACTION to LAST_CALL_TRANSACTION range that onTransact checks.
         */
        static final int TRANSACTION_calculateHistoryTokenLength = 10;
        static final int TRANSACTION_cancel = 1;
        static final int TRANSACTION_clearHistory = 9;
        static final int TRANSACTION_embedded = 12;
        static final int TRANSACTION_embeddedList = 13;
        static final int TRANSACTION_embedding = 11;
        static final int TRANSACTION_generateInHistory = 15;
        static final int TRANSACTION_generateWithPrompt = 16;
        static final int TRANSACTION_getAndRemoveHistory = 6;
        static final int TRANSACTION_getHistory = 5;
        static final int TRANSACTION_getHistorySize = 2;
        static final int TRANSACTION_putHistory = 4;
        static final int TRANSACTION_putHistoryList = 3;
        static final int TRANSACTION_removeEmbedded = 14;
        static final int TRANSACTION_removeHistory = 7;
        static final int TRANSACTION_removeHistoryAfter = 8;

        public Stub() {
            // Registering the descriptor lets queryLocalInterface find this object when the caller
            // lives in the same process.
            attachInterface(this, IChatSession.DESCRIPTOR);
        }

        /**
         * A null binder gives null. A binder from the same process returns the local
         * implementation, so calls skip parceling entirely. Any other binder is wrapped in a Proxy
         * that marshals each call.
         */
        public static IChatSession asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(IChatSession.DESCRIPTOR);
            if (iin != null && (iin instanceof IChatSession)) {
                return (IChatSession) iin;
            }
            return new Proxy(obj);
        }

        @Override // android.os.IInterface
        public IBinder asBinder() {
            return this;
        }

        @Override // android.os.Binder
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            if (code >= FIRST_CALL_TRANSACTION && code <= LAST_CALL_TRANSACTION) {
                data.enforceInterface(IChatSession.DESCRIPTOR);
            }
            if (code == INTERFACE_TRANSACTION) {
                reply.writeString(IChatSession.DESCRIPTOR);
                return true;
            }
            switch (code) {
                case TRANSACTION_cancel:
                    // A single long is the only argument, matching Proxy.cancel.
                    long taskId = data.readLong();
                    boolean cancelled = cancel(taskId);
                    reply.writeNoException();
                    reply.writeInt(cancelled ? 1 : 0);
                    return true;
                case TRANSACTION_getHistorySize:
                    int historySize = getHistorySize();
                    reply.writeNoException();
                    reply.writeInt(historySize);
                    return true;
                case TRANSACTION_putHistoryList:
                    // Reads the count-then-elements layout that writeTypedList produces. A count
                    // of -1 hands the implementation a null list.
                    List<LlmChatMessage> histories = data.createTypedArrayList(LlmChatMessage.CREATOR);
                    // A 0 marker arrives as a null Bundle, so implementations receive null when
                    // the caller passed none.
                    Bundle historiesEnvInfo = (Bundle) _Parcel.readTypedFromParcel(data, Bundle.CREATOR);
                    int putListResult = putHistoryList(histories, historiesEnvInfo);
                    reply.writeNoException();
                    reply.writeInt(putListResult);
                    return true;
                case TRANSACTION_putHistory:
                    // The message and then the Bundle are read in the same order Proxy.putHistory
                    // writes them.
                    LlmChatMessage message = (LlmChatMessage) _Parcel.readTypedFromParcel(data, LlmChatMessage.CREATOR);
                    Bundle messageEnvInfo = (Bundle) _Parcel.readTypedFromParcel(data, Bundle.CREATOR);
                    int putResult = putHistory(message, messageEnvInfo);
                    reply.writeNoException();
                    reply.writeInt(putResult);
                    return true;
                case TRANSACTION_getHistory:
                    int historyIndex = data.readInt();
                    LlmChatMessage history = getHistory(historyIndex);
                    reply.writeNoException();
                    // Flag 1 is Parcelable.PARCELABLE_WRITE_RETURN_VALUE. A null message is
                    // written as a lone 0, and Proxy returns null for it.
                    _Parcel.writeTypedObjectToParcel(reply, history, 1);
                    return true;
                case TRANSACTION_getAndRemoveHistory:
                    int removeIndex = data.readInt();
                    LlmChatMessage removedHistory = getAndRemoveHistory(removeIndex);
                    reply.writeNoException();
                    _Parcel.writeTypedObjectToParcel(reply, removedHistory, 1);
                    return true;
                case TRANSACTION_removeHistory:
                    int offset = data.readInt();
                    // Nothing follows writeNoException because the method is void.
                    // Proxy.removeHistory reads only the exception status.
                    removeHistory(offset);
                    reply.writeNoException();
                    return true;
                case TRANSACTION_removeHistoryAfter:
                    int afterIndex = data.readInt();
                    int removeAfterResult = removeHistoryAfter(afterIndex);
                    reply.writeNoException();
                    reply.writeInt(removeAfterResult);
                    return true;
                case TRANSACTION_clearHistory:
                    int clearResult = clearHistory();
                    reply.writeNoException();
                    reply.writeInt(clearResult);
                    return true;
                case TRANSACTION_calculateHistoryTokenLength:
                    int historyTokenLength = calculateHistoryTokenLength();
                    reply.writeNoException();
                    reply.writeInt(historyTokenLength);
                    return true;
                case TRANSACTION_embedding:
                    AlgorithmToken embeddingToken = (AlgorithmToken) _Parcel.readTypedFromParcel(data, AlgorithmToken.CREATOR);
                    Bundle embeddingEnvInfo = (Bundle) _Parcel.readTypedFromParcel(data, Bundle.CREATOR);
                    int embeddingResult = embedding(embeddingToken, embeddingEnvInfo);
                    reply.writeNoException();
                    reply.writeInt(embeddingResult);
                    // The token goes after the result int so the caller gets back whatever the
                    // implementation set on it. Proxy.embedding reads the int, then the token's
                    // marker, in this order.
                    _Parcel.writeTypedObjectToParcel(reply, embeddingToken, 1);
                    return true;
                case TRANSACTION_embedded:
                    String embedContext = data.readString();
                    float[] embeddedVector = embedded(embedContext);
                    reply.writeNoException();
                    // writeFloatArray writes the length and then the values, or -1 for null. On
                    // the Proxy side, createFloatArray reads it back as null.
                    reply.writeFloatArray(embeddedVector);
                    return true;
                case TRANSACTION_embeddedList:
                    // A list written as null arrives as null and is passed through unchanged.
                    List<String> messages = data.createStringArrayList();
                    FloatMatrix embeddedMatrix = embeddedList(messages);
                    reply.writeNoException();
                    _Parcel.writeTypedObjectToParcel(reply, embeddedMatrix, 1);
                    return true;
                case TRANSACTION_removeEmbedded:
                    String removeContext = data.readString();
                    // The result is encoded the same way as in TRANSACTION_embedded, so a null
                    // array arrives at the caller as null.
                    float[] removedVector = removeEmbedded(removeContext);
                    reply.writeNoException();
                    reply.writeFloatArray(removedVector);
                    return true;
                case TRANSACTION_generateInHistory:
                    AlgorithmToken generateToken = (AlgorithmToken) _Parcel.readTypedFromParcel(data, AlgorithmToken.CREATOR);
                    Bundle generateEnvInfo = (Bundle) _Parcel.readTypedFromParcel(data, Bundle.CREATOR);
                    int generateResult = generateInHistory(generateToken, generateEnvInfo);
                    reply.writeNoException();
                    reply.writeInt(generateResult);
                    // This call uses the same reply layout as embedding, with the result int
                    // followed by the token and its marker.
                    _Parcel.writeTypedObjectToParcel(reply, generateToken, 1);
                    return true;
                case TRANSACTION_generateWithPrompt:
                    AlgorithmToken promptToken = (AlgorithmToken) _Parcel.readTypedFromParcel(data, AlgorithmToken.CREATOR);
                    // The prompt string sits between the token and the Bundle. This read order has
                    // to match the write order in Proxy.generateWithPrompt.
                    String prompt = data.readString();
                    Bundle promptEnvInfo = (Bundle) _Parcel.readTypedFromParcel(data, Bundle.CREATOR);
                    LlmChatMessage promptReply = generateWithPrompt(promptToken, prompt, promptEnvInfo);
                    reply.writeNoException();
                    // The reply carries the message, then the token, each with its own presence
                    // marker. Proxy reads them back in that order.
                    _Parcel.writeTypedObjectToParcel(reply, promptReply, 1);
                    _Parcel.writeTypedObjectToParcel(reply, promptToken, 1);
                    return true;
                default:
                    // Codes outside this interface, such as the platform's own transactions, are
                    // handled by the Binder base class.
                    return super.onTransact(code, data, reply, flags);
            }
        }

        /**
         * Client-side wrapper. Each call takes two parcels from the pool, writes the descriptor
         * and arguments, and blocks in transact until the reply comes back. It then rethrows any
         * exception the service reported, reads the results, and recycles both parcels in finally,
         * even when transact throws.
         */
        public static class Proxy implements IChatSession {
            private IBinder mRemote;

            public Proxy(IBinder remote) {
                // The remote binder is kept for the proxy's lifetime and used for every transact
                // call.
                this.mRemote = remote;
            }

            @Override // android.os.IInterface
            public IBinder asBinder() {
                return this.mRemote;
            }

            public String getInterfaceDescriptor() {
                return IChatSession.DESCRIPTOR;
            }

            @Override // com.meizu.aiservice.algorithm.chat.IChatSession
            public void removeHistory(int offset) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(IChatSession.DESCRIPTOR);
                    _data.writeInt(offset);
                    // Flags 0 makes this a two-way call, so the thread waits for the service to
                    // finish before reading the reply.
                    this.mRemote.transact(Stub.TRANSACTION_removeHistory, _data, _reply, 0);
                    // readException rethrows an exception recorded by the service. Otherwise, no
                    // further data is read because the method is void.
                    _reply.readException();
                } finally {
                    // Recycling in finally returns both parcels to the pool on every path,
                    // including a RemoteException from transact.
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override // com.meizu.aiservice.algorithm.chat.IChatSession
            public int removeHistoryAfter(int index) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(IChatSession.DESCRIPTOR);
                    _data.writeInt(index);
                    this.mRemote.transact(Stub.TRANSACTION_removeHistoryAfter, _data, _reply, 0);
                    _reply.readException();
                    // The int is read only after readException succeeds, because it comes right
                    // after the no-exception header.
                    return _reply.readInt();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override // com.meizu.aiservice.algorithm.chat.IChatSession
            public int clearHistory() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(IChatSession.DESCRIPTOR);
                    this.mRemote.transact(Stub.TRANSACTION_clearHistory, _data, _reply, 0);
                    _reply.readException();
                    // This call has no arguments, so only the descriptor is written before
                    // transact.
                    return _reply.readInt();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override // com.meizu.aiservice.algorithm.chat.IChatSession
            public int putHistoryList(List<LlmChatMessage> histories, Bundle envInfo) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(IChatSession.DESCRIPTOR);
                    // Flag 0 is passed because the list and Bundle are inputs only and are not
                    // sent back in the reply.
                    _Parcel.writeTypedListToParcel(_data, histories, 0);
                    _Parcel.writeTypedObjectToParcel(_data, envInfo, 0);
                    this.mRemote.transact(Stub.TRANSACTION_putHistoryList, _data, _reply, 0);
                    _reply.readException();
                    return _reply.readInt();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override // com.meizu.aiservice.algorithm.chat.IChatSession
            public int putHistory(LlmChatMessage messages, Bundle envInfo) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(IChatSession.DESCRIPTOR);
                    // A null message is sent as a single 0 marker, and the Stub then passes null
                    // to putHistory.
                    _Parcel.writeTypedObjectToParcel(_data, messages, 0);
                    _Parcel.writeTypedObjectToParcel(_data, envInfo, 0);
                    this.mRemote.transact(Stub.TRANSACTION_putHistory, _data, _reply, 0);
                    _reply.readException();
                    return _reply.readInt();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override // com.meizu.aiservice.algorithm.chat.IChatSession
            public LlmChatMessage getHistory(int index) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(IChatSession.DESCRIPTOR);
                    _data.writeInt(index);
                    this.mRemote.transact(Stub.TRANSACTION_getHistory, _data, _reply, 0);
                    _reply.readException();
                    // The result can be null when the service returned no message, since the Stub
                    // writes a 0 marker in that case.
                    return (LlmChatMessage) _Parcel.readTypedFromParcel(_reply, LlmChatMessage.CREATOR);
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override // com.meizu.aiservice.algorithm.chat.IChatSession
            public LlmChatMessage getAndRemoveHistory(int index) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(IChatSession.DESCRIPTOR);
                    _data.writeInt(index);
                    this.mRemote.transact(Stub.TRANSACTION_getAndRemoveHistory, _data, _reply, 0);
                    _reply.readException();
                    // This call uses the same reply layout as getHistory, so a missing entry comes
                    // back as null.
                    return (LlmChatMessage) _Parcel.readTypedFromParcel(_reply, LlmChatMessage.CREATOR);
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override // com.meizu.aiservice.algorithm.chat.IChatSession
            public int getHistorySize() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(IChatSession.DESCRIPTOR);
                    this.mRemote.transact(Stub.TRANSACTION_getHistorySize, _data, _reply, 0);
                    _reply.readException();
                    return _reply.readInt();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override // com.meizu.aiservice.algorithm.chat.IChatSession
            public int calculateHistoryTokenLength() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(IChatSession.DESCRIPTOR);
                    this.mRemote.transact(Stub.TRANSACTION_calculateHistoryTokenLength, _data, _reply, 0);
                    _reply.readException();
                    // The returned int is passed to the caller as is, with no further processing.
                    return _reply.readInt();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override // com.meizu.aiservice.algorithm.chat.IChatSession
            public int embedding(AlgorithmToken token, Bundle envInfo) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(IChatSession.DESCRIPTOR);
                    _Parcel.writeTypedObjectToParcel(_data, token, 0);
                    _Parcel.writeTypedObjectToParcel(_data, envInfo, 0);
                    this.mRemote.transact(Stub.TRANSACTION_embedding, _data, _reply, 0);
                    _reply.readException();
                    // The result int has to be read first, because the Stub writes the token after
                    // it.
                    int _result = _reply.readInt();
                    // A non-zero marker means the service sent its token back. readFromParcel then
                    // overwrites the fields of the caller's own token object instead of creating a
                    // new one.
                    if (_reply.readInt() != 0) {
                        token.readFromParcel(_reply);
                    }
                    return _result;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override // com.meizu.aiservice.algorithm.chat.IChatSession
            public float[] embedded(String context) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(IChatSession.DESCRIPTOR);
                    _data.writeString(context);
                    this.mRemote.transact(Stub.TRANSACTION_embedded, _data, _reply, 0);
                    _reply.readException();
                    // Returns null when the service wrote a null array, which is encoded as length
                    // -1.
                    return _reply.createFloatArray();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override // com.meizu.aiservice.algorithm.chat.IChatSession
            public FloatMatrix embeddedList(List<String> messages) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(IChatSession.DESCRIPTOR);
                    // writeStringList writes -1 for a null list, which the Stub reads back as
                    // null.
                    _data.writeStringList(messages);
                    this.mRemote.transact(Stub.TRANSACTION_embeddedList, _data, _reply, 0);
                    _reply.readException();
                    return (FloatMatrix) _Parcel.readTypedFromParcel(_reply, FloatMatrix.CREATOR);
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override // com.meizu.aiservice.algorithm.chat.IChatSession
            public float[] removeEmbedded(String context) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(IChatSession.DESCRIPTOR);
                    _data.writeString(context);
                    this.mRemote.transact(Stub.TRANSACTION_removeEmbedded, _data, _reply, 0);
                    _reply.readException();
                    // This reply is decoded the same way as embedded's, including the null case.
                    return _reply.createFloatArray();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override // com.meizu.aiservice.algorithm.chat.IChatSession
            public int generateInHistory(AlgorithmToken token, Bundle envInfo) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(IChatSession.DESCRIPTOR);
                    _Parcel.writeTypedObjectToParcel(_data, token, 0);
                    _Parcel.writeTypedObjectToParcel(_data, envInfo, 0);
                    this.mRemote.transact(Stub.TRANSACTION_generateInHistory, _data, _reply, 0);
                    _reply.readException();
                    int _result = _reply.readInt();
                    if (_reply.readInt() != 0) {
                        // The service's copy of the token is loaded back into the caller's object,
                        // as in embedding.
                        token.readFromParcel(_reply);
                    }
                    return _result;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override // com.meizu.aiservice.algorithm.chat.IChatSession
            public LlmChatMessage generateWithPrompt(AlgorithmToken token, String messages, Bundle envInfo) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(IChatSession.DESCRIPTOR);
                    _Parcel.writeTypedObjectToParcel(_data, token, 0);
                    // The prompt string is written between the token and the Bundle, matching the
                    // Stub's read order.
                    _data.writeString(messages);
                    _Parcel.writeTypedObjectToParcel(_data, envInfo, 0);
                    this.mRemote.transact(Stub.TRANSACTION_generateWithPrompt, _data, _reply, 0);
                    _reply.readException();
                    // The message is read before the token marker, mirroring the order of the two
                    // writes in the Stub.
                    LlmChatMessage _result = (LlmChatMessage) _Parcel.readTypedFromParcel(_reply, LlmChatMessage.CREATOR);
                    if (_reply.readInt() != 0) {
                        token.readFromParcel(_reply);
                    }
                    return _result;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override // com.meizu.aiservice.algorithm.chat.IChatSession
            public boolean cancel(long taskId) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(IChatSession.DESCRIPTOR);
                    _data.writeLong(taskId);
                    this.mRemote.transact(Stub.TRANSACTION_cancel, _data, _reply, 0);
                    _reply.readException();
                    // The Stub writes 1 or 0, and any non-zero value is read as true.
                    return _reply.readInt() != 0;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }
        }
    }
}
