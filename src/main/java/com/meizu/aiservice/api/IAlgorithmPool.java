/*
 * Defines a binder interface to a remote algorithm service and the code that carries its calls
 * between processes. A client turns a raw binder into an IAlgorithmPool through Stub.asInterface,
 * which returns the local object when the binder lives in the same process and a Proxy otherwise.
 * Each Proxy method writes the interface token and its arguments into a Parcel, sends it under a
 * fixed transaction code, and reads a status header and the result from the reply. On the serving
 * side, Stub.onTransact checks the token, reads the arguments in the same order, calls the
 * concrete implementation and writes the outcome back. The _Parcel helpers give both sides one
 * layout for nullable parcelables and lists, a leading presence or length integer, so writer and
 * reader stay in step; Default is an inert implementation.
 */
package com.meizu.aiservice.api;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.RemoteException;

import com.meizu.aiservice.api.ability.AlgorithmAbilities;
import com.meizu.aiservice.api.callback.IBoolCallback;
import com.meizu.aiservice.api.callback.IBundleCallback;
import com.meizu.aiservice.api.download.IDownloader;
import com.meizu.aiservice.api.models.IModelManager;
import com.meizu.aiservice.api.task.AlgorithmTaskClient;
import com.meizu.aiservice.api.task.AlgorithmToken;

import java.util.List;

/**
 * 系统算法池
 *
 */
public interface IAlgorithmPool extends IInterface {
    /**
     * Interface token: every Proxy call writes it first and Stub.onTransact checks it, so both
     * processes must use the same string; it is also the answer to an INTERFACE_TRANSACTION query.
     */
    String DESCRIPTOR = "com.meizu.aiservice.api.IAlgorithmPool";

    int checkResources(String pluginName) throws RemoteException;

    IDownloader getDownloader(Bundle config) throws RemoteException;

    IModelManager getModelManager(String algorithmPkg) throws RemoteException;

    String getProperties(String property) throws RemoteException;

    boolean setProperties(String property, String value) throws RemoteException;

    String getAlgorithmProperties(String algorithmPkg, String property) throws RemoteException;

    boolean setAlgorithmProperties(String algorithmPkg, String property, String value) throws RemoteException;

    void showCTADialog(IBoolCallback callback) throws RemoteException;

    boolean isDeviceSupported(String pluginName) throws RemoteException;

    List<AlgorithmAbilities> queryAlgorithm(Bundle queryCondition) throws RemoteException;

    boolean onBinderCall(String clientPkgName, int uid, int pid) throws RemoteException;

    /**
     * Returns a raw IBinder rather than a typed interface; the Proxy hands back whatever binder
     * the reply holds, which may be null.
     */
    IBinder loadAlgorithm(String algorithmPkg) throws RemoteException;

    IBinder loadAlgorithmWith(String algorithmPkg, Bundle extras) throws RemoteException;

    void releaseAlgorithm(String algorithmPkg, Bundle extras) throws RemoteException;

    /**
     * The token travels both ways: it is sent to the service, and the state the service writes
     * back is copied into the caller's own token object before this returns.
     */
    int callAlgorithm(AlgorithmToken token, String algorithmPkg, Bundle param, IBundleCallback callback)
            throws RemoteException;

    AlgorithmToken createTask(String pluginName) throws RemoteException;

    /**
     * As with callAlgorithm, the caller's token may be refilled from the reply, after the long
     * result has been read.
     */
    long submitTask(AlgorithmToken token, String callPkgName, Bundle taskParam, AlgorithmTaskClient client) throws RemoteException;

    boolean cancelTask(String pluginName, long taskId) throws RemoteException;

    /**
     * Inert implementation: each method does nothing and returns 0, false or null, and asBinder
     * returns null, so there is no binder behind it.
     */
    class Default implements IAlgorithmPool {

        @Override
        public int checkResources(String pluginName) throws RemoteException {
            return 0;
        }

        @Override
        public IDownloader getDownloader(Bundle config) throws RemoteException {
            return null;
        }

        @Override
        public IModelManager getModelManager(String algorithmPkg) throws RemoteException {
            return null;
        }

        @Override
        public String getProperties(String property) throws RemoteException {
            return null;
        }

        @Override
        public boolean setProperties(String property, String value) throws RemoteException {
            return false;
        }

        @Override
        public String getAlgorithmProperties(String algorithmPkg, String property) throws RemoteException {
            return null;
        }

        @Override
        public boolean setAlgorithmProperties(String algorithmPkg, String property, String value) throws RemoteException {
            return false;
        }

