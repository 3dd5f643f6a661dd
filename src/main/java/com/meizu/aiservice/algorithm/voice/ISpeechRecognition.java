/*
 * Defines the Binder contract for a speech recognition service with two calls: cancel a task by
 * id, and recongnize with a token, a parameter bundle and a result callback. On the service side,
 * Stub reads each incoming transaction and dispatches it to the implementation. On the client
 * side, Proxy writes the arguments and sends the call. asInterface chooses between the local
 * object and a Proxy. Both sides must agree on the transaction codes, the descriptor and the order
 * in which fields are written. The token is sent back in the reply, so the caller's token object
 * is updated in place.
 */
package com.meizu.aiservice.algorithm.voice;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.RemoteException;

import com.meizu.aiservice.api.callback.IBundleCallback;
import com.meizu.aiservice.api.task.AlgorithmToken;

public interface ISpeechRecognition extends IInterface
{
    public static abstract class Stub extends Binder implements ISpeechRecognition
    {
        /**
         * Stub's switch and Proxy's transact calls must use the same code for each method, or
         * calls reach the wrong handler.
         */
        static final int TRANSACTION_cancel = 1;
        static final int TRANSACTION_recongnize = 2;

        public Stub()
        {
            // Registering under DESCRIPTOR lets queryLocalInterface in asInterface find this
            // object when the caller is in the same process.
            this.attachInterface(this, DESCRIPTOR);
        }

        // 返回ISpeechRecognition接口对象
        public static ISpeechRecognition asInterface(IBinder obj)
        {
            if ((obj == null))
            {
                return null;
            }
            // In the same process this returns the Stub itself, so calls skip parceling; otherwise
            // a Proxy wraps the remote binder, and a null binder yields null.
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (((iin != null) && (iin instanceof ISpeechRecognition)))
            {
                return ((ISpeechRecognition) iin);
            }
            return new ISpeechRecognition.Stub.Proxy(obj);
        }

        @Override
        public IBinder asBinder()
        {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException
        {
            // Each method code needs the interface token the Proxy wrote first; enforceInterface
            // throws if the descriptor does not match.
            if ((code >= TRANSACTION_cancel && code <= IBinder.LAST_CALL_TRANSACTION))
            {
                data.enforceInterface(ISpeechRecognition.DESCRIPTOR);
            }
            switch (code)
            {
                // INTERFACE_TRANSACTION lies outside the checked range, so descriptor queries are
                // answered without a token.
                case INTERFACE_TRANSACTION:
                {
                    reply.writeString(DESCRIPTOR);
                    return true;
                }
                case TRANSACTION_cancel:
                {
                    long _taskId;
                    _taskId = data.readLong();
                    boolean _result = this.cancel(_taskId);
                    reply.writeNoException();
                    // TRANSACTION_cancel is 1, so true goes out as 1 and false as 0; Proxy.cancel
                    // treats any nonzero value as true.
                    reply.writeInt(((_result) ? (TRANSACTION_cancel) : (0)));
                    return true;
                }
                case TRANSACTION_recongnize:
                {
                    AlgorithmToken _arg0;
                    // Reads must mirror Proxy.recongnize: token, then bundle, then callback
                    // binder, each Parcelable preceded by a 1/0 presence int.
                    _arg0 = _Parcel.readTypedValue(data, AlgorithmToken.CREATOR);
                    Bundle _arg1;
                    _arg1 = _Parcel.readTypedValue(data, Bundle.CREATOR);
                    IBundleCallback _arg2;
                    _arg2 = IBundleCallback.Stub.asInterface(data.readStrongBinder());
                    int _result = this.recongnize(_arg0, _arg1, _arg2);
                    reply.writeNoException();
                    reply.writeInt(_result);
                    // The token is written after the result so Proxy can read it back into the
                    // caller's object; a null token writes only 0.
                    _Parcel.writeTypedValue(reply, _arg0, TRANSACTION_cancel);
                    return true;
                }
                default:
                {
                    // Unknown codes fall back to Binder's default handling.
                    return super.onTransact(code, data, reply, flags);
                }
            }
        }

        // 实现ISpeechRecognition接口的类
        public static class Proxy implements ISpeechRecognition
        {
            private IBinder mRemote;

            public Proxy(IBinder remote)
            {
                mRemote = remote;
            }

            @Override
            public IBinder asBinder()
            {
                return mRemote;
            }

            public String getInterfaceDescriptor()
            {
                return DESCRIPTOR;
            }

            @Override
            public boolean cancel(long taskId) throws RemoteException
            {
                // Both parcels come from the pool and are recycled in finally, even when transact
                // or readException throws.
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                boolean _result;
                try
                {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeLong(taskId);
                    // Flag 0 makes the call synchronous, so it blocks until the reply arrives.
                    mRemote.transact(TRANSACTION_cancel, _data, _reply, 0);
                    // Rethrows any exception the service wrote before results are read.
                    _reply.readException();
                    _result = (0 != _reply.readInt());
                }
                finally
                {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public int recongnize(AlgorithmToken token, Bundle param, IBundleCallback callback) throws RemoteException
            {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                int _result;
                try
                {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _Parcel.writeTypedValue(_data, token, 0);
                    _Parcel.writeTypedValue(_data, param, 0);
                    // Sends the callback's binder, through which the service reports results.
                    _data.writeStrongInterface(callback);
                    mRemote.transact(TRANSACTION_recongnize, _data, _reply, 0);
                    _reply.readException();
                    _result = _reply.readInt();
                    // The reply layout is: no-exception marker, result int, presence int, then
                    // token contents; a zero presence int leaves the caller's token untouched.
                    if ((0 != _reply.readInt()))
                    {
                        token.readFromParcel(_reply);
                    }
                }
                finally
                {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

        }
    }

    /**
     * Interface token that both Stub and Proxy check; a mismatch makes enforceInterface reject
     * every method call.
     */
    public static String DESCRIPTOR = "com.meizu.aiservice.algorithm.voice.ISpeechRecognition";

    public boolean cancel(long taskId) throws RemoteException;

    // callback 监听
    public int recongnize(AlgorithmToken token, Bundle param, IBundleCallback callback) throws RemoteException;

    /**
     * Null-aware Parcelable helpers: a non-null value is written as 1 followed by its contents,
     * null as a single 0, and reads return null on 0.
     */
    class _Parcel
    {
        private static <T> T readTypedObject(Parcel source, Parcelable.Creator<T> creator)
        {
            if ((0 != source.readInt()))
            {
                return creator.createFromParcel(source);
            } else
            {
                return null;
            }
        }

        private static <T extends Parcelable> void writeTypedObject(Parcel dest, T val, int parcelableFlags)
        {
            if ((val != null))
            {
                dest.writeInt(1);
                val.writeToParcel(dest, parcelableFlags);
            } else
            {
                dest.writeInt(0);
            }
        }

        public static <T> T readTypedValue(Parcel source, Parcelable.Creator<T> c)
        {
            return readTypedObject(source, c);
        }

        public static void writeTypedValue(Parcel dest, Parcelable val, int parcelableFlags)
        {
            writeTypedObject(dest, val, parcelableFlags);
        }

    }

    /**
     * Fallback implementation that does nothing: cancel returns false, recongnize returns 0 and
     * asBinder returns null.
     */
    class Default implements ISpeechRecognition
    {
        @Override
        public IBinder asBinder()
        {
            return null;
        }

        @Override
        public boolean cancel(long taskId) throws RemoteException
        {
            return false;
        }

        @Override
        public int recongnize(AlgorithmToken token, Bundle param, IBundleCallback callback) throws RemoteException
        {
            return 0;
        }

    }

}
