/*
 * Defines a Binder interface for a Chinese clip service. The service turns an image or a text into
 * a float feature vector, and picks a best image from image features held in shared memory.
 * asInterface hands callers either the Stub itself (same process) or a Proxy that writes arguments
 * into a Parcel, sends them under a fixed code and reads back an int result plus a filled float
 * array. Stub.onTransact reads the same fields in the same order, calls the concrete methods and
 * writes the reply. Output arrays travel by length only: the caller sizes them and the Proxy
 * copies the returned values in.
 */
package com.meizu.aiservice.algorithm.chineseclip;

import android.graphics.Bitmap;
import android.os.RemoteException;
import android.os.SharedMemory;

/**
 * Interface for chinese clip service
 */
public interface IChineseClip extends android.os.IInterface {
    /**
     * Every Proxy call writes this string as its interface token, and onTransact checks it. It is
     * also the key under which the Stub registers itself, so both sides must use the same string.
     */
    public static final String DESCRIPTOR = "com.meizu.aiservice.algorithm.chineseclip.IChineseClip";

    int extractImageFeature(final Bitmap bitmap, float[] feature) throws RemoteException;

    int extractTextFeature(String text, float[] feature) throws RemoteException;

    int selectBestImage(
            float[] textFeature, final android.os.SharedMemory imageFeatureGroup,
            float[] returnParams) throws RemoteException;

    /**
     * Writes a nullable Parcelable with a leading int flag: 1 followed by the object, or 0 for
     * null. Reads it back the same way.
     */
    static class _Parcel {
        private static <T> T readTypedObject(
                android.os.Parcel parcel, android.os.Parcelable.Creator<T> c) {
            // A 0 flag means the sender passed null, so nothing else was written for this
            // argument.
            if (parcel.readInt() != 0) {
                return c.createFromParcel(parcel);
            } else {
                return null;
            }
        }

        private static <T extends android.os.Parcelable> void writeTypedObject(
                android.os.Parcel parcel, T value, int parcelableFlags) {
            if (value != null) {
                parcel.writeInt(1);
                value.writeToParcel(parcel, parcelableFlags);
            } else {
                parcel.writeInt(0);
            }
        }

        public static <T> T readTyped(android.os.Parcel parcel, android.os.Parcelable.Creator<T> c) {
            return readTypedObject(parcel, c);
        }

        public static <T extends android.os.Parcelable> void writeTyped(android.os.Parcel parcel, T value, int parcelableFlags) {
            writeTypedObject(parcel, value, parcelableFlags);
        }
    }

    public static abstract class Stub extends android.os.Binder implements IChineseClip {
        /**
         * These codes name the method in each transact call, and Proxy and onTransact must map
         * each value to the same method. Because they sit at or above FIRST_CALL_TRANSACTION,
         * onTransact checks the interface token for them.
         */
        static final int TRANSACTION_extractImageFeature = android.os.IBinder.FIRST_CALL_TRANSACTION;
        static final int TRANSACTION_extractTextFeature = android.os.IBinder.FIRST_CALL_TRANSACTION + 1;
        static final int TRANSACTION_selectBestImage = android.os.IBinder.FIRST_CALL_TRANSACTION + 2;

