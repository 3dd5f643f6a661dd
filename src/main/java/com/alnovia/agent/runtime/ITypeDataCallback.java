/*
 * Defines a one-method Binder callback that delivers a TypeDataBean, or null, across processes.
 * Proxy.onReply writes the interface token, a 1 or 0 presence flag and, when the bean is present,
 * the bean's own fields. Stub.onTransact reads them in the same order, rebuilds the bean through
 * TypeDataBean.CREATOR and passes it to the abstract onReply. Default is a no-op implementation
 * that can be installed as the fallback used when a transaction is not handled.
 */
package com.alnovia.agent.runtime;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface ITypeDataCallback extends IInterface
{
    void onReply(TypeDataBean typeDataBean) throws RemoteException;

    abstract class Stub extends Binder implements ITypeDataCallback
    {
        private static final String DESCRIPTOR = "com.alnovia.agent.runtime.ITypeDataCallback";
        /**
         * This is the only method code. Proxy and Stub must agree on it.
         */
        static final int TRANSACTION_onReply = 1;

        public Stub() {
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * A null binder returns null, an in-process object is returned directly, and any other
         * binder is wrapped in a Proxy.
         */
        public static ITypeDataCallback asInterface(final IBinder binder) {
            if (binder == null) {
                return null;
            }
            final IInterface localInterface = binder.queryLocalInterface(DESCRIPTOR);
            if (localInterface != null && localInterface instanceof ITypeDataCallback) {
                return (ITypeDataCallback)localInterface;
            }
            return new Proxy(binder);
        }

        /**
         * The fallback can be set only once. A later call throws even with a null argument, and a
         * first call with null returns false.
         */
        public static boolean setDefaultImpl(final ITypeDataCallback defaultImpl) {
            if (Proxy.sDefaultImpl != null) {
                throw new IllegalStateException("setDefaultImpl() called twice");
            }
            if (defaultImpl != null) {
                Proxy.sDefaultImpl = defaultImpl;
                return true;
            }
            return false;
        }

        public static ITypeDataCallback getDefaultImpl() {
            return Proxy.sDefaultImpl;
        }

        public IBinder asBinder() {
            return this;
        }

        public boolean onTransact(final int code, final Parcel data, final Parcel reply, final int flags) throws RemoteException {
            if (code == TRANSACTION_onReply) {
                data.enforceInterface(DESCRIPTOR);
                TypeDataBean typeDataBean;
                // The leading int says whether a bean follows. For example, 0 gives a null bean
                // and CREATOR is never called, so a null reply survives the trip.
                if (data.readInt() != 0) {
                    typeDataBean = TypeDataBean.CREATOR.createFromParcel(data);
                }
                else {
                    typeDataBean = null;
                }
                this.onReply(typeDataBean);
                reply.writeNoException();
                return true;
            }
            // Codes other than onReply and INTERFACE_TRANSACTION go to Binder's own onTransact.
            if (code != IBinder.INTERFACE_TRANSACTION) {
                return super.onTransact(code, data, reply, flags);
            }
            reply.writeString(DESCRIPTOR);
            return true;
        }

        public static class Proxy implements ITypeDataCallback
        {
            /**
             * This fallback is shared by all Proxy instances and is used only when transact
             * returns false.
             */
            public static ITypeDataCallback sDefaultImpl;
            private IBinder mRemote;

            public Proxy(final IBinder mRemote) {
                this.mRemote = mRemote;
            }

            public IBinder asBinder() {
                return this.mRemote;
            }

            public String getInterfaceDescriptor() {
                return DESCRIPTOR;
            }

            @Override
            public void onReply(final TypeDataBean typeDataBean) throws RemoteException {
                final Parcel data = Parcel.obtain();
                final Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // The flag must come before the bean's fields, because Stub reads the int
                    // first to decide whether to unparcel.
                    if (typeDataBean != null) {
                        data.writeInt(1);
                        typeDataBean.writeToParcel(data, 0);
                    }
                    else {
                        data.writeInt(0);
                    }
                    // The same bean object, not a copy read from a parcel, is passed to the
                    // fallback.
                    if (!this.mRemote.transact(Stub.TRANSACTION_onReply, data, reply, 0) && Stub.getDefaultImpl() != null) {
                        Stub.getDefaultImpl().onReply(typeDataBean);
                        return;
                    }
                    reply.readException();
                }
                finally {
                    // Recycling in finally frees both parcels on every exit path, including the
                    // fallback return.
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }

    /**
     * This no-op callback ignores each reply, and asBinder returns null.
     */
    public static class Default implements ITypeDataCallback
    {
        public void onReply(final TypeDataBean typeDataBean) throws RemoteException {
        }

        public IBinder asBinder() {
            return null;
        }
    }
}
