/*
 * Lets a client's callback object travel across Binder as an opaque handle. Stub tags the local
 * object with the descriptor. asInterface returns it directly when the binder lives in this
 * process and otherwise wraps it in Proxy, which only reports the binder and the descriptor.
 */
package com.alnovia.agent.runtime;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Callback handle that a client hands to the agent service with its requests; it carries no calls
 * of its own.
 */
public interface IAgentCallback extends IInterface
{
    abstract class Stub extends Binder implements IAgentCallback
    {
        private static final String DESCRIPTOR = "com.alnovia.agent.runtime.IAgentCallback";

        public Stub() {
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * A null binder gives null, so a request that came without a callback sees it as absent
         * rather than as a proxy.
         */
        public static IAgentCallback asInterface(final IBinder binder) {
            if (binder == null) {
                return null;
            }
            final IInterface localInterface = binder.queryLocalInterface(DESCRIPTOR);
            if (localInterface != null && localInterface instanceof IAgentCallback) {
                return (IAgentCallback)localInterface;
            }
            return new Proxy(binder);
        }

        public IBinder asBinder() {
            return this;
        }

        /**
         * Only the descriptor query is answered here; every other code goes to Binder's default
         * handling, since the interface declares no calls.
         */
        public boolean onTransact(final int code, final Parcel data, final Parcel reply, final int flags) throws RemoteException {
            if (code != IBinder.INTERFACE_TRANSACTION) {
                return super.onTransact(code, data, reply, flags);
            }
            reply.writeString(DESCRIPTOR);
            return true;
        }

        public static class Proxy implements IAgentCallback
        {
            private IBinder mRemote;

            public Proxy(final IBinder mRemote) {
                this.mRemote = mRemote;
            }

            public IBinder asBinder() {
                return this.mRemote;
            }

            /**
             * Answered from the constant, without a transaction to the remote binder.
             */
            public String getInterfaceDescriptor() {
                return DESCRIPTOR;
            }
        }
    }
}
