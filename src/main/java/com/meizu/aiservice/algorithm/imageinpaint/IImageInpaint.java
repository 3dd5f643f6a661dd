/*
 * Binder interface for a remote image-inpainting service. It offers cancel by task id, and
 * inpaintImage, which sends a token, an image bundle, a task id and an int callback and returns a
 * result bundle. Stub decodes incoming transactions and dispatches to the abstract methods, Proxy
 * encodes calls for a remote binder, and asInterface picks between the local object and a Proxy.
 * Nullable parcelables travel through _Parcel as a presence int plus the object, and Stub must
 * read fields in exactly the order Proxy writes them.
 */
package com.meizu.aiservice.algorithm.imageinpaint;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.RemoteException;

import com.meizu.aiservice.api.callback.IIntCallback;
import com.meizu.aiservice.api.task.AlgorithmToken;

public interface IImageInpaint extends IInterface {
    boolean cancel(long taskId) throws RemoteException;
    Bundle inpaintImage(AlgorithmToken token, Bundle bundle, long taskId, IIntCallback callback) throws RemoteException;
    String DESCRIPTOR = "com.meizu.aiservice.algorithm.imageinpaint.IImageInpaint";

    /**
     * Inert fallback: it has no binder, cancel reports false and inpaintImage returns null without
     * touching the token.
     */
    public static class Default implements IImageInpaint {
        @Override
        public IBinder asBinder() {
            return null;
        }

        @Override
        public boolean cancel(long taskId) throws RemoteException {
            return false;
        }

        @Override
        public Bundle inpaintImage(AlgorithmToken token, Bundle bundle, long taskId, IIntCallback callback) throws RemoteException {
            return null;
        }
    }

    public static abstract class Stub extends Binder
            implements IImageInpaint
    {
        /**
         * These codes must match between Stub and Proxy; changing one without the other makes the
         * service dispatch a call to the wrong method.
         */
        static final int TRANSACTION_cancel = 1;
        static final int TRANSACTION_inpaintImage = 2;
        public Stub()
        {
            attachInterface(this, DESCRIPTOR);
        }

        public static IImageInpaint asInterface(IBinder obj)
        {
            if(obj == null)
            {
                return null;
            }
            // A binder in the same process returns the local implementation, so calls skip
            // parceling.
            IInterface localInterface = obj.queryLocalInterface(DESCRIPTOR);
            if(localInterface != null && localInterface instanceof IImageInpaint)
            {
                return (IImageInpaint)localInterface;
            } else
            {
                return new Proxy(obj);
            }
        }

        @Override
        public IBinder asBinder()
        {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
                throws RemoteException
        {
            if(code >= FIRST_CALL_TRANSACTION && code <= LAST_CALL_TRANSACTION)
            {
                data.enforceInterface(DESCRIPTOR);
            }
            switch(code)
            {
                // Codes this switch does not know fall through to Binder's default handling.
                default:
                    return super.onTransact(code, data, reply, flags);

                case INTERFACE_TRANSACTION:
                    reply.writeString(DESCRIPTOR);
                    return true;

                case TRANSACTION_cancel:
                    long taskId = data.readLong();
                    boolean cancelled = cancel(taskId);
                    reply.writeNoException();
                    reply.writeInt(cancelled ? 1 : 0);
                    return true;

                case TRANSACTION_inpaintImage:
                    // token is kept in a variable so it can be written back after the call. The
                    // other arguments are read inline, and left-to-right evaluation keeps them in
                    // Proxy's order: bundle, task id, then the callback binder.
                    AlgorithmToken token = _Parcel.readTypedValue(data, AlgorithmToken.CREATOR);
                    Bundle result = inpaintImage(token, _Parcel.readTypedValue(data, Bundle.CREATOR), data.readLong(), IIntCallback.Stub.asInterface(data.readStrongBinder()));
                    reply.writeNoException();
                    // The result goes first, then the token with PARCELABLE_WRITE_RETURN_VALUE;
                    // Proxy reads them in that order.
                    _Parcel.writeTypedValue(reply, result, 1);
                    _Parcel.writeTypedValue(reply, token, 1);
                    return true;
            }
        }


        public static class Proxy implements IImageInpaint {
            private IBinder mRemote;

            public Proxy(IBinder remote) {
                super();
                mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                return mRemote;
            }

            @Override
            public boolean cancel(long taskId) throws RemoteException {
                // Pooled parcels are recycled in finally, even when transact throws.
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();

                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeLong(taskId);
                    mRemote.transact(Stub.TRANSACTION_cancel, data, reply, 0);
                    reply.readException();
                    // readException first rethrows a service-side exception; after that, any
                    // nonzero int counts as true.
                    return reply.readInt() != 0;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            public String getInterfaceDescriptor() {
                return DESCRIPTOR;
            }

            @Override
            public Bundle inpaintImage(AlgorithmToken token, Bundle bundle, long taskId, IIntCallback callback) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                Bundle ret = null;

                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    _Parcel.writeTypedValue(data, token, 0);
                    _Parcel.writeTypedValue(data, bundle, 0);
                    data.writeLong(taskId);
                    // Passed as a strong binder so the service can call back into this process.
                    data.writeStrongInterface(callback);

                    mRemote.transact(Stub.TRANSACTION_inpaintImage, data, reply, 0);
                    reply.readException();

                    ret = _Parcel.readTypedValue(reply, Bundle.CREATOR);
                    // A nonzero presence flag means the service returned the token, which then
                    // overwrites the caller's token object in place. With 0 the token is left
                    // unchanged.
                    if (reply.readInt() != 0) {
                        token.readFromParcel(reply);
                    }
                } finally {
                    reply.recycle();
                    data.recycle();
                }

                return ret;
            }

        }
    }

    public  class _Parcel {
        /**
         * A presence int of 0 yields null without calling the creator; any nonzero value builds
         * the object from the bytes that follow.
         */
        static private <T> T readTypedObject(Parcel parcel, Parcelable.Creator<T> c) {
            if (parcel.readInt() != 0) {
                return c.createFromParcel(parcel);
            }
            else {
                return null;
            }
        }
        /**
         * Writes 1 then the object, or only 0 for null, which is the layout readTypedObject
         * expects.
         */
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
