/*
 * Defines a Binder IPC contract for a plugin that can be registered, unregistered, asked whether
 * it is registered, and asked for its abilities, either one by name as an IAgentAbility binder or
 * all of them as an AbilityInfo array. Stub is the receiving side: onTransact matches the
 * transaction code, checks the interface token, calls the abstract method and writes the result
 * into the reply. Proxy is the calling side: each method writes the token and arguments, calls
 * transact with the same code, and reads the reply in the order Stub wrote it. Both sides depend
 * on the same descriptor string and code numbers.
 */
package com.alnovia.agent.runtime;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Every method can throw RemoteException, because a call through Proxy crosses a process boundary
 * and the remote side can fail or die.
 */
public interface IAgentPlugin extends IInterface
{
    void register() throws RemoteException;

    void unRegister() throws RemoteException;

    boolean isRegister() throws RemoteException;

    IAgentAbility getAbilityHandle(String abilityName) throws RemoteException;

    AbilityInfo[] getAllAbility() throws RemoteException;

    abstract class Stub extends Binder implements IAgentPlugin
    {
        /**
         * Proxy writes this string as the interface token and Stub checks it with
         * enforceInterface. It is also the answer to INTERFACE_TRANSACTION, so both ends must use
         * exactly the same text.
         */
        private static final String DESCRIPTOR = "com.alnovia.agent.runtime.IAgentPlugin";
        /**
         * These numbers are the wire identifiers for the five methods. Stub and Proxy must use the
         * same values, so renumbering one side alone sends calls to the wrong method.
         */
        static final int TRANSACTION_register = 1;
        static final int TRANSACTION_unRegister = 2;
        static final int TRANSACTION_isRegister = 3;
        static final int TRANSACTION_getAbilityHandle = 4;
        static final int TRANSACTION_getAllAbility = 5;