        @Override
        public void showCTADialog(IBoolCallback callback) throws RemoteException {

        }

        @Override
        public boolean isDeviceSupported(String pluginName) throws RemoteException {
            return false;
        }

        @Override
        public List<AlgorithmAbilities> queryAlgorithm(Bundle queryCondition) throws RemoteException {
            return null;
        }

        @Override
        public boolean onBinderCall(String clientPkgName, int uid, int pid) throws RemoteException {
            return false;
        }

        @Override
        public IBinder loadAlgorithm(String algorithmPkg) throws RemoteException {
            return null;
        }

        @Override
        public IBinder loadAlgorithmWith(String algorithmPkg, Bundle extras) throws RemoteException {
            return null;
        }

        @Override
        public void releaseAlgorithm(String algorithmPkg, Bundle extras) throws RemoteException {

        }

        @Override
        public int callAlgorithm(AlgorithmToken token, String algorithmPkg, Bundle param, IBundleCallback callback) throws RemoteException {
            return 0;
        }

        @Override
        public AlgorithmToken createTask(String callPkgName) throws RemoteException {
            return null;
        }

        @Override
        public long submitTask(AlgorithmToken token, String callPkgName, Bundle taskParam, AlgorithmTaskClient client) throws RemoteException {
            return 0;
        }

        @Override
        public boolean cancelTask(String pluginName, long taskId) throws RemoteException {
            return false;
        }

        @Override
        public IBinder asBinder() {
            return null;
        }
    }

    /**
     * Server-side base: a concrete subclass implements the interface methods, asBinder returns the
     * Stub itself, and onTransact turns each incoming parcel into a call on those methods.
     */
    abstract class Stub extends Binder implements IAlgorithmPool {
        /**
         * Proxy and Stub must agree on every code, since calls are matched by number and not by
         * name; renumbering one side alone sends a call to the wrong method. The codes start at 1,
         * IBinder.FIRST_CALL_TRANSACTION, so all of them fall in the range whose token is checked.
         */
        static final int TRANSACTION_checkResources = 1;
        static final int TRANSACTION_getDownloader = 2;
        static final int TRANSACTION_getModelManager = 3;
        static final int TRANSACTION_getProperties = 4;
        static final int TRANSACTION_setProperties = 5;
        static final int TRANSACTION_getAlgorithmProperties = 6;
        static final int TRANSACTION_setAlgorithmProperties = 7;
        static final int TRANSACTION_showCTADialog = 8;
        static final int TRANSACTION_isDeviceSupported = 9;
        static final int TRANSACTION_queryAlgorithm = 10;
        static final int TRANSACTION_loadAlgorithm = 11;
        static final int TRANSACTION_loadAlgorithmWith = 12;
        static final int TRANSACTION_releaseAlgorithm = 13;
        static final int TRANSACTION_callAlgorithm = 14;
        static final int TRANSACTION_createTask = 15;
        static final int TRANSACTION_submitTask = 16;
        static final int TRANSACTION_cancelTask = 17;
        /**
         * onBinderCall takes the last code, 18, although it is declared earlier in the interface;
         * the numbers follow this list, not the declaration order.
         */
        static final int TRANSACTION_onBinderCall = 18;

        public Stub() {
            // Registers this object under DESCRIPTOR so queryLocalInterface on it returns the
            // object, which lets asInterface skip marshalling for callers in the same process.
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * Null stays null, a matching local object is returned as is, and any other binder, such
         * as one from another process, is wrapped in a Proxy that marshals each call.
         */
        public static IAlgorithmPool asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            } else {
                IInterface iIn = obj.queryLocalInterface(DESCRIPTOR);
                // A local object registered under this descriptor that does not implement the
                // interface fails the instanceof test and is treated as remote.
                return (iIn != null && iIn instanceof IAlgorithmPool) ? (IAlgorithmPool) iIn : new Stub.Proxy(obj);
            }
        }

        public IBinder asBinder() {
            return this;
        }

        /**
         * Each case reads its arguments in exactly the order the matching Proxy method wrote them,
         * calls the implementation, then writes the status header and any result.
         */
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            // Only user call codes carry the interface token; system codes such as
            // INTERFACE_TRANSACTION arrive without one, so checking them would fail.
            // enforceInterface throws SecurityException when the token does not match.
            if (code >= FIRST_CALL_TRANSACTION && code <= LAST_CALL_TRANSACTION) {
                data.enforceInterface(DESCRIPTOR);
            }
            // Shared across cases: token by callAlgorithm and submitTask, binder by the two load
            // cases; each case assigns before use.
            AlgorithmToken token;
            IBinder binder;

