/*
 * Binder interface between a host app and the service that draws a surface for it. Stub decodes
 * incoming transactions and calls the service's implementation, and Proxy encodes the same calls
 * on the host side. A host turns a binder into an IRemoteMessenger with asInterface. Through it,
 * the host fetches the Messenger, registers an ISurfaceCallback and sends position, touch,
 * visibility, release and update calls. Every call waits for its reply, checks the interface
 * token, and brings back any exception the service reports through the reply header.
 */
package com.meizu.remotesurface;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Messenger;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * What the service that draws the surface serves to the host app: the Messenger that takes display
 * and touch messages, the host's callback, and the calls the host makes on the surface.
 */
public interface IRemoteMessenger extends IInterface {
    Messenger getRemoteMessenger() throws RemoteException;

    void outTouch() throws RemoteException;

    void registerSurfaceCallback(ISurfaceCallback surfaceCallback) throws RemoteException;

    void release() throws RemoteException;

    void setXY(int x, int y) throws RemoteException;

    void showHalf(boolean isShow) throws RemoteException;

    void update(Bundle data) throws RemoteException;

    /**
     * Codes follow the order of the methods above; both sides must agree on them.
     */
    abstract class Stub extends Binder implements IRemoteMessenger {
        /**
         * Each Proxy call writes this as its interface token and onTransact checks it with
         * enforceInterface, so both sides must use the same string.
         */
        private static final String DESCRIPTOR = "com.meizu.remotesurface.IRemoteMessenger";
        /**
         * The codes are consecutive, which lets onTransact reject anything outside
         * getRemoteMessenger through update with a single range test.
         */
        static final int TRANSACTION_getRemoteMessenger = IBinder.FIRST_CALL_TRANSACTION;
        static final int TRANSACTION_outTouch = IBinder.FIRST_CALL_TRANSACTION + 1;
        static final int TRANSACTION_registerSurfaceCallback = IBinder.FIRST_CALL_TRANSACTION + 2;
        static final int TRANSACTION_release = IBinder.FIRST_CALL_TRANSACTION + 3;
        static final int TRANSACTION_setXY = IBinder.FIRST_CALL_TRANSACTION + 4;
        static final int TRANSACTION_showHalf = IBinder.FIRST_CALL_TRANSACTION + 5;
        static final int TRANSACTION_update = IBinder.FIRST_CALL_TRANSACTION + 6;

        public Stub() {
            // Registering this object under DESCRIPTOR lets queryLocalInterface in asInterface
            // return it directly when the caller and the service share a process.
            this.attachInterface(this, DESCRIPTOR);
        }

