/*
 * Defines a binder interface for managing algorithm models and carries its calls between
 * processes. A client gets an IModelManager from Stub.asInterface: inside the service's own
 * process this yields the Stub itself, and elsewhere it yields a Proxy. The Proxy packs each
 * argument into a Parcel, sends it under a fixed transaction code and unpacks the reply.
 * Stub.onTransact does the mirror work: it unpacks the arguments in the same order, calls the
 * abstract method and writes the results back. Both sides encode nullable Parcelables with
 * _Parcel's flag-prefixed layout, so their writes and reads must stay in lockstep.
 */
package com.meizu.aiservice.api.models;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.RemoteException;

import com.meizu.aiservice.api.callback.IBundleCallback;
import com.meizu.aiservice.api.download.IDownloader;
import com.meizu.aiservice.api.task.AlgorithmToken;

import java.util.List;

public interface IModelManager extends IInterface {

    /**
     * This interface token is written first into every request, and Stub.onTransact's
     * enforceInterface throws when an incoming token differs.
     */
    String DESCRIPTOR = "com.meizu.aiservice.api.models.IModelManager";

    //Enhance Parcelable support
    public static class _Parcel {
        /**
         * Writes a presence flag: 1 followed by the object's own fields, or just 0 for null, so
         * readTypedObject can tell null apart from an object. The cast means val must implement
         * Parcelable at run time, even though T is unbounded.
         */
        private static <T> void writeTypedObject(Parcel parcel,T val,int parcelableFlags){
            if (val != null) {
                parcel.writeInt(1);
                ((Parcelable)val).writeToParcel(parcel, parcelableFlags);
            } else {
                parcel.writeInt(0);
            }
        }

        /**
         * Encodes a list as its size followed by each element in flagged form, while a null list
         * becomes the single int -1, so empty and null lists stay distinct. Example: a list of two
         * items writes 2, then 1 and item one, then 1 and item two.
         */
        private static <T extends Parcelable> void writeTypedList(Parcel parcel, List<T> vals, int parcelableFlags){
            if (vals == null) {
                parcel.writeInt(-1);
            } else {
                int nSize = vals.size();
                parcel.writeInt(nSize);
                for (int i = 0; i < nSize; i++) {
                    writeTypedObject(parcel, vals.get(i), parcelableFlags);
                }
            }
        }

        /**
         * Reads the flag that writeTypedObject wrote. The creator consumes the following bytes
         * only when the flag is non-zero; otherwise nothing more is read and null is returned.
         */
        private static <T> T readTypedObject(Parcel parcel, Parcelable.Creator<T> c){
            if (parcel.readInt() != 0) {
                return c.createFromParcel(parcel);
            }
            return null;
        }

        /**
         * Stub and Proxy call these public entry points, so every nullable Parcelable crosses the
         * binder in the same flag layout.
         */
        public static <T> T readParcelable(Parcel in, Parcelable.Creator<T> creator) {
            return readTypedObject(in, creator);
        }

        public static void writeParcelable(Parcel parcel, Parcelable p, int parcelableFlags) {
            writeTypedObject(parcel, p, parcelableFlags);
        }

        public static <T extends Parcelable> void writeParcelableList(Parcel parcel, List<T> p, int parcelableFlags) {
            writeTypedList(parcel, p, parcelableFlags);
        }
    }

    /**
     * On the service side, an implementation extends Stub, supplies the interface methods and
     * hands the Stub to clients as its binder.
     */
    public abstract static class Stub extends Binder implements IModelManager {
        private static final java.lang.String DESCRIPTOR = "com.meizu.aiservice.api.models.IModelManager";
        /**
         * Transaction codes are assigned by position from FIRST_CALL_TRANSACTION, from checkUpdate
         * at +0 to getUpdate at +8. Client and service must agree on these numbers, so reordering
         * them or inserting a new one breaks callers built against the old values.
         */
        static final int TRANSACTION_checkUpdate = (IBinder.FIRST_CALL_TRANSACTION + 0);
        static final int TRANSACTION_getDownloader = (IBinder.FIRST_CALL_TRANSACTION + 1);
        static final int TRANSACTION_call = (IBinder.FIRST_CALL_TRANSACTION + 2);
        static final int TRANSACTION_setDefaultModel = (IBinder.FIRST_CALL_TRANSACTION + 3);
        static final int TRANSACTION_getModels = (IBinder.FIRST_CALL_TRANSACTION + 4);
        static final int TRANSACTION_install = (IBinder.FIRST_CALL_TRANSACTION + 5);
        static final int TRANSACTION_uninstall = (IBinder.FIRST_CALL_TRANSACTION + 6);
        static final int TRANSACTION_reset = (IBinder.FIRST_CALL_TRANSACTION + 7);
        static final int TRANSACTION_getUpdate = (IBinder.FIRST_CALL_TRANSACTION + 8);

