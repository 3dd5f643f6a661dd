/*
 * Binder interface for the single call the drawing service makes back to the host. Stub unpacks
 * onUpdate transactions into the host's implementation, and Proxy packs them on the service side.
 * asInterface returns the local Stub when the binder lives in this process, a Proxy otherwise, and
 * null for a null binder.
 */
package com.meizu.remotesurface;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * The host's callback: the service sends each update bundle (a height or a visibility) to it.
 */
public interface ISurfaceCallback extends IInterface {
    void onUpdate(Bundle data) throws RemoteException;

    abstract class Stub extends Binder implements ISurfaceCallback {
        /**
         * The Proxy writes this as its token and onTransact checks it, so it must match the string
         * used on the other side.
         */
        private static final String DESCRIPTOR = "com.meizu.remotesurface.ISurfaceCallback";
        /**
         * This is the only call code; onTransact passes every other code to Binder's default
         * handling.
         */
        static final int TRANSACTION_onUpdate = IBinder.FIRST_CALL_TRANSACTION;

        public Stub() {
            this.attachInterface(this, DESCRIPTOR);
        }

        public static ISurfaceCallback asInterface(final IBinder binder) {
            if (binder == null) {
                return null;
            }
            final IInterface localInterface = binder.queryLocalInterface(DESCRIPTOR);
            if (localInterface instanceof ISurfaceCallback) {
                return (ISurfaceCallback) localInterface;
            }
            return new Proxy(binder);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(final int code, final Parcel data, final Parcel reply, final int flags) throws RemoteException {
            // Answered before the token check, because this transaction carries no token.
            if (code == INTERFACE_TRANSACTION) {
                reply.writeString(DESCRIPTOR);
                return true;
            }
            if (code == TRANSACTION_onUpdate) {
                // Throws before onUpdate runs if the token the Proxy wrote first is not
                // DESCRIPTOR.
                data.enforceInterface(DESCRIPTOR);
                // A leading 1 says a bundle follows, 0 stands for null.
                this.onUpdate(data.readInt() != 0 ? Bundle.CREATOR.createFromParcel(data) : null);
                reply.writeNoException();
                return true;
            }
            return super.onTransact(code, data, reply, flags);
        }

        private static class Proxy implements ISurfaceCallback {
            private final IBinder mRemote;

            Proxy(final IBinder remote) {
                mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                return mRemote;
            }

            @Override
            public void onUpdate(final Bundle bundle) throws RemoteException {
                // Both parcels are recycled in the finally, whether the bundle write, transact or
                // readException fails.
                final Parcel data = Parcel.obtain();
                final Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    if (bundle != null) {
                        data.writeInt(1);
                        bundle.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    // Flags 0 waits until the host's onUpdate returns, so a slow callback blocks
                    // the service's caller. readException then rethrows any exception reported in
                    // the reply.
                    mRemote.transact(TRANSACTION_onUpdate, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }
}
