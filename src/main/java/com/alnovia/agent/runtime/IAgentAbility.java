/*
 * Gives one plugin ability a Binder identity and nothing more. Stub tags a local object with the
 * descriptor. asInterface returns that same object inside its own process and wraps any other
 * binder in Proxy. The only transaction either side understands is the descriptor query.
 */
package com.alnovia.agent.runtime;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Handle of one ability of an agent plugin, returned by IAgentPlugin.getAbilityHandle; it carries
 * no calls of its own.
 */
public interface IAgentAbility extends IInterface
{
    abstract class Stub extends Binder implements IAgentAbility
    {
        /**
         * Both ends rest on this string: queryLocalInterface matches on it and the
         * INTERFACE_TRANSACTION reply carries it, so it must be identical in every process.
         */
        private static final String DESCRIPTOR = "com.alnovia.agent.runtime.IAgentAbility";

        public Stub() {
            this.attachInterface(this, DESCRIPTOR);
        }

        public static IAgentAbility asInterface(final IBinder binder) {
            if (binder == null) {
                return null;
            }
            final IInterface localInterface = binder.queryLocalInterface(DESCRIPTOR);
            if (localInterface != null && localInterface instanceof IAgentAbility) {
                return (IAgentAbility)localInterface;
            }
            // Any binder that is not a local IAgentAbility, such as one from another process, is
            // wrapped as it is; no call reaches the remote side here.
            return new Proxy(binder);
        }

        public IBinder asBinder() {
            return this;
        }

        public boolean onTransact(final int code, final Parcel data, final Parcel reply, final int flags) throws RemoteException {
            if (code != IBinder.INTERFACE_TRANSACTION) {
                return super.onTransact(code, data, reply, flags);
            }
            reply.writeString(DESCRIPTOR);
            return true;
        }

        public static class Proxy implements IAgentAbility
        {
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
        }
    }
}
