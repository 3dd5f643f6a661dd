/*
 * Binder interface for a remote image-extension service with two calls: cancel a task by id, and
 * extend an image given a token, an image bundle, a seed, a Rect of extension pixels and an int
 * callback. Stub is the service side: onTransact unpacks the arguments in the same order Proxy
 * writes them and dispatches to the abstract methods. Proxy is the client side, and asInterface
 * uses it when the binder is not a local object. _Parcel writes nullable parcelables as a 0/1
 * presence int followed by the object, and both sides use it so the flags line up.
 */
package com.meizu.aiservice.algorithm.imageextend;

import android.graphics.Rect;
import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.RemoteException;

import com.meizu.aiservice.api.callback.IIntCallback;
import com.meizu.aiservice.api.task.AlgorithmToken;

public interface IImageExtend extends IInterface {
    String DESCRIPTOR = "com.meizu.aiservice.algorithm.imageextend.IImageExtend";

    boolean cancel(long taskId) throws RemoteException;

    Bundle extendImage(AlgorithmToken token, Bundle bundle, long seed, Rect extendPixels, IIntCallback callback) throws RemoteException;

    public abstract static class Stub extends Binder implements IImageExtend {
        /**
         * Both sides must agree on these codes. Code 1 equals FIRST_CALL_TRANSACTION, so both
         * calls fall inside the range that is interface-checked.
         */
        static final int TRANSACTION_cancel = 1;
        static final int TRANSACTION_extendImage = 2;

        public Stub() {
            this.attachInterface(this, DESCRIPTOR);
        }

        public static IImageExtend asInterface(IBinder binder) {
            if(binder == null) {
                return null;
            }

            // A binder in this same process returns the local object itself, so calls skip
            // parceling; otherwise a Proxy wraps the remote binder.
            IInterface localInterface = binder.queryLocalInterface(DESCRIPTOR);
            if(localInterface != null && localInterface instanceof IImageExtend) {
                return (IImageExtend)localInterface;
            }

            return new Proxy(binder);
        }

        public IBinder asBinder() {
            return this;
        }

        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            AlgorithmToken token = null;
            // Only application call codes carry the interface token written by Proxy. System codes
            // such as INTERFACE_TRANSACTION lie outside this range and skip the check.
            if(code >= FIRST_CALL_TRANSACTION && code <= LAST_CALL_TRANSACTION) {
                data.enforceInterface(DESCRIPTOR);
            }

            switch(code) {
                case TRANSACTION_cancel:
                    boolean cancelled = this.cancel(data.readLong());
                    reply.writeNoException();
                    reply.writeInt(cancelled ? 1 : 0);
                    return true;
                case TRANSACTION_extendImage:
                    // token is read first and kept in a variable because after the call it is
                    // written back to the reply, so changes made by extendImage reach the client.
                    // Java evaluates the call's arguments left to right, so the remaining reads
                    // run in Proxy's write order: bundle, seed, Rect, then the callback binder.
                    token = IImageExtend._Parcel.readTypedValue(data, AlgorithmToken.CREATOR);
                    Bundle result = this.extendImage(token, IImageExtend._Parcel.readTypedValue(data, Bundle.CREATOR), data.readLong(), IImageExtend._Parcel.readTypedValue(data, Rect.CREATOR), IIntCallback.Stub.asInterface(data.readStrongBinder()));
                    reply.writeNoException();
                    // Flag 1 is PARCELABLE_WRITE_RETURN_VALUE. The result bundle goes before the
                    // token, the order in which Proxy reads them.
                    IImageExtend._Parcel.writeTypedValue(reply, result, 1);
                    IImageExtend._Parcel.writeTypedValue(reply, token, 1);
                    return true;
                case INTERFACE_TRANSACTION:
                    reply.writeString(DESCRIPTOR);
                    return true;
            }

            return super.onTransact(code, data, reply, flags);
        }

        public static class Proxy implements IImageExtend {
            private IBinder mRemote;

            public Proxy(IBinder remote) {
                super();
                this.mRemote = remote;
            }

            public IBinder asBinder() {
                return this.mRemote;
            }

            public boolean cancel(long taskId) throws RemoteException {
                boolean result = false;
                // Parcels come from a pool and are handed back by recycle in the finally block,
                // even when transact or readException throws.
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();

                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeLong(taskId);
                    this.mRemote.transact(Stub.TRANSACTION_cancel, data, reply, 0);
                    // readException rethrows any exception the service reported in place of
                    // writeNoException; only after that is the 1/0 int meaningful.
                    reply.readException();
                    if(reply.readInt() != 0) {
                        result = true;
                    }

                    return result;
                }
                finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            public String getInterfaceDescriptor() {
                return DESCRIPTOR;
            }

            public Bundle extendImage(AlgorithmToken token, Bundle bundle, long seed, Rect extendPixels, IIntCallback callback) throws RemoteException {
                Bundle result = null;
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();

                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    IImageExtend._Parcel.writeTypedValue(data, token, 0);
                    IImageExtend._Parcel.writeTypedValue(data, bundle, 0);
                    data.writeLong(seed);
                    IImageExtend._Parcel.writeTypedValue(data, extendPixels, 0);
                    // The callback crosses as a strong binder so the service can call back into
                    // this process; Stub rebuilds it with IIntCallback.Stub.asInterface.
                    data.writeStrongInterface(callback);
                    this.mRemote.transact(Stub.TRANSACTION_extendImage, data, reply, 0);
                    reply.readException();
                    result = IImageExtend._Parcel.readTypedValue(reply, Bundle.CREATOR);
                    // A 0 presence flag means the service sent no token back, so the caller's
                    // token is left as it was. Otherwise its fields are overwritten in place from
                    // the reply.
                    if(reply.readInt() == 0) {
                        return result;
                    }

                    token.readFromParcel(reply);
                    return result;
                }
                finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }

    /**
     * Fallback that does nothing: it has no binder, cancel reports false and extendImage returns
     * null.
     */
    public class Default implements IImageExtend {
        @Override
        public IBinder asBinder() {
            return null;
        }

        @Override
        public boolean cancel(long taskId) throws RemoteException {
            return false;
        }

        @Override
        public Bundle extendImage(AlgorithmToken token, Bundle bundle, long seed, Rect extendPixels, IIntCallback callback) throws RemoteException {
            return null;
        }
    }

    public  class _Parcel {
        /**
         * Reads the presence int and builds an object only when it is nonzero. For example, a null
         * Rect written as 0 comes back as null without the creator being called.
         */
        static private <T> T readTypedObject(Parcel parcel, Parcelable.Creator<T> c) {
            if (parcel.readInt() != 0) {
                return c.createFromParcel(parcel);
            }
            else {
                return null;
            }
        }
        static private <T extends Parcelable> void writeTypedObject(Parcel parcel, T val, int parcelableFlags) {
            if (val != null) {
                parcel.writeInt(1);
                val.writeToParcel(parcel, parcelableFlags);
            } else {
                parcel.writeInt(0);
            }
        }
        static public <T> T readTypedValue(Parcel parcel, Parcelable.Creator<T> c) {
            return readTypedObject(parcel, c);
        }
        static public <T extends Parcelable> void writeTypedValue(Parcel parcel, T val, int parcelableFlags) {
            writeTypedObject(parcel, val, parcelableFlags);
        }
    }
}
