/*
 * Defines a binder interface with three callbacks, each keyed by a long identity, along with the
 * code that carries them across processes. A receiver extends Stub and implements the callbacks. A
 * sender calls Stub.asInterface on the IBinder it holds and uses the result, which is either the
 * local Stub itself or a Proxy. The Proxy writes the interface token and the arguments into a
 * Parcel and transacts with a fixed code. onTransact on the Stub side checks the token, reads the
 * arguments in the same order and dispatches to the callback. _Parcel carries a nullable Bundle
 * behind a leading presence flag.
 */
package com.meizu.aiservice.api.task;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.RemoteException;

public interface IAlgorithmListener extends IInterface {

    /**
     * Every proxy call writes this string as the interface token and onTransact checks it, so both
     * processes must use the same string.
     */
    String DESCRIPTOR = "com.meizu.aiservice.api.task.IAlgorithmListener";

    void onFailed(long identity, int code, String message) throws RemoteException;

    void onPrepared(long identity, Bundle bundle) throws RemoteException;

    void onUpdate(long identity, int total, int index) throws RemoteException;

    /** Default implementation for IAlgorithmListener. */
    class Default implements IAlgorithmListener {
        /**
         * Each callback in Default returns without doing anything.
         */
        @Override
        public void onFailed(long identity, int code, String message) throws RemoteException {
        }

        @Override
        public void onPrepared(long identity, Bundle bundle) throws RemoteException {
        }

        @Override
        public void onUpdate(long identity, int total, int index) throws RemoteException {
        }

        @Override
        public IBinder asBinder() {
            return null;
        }
    }

    abstract class Stub extends Binder implements IAlgorithmListener {
        /**
         * Each code is an offset from FIRST_CALL_TRANSACTION: onPrepared is 0, onUpdate 1 and
         * onFailed 2. Proxy and Stub must agree on them, so renumbering one side breaks calls from
         * the other.
         */
        static final int TRANSACTION_onFailed = (FIRST_CALL_TRANSACTION + 2);
        static final int TRANSACTION_onPrepared = (FIRST_CALL_TRANSACTION + 0);
        static final int TRANSACTION_onUpdate = (FIRST_CALL_TRANSACTION + 1);

        /**
         * Registering this object under DESCRIPTOR lets queryLocalInterface find it, which is how
         * asInterface skips the proxy within the same process.
         */
        public Stub() {
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * Returns null for a null binder and the local object when the binder lives in this
         * process. Otherwise it returns a Proxy that marshals each call.
         */
        public static IAlgorithmListener asInterface(IBinder obj) {
            if ((obj == null)) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (((iin != null) && (iin instanceof IAlgorithmListener))) {
                return ((IAlgorithmListener) iin);
            }
            return new IAlgorithmListener.Stub.Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            String descriptor = DESCRIPTOR;
            // The token is checked only for codes in the call range. A mismatch makes
            // enforceInterface throw before any argument is read.
            if (code >= FIRST_CALL_TRANSACTION && code <= LAST_CALL_TRANSACTION) {
                data.enforceInterface(descriptor);
            }

            // INTERFACE_TRANSACTION is a system query for the descriptor and is answered without
            // calling any callback.
            if (code == INTERFACE_TRANSACTION) {
                reply.writeString(descriptor);
                return true;
            }
            switch (code) {
                case TRANSACTION_onPrepared: {
                    // Arguments are read in the order the matching Proxy method wrote them. Here
                    // that is the identity, then the flagged Bundle.
                    long identity = data.readLong();
                    Bundle bundle = (Bundle) _Parcel.readParcelable(data, Bundle.CREATOR);
                    this.onPrepared(identity, bundle);
                    // writeNoException puts a clean status in the reply for the caller's
                    // readException to consume.
                    reply.writeNoException();
                    break;
                }
                case TRANSACTION_onUpdate: {
                    // Reads identity, total and index in the order Proxy.onUpdate wrote them.
                    long identity = data.readLong();
                    int total = data.readInt();
                    int index = data.readInt();
                    this.onUpdate(identity, total, index);
                    reply.writeNoException();
                    break;
                }
                case TRANSACTION_onFailed: {
                    long identity = data.readLong();
                    int errorCode = data.readInt();
                    String message = data.readString();
                    this.onFailed(identity, errorCode, message);
                    reply.writeNoException();
                    break;
                }
                default: {
                    // Codes not listed here go to Binder's own handling.
                    return super.onTransact(code, data, reply, flags);
                }
            }
            return true;
        }

        public static class Proxy implements IAlgorithmListener {
            /**
             * The remote binder that every call is sent through.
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

            /**
             * Each call obtains a request Parcel and a reply Parcel and sends them with flag 0, so
             * the call waits for the reply. readException then rethrows any exception the remote
             * side recorded. The finally block recycles both parcels even when transact or
             * readException throws.
             */
            @Override
            public void onFailed(long identity, int code, String message) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeLong(identity);
                    data.writeInt(code);
                    data.writeString(message);
                    mRemote.transact(IAlgorithmListener.Stub.TRANSACTION_onFailed, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void onPrepared(long identity, Bundle bundle) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeLong(identity);
                    // A null bundle is sent as a 0 flag and arrives as null.
                    _Parcel.writeParcelable(data, bundle, 0);
                    mRemote.transact(IAlgorithmListener.Stub.TRANSACTION_onPrepared, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void onUpdate(long identity, int total, int index) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeLong(identity);
                    data.writeInt(total);
                    data.writeInt(index);
                    mRemote.transact(IAlgorithmListener.Stub.TRANSACTION_onUpdate, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }

    /**
     * Writes a Parcelable as an int presence flag, 0 for null and 1 for present, followed by its
     * contents. The reader consumes the flag first and calls the creator only when the flag is
     * nonzero.
     */
    class _Parcel {
        public static Object readParcelable(Parcel in, Parcelable.Creator creator) {
            return readTypedObject(in, creator);
        }

        public static void writeParcelable(Parcel dest, Parcelable val, int flags) {
            writeTypedObject(dest, val, flags);
        }

        private static <T> T readTypedObject(Parcel in, Parcelable.Creator<T> c) {
            T result = null;
            if ((0 != in.readInt())) {
                result = c.createFromParcel(in);
            }
            return result;
        }

        private static <T extends Parcelable> void writeTypedObject(Parcel parcel, T val, int parcelableFlags) {
            if (val == null) {
                parcel.writeInt(0);
            } else {
                parcel.writeInt(1);
                val.writeToParcel(parcel, parcelableFlags);
            }
        }

    }
}
