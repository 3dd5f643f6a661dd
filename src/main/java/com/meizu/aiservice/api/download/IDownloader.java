/*
 * Controls one model download held in another process, through Binder: adding and removing named
 * progress callbacks, starting, pausing and cancelling it with optional Bundle arguments, and
 * reading a status code. The Proxy turns each method into a transaction with its own code.
 * Stub.onTransact checks the interface token once for every call code and then dispatches on the
 * code, reading the arguments in the order the Proxy wrote them. readBundle and writeBundle give
 * start, pause and cancel one wire format for their nullable Bundle, and Proxy.call shares the
 * parceling among those three.
 */
package com.meizu.aiservice.api.download;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * One model download in the service. Callbacks are registered under a name, which
 * unregisterCallback takes again. The Bundle given to start, pause and cancel may be null.
 */
public interface IDownloader extends IInterface {
    /**
     * Interface token; enforceInterface in onTransact rejects a parcel that carries any other.
     */
    String DESCRIPTOR = "com.meizu.aiservice.api.download.IDownloader";

    void registerCallback(String name, IDownloadCallback callback) throws RemoteException;

    void unregisterCallback(String name) throws RemoteException;

    void start(Bundle args) throws RemoteException;

    void pause(Bundle args) throws RemoteException;

    void cancel(Bundle args) throws RemoteException;

    int getStatus() throws RemoteException;

    abstract class Stub extends Binder implements IDownloader {
        /**
         * Codes follow method order, counting up from FIRST_CALL_TRANSACTION. Proxy and Stub both
         * use these constants, so renumbering one changes the protocol for the other process too.
         */
        static final int TRANSACTION_registerCallback = IBinder.FIRST_CALL_TRANSACTION + 0;
        static final int TRANSACTION_unregisterCallback = IBinder.FIRST_CALL_TRANSACTION + 1;
        static final int TRANSACTION_start = IBinder.FIRST_CALL_TRANSACTION + 2;
        static final int TRANSACTION_pause = IBinder.FIRST_CALL_TRANSACTION + 3;
        static final int TRANSACTION_cancel = IBinder.FIRST_CALL_TRANSACTION + 4;
        static final int TRANSACTION_getStatus = IBinder.FIRST_CALL_TRANSACTION + 5;

        public Stub() {
            this.attachInterface(this, DESCRIPTOR);
        }

        public static IDownloader asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            // A same-process implementation is returned directly, so its calls skip parceling.
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (iin instanceof IDownloader) {
                return (IDownloader) iin;
            }
            return new Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            // Checking the token here, before the switch, covers every call code at once.
            // INTERFACE_TRANSACTION lies outside this range and is answered without a token.
            if (code >= FIRST_CALL_TRANSACTION && code <= LAST_CALL_TRANSACTION) {
                data.enforceInterface(DESCRIPTOR);
            }
            switch (code) {
                case INTERFACE_TRANSACTION:
                    reply.writeString(DESCRIPTOR);
                    return true;
                case TRANSACTION_registerCallback: {
                    String _arg0 = data.readString();
                    // The callback arrives as a binder. asInterface gives the local object when
                    // the callback lives in this process, a Proxy otherwise, and null for a null
                    // binder.
                    this.registerCallback(_arg0, IDownloadCallback.Stub.asInterface(data.readStrongBinder()));
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_unregisterCallback:
                    this.unregisterCallback(data.readString());
                    reply.writeNoException();
                    return true;
                case TRANSACTION_start:
                    // start, pause and cancel share one wire format: a presence marker, then a
                    // Bundle when the marker is nonzero.
                    this.start(readBundle(data));
                    reply.writeNoException();
                    return true;
                case TRANSACTION_pause:
                    this.pause(readBundle(data));
                    reply.writeNoException();
                    return true;
                case TRANSACTION_cancel:
                    this.cancel(readBundle(data));
                    reply.writeNoException();
                    return true;
                case TRANSACTION_getStatus: {
                    int _result = this.getStatus();
                    reply.writeNoException();
                    // The status goes after the success header, because Proxy.getStatus reads that
                    // header before the int.
                    reply.writeInt(_result);
                    return true;
                }
                default:
                    return super.onTransact(code, data, reply, flags);
            }
        }

        // A 0 marker stands for a null Bundle, 1 for one that follows.
        static Bundle readBundle(Parcel data) {
            return data.readInt() != 0 ? Bundle.CREATOR.createFromParcel(data) : null;
        }

        /**
         * Mirrors readBundle: a null Bundle writes only 0, and any other Bundle writes 1 followed
         * by its contents.
         */
        static void writeBundle(Parcel data, Bundle bundle) {
            if (bundle != null) {
                data.writeInt(1);
                bundle.writeToParcel(data, 0);
            } else {
                data.writeInt(0);
            }
        }

        public static class Proxy implements IDownloader {
            private final IBinder mRemote;

            public Proxy(IBinder remote) {
                mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                return mRemote;
            }

            @Override
            public void registerCallback(String name, IDownloadCallback callback) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(name);
                    // writeStrongInterface puts the callback's binder into the parcel, which lets
                    // the service call back into this process. A null callback is written as a
                    // null binder.
                    _data.writeStrongInterface(callback);
                    mRemote.transact(TRANSACTION_registerCallback, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void unregisterCallback(String name) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(name);
                    mRemote.transact(TRANSACTION_unregisterCallback, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void start(Bundle args) throws RemoteException {
                call(TRANSACTION_start, args);
            }

            @Override
            public void pause(Bundle args) throws RemoteException {
                call(TRANSACTION_pause, args);
            }

            @Override
            public void cancel(Bundle args) throws RemoteException {
                call(TRANSACTION_cancel, args);
            }

            /**
             * Shared by start, pause and cancel, which differ only in their transaction code.
             */
            private void call(int code, Bundle args) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    writeBundle(_data, args);
                    // A two-way call with flags 0; it blocks until the service's implementation
                    // returns.
                    mRemote.transact(code, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public int getStatus() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(TRANSACTION_getStatus, _data, _reply, 0);
                    _reply.readException();
                    // The int can be read only after readException has consumed the success
                    // header; reading it first would return header data.
                    return _reply.readInt();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }
        }
    }
}