        public static IRemoteMessenger asInterface(final IBinder binder) {
            if (binder == null) {
                return null;
            }
            // In the same process the binder is the Stub itself and is returned without any
            // parceling. Otherwise every call goes through a Proxy that transacts on the binder.
            final IInterface localInterface = binder.queryLocalInterface(DESCRIPTOR);
            if (localInterface instanceof IRemoteMessenger) {
                return (IRemoteMessenger) localInterface;
            }
            return new Proxy(binder);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(final int code, final Parcel data, final Parcel reply, final int flags) throws RemoteException {
            // This transaction asks for the descriptor and carries no token, so it is answered
            // before enforceInterface.
            if (code == INTERFACE_TRANSACTION) {
                reply.writeString(DESCRIPTOR);
                return true;
            }
            // Codes outside the range go to Binder's default handling, which is why the switch
            // below can leave update to its default branch.
            if (code < TRANSACTION_getRemoteMessenger || code > TRANSACTION_update) {
                return super.onTransact(code, data, reply, flags);
            }
            // Checks the token the Proxy wrote first; on a mismatch it throws before any method
            // runs.
            data.enforceInterface(DESCRIPTOR);
            switch (code) {
                // This is the only call with a result, so it writes its own no-exception header
                // and returns before the shared one at the end.
                case TRANSACTION_getRemoteMessenger: {
                    Messenger messenger = this.getRemoteMessenger();
                    reply.writeNoException();
                    Messenger.writeMessengerOrNullToParcel(messenger, reply);
                    return true;
                }
                case TRANSACTION_outTouch:
                    this.outTouch();
                    break;
                case TRANSACTION_registerSurfaceCallback:
                    // asInterface turns the callback binder into a local Stub or a Proxy; a null
                    // binder registers null.
                    this.registerSurfaceCallback(ISurfaceCallback.Stub.asInterface(data.readStrongBinder()));
                    break;
                case TRANSACTION_release:
                    this.release();
                    break;
                case TRANSACTION_setXY:
                    // Java evaluates arguments left to right, so the first int read is x and the
                    // second is y, matching the Proxy's write order.
                    this.setXY(data.readInt(), data.readInt());
                    break;
                case TRANSACTION_showHalf:
                    // Any nonzero int counts as true; the Proxy sends 1 or 0.
                    this.showHalf(data.readInt() != 0);
                    break;
                // Only TRANSACTION_update reaches this branch, because the range test above has
                // removed every other code.
                default:
                    // A leading 1 says a bundle follows, 0 stands for null.
                    this.update(data.readInt() != 0 ? Bundle.CREATOR.createFromParcel(data) : null);
                    break;
            }
            // This runs only after the method returns; an exception from the method skips it and
            // leaves onTransact.
            reply.writeNoException();
            return true;
        }

        /**
         * Client side used when the Stub lives in another process. Every method goes through call,
         * so parcel setup and recycling happen in one place.
         */
        private static class Proxy implements IRemoteMessenger {
            private final IBinder mRemote;

            Proxy(final IBinder remote) {
                mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                return mRemote;
            }

            /**
             * Sends one call: write fills the arguments after the interface token. The reply
             * parcel is handed back unread past the exception header, or null to recycle it here.
             */
            private Parcel call(final int code, final java.util.function.Consumer<Parcel> write, final boolean keepReply) throws RemoteException {
                // Both parcels come from the pool and each must be recycled exactly once on every
                // path. data is recycled in the finally. reply is recycled in the catch on
                // failure, and on success either here or by the caller when keepReply is true.
                final Parcel data = Parcel.obtain();
                final Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    write.accept(data);
                    // Flags 0 makes this a blocking two-way call, so reply holds the service's
                    // answer when transact returns.
                    mRemote.transact(code, data, reply, 0);
                    // Rethrows an exception the service wrote into the reply; otherwise it moves
                    // past the header so the result can be read next.
                    reply.readException();
                } catch (RemoteException | RuntimeException e) {
                    reply.recycle();
                    throw e;
                } finally {
                    data.recycle();
                }
                // With keepReply the caller owns the reply and must recycle it, as
                // getRemoteMessenger does in its finally.
                if (keepReply) {
                    return reply;
                }
                reply.recycle();
                return null;
            }

            @Override
            public Messenger getRemoteMessenger() throws RemoteException {
                // The writer adds nothing past the token because the call has no arguments. The
                // reply is kept for the Messenger read below.
                final Parcel reply = call(TRANSACTION_getRemoteMessenger, data -> { }, true);
                try {
                    // Reads what writeMessengerOrNullToParcel wrote in onTransact, so a null
                    // Messenger on the service side comes back as null.
                    return Messenger.readMessengerOrNullFromParcel(reply);
                } finally {
                    reply.recycle();
                }
            }

            @Override
            public void outTouch() throws RemoteException {
                call(TRANSACTION_outTouch, data -> { }, false);
            }

            @Override
            public void registerSurfaceCallback(final ISurfaceCallback surfaceCallback) throws RemoteException {
                // A null callback is sent as a null binder, which the Stub's asInterface turns
                // back into null.
                call(TRANSACTION_registerSurfaceCallback,
                        data -> data.writeStrongBinder(surfaceCallback != null ? surfaceCallback.asBinder() : null), false);
            }

            @Override
            public void release() throws RemoteException {
                call(TRANSACTION_release, data -> { }, false);
            }

            @Override
            public void setXY(final int x, final int y) throws RemoteException {
                call(TRANSACTION_setXY, data -> {
                    data.writeInt(x);
                    data.writeInt(y);
                }, false);
            }

            @Override
            public void showHalf(final boolean isShow) throws RemoteException {
                call(TRANSACTION_showHalf, data -> data.writeInt(isShow ? 1 : 0), false);
            }

            @Override
            public void update(final Bundle bundle) throws RemoteException {
                call(TRANSACTION_update, data -> {
                    // Writing 0 for null, rather than nothing, keeps the Stub's readInt aligned
                    // with the data it expects.
                    if (bundle != null) {
                        data.writeInt(1);
                        bundle.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                }, false);
            }
        }
    }
}
