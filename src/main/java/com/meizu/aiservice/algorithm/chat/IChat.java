/*
 * Defines the Binder IPC contract for a chat service that preloads models, manages named sessions,
 * counts tokens, and generates replies or embeddings. A caller turns a binder into an IChat with
 * Stub.asInterface. In another process each call goes through Proxy, which writes the arguments
 * into a Parcel, sends them under a numbered transaction code, and reads the reply. On the service
 * side Stub.onTransact reads the arguments in the same order, calls the implementation and writes
 * the result back. The _Parcel helpers encode nullable objects and lists the same way on both
 * sides. For embedding, generate and generateIn, the service writes the AlgorithmToken back after
 * the result, and Proxy copies it into the caller's own token object.
 */
package com.meizu.aiservice.algorithm.chat;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.RemoteException;

import com.meizu.aiservice.api.bean.FloatArrayMap;
import com.meizu.aiservice.api.callback.IBundleCallback;
import com.meizu.aiservice.api.task.AlgorithmToken;

import java.util.List;

public interface IChat extends IInterface {
    /**
     * Interface token for this contract. Each Proxy call writes it first and onTransact checks it.
     * INTERFACE_TRANSACTION replies with it, and queryLocalInterface looks it up. Both processes
     * must use the same string, or every call is rejected.
     */
    String DESCRIPTOR = "com.meizu.aiservice.algorithm.chat.IChat";