            switch (code) {
                // Answers without reading data, so the other side can learn which interface this
                // binder serves.
                case INTERFACE_TRANSACTION: {
                    reply.writeString(DESCRIPTOR);
                    return true;
                }
                case TRANSACTION_checkResources: {
                    String pluginName = data.readString();
                    int result = this.checkResources(pluginName);
                    // writeNoException puts the header that the Proxy's readException consumes
                    // before it reads the result; writing the result first would shift every later
                    // read.
                    reply.writeNoException();
                    reply.writeInt(result);
                    return true;
                }
                case TRANSACTION_getDownloader: {
                    // A null Bundle arrives as a single 0 flag and reaches the implementation as
                    // null.
                    Bundle config = _Parcel.readParcelable(data, Bundle.CREATOR);
                    IDownloader downloader = this.getDownloader(config);
                    reply.writeNoException();
                    // Writes the returned object's binder, or a null binder when the
                    // implementation returns null.
                    reply.writeStrongInterface(downloader);
                    return true;
                }
                case TRANSACTION_getModelManager: {
                    String algorithmPkg = data.readString();
                    IModelManager result = this.getModelManager(algorithmPkg);
                    reply.writeNoException();
                    reply.writeStrongInterface(result);
                    return true;
                }
                case TRANSACTION_getProperties: {
                    String property = data.readString();
                    String result = this.getProperties(property);
                    reply.writeNoException();
                    reply.writeString(result);
                    return true;
                }
                case TRANSACTION_setProperties: {
                    String property = data.readString();
                    String value = data.readString();
                    boolean result = this.setProperties(property, value);
                    reply.writeNoException();
                    // Booleans cross as ints, 1 or 0; the Proxy treats any nonzero value as true.
                    reply.writeInt(result ? 1 : 0);
                    return true;
                }
                case TRANSACTION_getAlgorithmProperties: {
                    String algorithmPkg = data.readString();
                    String property = data.readString();
                    String result = this.getAlgorithmProperties(algorithmPkg, property);
                    reply.writeNoException();
                    reply.writeString(result);
                    return true;
                }
                case TRANSACTION_setAlgorithmProperties: {
                    String algorithmPkg = data.readString();
                    String property = data.readString();
                    String value = data.readString();
                    boolean result = this.setAlgorithmProperties(algorithmPkg, property, value);
                    reply.writeNoException();
                    reply.writeInt(result ? 1 : 0);
                    return true;
                }
                case TRANSACTION_showCTADialog: {
                    // The callback arrives as a binder and is wrapped so the implementation can
                    // call back into the client's process.
                    IBoolCallback callback = IBoolCallback.Stub.asInterface(data.readStrongBinder());
                    this.showCTADialog(callback);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_isDeviceSupported: {
                    String pluginName = data.readString();
                    boolean result = this.isDeviceSupported(pluginName);
                    reply.writeNoException();
                    reply.writeInt(result ? 1 : 0);
                    return true;
                }
                case TRANSACTION_queryAlgorithm: {
                    Bundle queryCondition = _Parcel.readParcelable(data, Bundle.CREATOR);
                    List<AlgorithmAbilities> result = this.queryAlgorithm(queryCondition);
                    reply.writeNoException();
                    // The list goes out as a count, or -1 for null, then a presence flag and body
                    // for each element; two abilities with the second null write 2, 1, the first
                    // body, 0. The return-value flag tells each element it is written as a result.
                    _Parcel.writeParcelableList(reply, result, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                    return true;
                }
                case TRANSACTION_loadAlgorithm: {
                    String algorithmPkg = data.readString();
                    binder = this.loadAlgorithm(algorithmPkg);
                    reply.writeNoException();
                    reply.writeStrongBinder(binder);
                    return true;
                }
                case TRANSACTION_loadAlgorithmWith: {
                    String algorithmPkg = data.readString();
                    Bundle extras = _Parcel.readParcelable(data, Bundle.CREATOR);
                    binder = this.loadAlgorithmWith(algorithmPkg, extras);
                    reply.writeNoException();
                    reply.writeStrongBinder(binder);
                    return true;
                }
                case TRANSACTION_releaseAlgorithm: {
                    String algorithmPkg = data.readString();
                    Bundle extras = _Parcel.readParcelable(data, Bundle.CREATOR);
                    this.releaseAlgorithm(algorithmPkg, extras);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_callAlgorithm: {
                    // The token read here is written back after the call, so changes the
                    // implementation makes to it reach the caller; a null token goes back as a
                    // single 0.
                    token = _Parcel.readParcelable(data, AlgorithmToken.CREATOR);
                    String algorithmPkg = data.readString();
                    Bundle param = _Parcel.readParcelable(data, Bundle.CREATOR);
                    IBundleCallback callback = IBundleCallback.Stub.asInterface(data.readStrongBinder());
                    int result = this.callAlgorithm(token, algorithmPkg, param, callback);
                    reply.writeNoException();
                    reply.writeInt(result);
                    // Written after the int result, the order in which the Proxy reads the result
                    // first and the token's flag second.
                    _Parcel.writeParcelable(reply, token, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                    return true;
                }
                case TRANSACTION_createTask: {
                    String pluginName = data.readString();
                    AlgorithmToken result = this.createTask(pluginName);
                    reply.writeNoException();
                    // A null token is sent as 0 and the Proxy turns it back into null.
                    _Parcel.writeParcelable(reply, result, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                    return true;
                }
                case TRANSACTION_submitTask: {
                    token = _Parcel.readParcelable(data, AlgorithmToken.CREATOR);
                    String callPkgName = data.readString();
                    Bundle taskParam = _Parcel.readParcelable(data, Bundle.CREATOR);
                    // The client binder is wrapped so the implementation can call into the
                    // submitting process.
                    AlgorithmTaskClient client = AlgorithmTaskClient.Stub.asInterface(data.readStrongBinder());
                    long result = this.submitTask(token, callPkgName, taskParam, client);
                    reply.writeNoException();
                    // The long result comes before the token, matching the Proxy's read order.
                    reply.writeLong(result);
                    _Parcel.writeParcelable(reply, token, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                    return true;
                }
                case TRANSACTION_cancelTask: {
                    String pluginName = data.readString();
                    // Read as a long to match the Proxy's writeLong; a narrower read would
                    // misalign the parcel.
                    long taskId = data.readLong();
                    boolean result = this.cancelTask(pluginName, taskId);
                    reply.writeNoException();
                    reply.writeInt(result ? 1 : 0);
                    return true;
                }
                case TRANSACTION_onBinderCall: {
                    String clientPkgName = data.readString();
                    // uid and pid are the ints the caller wrote, read after the package name.
                    int uid = data.readInt();
                    int pid = data.readInt();
                    boolean result = this.onBinderCall(clientPkgName, uid, pid);
                    reply.writeNoException();
                    reply.writeInt(result ? 1 : 0);
                    return true;
                }
            }

            // Binder's default handles the remaining system codes and returns false for codes it
            // does not know.
            return super.onTransact(code, data, reply, flags);
        }

        /**
         * Client side: each method packs its arguments into a fresh Parcel, makes a blocking
         * transact and unpacks the reply.
         */
        public static class Proxy implements IAlgorithmPool {
            /**
             * Remote service binder; every call goes through it, and asBinder returns it so the
             * Proxy can be passed on to another process.
             */
            private IBinder mRemote;

            public Proxy(IBinder remote) {
                this.mRemote = remote;
            }

            public IBinder asBinder() {
                return this.mRemote;
            }
            /**
             * Not declared by IAlgorithmPool; reports the same descriptor every call is stamped
             * with.
             */
            public String getInterfaceDescriptor() {
                return DESCRIPTOR;
            }

            @Override
            public int checkResources(String pluginName) throws RemoteException {
                // Both parcels come from Android's pool and go back in the finally block even when
                // transact or readException throws, so a failed call does not leak them.
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                int _result;

                try {
                    // The token goes first because Stub.onTransact checks it before reading any
                    // argument.
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(pluginName);
                    // Flags 0 makes this a two-way call: the thread waits until the service has
                    // filled _reply.
                    this.mRemote.transact(TRANSACTION_checkResources, _data, _reply, 0);
                    // Rethrows an exception the service reported, so a failure surfaces here
                    // instead of as a misread result.
                    _reply.readException();
                    _result = _reply.readInt();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }

                return _result;
            }

            @Override
            public IDownloader getDownloader(Bundle config) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                IDownloader _result;

                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // config may be null; the helper then writes a 0 flag instead of the Bundle.
                    _Parcel.writeParcelable(_data, config, 0);
                    this.mRemote.transact(TRANSACTION_getDownloader, _data, _reply, 0);
                    _reply.readException();
                    // The reply holds the downloader as a binder, wrapped here into a usable
                    // IDownloader.
                    _result = IDownloader.Stub.asInterface(_reply.readStrongBinder());
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }

                return _result;
            }

            @Override
            public IModelManager getModelManager(String algorithmPkg) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                IModelManager _result;

                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(algorithmPkg);
                    this.mRemote.transact(TRANSACTION_getModelManager, _data, _reply, 0);
                    _reply.readException();
                    _result = IModelManager.Stub.asInterface(_reply.readStrongBinder());
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }

                return _result;
            }

            @Override
            public String getProperties(String property) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                String _result;

                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(property);
                    this.mRemote.transact(TRANSACTION_getProperties, _data, _reply, 0);
                    _reply.readException();
                    _result = _reply.readString();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }

                return _result;
            }

