/*
 * Binder interface through which the side that receives a task's stub pulls data back from the
 * submitting process: the cache bundle, named bitmaps, the list of bitmap names, named callbacks
 * and the progress listener. Stub is the local implementation that AlgorithmTask subclasses; its
 * onTransact decodes each transaction code, calls the matching method and writes the result into
 * the reply. Proxy is the counterpart that turns the same calls into transactions on an IBinder.
 * Both sides must agree on DESCRIPTOR, on the transaction numbering and on each method's parcel
 * layout, including the presence marker written by _Parcel.
 */
package com.meizu.aiservice.api.task;

import android.graphics.Bitmap;
import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.RemoteException;

import com.meizu.aiservice.api.callback.IBitmapCallback;
import com.meizu.aiservice.api.callback.IBundleCallback;
import com.meizu.aiservice.api.callback.ICallback;

import java.util.List;

public interface AlgorithmTaskClient extends IInterface {
    /**
     * Interface token that every Proxy call writes and onTransact checks; changing it on one side
     * alone makes enforceInterface reject each call.
     */
    public static final java.lang.String DESCRIPTOR = "com.meizu.aiservice.api.task.AlgorithmTaskClient";

    public android.os.Bundle bundle() throws android.os.RemoteException;

    public android.graphics.Bitmap bitmap(android.os.Bundle arg) throws android.os.RemoteException;

    public java.util.List<java.lang.String> bitmaps() throws android.os.RemoteException;

    public com.meizu.aiservice.api.callback.ICallback callback(android.os.Bundle arg) throws android.os.RemoteException;

    public com.meizu.aiservice.api.callback.IBitmapCallback bitmapCallback(android.os.Bundle arg) throws android.os.RemoteException;

    public com.meizu.aiservice.api.callback.IBundleCallback bundleCallback(android.os.Bundle arg) throws android.os.RemoteException;

    public com.meizu.aiservice.api.task.IAlgorithmListener algorithmListener() throws android.os.RemoteException;


    /**
     * Codec for a parcelable that may be null: a leading int of 1 means an object follows, 0 means
     * null, and readTyped mirrors that layout.
     */
    public static class _Parcel {
        public static void writeTyped(Parcel p, Parcelable v, int f) {
            writeTypedObject(p, v, f);
        }

        private static <T extends Parcelable> void writeTypedObject(Parcel p, T v, int f) {
            // Example: a null Bundle argument writes only the int 0, and readTypedObject on the
            // other side then returns null without calling the creator.
            if (v != null) {
                p.writeInt(1);
                v.writeToParcel(p, f);
            } else {
                p.writeInt(0);
            }
        }

        public static <T extends Object> T readTyped(Parcel p, android.os.Parcelable.Creator<T> c) {
            return readTypedObject(p, c);
        }

        private static <T> T readTypedObject(Parcel p, android.os.Parcelable.Creator<T> c) {
            // Any non-zero flag counts as present, so reads must stay aligned with
            // writeTypedObject or the creator parses the wrong bytes.
            if (0 != p.readInt()) {
                return c.createFromParcel(p);
            } else {
                return null;
            }
        }
    }


