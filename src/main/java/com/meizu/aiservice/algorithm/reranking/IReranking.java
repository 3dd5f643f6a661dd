/*
 * Carries the reranking service's three calls over Binder. Proxy writes the interface token and
 * the arguments into a parcel, makes a blocking transact with the call's code, then rethrows any
 * remote exception and reads the result. Stub checks the token, reads the arguments in the same
 * order, calls its own implementation and writes no-exception followed by the result. Both sides
 * must keep the codes and the argument order in step.
 */
package com.meizu.aiservice.algorithm.reranking;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.RemoteException;

import com.meizu.aiservice.api.bean.IntMatrix;

import java.util.List;

/**
 * Binder contract of the reranking algorithm: scores each text against a query.
 */
public interface IReranking extends IInterface {
    /**
     * Every proxy call writes this as its token, and Stub checks it before a call is served.
     */
    String DESCRIPTOR = "com.meizu.aiservice.algorithm.reranking.IReranking";

    int getMaxTokenLimit() throws RemoteException;

    /**
     * One row per text: its index, its token length with the query, and 1 when the two exceed
     * the token limit (else 0).
     */
    IntMatrix calculateTokenLengthLimit(String query, List<String> texts) throws RemoteException;

    /**
     * One score per text, in the order of the texts.
     */
    float[] reranking(String query, List<String> texts, int maxResults, float minScore) throws RemoteException;

    abstract class Stub extends Binder implements IReranking {
        /**
         * Codes follow declaration order counted from FIRST_CALL_TRANSACTION; reordering them on
         * one side sends a call to the wrong method on the other.
         */
        static final int TRANSACTION_getMaxTokenLimit = IBinder.FIRST_CALL_TRANSACTION + 0;
        static final int TRANSACTION_calculateTokenLengthLimit = IBinder.FIRST_CALL_TRANSACTION + 1;
        static final int TRANSACTION_reranking = IBinder.FIRST_CALL_TRANSACTION + 2;

        public Stub() {
            this.attachInterface(this, DESCRIPTOR);
        }

        public static IReranking asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            // When the binder is a local Stub it is returned as it is, so calls skip parceling; a
            // null from queryLocalInterface fails instanceof and falls through to Proxy.
            if (iin instanceof IReranking) {
                return (IReranking) iin;
            }
            return new Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            // Only call codes carry the token; system codes such as INTERFACE_TRANSACTION come
            // without one, so checking them would fail. enforceInterface throws SecurityException
            // on a token that does not match.
            if (code >= FIRST_CALL_TRANSACTION && code <= LAST_CALL_TRANSACTION) {
                data.enforceInterface(DESCRIPTOR);
            }
            switch (code) {
                case INTERFACE_TRANSACTION:
                    reply.writeString(DESCRIPTOR);
                    return true;
                case TRANSACTION_getMaxTokenLimit: {
                    int _result = this.getMaxTokenLimit();
                    reply.writeNoException();
                    reply.writeInt(_result);
                    return true;
                }
                case TRANSACTION_calculateTokenLengthLimit: {
                    String _arg0 = data.readString();
                    // A list written as null by writeStringList comes back as null here.
                    List<String> _arg1 = data.createStringArrayList();
                    IntMatrix _result = this.calculateTokenLengthLimit(_arg0, _arg1);
                    reply.writeNoException();
                    // 0 marks a null result, 1 a matrix that follows.
                    if (_result != null) {
                        reply.writeInt(1);
                        // The flag tells the matrix that it is being written as a return value.
                        _result.writeToParcel(reply, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                    } else {
                        reply.writeInt(0);
                    }
                    return true;
                }
                case TRANSACTION_reranking: {
                    String _arg0 = data.readString();
                    List<String> _arg1 = data.createStringArrayList();
                    int _arg2 = data.readInt();
                    float _arg3 = data.readFloat();
                    float[] _result = this.reranking(_arg0, _arg1, _arg2, _arg3);
                    reply.writeNoException();
                    // A null array is written as length -1 and read back as null by
                    // createFloatArray.
                    reply.writeFloatArray(_result);
                    return true;
                }
                default:
                    // Codes not handled here go to Binder's default handling, which returns false
                    // for codes it does not know.
                    return super.onTransact(code, data, reply, flags);
            }
        }

        public static class Proxy implements IReranking {
            private final IBinder mRemote;

            public Proxy(IBinder remote) {
                mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                return mRemote;
            }

            @Override
            public int getMaxTokenLimit() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // Flags 0 makes a two-way call, and the thread blocks until the remote side
                    // replies.
                    mRemote.transact(TRANSACTION_getMaxTokenLimit, _data, _reply, 0);
                    // Rethrows an exception that the remote side wrote in place of
                    // writeNoException, before any result is read.
                    _reply.readException();
                    return _reply.readInt();
                } finally {
                    // Recycling in finally returns both parcels to the pool even when transact or
                    // readException throws.
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public IntMatrix calculateTokenLengthLimit(String query, List<String> texts) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(query);
                    _data.writeStringList(texts);
                    mRemote.transact(TRANSACTION_calculateTokenLengthLimit, _data, _reply, 0);
                    _reply.readException();
                    // Reads the 0/1 marker that Stub writes before the matrix; 0 gives null.
                    return _reply.readInt() != 0 ? IntMatrix.CREATOR.createFromParcel(_reply) : null;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public float[] reranking(String query, List<String> texts, int maxResults, float minScore) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // The write order must match Stub's read order: query, texts, maxResults,
                    // minScore.
                    _data.writeString(query);
                    _data.writeStringList(texts);
                    _data.writeInt(maxResults);
                    _data.writeFloat(minScore);
                    mRemote.transact(TRANSACTION_reranking, _data, _reply, 0);
                    _reply.readException();
                    return _reply.createFloatArray();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }
        }
    }
}