        public Stub() {
            // Registers this object under DESCRIPTOR, so queryLocalInterface can return it
            // directly to callers in the same process and skip parcelling.
            this.attachInterface(this,DESCRIPTOR);
        }

        /**
         * Returns null for a null binder and the local Stub when the binder lives in this process.
         * Otherwise it returns a new Proxy that forwards each call through transact.
         */
        public static IModelManager asInterface(IBinder obj) {
            if(obj == null) {
                return null;
            } else {
                IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
                return iin != null && iin instanceof IModelManager?(IModelManager)iin:new Proxy(obj);
            }
        }

        public IBinder asBinder() {
            return this;
        }

        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            // Only method calls carry the interface token. System codes such as
            // INTERFACE_TRANSACTION arrive without one, so they are not checked.
            if(code >= FIRST_CALL_TRANSACTION && code <= LAST_CALL_TRANSACTION) {
                data.enforceInterface(DESCRIPTOR);
            }

            switch (code) {
                // Answers a descriptor query with the interface name, so a remote caller can
                // confirm what it is bound to.
                case INTERFACE_TRANSACTION:
                    reply.writeString(DESCRIPTOR);
                    return true;
                case TRANSACTION_checkUpdate: {
                    // The boolean arrives as an int, where non-zero means true, matching the
                    // Proxy's 1/0 encoding.
                    int result = this.checkUpdate(data.readInt() != 0);
                    reply.writeNoException();
                    reply.writeInt(result);
                    return true;
                }
                case TRANSACTION_getDownloader: {
                    Bundle params = _Parcel.readParcelable(data,Bundle.CREATOR);
                    IDownloader downloader = this.getDownloader(params);
                    reply.writeNoException();
                    // Sends the downloader as a binder, and the Proxy turns it back into an
                    // IDownloader with IDownloader.Stub.asInterface.
                    reply.writeStrongInterface(downloader);
                    return true;
                }
                case TRANSACTION_call: {
                    // Arguments are read in exactly the order the Proxy wrote them: token, params,
                    // then the callback binder.
                    AlgorithmToken token = _Parcel.readParcelable(data,AlgorithmToken.CREATOR);
                    Bundle params = _Parcel.readParcelable(data,Bundle.CREATOR);
                    // The raw binder is wrapped so the implementation can call the client's
                    // callback through it.
                    IBundleCallback callback = IBundleCallback.Stub.asInterface(data.readStrongBinder());
                    this.call(token, params, callback);
                    reply.writeNoException();
                    // The token is written back after the call, so any changes the implementation
                    // made to it reach the client. A null token is written as flag 0, and the
                    // Proxy then leaves its own token untouched.
                    _Parcel.writeParcelable(reply,token,Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                    return true;
                }
                case TRANSACTION_setDefaultModel: {
                    String key = data.readString();
                    int result = this.setDefaultModel(key);
                    reply.writeNoException();
                    reply.writeInt(result);
                    return true;
                }
                case TRANSACTION_getModels: {
                    List<AlgorithmModelInfo> models = this.getModels();
                    reply.writeNoException();
                    // A null list is sent as -1, and each element carries its own presence flag
                    // (see writeTypedList).
                    _Parcel.writeParcelableList(reply,models,Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                    return true;
                }
                // Uses the same argument layout and token echo as call, under its own transaction
                // code.
                case TRANSACTION_install: {
                    AlgorithmToken token = _Parcel.readParcelable(data,AlgorithmToken.CREATOR);
                    Bundle params =_Parcel.readParcelable(data,Bundle.CREATOR);
                    IBundleCallback callback = IBundleCallback.Stub.asInterface(data.readStrongBinder());
                    this.install(token, params, callback);
                    reply.writeNoException();
                    _Parcel.writeParcelable(reply,token,Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                    return true;
                }
                // Uses the same layout as call: token, params and callback in, then the token
                // flag-prefixed in the reply.
                case TRANSACTION_uninstall: {
                    AlgorithmToken token = _Parcel.readParcelable(data,AlgorithmToken.CREATOR);
                    Bundle params = _Parcel.readParcelable(data,Bundle.CREATOR);
                    IBundleCallback callback = IBundleCallback.Stub.asInterface(data.readStrongBinder());
                    this.uninstall(token, params, callback);
                    reply.writeNoException();
                    _Parcel.writeParcelable(reply,token,Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                    return true;
                }
                // Uses the same layout as call, under TRANSACTION_reset.
                case TRANSACTION_reset: {
                    AlgorithmToken token = _Parcel.readParcelable(data,AlgorithmToken.CREATOR);
                    Bundle params = _Parcel.readParcelable(data,Bundle.CREATOR);
                    IBundleCallback callback = IBundleCallback.Stub.asInterface(data.readStrongBinder());
                    this.reset(token, params, callback);
                    reply.writeNoException();
                    _Parcel.writeParcelable(reply,token,Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                    return true;
                }
                case TRANSACTION_getUpdate: {
                    // The two booleans are read in the order isForce then flag, each as an int.
                    boolean isForce = data.readInt() != 0;
                    boolean flag = data.readInt() != 0;
                    Bundle result = this.getUpdate(isForce, flag);
                    reply.writeNoException();
                    // The result Bundle is flag-prefixed, so a null result reaches the Proxy as
                    // null.
                    _Parcel.writeParcelable(reply, result,Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                    return true;
                }
                default:
                    // Any other code goes to Binder's default handling.
                    return super.onTransact(code,data,reply,flags);
            }
        }

        public static class Proxy implements IModelManager {
            /**
             * The remote service's binder, through which every call goes.
             */
            private IBinder mRemote;

            public Proxy(IBinder remote) {
                this.mRemote = remote;
            }

            public IBinder asBinder() {
                return this.mRemote;
            }

            /**
             * Reports the same name that the Stub checks with enforceInterface.
             */
            public java.lang.String getInterfaceDescriptor() {
                return DESCRIPTOR;
            }

            /**
             * Sends the flag as 1 or 0 and returns the int that the service wrote.
             */
            public int checkUpdate(boolean token) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();

                int _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(token?1:0);
                    this.mRemote.transact(TRANSACTION_checkUpdate, _data, _reply, 0);
                    _reply.readException();
                    _result = _reply.readInt();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }

                return _result;
            }

            public IDownloader getDownloader(Bundle token) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();

                IDownloader _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // A null params Bundle is sent as flag 0, and the service reads it back as
                    // null.
                    _Parcel.writeParcelable(_data,token,0);
                    this.mRemote.transact(TRANSACTION_getDownloader, _data, _reply, 0);
                    _reply.readException();
                    // The reply holds a binder rather than data, and asInterface wraps it so that
                    // calls reach the service's downloader.
                    _result = IDownloader.Stub.asInterface(_reply.readStrongBinder());
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }

                return _result;
            }

            public void call(AlgorithmToken token, Bundle params, IBundleCallback callback) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();

                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _Parcel.writeParcelable(_data,token, 0);
                    _Parcel.writeParcelable(_data,params, 0);
                    // Passes the callback's binder so the service can call into this process.
                    _data.writeStrongInterface(callback);
                    this.mRemote.transact(TRANSACTION_call, _data, _reply, 0);
                    _reply.readException();
                    // A non-zero flag means the service echoed the token, whose fields are then
                    // read into the caller's own token object in place. With the shown Stub, a
                    // null token yields flag 0, so readFromParcel is not called on it.
                    if(_reply.readInt() != 0) {
                        token.readFromParcel(_reply);
                    }
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }

            }