    /**
     * Local-side IPC implementation stub class.
     */
    public static abstract class Stub extends Binder implements com.meizu.aiservice.api.task.AlgorithmTaskClient {
        /**
         * Construct the stub at attach it to the interface.
         */
        public Stub() {
            // Registers this object under DESCRIPTOR, so queryLocalInterface in asInterface finds
            // it when the binder lives in the same process.
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * Cast an IBinder object into an com.meizu.aiservice.api.task.AlgorithmTaskClient interface,
         * generating a proxy if needed.
         */
        public static com.meizu.aiservice.api.task.AlgorithmTaskClient asInterface(IBinder obj) {
            // A null binder gives null rather than a proxy.
            if ((obj == null)) {
                return null;
            }
            // A binder from the same process returns the local object directly and skips
            // parceling; otherwise a Proxy wraps the remote binder.
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (((iin != null) && (iin instanceof com.meizu.aiservice.api.task.AlgorithmTaskClient))) {
                return ((com.meizu.aiservice.api.task.AlgorithmTaskClient) iin);
            }
            return new com.meizu.aiservice.api.task.AlgorithmTaskClient.Stub.Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply,
                                  int flags) throws RemoteException {
            // Only user call codes carry an interface token; system codes such as
            // INTERFACE_TRANSACTION arrive without one and skip the check.
            if (code >= IBinder.FIRST_CALL_TRANSACTION && code <= IBinder.LAST_CALL_TRANSACTION) {
                data.enforceInterface(DESCRIPTOR);
            }
            switch (code) {
                // Answers a descriptor query with the interface name.
                case INTERFACE_TRANSACTION: {
                    reply.writeString(DESCRIPTOR);
                    return true;
                }
                case TRANSACTION_bundle: {
                    android.os.Bundle _result = this.bundle();
                    // The no-exception header has to be written before the result because every
                    // Proxy method calls readException before it reads the payload.
                    reply.writeNoException();
                    // Marks the parcelable as a return value, which lets its writeToParcel release
                    // resources it needed only for the return.
                    _Parcel.writeTyped(reply, _result, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                    return true;
                }
                case TRANSACTION_bitmap: {
                    android.os.Bundle _arg0;
                    // The argument is read with the same presence marker that Proxy wrote, so a
                    // null argument reaches bitmap as null.
                    _arg0 = _Parcel.readTyped(data, Bundle.CREATOR);
                    android.graphics.Bitmap _result = this.bitmap(_arg0);
                    reply.writeNoException();
                    _Parcel.writeTyped(reply, _result, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                    return true;
                }
                case TRANSACTION_bitmaps: {
                    java.util.List<java.lang.String> _result = this.bitmaps();
                    reply.writeNoException();
                    // Proxy reads this back with createStringArrayList; the write and the read
                    // must stay paired.
                    reply.writeStringList(_result);
                    return true;
                }
                case TRANSACTION_callback: {
                    android.os.Bundle _arg0;
                    _arg0 = _Parcel.readTyped(data, Bundle.CREATOR);
                    com.meizu.aiservice.api.callback.ICallback _result = this.callback(_arg0);
                    reply.writeNoException();
                    // Sends the callback as a binder reference, so the receiving side calls back
                    // into this process rather than getting a copy; a null callback goes out as a
                    // null binder.
                    reply.writeStrongInterface(_result);
                    return true;
                }
                case TRANSACTION_bitmapCallback: {
                    android.os.Bundle _arg0;
                    _arg0 = _Parcel.readTyped(data, Bundle.CREATOR);
                    com.meizu.aiservice.api.callback.IBitmapCallback _result = this.bitmapCallback(_arg0);
                    reply.writeNoException();
                    reply.writeStrongInterface(_result);
                    return true;
                }
                case TRANSACTION_bundleCallback: {
                    android.os.Bundle _arg0;
                    _arg0 = _Parcel.readTyped(data, Bundle.CREATOR);
                    com.meizu.aiservice.api.callback.IBundleCallback _result = this.bundleCallback(_arg0);
                    reply.writeNoException();
                    reply.writeStrongInterface(_result);
                    return true;
                }
                case TRANSACTION_algorithmListener: {
                    com.meizu.aiservice.api.task.IAlgorithmListener _result = this.algorithmListener();
                    reply.writeNoException();
                    // In AlgorithmTask.submit this returns the wrapper created there, so updates
                    // and failures reported through it set the handler's status and reach the user
                    // listener.
                    reply.writeStrongInterface(_result);
                    return true;
                }
                default: {
                    // Binder handles any remaining system transaction codes and otherwise reports
                    // the call as not handled.
                    return super.onTransact(code, data, reply, flags);
                }
            }
        }

        /**
         * Client-side implementation that turns each interface method into a transaction on the
         * wrapped binder and decodes the reply.
         */
        public static class Proxy implements com.meizu.aiservice.api.task.AlgorithmTaskClient {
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
            public android.os.Bundle bundle() throws android.os.RemoteException {
                // Parcels come from the shared pool and are recycled in finally, so they go back
                // even when transact or readException throws.
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                Bundle _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // Flags 0 makes the call two-way: transact blocks until the stub has written
                    // the reply.
                    mRemote.transact(Stub.TRANSACTION_bundle, _data, _reply, 0);
                    // Rethrows an exception that the stub side wrote into the reply in place of a
                    // result.
                    _reply.readException();
                    _result = _Parcel.readTyped(_reply, Bundle.CREATOR);
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public android.graphics.Bitmap bitmap(android.os.Bundle arg) throws android.os.RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                Bitmap _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // The argument uses the same 1/0 presence marker that onTransact reads with
                    // readTyped.
                    _Parcel.writeTyped(_data, arg, 0);
                    mRemote.transact(Stub.TRANSACTION_bitmap, _data, _reply, 0);
                    _reply.readException();
                    // Bitmap.CREATOR decodes the returned bitmap; the result is null when the stub
                    // wrote the 0 marker, for instance when the requested name has no entry.
                    _result = _Parcel.readTyped(_reply, Bitmap.CREATOR);
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public java.util.List<java.lang.String> bitmaps() throws android.os.RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                java.util.List<java.lang.String> _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(Stub.TRANSACTION_bitmaps, _data, _reply, 0);
                    _reply.readException();
                    // Reads the list written by writeStringList in onTransact.
                    _result = _reply.createStringArrayList();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public com.meizu.aiservice.api.callback.ICallback callback(android.os.Bundle arg) throws android.os.RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                com.meizu.aiservice.api.callback.ICallback _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _Parcel.writeTyped(_data, arg, 0);
                    mRemote.transact(Stub.TRANSACTION_callback, _data, _reply, 0);
                    _reply.readException();
                    // The returned binder is turned back into an ICallback by that type's own
                    // asInterface.
                    _result = com.meizu.aiservice.api.callback.ICallback.Stub.asInterface(_reply.readStrongBinder());
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public com.meizu.aiservice.api.callback.IBitmapCallback bitmapCallback(android.os.Bundle arg) throws android.os.RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                com.meizu.aiservice.api.callback.IBitmapCallback _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _Parcel.writeTyped(_data, arg, 0);
                    mRemote.transact(Stub.TRANSACTION_bitmapCallback, _data, _reply, 0);
                    _reply.readException();
                    _result = com.meizu.aiservice.api.callback.IBitmapCallback.Stub.asInterface(_reply.readStrongBinder());
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public com.meizu.aiservice.api.callback.IBundleCallback bundleCallback(android.os.Bundle arg) throws android.os.RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                com.meizu.aiservice.api.callback.IBundleCallback _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _Parcel.writeTyped(_data, arg, 0);
                    mRemote.transact(Stub.TRANSACTION_bundleCallback, _data, _reply, 0);
                    _reply.readException();
                    _result = com.meizu.aiservice.api.callback.IBundleCallback.Stub.asInterface(_reply.readStrongBinder());
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public com.meizu.aiservice.api.task.IAlgorithmListener algorithmListener() throws android.os.RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                com.meizu.aiservice.api.task.IAlgorithmListener _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(Stub.TRANSACTION_algorithmListener, _data, _reply, 0);
                    _reply.readException();
                    // The listener returned here is what this side uses to send progress and
                    // failure reports back to the submitting process.
                    _result = com.meizu.aiservice.api.task.IAlgorithmListener.Stub.asInterface(_reply.readStrongBinder());
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }
        }

        /**
         * Transaction codes follow declaration order from FIRST_CALL_TRANSACTION; renumbering or
         * reordering them on one side sends calls to the wrong method.
         */
        static final int TRANSACTION_bundle = (IBinder.FIRST_CALL_TRANSACTION + 0);
        static final int TRANSACTION_bitmap = (IBinder.FIRST_CALL_TRANSACTION + 1);
        static final int TRANSACTION_bitmaps = (IBinder.FIRST_CALL_TRANSACTION + 2);
        static final int TRANSACTION_callback = (IBinder.FIRST_CALL_TRANSACTION + 3);
        static final int TRANSACTION_bitmapCallback = (IBinder.FIRST_CALL_TRANSACTION + 4);
        static final int TRANSACTION_bundleCallback = (IBinder.FIRST_CALL_TRANSACTION + 5);
        static final int TRANSACTION_algorithmListener = (IBinder.FIRST_CALL_TRANSACTION + 6);
    }

    /**
     * Placeholder implementation: every method returns null and asBinder gives no binder. As a
     * class nested in an interface it is implicitly public and static.
     */
    class Default implements AlgorithmTaskClient {
        @Override
        public Bundle bundle() throws RemoteException {
            return null;
        }

        @Override
        public Bitmap bitmap(Bundle arg) throws RemoteException {
            return null;
        }

        @Override
        public List<String> bitmaps() throws RemoteException {
            return null;
        }

        @Override
        public ICallback callback(Bundle arg) throws RemoteException {
            return null;
        }

        @Override
        public IBitmapCallback bitmapCallback(Bundle arg) throws RemoteException {
            return null;
        }

        @Override
        public IBundleCallback bundleCallback(Bundle arg) throws RemoteException {
            return null;
        }

        @Override
        public IAlgorithmListener algorithmListener() throws RemoteException {
            return null;
        }

        @Override
        public IBinder asBinder() {
            return null;
        }
    }
}
