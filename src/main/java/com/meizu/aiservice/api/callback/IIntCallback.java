/*
 * Delivers one int to a callback object through Binder. Stub.asInterface returns the local Stub
 * when it is in this process and otherwise a Proxy. The Proxy writes the interface token and the
 * int, and Stub.onTransact checks the token, reads the int back and passes it to onCall before
 * writing a success header.
 */
package com.meizu.aiservice.api.callback;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Called by the service with a number, such as the progress of a task.
 * The call is two-way: it returns once the callback has run.
 */
public interface IIntCallback extends IInterface {
    /**
     * Interface token written by the Proxy and enforced by the Stub; both must use exactly this
     * string.
     */
    String DESCRIPTOR = "com.meizu.aiservice.api.callback.IIntCallback";

    void onCall(int value) throws RemoteException;

    abstract class Stub extends Binder implements IIntCallback {
        static final int TRANSACTION_onCall = IBinder.FIRST_CALL_TRANSACTION;

        public Stub() {
            this.attachInterface(this, DESCRIPTOR);
        }

        public static IIntCallback asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            // A same-process Stub is used directly, skipping parceling.
            if (iin instanceof IIntCallback) {
                return (IIntCallback) iin;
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
                case TRANSACTION_onCall:
                    data.enforceInterface(DESCRIPTOR);
                    // The int is read exactly as written, with no presence marker, since a
                    // primitive cannot be null.
                    this.onCall(data.readInt());
                    reply.writeNoException();
                    return true;
                default:
                    return super.onTransact(code, data, reply, flags);
            }
        }

        public static class Proxy implements IIntCallback {
            private final IBinder mRemote;

            public Proxy(IBinder remote) {
                mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                return mRemote;
            }

            @Override
            public void onCall(int value) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // Written right after the token, the one position onTransact reads it from.
                    _data.writeInt(value);
                    mRemote.transact(TRANSACTION_onCall, _data, _reply, 0);
                    // Rethrows an exception that the callback side reported in the reply.
                    _reply.readException();
                } finally {
                    // Both parcels return to the pool whether or not the call threw.
                    _reply.recycle();
                    _data.recycle();
                }
            }
        }
    }
}