            public int setDefaultModel(String key) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();

                int _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // The key travels as a plain string in the request.
                    _data.writeString(key);
                    this.mRemote.transact(TRANSACTION_setDefaultModel, _data, _reply, 0);
                    _reply.readException();
                    _result = _reply.readInt();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }

                return _result;
            }

            public List<AlgorithmModelInfo> getModels() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();

                List<AlgorithmModelInfo> _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    this.mRemote.transact(TRANSACTION_getModels, _data, _reply, 0);
                    _reply.readException();
                    // createTypedArrayList returns null for a -1 count. Otherwise it reads each
                    // flagged element through AlgorithmModelInfo.CREATOR, the layout that
                    // writeParcelableList produces on the service side.
                    _result = _reply.createTypedArrayList(AlgorithmModelInfo.CREATOR);
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }

                return _result;
            }

            /**
             * Mirrors call under TRANSACTION_install, with the same argument order and the same
             * in-place token update from the reply.
             */
            public void install(AlgorithmToken token, Bundle params, IBundleCallback callback) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply =  Parcel.obtain();

                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _Parcel.writeParcelable(_data,token,0);
                    _Parcel.writeParcelable(_data,params,0);
                    _data.writeStrongInterface(callback);
                    this.mRemote.transact(TRANSACTION_install, _data, _reply, 0);
                    _reply.readException();
                    if(_reply.readInt() != 0) {
                        token.readFromParcel(_reply);
                    }
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }

            }

            /**
             * Mirrors call under TRANSACTION_uninstall, including the in-place token update.
             */
            public void uninstall(AlgorithmToken token, Bundle params, IBundleCallback callback) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();

                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _Parcel.writeParcelable(_data,token,0);
                    _Parcel.writeParcelable(_data,params,0);
                    _data.writeStrongInterface(callback);
                    this.mRemote.transact(TRANSACTION_uninstall, _data, _reply, 0);
                    _reply.readException();
                    if(_reply.readInt() != 0) {
                        token.readFromParcel(_reply);
                    }
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }

            }

            /**
             * Mirrors call under TRANSACTION_reset, including the in-place token update.
             */
            public void reset(AlgorithmToken token, Bundle params, IBundleCallback callback) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();

                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _Parcel.writeParcelable(_data,token,0);
                    _Parcel.writeParcelable(_data,params,0);
                    _data.writeStrongInterface(callback);
                    this.mRemote.transact(TRANSACTION_reset, _data, _reply, 0);
                    _reply.readException();
                    if(_reply.readInt() != 0) {
                        token.readFromParcel(_reply);
                    }
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }

            }

            public Bundle getUpdate(boolean isForce, boolean flag) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();

                Bundle _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // isForce must be written before flag, matching the order in which the Stub
                    // reads them.
                    _data.writeInt(isForce?1:0);
                    _data.writeInt(flag?1:0);
                    this.mRemote.transact(TRANSACTION_getUpdate, _data, _reply, 0);
                    _reply.readException();
                    // Returns null when the service sent a null Bundle, which arrives as flag 0.
                    _result = _Parcel.readParcelable(_reply,Bundle.CREATOR);
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }

                return _result;
            }
        }
    }

    /**
     * Stub implementations provide these service methods and the Proxy forwards them, which is why
     * each one declares RemoteException.
     */
    int checkUpdate(boolean flag) throws RemoteException;

    IDownloader getDownloader(Bundle params) throws RemoteException;

    void call(AlgorithmToken token, Bundle params, IBundleCallback callback) throws RemoteException;

    int setDefaultModel(String key) throws RemoteException;

    Bundle getUpdate(boolean isForce, boolean flag) throws RemoteException;

    List<AlgorithmModelInfo> getModels() throws RemoteException;

    void install(AlgorithmToken token, Bundle params, IBundleCallback callback) throws RemoteException;

    void uninstall(AlgorithmToken token, Bundle params, IBundleCallback callback) throws RemoteException;

    void reset(AlgorithmToken token, Bundle params, IBundleCallback callback) throws RemoteException;

    /**
     * Fallback implementation that does nothing: the int methods return 0, the object-returning
     * methods return null and the void methods have empty bodies. asBinder also returns null, so
     * it has no binder to hand to other processes.
     */
    public static class Default  implements IModelManager {
        @Override
        public IBinder asBinder() {
            return null;
        }

        @Override
        public int checkUpdate(boolean flag) throws RemoteException {
            return 0;
        }

        @Override
        public IDownloader getDownloader(Bundle params) throws RemoteException {
            return null;
        }

        @Override
        public void call(AlgorithmToken token, Bundle params, IBundleCallback callback) throws RemoteException {
        }

        @Override
        public int setDefaultModel(String key) throws RemoteException {
            return 0;
        }

        @Override
        public List<AlgorithmModelInfo> getModels() throws RemoteException {
            return null;
        }

        @Override
        public void install(AlgorithmToken token, Bundle params, IBundleCallback callback) throws RemoteException {
        }

        @Override
        public void uninstall(AlgorithmToken token, Bundle params, IBundleCallback callback) throws RemoteException {
        }

        @Override
        public void reset(AlgorithmToken token, Bundle params, IBundleCallback callback) throws RemoteException {
        }

        @Override
        public Bundle getUpdate(boolean isForce, boolean flag) throws RemoteException {
            return null;
        }
    }
}