        public Stub() {
            // Attaching under DESCRIPTOR lets queryLocalInterface in asInterface return this
            // object directly when the caller is in the same process.
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * A null binder gives null. A binder in the same process gives back the local object, so
         * calls skip parceling. Any other binder is wrapped in a new Proxy.
         */
        public static IAgentPlugin asInterface(final IBinder binder) {
            if (binder == null) {
                return null;
            }
            final IInterface localInterface = binder.queryLocalInterface(DESCRIPTOR);
            if (localInterface != null && localInterface instanceof IAgentPlugin) {
                return (IAgentPlugin)localInterface;
            }
            return new Proxy(binder);
        }

        /**
         * Only one fallback can be installed. Once one is set, a second call throws even when its
         * argument is null. Passing null first returns false and leaves the slot empty.
         */
        public static boolean setDefaultImpl(final IAgentPlugin defaultImpl) {
            if (Proxy.sDefaultImpl != null) {
                throw new IllegalStateException("setDefaultImpl() called twice");
            }
            if (defaultImpl != null) {
                Proxy.sDefaultImpl = defaultImpl;
                return true;
            }
            return false;
        }

        public static IAgentPlugin getDefaultImpl() {
            return Proxy.sDefaultImpl;
        }

        public IBinder asBinder() {
            return this;
        }

        /**
         * Each handler checks the token first, then calls the method, then writes writeNoException
         * before any result. Proxy depends on that order when it calls readException and then
         * reads the value.
         */
        public boolean onTransact(final int code, final Parcel data, final Parcel reply, final int flags) throws RemoteException {
            if (code != TRANSACTION_register) {
                if (code != TRANSACTION_unRegister) {
                    if (code != TRANSACTION_isRegister) {
                        if (code != TRANSACTION_getAbilityHandle) {
                            if (code != TRANSACTION_getAllAbility) {
                                if (code != IBinder.INTERFACE_TRANSACTION) {
                                    return super.onTransact(code, data, reply, flags);
                                }
                                reply.writeString(DESCRIPTOR);
                                return true;
                            }
                            else {
                                data.enforceInterface(DESCRIPTOR);
                                final AbilityInfo[] allAbility = this.getAllAbility();
                                reply.writeNoException();
                                // Flag 1 is Parcelable.PARCELABLE_WRITE_RETURN_VALUE, which marks
                                // the array as a return value, and Proxy reads it back with
                                // createTypedArray.
                                reply.writeTypedArray(allAbility, 1);
                                return true;
                            }
                        }
                        else {
                            data.enforceInterface(DESCRIPTOR);
                            final IAgentAbility abilityHandle = this.getAbilityHandle(data.readString());
                            reply.writeNoException();
                            IBinder binder;
                            // A null ability is sent as a null binder, and on the calling side
                            // asInterface turns it back into null.
                            if (abilityHandle != null) {
                                binder = abilityHandle.asBinder();
                            }
                            else {
                                binder = null;
                            }
                            reply.writeStrongBinder(binder);
                            return true;
                        }
                    }
                    else {
                        data.enforceInterface(DESCRIPTOR);
                        final boolean registered = this.isRegister();
                        reply.writeNoException();
                        // The boolean is sent as an int. For example, true is written as 1, and
                        // Proxy treats any nonzero value as true.
                        reply.writeInt(registered ? 1 : 0);
                        return true;
                    }
                }
                else {
                    data.enforceInterface(DESCRIPTOR);
                    this.unRegister();
                    reply.writeNoException();
                    return true;
                }
            }
            else {
                data.enforceInterface(DESCRIPTOR);
                this.register();
                reply.writeNoException();
                return true;
            }
        }

        public static class Proxy implements IAgentPlugin
        {
            /**
             * This fallback is static, so all Proxy instances share it. It is used only when
             * transact returns false, meaning the remote did not handle the code.
             */
            public static IAgentPlugin sDefaultImpl;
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
            public void register() throws RemoteException {
                final Parcel data = Parcel.obtain();
                final Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // When transact returns true, readException rethrows any exception the remote
                    // wrote. When transact returns false and no fallback is set, the code also
                    // reaches readException.
                    if (!this.mRemote.transact(Stub.TRANSACTION_register, data, reply, 0) && Stub.getDefaultImpl() != null) {
                        Stub.getDefaultImpl().register();
                        return;
                    }
                    reply.readException();
                }
                finally {
                    // Recycling in finally returns both parcels to the pool on every path,
                    // including the early return through the fallback and any thrown exception.
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void unRegister() throws RemoteException {
                final Parcel data = Parcel.obtain();
                final Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    if (!this.mRemote.transact(Stub.TRANSACTION_unRegister, data, reply, 0) && Stub.getDefaultImpl() != null) {
                        Stub.getDefaultImpl().unRegister();
                        return;
                    }
                    reply.readException();
                }
                finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public boolean isRegister() throws RemoteException {
                final Parcel data = Parcel.obtain();
                final Parcel reply = Parcel.obtain();
                boolean result = false;
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    if (!this.mRemote.transact(Stub.TRANSACTION_isRegister, data, reply, 0) && Stub.getDefaultImpl() != null) {
                        return Stub.getDefaultImpl().isRegister();
                    }
                    reply.readException();
                    if (reply.readInt() != 0) {
                        result = true;
                    }
                    return result;
                }
                finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public IAgentAbility getAbilityHandle(String abilityName) throws RemoteException {
                final Parcel data = Parcel.obtain();
                final Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(abilityName);
                    // This is the same fallback rule written the other way round: the reply is
                    // read when the remote handled the call or when no fallback exists.
                    if (this.mRemote.transact(Stub.TRANSACTION_getAbilityHandle, data, reply, 0) || Stub.getDefaultImpl() == null) {
                        reply.readException();
                        return IAgentAbility.Stub.asInterface(reply.readStrongBinder());
                    }
                    return Stub.getDefaultImpl().getAbilityHandle(abilityName);
                }
                finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public AbilityInfo[] getAllAbility() throws RemoteException {
                final Parcel data = Parcel.obtain();
                final Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    if (!this.mRemote.transact(Stub.TRANSACTION_getAllAbility, data, reply, 0) && Stub.getDefaultImpl() != null) {
                        return Stub.getDefaultImpl().getAllAbility();
                    }
                    reply.readException();
                    // The array is rebuilt with AbilityInfo.CREATOR, in the same element order
                    // Stub wrote it.
                    return reply.createTypedArray(AbilityInfo.CREATOR);
                }
                finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }

    /**
     * A no-op implementation. Register calls do nothing, queries return false or null, and
     * asBinder returns null. It is suitable as the fallback passed to setDefaultImpl.
     */
    public static class Default implements IAgentPlugin
    {
        public void register() throws RemoteException {
        }

        public void unRegister() throws RemoteException {
        }

        public boolean isRegister() throws RemoteException {
            return false;
        }

        public IAgentAbility getAbilityHandle(final String abilityName) throws RemoteException {
            return null;
        }

        public AbilityInfo[] getAllAbility() throws RemoteException {
            return null;
        }

        public IBinder asBinder() {
            return null;
        }
    }
}