    /**
     * Local-side IPC implementation stub class.
     */
    public static abstract class Stub extends Binder implements com.meizu.aiservice.algorithm.chat.IChat {
        /**
         * Construct the stub and attach it to the interface.
         */
        public Stub() {
            // Registering this object under DESCRIPTOR makes queryLocalInterface return it when
            // the caller is in the same process. That lets asInterface skip the Proxy and its
            // parceling.
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * Cast an IBinder object into an IChat interface,
         * generating a proxy if needed.
         */
        public static IChat asInterface(IBinder obj) {
            // A null binder gives a null interface, not a Proxy that would fail on its first call.
            if ((obj == null)) {
                return null;
            }
            // In the service's own process the lookup returns this Stub, so calls are plain Java
            // calls and arguments are not copied through a Parcel. Any other binder is wrapped in
            // a Proxy.
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (((iin != null) && (iin instanceof IChat))) {
                return ((IChat) iin);
            }
            return new Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            // The Stub is itself the Binder object handed to other processes.
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            // Only codes in the user call range carry an interface token, so only those are
            // checked. System codes such as INTERFACE_TRANSACTION arrive without one. A parcel
            // whose header does not name DESCRIPTOR is rejected here, before any argument is read.
            if (code >= FIRST_CALL_TRANSACTION && code <= LAST_CALL_TRANSACTION)
                data.enforceInterface(DESCRIPTOR);
            // Each case reads its arguments in exactly the order the matching Proxy method wrote
            // them. It then calls the implementation and writes the no-exception header before the
            // result. Changing the order on one side only would misread every field after the
            // change.
            switch (code) {
                case INTERFACE_TRANSACTION: {
                    // Answers a caller that asks which interface this binder implements.
                    reply.writeString(DESCRIPTOR);
                    return true;
                }
                case TRANSACTION_cancel: {
                    long _arg0 = data.readLong();
                    boolean _result = this.cancel(_arg0);
                    reply.writeNoException();
                    // Booleans travel as an int, 1 or 0. Proxy treats any nonzero value as true.
                    reply.writeInt(((_result ? 1 : 0)));
                    return true;
                }
                case TRANSACTION_preload: {
                    // configs may be null. A presence int of 0 from the caller decodes to null
                    // here, not to an empty Bundle.
                    Bundle _arg0 = _Parcel.readTypedObjectValue(data, Bundle.CREATOR);
                    AlgorithmToken _result = this.preload(_arg0);
                    reply.writeNoException();
                    // The return-value flag tells the token's writeToParcel that it is being
                    // written as a method result. A null result is written as a single 0.
                    _Parcel.writeTypedObjectValue(reply, _result, android.os.Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                    return true;
                }
                case TRANSACTION_preloadAsync: {
                    Bundle _arg0 = _Parcel.readTypedObjectValue(data, Bundle.CREATOR);
                    // A null binder gives a null callback. Otherwise the callback is a local
                    // object or a Proxy back into the caller's process.
                    IBundleCallback _arg1 = IBundleCallback.Stub.asInterface(data.readStrongBinder());
                    this.preloadAsync(_arg0, _arg1);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_openSession: {
                    String _arg0 = data.readString();
                    IBundleCallback _arg1 = IBundleCallback.Stub.asInterface(data.readStrongBinder());
                    IChatSession _result = this.openSession(_arg0, _arg1);
                    reply.writeNoException();
                    // The session goes back as a live binder, not a copy. The caller reaches it
                    // through IChatSession.Stub.asInterface.
                    reply.writeStrongInterface(_result);
                    return true;
                }
                case TRANSACTION_closeSession: {
                    String _arg0 = data.readString();
                    boolean _result = this.closeSession(_arg0);
                    reply.writeNoException();
                    reply.writeInt(((_result ? 1 : 0)));
                    return true;
                }
                case TRANSACTION_getSessions: {
                    List<String> _result = this.getSessions();
                    reply.writeNoException();
                    // A null list from the implementation comes out of createStringArrayList in
                    // Proxy as null, not as an empty list.
                    reply.writeStringList(_result);
                    return true;
                }
                case TRANSACTION_clearSessions: {
                    int _result = this.clearSessions();
                    reply.writeNoException();
                    reply.writeInt(_result);
                    return true;
                }
                case TRANSACTION_embedding: {
                    // The token is rebuilt from the parcel as a new object. Changes the
                    // implementation makes to it reach the caller only through the write-back
                    // below.
                    AlgorithmToken _arg0 = _Parcel.readTypedObjectValue(data, AlgorithmToken.CREATOR);
                    Bundle _arg1 = _Parcel.readTypedObjectValue(data, Bundle.CREATOR);
                    FloatArrayMap _result = this.embedding(_arg0, _arg1);
                    reply.writeNoException();
                    _Parcel.writeTypedObjectValue(reply, _result, android.os.Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                    // The token is written after the result, so Proxy must read the FloatArrayMap
                    // first and the token second. If the caller sent a null token, _arg0 is null
                    // here, so only a 0 presence int goes back.
                    _Parcel.writeTypedObjectValue(reply, _arg0, android.os.Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                    return true;
                }
                case TRANSACTION_getMaxTokenLimit: {
                    int _result = this.getMaxTokenLimit();
                    reply.writeNoException();
                    reply.writeInt(_result);
                    return true;
                }
                case TRANSACTION_calculateTokenLength: {
                    // The layout expected is a count, then a presence int and the fields for each
                    // item. This matches _Parcel.writeTypedList. A count of -1, from a null list,
                    // yields null.
                    List<LlmChatMessage> _arg0 = data.createTypedArrayList(LlmChatMessage.CREATOR);
                    int _result = this.calculateTokenLength(_arg0);
                    reply.writeNoException();
                    reply.writeInt(_result);
                    return true;
                }
                case TRANSACTION_generate: {
                    AlgorithmToken _arg0 = _Parcel.readTypedObjectValue(data, AlgorithmToken.CREATOR);
                    String _arg1 = data.readString();
                    Bundle _arg2 = _Parcel.readTypedObjectValue(data, Bundle.CREATOR);
                    IBundleCallback _arg3 = IBundleCallback.Stub.asInterface(data.readStrongBinder());
                    int _result = this.generate(_arg0, _arg1, _arg2, _arg3);
                    reply.writeNoException();
                    reply.writeInt(_result);
                    // For generate, the int result comes before the written-back token, matching
                    // the reads in Proxy.generate.
                    _Parcel.writeTypedObjectValue(reply, _arg0, android.os.Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                    return true;
                }
                case TRANSACTION_generateIn: {
                    AlgorithmToken _arg0 = _Parcel.readTypedObjectValue(data, AlgorithmToken.CREATOR);
                    List<LlmChatMessage> _arg1 = data.createTypedArrayList(LlmChatMessage.CREATOR);
                    Bundle _arg2 = _Parcel.readTypedObjectValue(data, Bundle.CREATOR);
                    IBundleCallback _arg3 = IBundleCallback.Stub.asInterface(data.readStrongBinder());
                    int _result = this.generateIn(_arg0, _arg1, _arg2, _arg3);
                    reply.writeNoException();
                    reply.writeInt(_result);
                    _Parcel.writeTypedObjectValue(reply, _arg0, android.os.Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                    return true;
                }
            }
            // Codes not handled above fall through to the default Binder handling.
            return super.onTransact(code, data, reply, flags);
        }

        public static class Proxy implements com.meizu.aiservice.algorithm.chat.IChat {
            /**
             * The remote binder that every call is sent through. For a local Stub, asInterface
             * never builds a Proxy.
             */
            private IBinder mRemote;

            public Proxy(IBinder remote) {
                mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                return mRemote;
            }

            public String getInterfaceDescriptor() {
                return DESCRIPTOR;
            }

            @Override
            public boolean cancel(long taskId) throws RemoteException {
                // Both parcels come from a shared pool. The finally block recycles them even when
                // transact or readException throws.
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                boolean _result;
                try {
                    // The interface token must go first, because onTransact checks it before
                    // reading any argument.
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeLong(taskId);
                    // Flag 0 makes this a synchronous call, so the calling thread waits for the
                    // reply.
                    mRemote.transact(Stub.TRANSACTION_cancel, _data, _reply, 0);

                    // Rethrows any exception the service reported in the reply header. It must run
                    // before the payload is read, since the header comes first.
                    _reply.readException();
                    _result = (0 != _reply.readInt());
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public AlgorithmToken preload(Bundle configs) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                AlgorithmToken _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _Parcel.writeTypedObjectValue(_data, configs, 0);
                    mRemote.transact(Stub.TRANSACTION_preload, _data, _reply, 0);

                    _reply.readException();
                    // A 0 presence int, written when the service returned null, makes the result
                    // null.
                    _result = _Parcel.readTypedObjectValue(_reply, AlgorithmToken.CREATOR);
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public void preloadAsync(Bundle configs, IBundleCallback callback) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _Parcel.writeTypedObjectValue(_data, configs, 0);
                    _data.writeStrongInterface(callback);
                    // The transaction also uses flag 0, so this call waits until the remote
                    // preloadAsync returns. Anything reported later arrives through the callback.
                    mRemote.transact(Stub.TRANSACTION_preloadAsync, _data, _reply, 0);

                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public IChatSession openSession(String id, IBundleCallback callback) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                IChatSession _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(id);
                    _data.writeStrongInterface(callback);
                    mRemote.transact(Stub.TRANSACTION_openSession, _data, _reply, 0);

                    _reply.readException();
                    // The returned binder is wrapped as a session interface. A null binder gives a
                    // null session.
                    _result = IChatSession.Stub.asInterface(_reply.readStrongBinder());
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public boolean closeSession(String id) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                boolean _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(id);
                    mRemote.transact(Stub.TRANSACTION_closeSession, _data, _reply, 0);

                    _reply.readException();
                    // The reply holds 1 for true and 0 for false.
                    _result = (0 != _reply.readInt());
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public List<String> getSessions() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                List<String> _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(Stub.TRANSACTION_getSessions, _data, _reply, 0);

                    _reply.readException();
                    // The list is rebuilt from the reply as a new local list.
                    _result = _reply.createStringArrayList();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public int clearSessions() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                int _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(Stub.TRANSACTION_clearSessions, _data, _reply, 0);

                    _reply.readException();
                    // The reply holds the single int the implementation returned.
                    _result = _reply.readInt();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public FloatArrayMap embedding(AlgorithmToken token, Bundle configs) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                FloatArrayMap _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _Parcel.writeTypedObjectValue(_data, token, 0);
                    _Parcel.writeTypedObjectValue(_data, configs, 0);
                    mRemote.transact(Stub.TRANSACTION_embedding, _data, _reply, 0);

                    _reply.readException();
                    // Reads happen in the same order the stub wrote them: result first, then the
                    // token's presence int, then the token's fields.
                    _result = _Parcel.readTypedObjectValue(_reply, FloatArrayMap.CREATOR);
                    // The token is updated in place rather than replaced, so the caller's own
                    // AlgorithmToken reflects server-side changes. A null token is never
                    // dereferenced here: the stub then read null and wrote back 0, so
                    // readFromParcel is skipped.
                    if ((0 != _reply.readInt())) {
                        token.readFromParcel(_reply);
                    }
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public int getMaxTokenLimit() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                int _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(Stub.TRANSACTION_getMaxTokenLimit, _data, _reply, 0);

                    _reply.readException();
                    // The reply holds the single int the implementation returned.
                    _result = _reply.readInt();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public int calculateTokenLength(List<LlmChatMessage> messages) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                int _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // Encodes the messages as -1 for a null list, or as a count followed by each
                    // message with its own presence int.
                    _Parcel.writeTypedListValue(_data, messages, 0);
                    mRemote.transact(Stub.TRANSACTION_calculateTokenLength, _data, _reply, 0);

                    _reply.readException();
                    _result = _reply.readInt();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public int generate(AlgorithmToken token, String prompt, Bundle configs, IBundleCallback callback)
                    throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                int _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _Parcel.writeTypedObjectValue(_data, token, 0);
                    _data.writeString(prompt);
                    _Parcel.writeTypedObjectValue(_data, configs, 0);
                    _data.writeStrongInterface(callback);
                    mRemote.transact(Stub.TRANSACTION_generate, _data, _reply, 0);

                    _reply.readException();
                    // The int result precedes the token presence int, matching the stub's write
                    // order in the generate case.
                    _result = _reply.readInt();
                    if ((0 != _reply.readInt())) {
                        token.readFromParcel(_reply);
                    }
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public int generateIn(
                    AlgorithmToken token,
                    List<LlmChatMessage> messages,
                    Bundle configs,
                    IBundleCallback callback) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                int _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _Parcel.writeTypedObjectValue(_data, token, 0);
                    // messages go between the token and configs, the order the generateIn case
                    // reads them.
                    _Parcel.writeTypedListValue(_data, messages, 0);
                    _Parcel.writeTypedObjectValue(_data, configs, 0);
                    _data.writeStrongInterface(callback);
                    mRemote.transact(Stub.TRANSACTION_generateIn, _data, _reply, 0);

                    _reply.readException();
                    _result = _reply.readInt();
                    // Same in-place token update as generate. It is skipped when the token crossed
                    // as null.
                    if ((0 != _reply.readInt())) {
                        token.readFromParcel(_reply);
                    }
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }
        }

        /**
         * Transaction codes are consecutive offsets from FIRST_CALL_TRANSACTION. Proxy and Stub in
         * both processes must number them identically, or a call would reach the wrong method.
         */
        static final int TRANSACTION_cancel = (IBinder.FIRST_CALL_TRANSACTION + 0);

        static final int TRANSACTION_preload = (IBinder.FIRST_CALL_TRANSACTION + 1);

        static final int TRANSACTION_preloadAsync = (IBinder.FIRST_CALL_TRANSACTION + 2);

        static final int TRANSACTION_openSession = (IBinder.FIRST_CALL_TRANSACTION + 3);

        static final int TRANSACTION_closeSession = (IBinder.FIRST_CALL_TRANSACTION + 4);

        static final int TRANSACTION_getSessions = (IBinder.FIRST_CALL_TRANSACTION + 5);

        static final int TRANSACTION_clearSessions = (IBinder.FIRST_CALL_TRANSACTION + 6);

        static final int TRANSACTION_embedding = (IBinder.FIRST_CALL_TRANSACTION + 7);

        static final int TRANSACTION_getMaxTokenLimit = (IBinder.FIRST_CALL_TRANSACTION + 8);

        static final int TRANSACTION_calculateTokenLength = (IBinder.FIRST_CALL_TRANSACTION + 9);

        static final int TRANSACTION_generate = (IBinder.FIRST_CALL_TRANSACTION + 10);

        static final int TRANSACTION_generateIn = (IBinder.FIRST_CALL_TRANSACTION + 11);
    }

    /**
     * Helpers used by both Proxy and Stub so that nullable objects and lists are encoded one way
     * on both sides.
     */
    public static class _Parcel {
        private static <T> T readTypedObject(Parcel parcel, Parcelable.Creator<T> c) {
            // Reads the presence int written by writeTypedObject. A nonzero value means the
            // object's fields follow; 0 means null and nothing else is consumed.
            if (parcel.readInt() != 0) {
                return c.createFromParcel(parcel);
            } else {
                return null;
            }
        }

        /**
         * Layout: -1 for a null list, otherwise the size followed by each element. For example, a
         * list [a, null] writes 2, then 1 and a's fields, then 0.
         */
        private static <T extends Parcelable> void writeTypedList(Parcel parcel, List<T> list, int parcelableFlags) {
            if (list == null) {
                parcel.writeInt(-1);
                return;
            }
            // The size is read once and written first. The reader uses it as the number of
            // elements to expect.
            final int n = list.size();
            parcel.writeInt(n);
            for (int i = 0; i < n; i++) {
                writeTypedObject(parcel, list.get(i), parcelableFlags);
            }
        }

        private static <T extends Parcelable> void writeTypedObject(Parcel parcel, T val, int parcelableFlags) {
            // A 1 or 0 presence int comes before the fields, so the reader knows whether to call
            // the creator.
            if (val != null) {
                parcel.writeInt(1);
                val.writeToParcel(parcel, parcelableFlags);
            } else {
                parcel.writeInt(0);
            }
        }

        /**
         * The public entry points delegate to the private helpers, so Proxy and Stub share one
         * encoding.
         */
        public static <T> T readTypedObjectValue(Parcel parcel, Parcelable.Creator<T> c) {
            return readTypedObject(parcel, c);
        }

        public static <T extends Parcelable> void writeTypedListValue(Parcel parcel, List<T> list, int parcelableFlags) {
            writeTypedList(parcel, list, parcelableFlags);
        }

        public static <T extends Parcelable> void writeTypedObjectValue(Parcel parcel, T val, int parcelableFlags) {
            writeTypedObject(parcel, val, parcelableFlags);
        }
    }

    /**
     * Default implementation for IChat.
     */
    public static class Default implements com.meizu.aiservice.algorithm.chat.IChat {
        /**
         * Default implementation backed by no binder, so asBinder returns null. Every method
         * returns false, null or 0 without doing any work.
         */
        @Override
        public IBinder asBinder() {
            return null;
        }

        @Override
        public boolean cancel(long taskId) throws RemoteException {
            return false;
        }

        @Override
        public AlgorithmToken preload(Bundle configs) throws RemoteException {
            return null;
        }

        /**
         * Does nothing and never invokes the callback.
         */
        @Override
        public void preloadAsync(Bundle configs, IBundleCallback callback) throws RemoteException {

        }

        @Override
        public IChatSession openSession(String id, IBundleCallback callback) throws RemoteException {
            return null;
        }

        @Override
        public boolean closeSession(String id) throws RemoteException {
            return false;
        }

        @Override
        public List<String> getSessions() throws RemoteException {
            // Returns null rather than an empty list.
            return null;
        }

        @Override
        public int clearSessions() throws RemoteException {
            // Reports zero sessions cleared.
            return 0;
        }

        @Override
        public FloatArrayMap embedding(AlgorithmToken token, Bundle configs) throws RemoteException {
            return null;
        }

        @Override
        public int getMaxTokenLimit() throws RemoteException {
            return 0;
        }

        @Override
        public int calculateTokenLength(List<LlmChatMessage> messages) throws RemoteException {
            return 0;
        }

        @Override
        public int generate(AlgorithmToken token, String prompt, Bundle configs, IBundleCallback callback)
                throws RemoteException {
            // Returns 0 without using the token, prompt, configs or callback.
            return 0;
        }

        @Override
        public int generateIn(
                AlgorithmToken token,
                List<LlmChatMessage> messages,
                Bundle configs,
                IBundleCallback callback) throws RemoteException {
            // Returns 0 without reading messages or invoking the callback.
            return 0;
        }
    }

    /**
     * Cancels execution of task.
     */
    public boolean cancel(long taskId) throws RemoteException;

    /**
     * Preloads the algorithm with the given configs and returns its token.
     */
    public AlgorithmToken preload(Bundle configs) throws RemoteException;

    /**
     * Preloads the algorithm with the given configs asynchronously,
     * reporting through the callback.
     */
    public void preloadAsync(Bundle configs, IBundleCallback callback) throws RemoteException;

    /**
     * Opens a new session and returns the session.
     */
    public IChatSession openSession(String id, IBundleCallback callback) throws RemoteException;

    /**
     * Closes the specified session, returns true indicated success,
     * false otherwise.
     */
    public boolean closeSession(String id) throws RemoteException;

    /**
     * Returns all opened sessions
     */
    public List<String> getSessions() throws RemoteException;

    /**
     * Close all sessions
     */
    public int clearSessions() throws RemoteException;

    /**
     * Generates embedding with the model that this task runs with.
     */
    public FloatArrayMap embedding(AlgorithmToken token, Bundle configs) throws RemoteException;

    /**
     * Returns the max token limit for the task.
     */
    public int getMaxTokenLimit() throws RemoteException;

    /**
     * Calculates the token length of the given messages.
     */
    public int calculateTokenLength(List<LlmChatMessage> messages) throws RemoteException;

    /**
     * Generates a response based on a given text prompt.
     */
    public int generate(AlgorithmToken token, String prompt, Bundle configs, IBundleCallback callback)
            throws RemoteException;

    /**
     * Generates a response based on a chat history list.
     */
    public int generateIn(
            AlgorithmToken token,
            List<LlmChatMessage> messages,
            Bundle configs,
            IBundleCallback callback) throws RemoteException;
}