            @Override
            public boolean setProperties(String property, String value) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                boolean _result;

                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(property);
                    _data.writeString(value);
                    this.mRemote.transact(TRANSACTION_setProperties, _data, _reply, 0);
                    _reply.readException();
                    // Any nonzero int counts as true, matching the 1 or 0 the Stub writes.
                    _result = 0 != _reply.readInt();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }

                return _result;
            }

            @Override
            public String getAlgorithmProperties(String algorithmPkg, String property) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                String _result;

                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(algorithmPkg);
                    _data.writeString(property);
                    this.mRemote.transact(TRANSACTION_getAlgorithmProperties, _data, _reply, 0);
                    _reply.readException();
                    _result = _reply.readString();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }

                return _result;
            }

            @Override
            public boolean setAlgorithmProperties(String algorithmPkg, String property, String value) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                boolean _result;

                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(algorithmPkg);
                    _data.writeString(property);
                    _data.writeString(value);
                    this.mRemote.transact(TRANSACTION_setAlgorithmProperties, _data, _reply, 0);
                    _reply.readException();
                    _result = 0 != _reply.readInt();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }

                return _result;
            }

            @Override
            public void showCTADialog(IBoolCallback callback) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();

                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // The callback is sent as its binder, so the service calls back into this
                    // process through it.
                    _data.writeStrongInterface(callback);
                    this.mRemote.transact(TRANSACTION_showCTADialog, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }

            }

            @Override
            public boolean isDeviceSupported(String pluginName) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                boolean _result;

                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(pluginName);
                    this.mRemote.transact(TRANSACTION_isDeviceSupported, _data, _reply, 0);
                    _reply.readException();
                    _result = 0 != _reply.readInt();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }

                return _result;
            }

            @Override
            public List<AlgorithmAbilities> queryAlgorithm(Bundle queryCondition) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                List<AlgorithmAbilities> _result;

                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _Parcel.writeParcelable(_data, queryCondition, 0);
                    this.mRemote.transact(TRANSACTION_queryAlgorithm, _data, _reply, 0);
                    _reply.readException();
                    // Reads the count and per-element flags the Stub wrote; a count of -1 gives
                    // null, not an empty list.
                    _result = _reply.createTypedArrayList(AlgorithmAbilities.CREATOR);
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }

                return _result;
            }

            @Override
            public boolean onBinderCall(String clientPkgName, int uid, int pid) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                boolean _result;

                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(clientPkgName);
                    // uid before pid, the order the Stub reads them.
                    _data.writeInt(uid);
                    _data.writeInt(pid);
                    this.mRemote.transact(TRANSACTION_onBinderCall, _data, _reply, 0);
                    _reply.readException();
                    _result = 0 != _reply.readInt();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }

                return _result;
            }

            @Override
            public IBinder loadAlgorithm(String algorithmPkg) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                IBinder _result;

                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(algorithmPkg);
                    this.mRemote.transact(TRANSACTION_loadAlgorithm, _data, _reply, 0);
                    _reply.readException();
                    // May be null when the service returned no binder.
                    _result = _reply.readStrongBinder();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }

                return _result;
            }

            @Override
            public IBinder loadAlgorithmWith(String algorithmPkg, Bundle extras) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                IBinder _result;

                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(algorithmPkg);
                    _Parcel.writeParcelable(_data, extras, 0);
                    this.mRemote.transact(TRANSACTION_loadAlgorithmWith, _data, _reply, 0);
                    _reply.readException();
                    _result = _reply.readStrongBinder();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }

                return _result;
            }

            @Override
            public void releaseAlgorithm(String algorithmPkg, Bundle extras) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();

                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(algorithmPkg);
                    _Parcel.writeParcelable(_data, extras, 0);
                    this.mRemote.transact(TRANSACTION_releaseAlgorithm, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }

            }

            @Override
            public int callAlgorithm(AlgorithmToken token, String algorithmPkg, Bundle param, IBundleCallback callback) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                int _result;

                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // Sent with a presence flag, so a null token reaches the Stub as null.
                    _Parcel.writeParcelable(_data, token, 0);
                    _data.writeString(algorithmPkg);
                    _Parcel.writeParcelable(_data, param, 0);
                    _data.writeStrongInterface(callback);
                    this.mRemote.transact(TRANSACTION_callAlgorithm, _data, _reply, 0);
                    _reply.readException();
                    _result = _reply.readInt();
                    // The Stub writes a flag before the returned token; when it is nonzero the
                    // caller's own token is refilled in place, so the caller sees the service's
                    // changes through the object it passed.
                    if (_reply.readInt() != 0) {
                        token.readFromParcel(_reply);
                    }
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }

                return _result;
            }

            @Override
            public AlgorithmToken createTask(String callPkgName) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                AlgorithmToken _result;

                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(callPkgName);
                    this.mRemote.transact(TRANSACTION_createTask, _data, _reply, 0);
                    _reply.readException();
                    // A 0 flag in the reply yields null rather than a token.
                    _result = _Parcel.readParcelable(_reply, AlgorithmToken.CREATOR);
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }

                return _result;
            }

            @Override
            public long submitTask(AlgorithmToken token, String callPkgName, Bundle taskParam, AlgorithmTaskClient client) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                long _result;

                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _Parcel.writeParcelable(_data, token, 0);
                    _data.writeString(callPkgName);
                    _Parcel.writeParcelable(_data, taskParam, 0);
                    _data.writeStrongInterface(client);
                    this.mRemote.transact(TRANSACTION_submitTask, _data, _reply, 0);
                    _reply.readException();
                    _result = _reply.readLong();
                    // Same write-back as callAlgorithm: the caller's token is refilled in place
                    // when the flag is nonzero.
                    if (_reply.readInt() != 0) {
                        token.readFromParcel(_reply);
                    }
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }

                return _result;
            }

            @Override
            public boolean cancelTask(String pluginName, long taskId) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                boolean _result;

                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(pluginName);
                    // Written as a long, the width the Stub reads.
                    _data.writeLong(taskId);
                    this.mRemote.transact(TRANSACTION_cancelTask, _data, _reply, 0);
                    _reply.readException();
                    _result = 0 != _reply.readInt();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }

                return _result;
            }
        }
    }

    /**
     * Encoding helpers shared by Stub and Proxy, so a nullable parcelable is always a presence int
     * and its body, and a list a length int and such entries.
     */
    class _Parcel {
        /**
         * Reads the presence flag: 0 means null and nothing more is read; any other value hands
         * the following bytes to the creator.
         */
        private static <T> T readTypedObject(Parcel p, Parcelable.Creator<T> c) {
            return p.readInt() != 0 ? c.createFromParcel(p) : null;
        }

        /**
         * -1 marks a null list, apart from 0 for an empty one; each entry then gets its own
         * presence flag, so null elements survive the trip.
         */
        private static <T extends Parcelable> void writeTypedList(Parcel p, List<T> l, int n) {
            if (l == null) {
                p.writeInt(-1);
            } else {
                int size = l.size();
                p.writeInt(size);

                for (int i = 0; i < size; ++i) {
                    writeTypedObject(p, l.get(i), n);
                }

            }
        }

        /**
         * Writes 1 and the body, or just 0 for null, the layout readTypedObject expects.
         */
        private static <T extends Parcelable> void writeTypedObject(Parcel p, T v, int n) {
            if (v != null) {
                p.writeInt(1);
                v.writeToParcel(p, n);
            } else {
                p.writeInt(0);
            }
        }

        /**
         * The raw cast lets a list without the Parcelable bound reach writeTypedList; its elements
         * must still be Parcelable at run time.
         */
        public static <T> void writeParcelableList(Parcel out, List<T> list, int flags) {
            writeTypedList(out, (List) list, flags);
        }

        /**
         * Public names for the private typed helpers; the flags reach writeToParcel unchanged.
         */
        public static <T extends Parcelable> void writeParcelable(Parcel out, T parcelable, int flags) {
            writeTypedObject(out, parcelable, flags);
        }

        public static <T> T readParcelable(Parcel in, Parcelable.Creator<T> creator) {
            return readTypedObject(in, creator);
        }
    }
}