        public Stub() {
            // Registers this object under DESCRIPTOR so that queryLocalInterface in asInterface
            // can return it directly for callers in the same process.
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * Cast an IBinder object into an
         * IChineseClip interface,
         * generating a proxy if needed.
         */
        public static IChineseClip asInterface(android.os.IBinder obj) {
            if ((obj == null)) {
                return null;
            }
            // Non-null only when the binder lives in this process and was attached with the same
            // descriptor. Calls then go straight to the object without marshalling.
            android.os.IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (((iin != null) && (iin instanceof IChineseClip))) {
                return (IChineseClip) iin;
            }
            return new IChineseClip.Stub.Proxy(obj);
        }

        @Override
        public android.os.IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(
                int code,
                android.os.Parcel data,
                android.os.Parcel reply, int flags)
                throws RemoteException {
            java.lang.String descriptor = DESCRIPTOR;
            // enforceInterface throws when the token in data differs from DESCRIPTOR. System codes
            // such as INTERFACE_TRANSACTION carry no token and skip this check.
            if ((code >= android.os.IBinder.FIRST_CALL_TRANSACTION && code <= android.os.IBinder.LAST_CALL_TRANSACTION)) {
                data.enforceInterface(descriptor);
            }
            switch (code) {
                case INTERFACE_TRANSACTION: {
                    reply.writeString(descriptor);
                    return true;
                }
                case TRANSACTION_extractImageFeature: {
                    android.graphics.Bitmap _arg0;
                    _arg0 = _Parcel.readTyped(data, android.graphics.Bitmap.CREATOR);
                    float[] _arg1;
                    int _arg_size = 0;
                    // The Proxy sends only the caller's array length, so a fresh array of that
                    // size is made here for the implementation to fill; a negative length gives
                    // null. Example: a 512-element caller array arrives as 512, and a new
                    // float[512] goes to extractImageFeature.
                    _arg_size = data.readInt();
                    _arg1 = _arg_size < 0 ? null : new float[_arg_size];
                    int _result = this.extractImageFeature(_arg0, _arg1);
                    // The reply holds the exception header, then the int result, then the array,
                    // in the order the Proxy reads them.
                    reply.writeNoException();
                    reply.writeInt(_result);
                    reply.writeFloatArray(_arg1);
                    return true;
                }
                case TRANSACTION_extractTextFeature: {
                    java.lang.String _arg0;
                    _arg0 = data.readString();
                    float[] _arg1;
                    int _arg_size = 0;
                    _arg_size = data.readInt();
                    _arg1 = _arg_size < 0 ? null : new float[_arg_size];
                    int _result = this.extractTextFeature(_arg0, _arg1);
                    reply.writeNoException();
                    reply.writeInt(_result);
                    reply.writeFloatArray(_arg1);
                    return true;
                }
                case TRANSACTION_selectBestImage: {
                    // createFloatArray returns null when the Proxy wrote a null array, which
                    // writeFloatArray encodes as length -1.
                    float[] _arg0 = data.createFloatArray();
                    android.os.SharedMemory _arg1;
                    _arg1 = _Parcel.readTyped(data, android.os.SharedMemory.CREATOR);
                    float[] _arg2;
                    int _arg_size = 0;
                    _arg_size = data.readInt();
                    _arg2 = _arg_size < 0 ? null : new float[_arg_size];
                    int _result = this.selectBestImage(_arg0, _arg1, _arg2);
                    reply.writeNoException();
                    reply.writeInt(_result);
                    reply.writeFloatArray(_arg2);
                    return true;
                }
                default: {
                    // Unknown codes fall through to Binder's own handling.
                    return super.onTransact(code, data, reply, flags);
                }
            }
        }

        public static class Proxy implements IChineseClip {
            private android.os.IBinder mRemote;

            public Proxy(android.os.IBinder remote) {
                mRemote = remote;
            }

            @Override
            public android.os.IBinder asBinder() {
                return mRemote;
            }

            public java.lang.String getInterfaceDescriptor() {
                return DESCRIPTOR;
            }

            @Override
            public int extractImageFeature(
                    final android.graphics.Bitmap bitmap,
                    float[] featureOut) throws RemoteException {
                // Both Parcels come from the shared pool and go back to it in the finally block,
                // even when transact or readException throws.
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                int _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _Parcel.writeTyped(_data, bitmap, 0);
                    // featureOut must be non-null. Only its length is sent, and its contents are
                    // replaced when the call returns.
                    _data.writeInt(featureOut.length);
                    // Flags 0 make this a blocking two-way call that waits for the service's
                    // reply.
                    mRemote.transact(Stub.TRANSACTION_extractImageFeature, _data, _reply, 0);
                    // Rethrows any exception the service wrote into the reply before the result is
                    // read.
                    _reply.readException();
                    _result = _reply.readInt();
                    // readFloatArray copies into the existing array and throws if the returned
                    // length differs from featureOut.length.
                    _reply.readFloatArray(featureOut);
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public int extractTextFeature(String text, float[] featureOut) throws RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                int _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(text);
                    _data.writeInt(featureOut.length);
                    mRemote.transact(Stub.TRANSACTION_extractTextFeature, _data, _reply, 0);
                    _reply.readException();
                    _result = _reply.readInt();
                    _reply.readFloatArray(featureOut);
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public int selectBestImage(
                    float[] textFeature,
                    android.os.SharedMemory imageFeatureGroup,
                    float[] bestImageFeature) throws RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                int _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // Writes the length and then the values, or -1 for null, which onTransact
                    // turns back into null.
                    _data.writeFloatArray(textFeature);
                    // The shared-memory region is sent as a flagged Parcelable, so the feature
                    // group's bytes are not copied into the Parcel itself.
                    _Parcel.writeTyped(_data, imageFeatureGroup, 0);
                    _data.writeInt(bestImageFeature.length);
                    mRemote.transact(Stub.TRANSACTION_selectBestImage, _data, _reply, 0);
                    _reply.readException();
                    _result = _reply.readInt();
                    _reply.readFloatArray(bestImageFeature);
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }
        }
    }

    /**
     * Every method only returns 0 and leaves the output arrays untouched, and asBinder returns
     * null because no Binder backs this object.
     */
    class Default implements IChineseClip {
        @Override
        public int extractImageFeature(Bitmap bitmap, float[] feature) throws RemoteException {
            return 0;
        }

        @Override
        public int extractTextFeature(String text, float[] feature) throws RemoteException {
            return 0;
        }

        @Override
        public int selectBestImage(float[] textFeature, SharedMemory imageFeatureGroup, float[] returnParams) throws RemoteException {
            return 0;
        }

        @Override
        public android.os.IBinder asBinder() {
            return null;
        }
    }
}
