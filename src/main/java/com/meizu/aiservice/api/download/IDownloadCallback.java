/*
 * Reports how a model download goes, through Binder: each call carries a model name, a status code
 * and a progress value. Stub.asInterface gives the local Stub in the same process and a Proxy
 * otherwise. The Proxy writes the token, the name and the two ints, and Stub.onTransact reads them
 * back in that order before calling onUpdate. Because status and progress are both ints, swapping
 * their order on one side would silently mix them up instead of failing.
 */
package com.meizu.aiservice.api.download;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Told by a downloader how the download of a model goes: its status and its progress in percent.
 */
public interface IDownloadCallback extends IInterface {
    /**
     * Interface token; the Proxy writes it and the Stub enforces it.
     */
    String DESCRIPTOR = "com.meizu.aiservice.api.download.IDownloadCallback";

    void onUpdate(String model, int status, int progress) throws RemoteException;

    abstract class Stub extends Binder implements IDownloadCallback {
        /**
         * The only transaction code for this interface.
         */
        static final int TRANSACTION_onUpdate = IBinder.FIRST_CALL_TRANSACTION;

        public Stub() {
            this.attachInterface(this, DESCRIPTOR);
        }

        public static IDownloadCallback asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            // A Stub in this process is returned as is, so updates then skip parceling.
            if (iin instanceof IDownloadCallback) {
                return (IDownloadCallback) iin;
            }
            return new Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                case INTERFACE_TRANSACTION:
                    reply.writeString(DESCRIPTOR);
                    return true;
                case TRANSACTION_onUpdate: {
                    data.enforceInterface(DESCRIPTOR);
                    // The read order must match Proxy.onUpdate: name first, then status, then
                    // progress.
                    String _arg0 = data.readString();
                    int _arg1 = data.readInt();
                    int _arg2 = data.readInt();
                    this.onUpdate(_arg0, _arg1, _arg2);
                    reply.writeNoException();
                    return true;
                }
                default:
                    return super.onTransact(code, data, reply, flags);
            }
        }

        public static class Proxy implements IDownloadCallback {
            private final IBinder mRemote;

            public Proxy(IBinder remote) {
                mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                return mRemote;
            }

            @Override
            public void onUpdate(String model, int status, int progress) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // writeString accepts null, and readString on the other side then yields null.
                    _data.writeString(model);
                    _data.writeInt(status);
                    _data.writeInt(progress);
                    // A two-way call with flags 0; it blocks until the callback's onUpdate has
                    // returned.
                    mRemote.transact(TRANSACTION_onUpdate, _data, _reply, 0);
                    // Rethrows an exception that the callback side wrote into the reply.
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }
        }
    }
}
