/*
 * Defines a Binder interface for managing agents across processes, with a Stub that decodes
 * incoming transactions and a Proxy that encodes calls into them. A client turns an IBinder into
 * an IAgentManagerService through Stub.asInterface, which hands back the local object when the
 * service lives in the same process and a Proxy otherwise. Each Proxy method writes the interface
 * token, then its arguments in a fixed order, sends them under a numbered transaction code and
 * reads back an exception status and any return value. Stub.onTransact reads the same items in the
 * same order and calls the matching method on the concrete subclass. Most operations return
 * nothing and pass an IAgentCallback or ITypeDataCallback binder along with their arguments. A
 * process-wide fallback, settable once, takes over a Proxy call when the remote side does not
 * handle its transaction code.
 */
package com.alnovia.agent.runtime;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.RemoteException;

/**
 * Every method may throw RemoteException, which a Proxy raises when the binder call fails or when
 * readException rethrows an error reported by the service. Only openAgentSession,
 * getLocalAgentInfo and getLastConversationId hand a value back directly; the rest are void.
 */
public interface IAgentManagerService extends IInterface {

    /**
     * Across processes the session travels as a binder that the Proxy wraps with
     * IAgentSession.Stub.asInterface; a null session travels as a null binder and comes back null.
     */
    IAgentSession openAgentSession(SessionOption option, IAgentCallback callback) throws RemoteException;


    /**
     * 安装智能体
     */
    void installAgent(AgentInfoOption infoOption, IAgentCallback callback) throws RemoteException;


    /**
     * 删除智能体
     */
    void unInstallAgent(AgentInfoOption infoOption) throws RemoteException;

    /**
     * 更新智能体
     */
    void updateAgentInfo(AgentInfo agentInfo) throws RemoteException;

    /**
     * 获取本地智能体详情
     */
    AgentInfo getLocalAgentInfo(AgentInfoOption option) throws RemoteException;

    /**
     * Takes only the builder option and no callback, so across processes the only feedback the
     * caller gets is the exception status read by readException.
     */
    void createAgent(AgentBuilderOption option) throws RemoteException;

    /**
     * Sends the option together with a callback binder and returns nothing directly.
     */
    void rquestOriginalAgentInfo(AgentInfoOption option, IAgentCallback callback) throws RemoteException;

    /**
     * 清空历史记录
     */
    void clearChatHistory(AgentInfoOption option, IAgentCallback callback) throws RemoteException;

    /**
     * 删除已安装智能体
     */
    void deleteInstallAgent(String userId, int save, String[] array, IAgentCallback callback) throws RemoteException;

    /**
     * 清空上下文
     */
    void clearChatContext(AgentInfoOption option, IAgentCallback callback) throws RemoteException;

    /**
     * 获取最后一次conversationId
     */
    String getLastConversationId(AgentInfoOption option) throws RemoteException;


    /**
     * Unlike getLocalAgentInfo, which returns an AgentInfo in the reply, this variant is void and
     * passes a callback binder instead.
     */
    void getAgentInfo(AgentInfoOption option, IAgentCallback callback) throws RemoteException;

    /**
     * Same wire layout as getAgentInfo: presence marker, optional option, then the callback
     * binder.
     */
    void addAgent(AgentInfoOption option, IAgentCallback callback) throws RemoteException;

    /**
     * Despite its yes/no name this returns void; the Proxy waits only for the exception status, so
     * no answer comes back in the reply.
     */
    void isAgentAdded(AgentInfoOption option, IAgentCallback callback) throws RemoteException;

    /**
     * The one method built on TypeDataBean and ITypeDataCallback rather than AgentInfoOption and
     * IAgentCallback.
     */
    void requestByType(TypeDataBean bean, ITypeDataCallback iTypeDataCallback) throws RemoteException;


    /**
     * Uses the option-plus-callback layout shared by most methods here.
     */
    void offAgent(AgentInfoOption option, IAgentCallback callback) throws RemoteException;

    void builderAgentCheck(AgentInfoOption option, IAgentCallback callback) throws RemoteException;

    /**
     * Same option-plus-callback layout as clearChatHistory, under its own transaction code.
     */
    void clearChatHistoryByUid(AgentInfoOption option, IAgentCallback callback) throws RemoteException;

    /**
     * The string goes on the wire before the bean's presence marker, an order both Stub and Proxy
     * must keep.
     */
    void uploadFile(String param, UpFileBean upFileBean, IAgentCallback callback) throws RemoteException;



    /**
     * Server-side base class: a concrete service extends it and implements the interface methods.
     * Incoming transactions arrive in onTransact, which decodes the arguments and calls those
     * methods.
     */
    abstract class Stub extends Binder implements IAgentManagerService {
        /**
         * Written first by every Proxy call as the interface token, checked by enforceInterface in
         * each case of onTransact, and used as the key for queryLocalInterface; all three must see
         * the same string.
         */
        private static final String DESCRIPTOR = "com.alnovia.agent.runtime.IAgentManagerService";
        /**
         * Codes shared by Stub and Proxy. A Proxy sends one with each call and onTransact switches
         * on it. They run from 1 to 19 with no gaps, so a client and a service built with
         * different numberings would invoke the wrong method.
         */
        static final int TRANSACTION_addAgent = 13;
        static final int TRANSACTION_builderAgentCheck = 17;
        static final int TRANSACTION_clearChatContext = 10;
        static final int TRANSACTION_clearChatHistory = 8;
        static final int TRANSACTION_clearChatHistoryByUid = 18;
        static final int TRANSACTION_createAgent = 6;
        static final int TRANSACTION_deleteInstallAgent = 9;
        static final int TRANSACTION_getAgentInfo = 12;
        static final int TRANSACTION_getLastConversationId = 11;
        static final int TRANSACTION_getLocalAgentInfo = 5;
        static final int TRANSACTION_installAgent = 2;
        static final int TRANSACTION_isAgentAdded = 14;
        static final int TRANSACTION_offAgent = 16;
        static final int TRANSACTION_openAgentSession = 1;
        static final int TRANSACTION_requestByType = 15;
        static final int TRANSACTION_rquestOriginalAgentInfo = 7;
        static final int TRANSACTION_unInstallAgent = 3;
        static final int TRANSACTION_updateAgentInfo = 4;

        /**
         * Continues the sequence after 18; changing any existing code would break callers built
         * against the current numbering.
         */
        static final int TRANSACTION_uploadFile = 19;

        /**
         * Registering this object under DESCRIPTOR lets queryLocalInterface find it, which is how
         * asInterface skips marshalling for callers in the same process.
         */
        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * Returns null for a null binder, the binder's own local object when that object
         * implements this interface, and a new Proxy otherwise.
         */
        public static IAgentManagerService asInterface(IBinder iBinder) {
            if (iBinder == null) {
                return null;
            }
            IInterface queryLocalInterface = iBinder.queryLocalInterface(DESCRIPTOR);
            // The instanceof check covers a local object registered under the same descriptor that
            // does not implement this interface; such a binder still gets a Proxy.
            if (queryLocalInterface == null || !(queryLocalInterface instanceof IAgentManagerService)) {
                return new Proxy(iBinder);
            }
            return (IAgentManagerService) queryLocalInterface;
        }

        /**
         * Returns the fallback stored in Proxy.sDefaultImpl, or null when none has been set.
         */
        public static IAgentManagerService getDefaultImpl() {
            return Proxy.sDefaultImpl;
        }

        /**
         * Sets the fallback at most once per process. A second call while one is stored throws
         * IllegalStateException; passing null returns false and leaves the slot empty, so a later
         * call can still succeed.
         */
        public static boolean setDefaultImpl(IAgentManagerService iBinder) {
            if (Proxy.sDefaultImpl != null) {
                throw new IllegalStateException("setDefaultImpl() called twice");
            } else if (iBinder != null) {
                Proxy.sDefaultImpl = iBinder;
                return true;
            } else {
                return false;
            }
        }

        /**
         * In-process callers get this very object back as the binder, matching what
         * attachInterface registered.
         */
        public IBinder asBinder() {
            return this;
        }

        /**
         * Decodes one incoming call. Returning true tells the framework the code was handled. The
         * result for unknown codes comes from Binder.onTransact, and the caller's transact reports
         * it back to the Proxy, which uses it to decide on the fallback.
         */
        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            // INTERFACE_TRANSACTION asks for the descriptor and is answered after the switch by
            // writing DESCRIPTOR into the reply.
            if (code != INTERFACE_TRANSACTION) {
                // Both locals start as null on every call and at most one case fills them, so a
                // zero marker reaches the service method as a null option.
                AgentInfoOption agentInfoOption = null;
                IBinder iBinder = null;
                switch (code) {
                    case TRANSACTION_openAgentSession /* 1 */:
                        // The caller must have written this interface's token first; on a mismatch
                        // enforceInterface throws a SecurityException before any argument is read.
                        data.enforceInterface(DESCRIPTOR);
                        // A nonzero int means a SessionOption follows. With 0 the option is null
                        // and the next item read is the callback binder.
                        SessionOption sessionOption = data.readInt() != 0 ? SessionOption.CREATOR.createFromParcel(data) : null;
                        // The callback is read after the option, the order the Proxy wrote them; a
                        // caller that passed no callback sends a null binder.
                        IAgentSession openAgentSession = openAgentSession(sessionOption, IAgentCallback.Stub.asInterface(data.readStrongBinder()));
                        // The no-exception marker must come before the session binder, because the
                        // Proxy calls readException before readStrongBinder.
                        reply.writeNoException();
                        // A null session is still written, as a null binder, so the reply layout
                        // is the same either way.
                        if (openAgentSession != null) {
                            iBinder = openAgentSession.asBinder();
                        }
                        reply.writeStrongBinder(iBinder);
                        return true;
                    case TRANSACTION_installAgent /* 2 */:
                        data.enforceInterface(DESCRIPTOR);
                        if (data.readInt() != 0) {
                            agentInfoOption = AgentInfoOption.CREATOR.createFromParcel(data);
                        }
                        // The option is read before the callback binder; swapping these reads
                        // would misparse the parcel.
                        installAgent(agentInfoOption, IAgentCallback.Stub.asInterface(data.readStrongBinder()));
                        reply.writeNoException();
                        return true;
                    case TRANSACTION_unInstallAgent /* 3 */:
                        data.enforceInterface(DESCRIPTOR);
                        if (data.readInt() != 0) {
                            agentInfoOption = AgentInfoOption.CREATOR.createFromParcel(data);
                        }
                        // unInstallAgent carries no callback, so only the marker and the optional
                        // option are read.
                        unInstallAgent(agentInfoOption);
                        reply.writeNoException();
                        return true;
                    case TRANSACTION_updateAgentInfo /* 4 */:
                        data.enforceInterface(DESCRIPTOR);
                        // Same marker scheme, but the payload is decoded as an AgentInfo rather
                        // than an AgentInfoOption.
                        updateAgentInfo(data.readInt() != 0 ? AgentInfo.CREATOR.createFromParcel(data) : null);
                        reply.writeNoException();
                        return true;
                    case TRANSACTION_getLocalAgentInfo /* 5 */:
                        data.enforceInterface(DESCRIPTOR);
                        if (data.readInt() != 0) {
                            agentInfoOption = AgentInfoOption.CREATOR.createFromParcel(data);
                        }
                        // Example: a client passing a null option sends marker 0, so the service
                        // receives null here and its result is still written after the status.
                        AgentInfo localAgentInfo = getLocalAgentInfo(agentInfoOption);
                        reply.writeNoException();
                        if (localAgentInfo != null) {
                            // The marker 1 tells the client that an AgentInfo follows, and 0
                            // means null.
                            reply.writeInt(1);
                            // PARCELABLE_WRITE_RETURN_VALUE tells writeToParcel that the object is
                            // being written as a return value rather than as an argument.
                            localAgentInfo.writeToParcel(reply, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                        } else {
                            reply.writeInt(0);
                        }
                        return true;
                    case TRANSACTION_createAgent /* 6 */:
                        data.enforceInterface(DESCRIPTOR);
                        // createAgent takes an AgentBuilderOption and no callback, so nothing else
                        // is read.
                        createAgent(data.readInt() != 0 ? AgentBuilderOption.CREATOR.createFromParcel(data) : null);
                        reply.writeNoException();
                        return true;
                    case TRANSACTION_rquestOriginalAgentInfo /* 7 */:
                        data.enforceInterface(DESCRIPTOR);
                        if (data.readInt() != 0) {
                            agentInfoOption = AgentInfoOption.CREATOR.createFromParcel(data);
                        }
                        rquestOriginalAgentInfo(agentInfoOption, IAgentCallback.Stub.asInterface(data.readStrongBinder()));
                        reply.writeNoException();
                        return true;
                    case TRANSACTION_clearChatHistory /* 8 */:
                        data.enforceInterface(DESCRIPTOR);
                        if (data.readInt() != 0) {
                            agentInfoOption = AgentInfoOption.CREATOR.createFromParcel(data);
                        }
                        clearChatHistory(agentInfoOption, IAgentCallback.Stub.asInterface(data.readStrongBinder()));
                        reply.writeNoException();
                        return true;
                    case TRANSACTION_deleteInstallAgent /* 9 */:
                        data.enforceInterface(DESCRIPTOR);
                        // Java evaluates arguments left to right, so the string, int, string array
                        // and callback binder are read in exactly the order the Proxy wrote them.
                        // A null array written by the Proxy comes back as null from
                        // createStringArray.
                        deleteInstallAgent(data.readString(), data.readInt(), data.createStringArray(), IAgentCallback.Stub.asInterface(data.readStrongBinder()));
                        reply.writeNoException();
                        return true;
                    case TRANSACTION_clearChatContext /* 10 */:
                        data.enforceInterface(DESCRIPTOR);
                        if (data.readInt() != 0) {
                            agentInfoOption = AgentInfoOption.CREATOR.createFromParcel(data);
                        }
                        clearChatContext(agentInfoOption, IAgentCallback.Stub.asInterface(data.readStrongBinder()));
                        reply.writeNoException();
                        return true;
                    case TRANSACTION_getLastConversationId /* 11 */:
                        data.enforceInterface(DESCRIPTOR);
                        if (data.readInt() != 0) {
                            agentInfoOption = AgentInfoOption.CREATOR.createFromParcel(data);
                        }
                        // The conversation id comes back in the reply instead of through a
                        // callback.
                        String lastConversationId = getLastConversationId(agentInfoOption);
                        reply.writeNoException();
                        // writeString accepts null, so a missing id reaches the Proxy's readString
                        // as null.
                        reply.writeString(lastConversationId);
                        return true;
                    case TRANSACTION_getAgentInfo /* 12 */:
                        data.enforceInterface(DESCRIPTOR);
                        if (data.readInt() != 0) {
                            agentInfoOption = AgentInfoOption.CREATOR.createFromParcel(data);
                        }
                        getAgentInfo(agentInfoOption, IAgentCallback.Stub.asInterface(data.readStrongBinder()));
                        reply.writeNoException();
                        return true;
                    case TRANSACTION_addAgent /* 13 */:
                        data.enforceInterface(DESCRIPTOR);
                        if (data.readInt() != 0) {
                            agentInfoOption = AgentInfoOption.CREATOR.createFromParcel(data);
                        }
                        addAgent(agentInfoOption, IAgentCallback.Stub.asInterface(data.readStrongBinder()));
                        reply.writeNoException();
                        return true;
                    case TRANSACTION_isAgentAdded /* 14 */:
                        data.enforceInterface(DESCRIPTOR);
                        if (data.readInt() != 0) {
                            agentInfoOption = AgentInfoOption.CREATOR.createFromParcel(data);
                        }
                        isAgentAdded(agentInfoOption, IAgentCallback.Stub.asInterface(data.readStrongBinder()));
                        reply.writeNoException();
                        return true;
                    case TRANSACTION_requestByType /* 15 */:
                        data.enforceInterface(DESCRIPTOR);
                        // A separate local is needed because this case decodes a TypeDataBean, not
                        // an AgentInfoOption.
                        TypeDataBean typeDataBean = null;

                        if (data.readInt() != 0) {
                            typeDataBean = TypeDataBean.CREATOR.createFromParcel(data);
                        }

                        // The binder is wrapped as ITypeDataCallback, not IAgentCallback, to match
                        // the parameter type of requestByType.
                        requestByType(typeDataBean, ITypeDataCallback.Stub.asInterface(data.readStrongBinder()));
                        reply.writeNoException();
                        return true;
                    case TRANSACTION_offAgent /* 16 */:
                        data.enforceInterface(DESCRIPTOR);

                        if (data.readInt() != 0) {
                            agentInfoOption = AgentInfoOption.CREATOR.createFromParcel(data);
                        }
                        offAgent(agentInfoOption, IAgentCallback.Stub.asInterface(data.readStrongBinder()));
                        reply.writeNoException();
                        return true;
                    case TRANSACTION_builderAgentCheck /* 17 */:
                        data.enforceInterface(DESCRIPTOR);

                        if (data.readInt() != 0) {
                            agentInfoOption = AgentInfoOption.CREATOR.createFromParcel(data);
                        }
                        builderAgentCheck(agentInfoOption, IAgentCallback.Stub.asInterface(data.readStrongBinder()));
                        reply.writeNoException();
                        return true;

                    // The braces only give this case its own scope; decoding follows the same
                    // marker, option, callback order as the cases above.
                    case TRANSACTION_clearChatHistoryByUid: {
                        data.enforceInterface(DESCRIPTOR);

                        if (data.readInt() != 0) {
                            agentInfoOption = AgentInfoOption.CREATOR.createFromParcel(data);
                        }
                        clearChatHistoryByUid(agentInfoOption, IAgentCallback.Stub.asInterface(data.readStrongBinder()));
                        reply.writeNoException();
                        return true;
                    }

                    case TRANSACTION_uploadFile: {

                        data.enforceInterface(DESCRIPTOR);
                        // The plain string is read first, ahead of the bean's presence marker,
                        // matching uploadFile's Proxy write order.
                        String param = data.readString();

                        UpFileBean bean = null;
                        if (data.readInt() != 0) {
                            bean = UpFileBean.CREATOR.createFromParcel(data);
                        }
                        uploadFile(param, bean, IAgentCallback.Stub.asInterface(data.readStrongBinder()));

                        reply.writeNoException();
                        return true;
                    }
                }
                // Unknown codes go to Binder.onTransact, which handles the framework's reserved
                // codes and returns false for the rest.
                return super.onTransact(code, data, reply, flags);
            }
            // Reached only for INTERFACE_TRANSACTION; the reply holds just the descriptor string,
            // with no exception marker.
            reply.writeString(DESCRIPTOR);
            return true;
        }

        /**
         * Client side for a remote service. Each method marshals its arguments into a pooled data
         * parcel, makes a blocking transact and decodes the reply. When transact returns false and
         * a fallback is set, the call goes to that fallback with the original arguments instead.
         */
        public static class Proxy implements IAgentManagerService {
            /**
             * Shared by every Proxy in the process and set through Stub.setDefaultImpl; null means
             * no fallback.
             */
            public static IAgentManagerService sDefaultImpl;
            /**
             * The remote binder every transaction is sent to; asBinder returns it so the proxy can
             * be passed on as a binder.
             */
            private IBinder mRemote;

            public Proxy(IBinder iBinder) {
                this.mRemote = iBinder;
            }

            public IBinder asBinder() {
                return this.mRemote;
            }

            /**
             * Returns the same descriptor the Stub checks; this method itself sends nothing.
             */
            public String getInterfaceDescriptor() {
                return Stub.DESCRIPTOR;
            }

            /**
             * The session comes back as a binder in the reply and is wrapped by
             * IAgentSession.Stub.asInterface, so with a remote service the caller holds a proxy to
             * a session living in the service process.
             */
            @Override
            public IAgentSession openAgentSession(SessionOption option, IAgentCallback callback) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    // The token must be the first item written, because onTransact calls
                    // enforceInterface before reading anything else.
                    data.writeInterfaceToken(Stub.DESCRIPTOR);
                    if (option != null) {
                        // Stub checks only that the marker is nonzero.
                        data.writeInt(1);
                        option.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    // A null callback is written as a null binder so the slot is still there and
                    // the Stub's reads stay aligned.
                    IBinder iBinder = null;
                    if (callback != null) {
                        iBinder = callback.asBinder();
                    }
                    data.writeStrongBinder(iBinder);
                    // Flags 0 make this a two-way call that waits for the reply. transact returns
                    // false when the remote did not handle the code; only then, and only with a
                    // fallback set, is the call rerouted and the reply left unread.
                    if (!this.mRemote.transact(Stub.TRANSACTION_openAgentSession, data, reply, 0) && Stub.getDefaultImpl() != null) {
                        return Stub.getDefaultImpl().openAgentSession(option, callback);
                    }
                    // Rethrows any exception the service reported and consumes the status written
                    // by writeNoException, so the binder read below starts at the right place.
                    reply.readException();
                    return IAgentSession.Stub.asInterface(reply.readStrongBinder());
                } finally {
                    // Both parcels go back to the pool on every path, including early returns and
                    // exceptions, and must not be touched afterwards.
                    reply.recycle();
                    data.recycle();
                }
            }

            /**
             * Same pattern as openAgentSession without a return value; the reply holds only the
             * exception status.
             */
            public void installAgent(AgentInfoOption agentInfoOption, IAgentCallback iAgentCallback) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(Stub.DESCRIPTOR);
                    if (agentInfoOption != null) {
                        data.writeInt(1);
                        agentInfoOption.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    data.writeStrongBinder(iAgentCallback != null ? iAgentCallback.asBinder() : null);
                    // Read the status when the remote handled the code or no fallback exists;
                    // otherwise the fallback gets the same arguments.
                    if (this.mRemote.transact(Stub.TRANSACTION_installAgent, data, reply, 0) || Stub.getDefaultImpl() == null) {
                        reply.readException();
                        return;
                    }
                    Stub.getDefaultImpl().installAgent(agentInfoOption, iAgentCallback);
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            /**
             * No callback binder is written, so the parcel holds just the token, the marker and
             * the option, as the unInstallAgent case of onTransact expects.
             */
            public void unInstallAgent(AgentInfoOption agentInfoOption) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(Stub.DESCRIPTOR);
                    if (agentInfoOption != null) {
                        data.writeInt(1);
                        agentInfoOption.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    if (this.mRemote.transact(Stub.TRANSACTION_unInstallAgent, data, reply, 0) || Stub.getDefaultImpl() == null) {
                        reply.readException();
                    } else {
                        Stub.getDefaultImpl().unInstallAgent(agentInfoOption);
                    }
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            /**
             * Same marker scheme with an AgentInfo payload; writeToParcel gets flags 0 because
             * this is an argument, not a return value.
             */
            public void updateAgentInfo(AgentInfo agentInfo) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(Stub.DESCRIPTOR);
                    if (agentInfo != null) {
                        data.writeInt(1);
                        agentInfo.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    if (this.mRemote.transact(Stub.TRANSACTION_updateAgentInfo, data, reply, 0) || Stub.getDefaultImpl() == null) {
                        reply.readException();
                    } else {
                        Stub.getDefaultImpl().updateAgentInfo(agentInfo);
                    }
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            /**
             * Example: with a non-null option the data parcel holds token, 1, option. If the
             * service returns an AgentInfo the reply holds status, 1, info, and AgentInfo.CREATOR
             * rebuilds it; a reply marker of 0 yields null.
             */
            public AgentInfo getLocalAgentInfo(AgentInfoOption agentInfoOption) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(Stub.DESCRIPTOR);
                    AgentInfo agentInfo = null;
                    if (agentInfoOption != null) {
                        data.writeInt(1);
                        agentInfoOption.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    if (!this.mRemote.transact(Stub.TRANSACTION_getLocalAgentInfo, data, reply, 0) && Stub.getDefaultImpl() != null) {
                        return Stub.getDefaultImpl().getLocalAgentInfo(agentInfoOption);
                    }
                    reply.readException();
                    // The marker has to be read after readException, because the Stub writes it
                    // after the status.
                    if (reply.readInt() != 0) {
                        agentInfo = AgentInfo.CREATOR.createFromParcel(reply);
                    }
                    return agentInfo;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            /**
             * createAgent sends only the builder option, so the reply carries nothing beyond the
             * status.
             */
            public void createAgent(AgentBuilderOption agentBuilderOption) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(Stub.DESCRIPTOR);
                    if (agentBuilderOption != null) {
                        data.writeInt(1);
                        agentBuilderOption.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    if (this.mRemote.transact(Stub.TRANSACTION_createAgent, data, reply, 0) || Stub.getDefaultImpl() == null) {
                        reply.readException();
                    } else {
                        Stub.getDefaultImpl().createAgent(agentBuilderOption);
                    }
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            /**
             * Option and callback go out in the order the rquestOriginalAgentInfo case reads them.
             */
            public void rquestOriginalAgentInfo(AgentInfoOption agentInfoOption, IAgentCallback iAgentCallback) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(Stub.DESCRIPTOR);
                    if (agentInfoOption != null) {
                        data.writeInt(1);
                        agentInfoOption.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    data.writeStrongBinder(iAgentCallback != null ? iAgentCallback.asBinder() : null);
                    if (this.mRemote.transact(Stub.TRANSACTION_rquestOriginalAgentInfo, data, reply, 0) || Stub.getDefaultImpl() == null) {
                        reply.readException();
                    } else {
                        Stub.getDefaultImpl().rquestOriginalAgentInfo(agentInfoOption, iAgentCallback);
                    }
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            /**
             * Reply carries only the status; anything else the service sends back has to go
             * through the callback binder.
             */
            public void clearChatHistory(AgentInfoOption agentInfoOption, IAgentCallback iAgentCallback) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(Stub.DESCRIPTOR);
                    if (agentInfoOption != null) {
                        data.writeInt(1);
                        agentInfoOption.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    data.writeStrongBinder(iAgentCallback != null ? iAgentCallback.asBinder() : null);
                    if (this.mRemote.transact(Stub.TRANSACTION_clearChatHistory, data, reply, 0) || Stub.getDefaultImpl() == null) {
                        reply.readException();
                    } else {
                        Stub.getDefaultImpl().clearChatHistory(agentInfoOption, iAgentCallback);
                    }
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            /**
             * Arguments go in as plain values with no presence markers: string, int, string array,
             * then the callback binder, the order the Stub reads them back.
             */
            public void deleteInstallAgent(String str, int i, String[] strArr, IAgentCallback iAgentCallback) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(Stub.DESCRIPTOR);
                    data.writeString(str);
                    data.writeInt(i);
                    data.writeStringArray(strArr);
                    data.writeStrongBinder(iAgentCallback != null ? iAgentCallback.asBinder() : null);
                    if (this.mRemote.transact(Stub.TRANSACTION_deleteInstallAgent, data, reply, 0) || Stub.getDefaultImpl() == null) {
                        reply.readException();
                    } else {
                        Stub.getDefaultImpl().deleteInstallAgent(str, i, strArr, iAgentCallback);
                    }
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            /**
             * Same option-plus-callback layout as clearChatHistory, under transaction code 10.
             */
            public void clearChatContext(AgentInfoOption agentInfoOption, IAgentCallback iAgentCallback) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(Stub.DESCRIPTOR);
                    if (agentInfoOption != null) {
                        data.writeInt(1);
                        agentInfoOption.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    data.writeStrongBinder(iAgentCallback != null ? iAgentCallback.asBinder() : null);
                    if (this.mRemote.transact(Stub.TRANSACTION_clearChatContext, data, reply, 0) || Stub.getDefaultImpl() == null) {
                        reply.readException();
                    } else {
                        Stub.getDefaultImpl().clearChatContext(agentInfoOption, iAgentCallback);
                    }
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            /**
             * The id is read with readString after the status and is null when the service
             * returned null.
             */
            public String getLastConversationId(AgentInfoOption agentInfoOption) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(Stub.DESCRIPTOR);
                    if (agentInfoOption != null) {
                        data.writeInt(1);
                        agentInfoOption.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    if (!this.mRemote.transact(Stub.TRANSACTION_getLastConversationId, data, reply, 0) && Stub.getDefaultImpl() != null) {
                        return Stub.getDefaultImpl().getLastConversationId(agentInfoOption);
                    }
                    reply.readException();
                    return reply.readString();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            /**
             * Void counterpart to getLocalAgentInfo; nothing is read from the reply beyond the
             * status.
             */
            public void getAgentInfo(AgentInfoOption agentInfoOption, IAgentCallback iAgentCallback) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(Stub.DESCRIPTOR);
                    if (agentInfoOption != null) {
                        data.writeInt(1);
                        agentInfoOption.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    data.writeStrongBinder(iAgentCallback != null ? iAgentCallback.asBinder() : null);
                    if (this.mRemote.transact(Stub.TRANSACTION_getAgentInfo, data, reply, 0) || Stub.getDefaultImpl() == null) {
                        reply.readException();
                    } else {
                        Stub.getDefaultImpl().getAgentInfo(agentInfoOption, iAgentCallback);
                    }
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }


            /**
             * Follows the shared option, callback, status pattern under code 13.
             */
            public void addAgent(AgentInfoOption agentInfoOption, IAgentCallback iAgentCallback) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(Stub.DESCRIPTOR);
                    if (agentInfoOption != null) {
                        data.writeInt(1);
                        agentInfoOption.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    data.writeStrongBinder(iAgentCallback != null ? iAgentCallback.asBinder() : null);
                    if (this.mRemote.transact(Stub.TRANSACTION_addAgent, data, reply, 0) || Stub.getDefaultImpl() == null) {
                        reply.readException();
                    } else {
                        Stub.getDefaultImpl().addAgent(agentInfoOption, iAgentCallback);
                    }
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }


            /**
             * Reads no result from the reply even though the name suggests a query; only the
             * status is checked.
             */
            @Override
            public void isAgentAdded(AgentInfoOption option, IAgentCallback callback) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(Stub.DESCRIPTOR);
                    if (option != null) {
                        data.writeInt(1);
                        option.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    data.writeStrongBinder(callback != null ? callback.asBinder() : null);
                    if (this.mRemote.transact(Stub.TRANSACTION_isAgentAdded, data, reply, 0) || Stub.getDefaultImpl() == null) {
                        reply.readException();
                    } else {
                        Stub.getDefaultImpl().isAgentAdded(option, callback);
                    }
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            /**
             * Writes a TypeDataBean and an ITypeDataCallback binder using the same marker and
             * binder slots as the AgentInfoOption methods.
             */
            public void requestByType(TypeDataBean paramBean, ITypeDataCallback iTypeDataCallback) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(Stub.DESCRIPTOR);
                    if (paramBean != null) {
                        data.writeInt(1);
                        paramBean.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    data.writeStrongBinder(iTypeDataCallback != null ? iTypeDataCallback.asBinder() : null);
                    if (this.mRemote.transact(Stub.TRANSACTION_requestByType, data, reply, 0) || Stub.getDefaultImpl() == null) {
                        reply.readException();
                    } else {
                        Stub.getDefaultImpl().requestByType(paramBean, iTypeDataCallback);
                    }
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            /**
             * Same layout as the other option-plus-callback calls, sent under code 16.
             */
            @Override
            public void offAgent(AgentInfoOption option, IAgentCallback callback) throws RemoteException {

                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(Stub.DESCRIPTOR);
                    if (option != null) {
                        data.writeInt(1);
                        option.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    data.writeStrongBinder(callback != null ? callback.asBinder() : null);
                    if (this.mRemote.transact(Stub.TRANSACTION_offAgent, data, reply, 0) || Stub.getDefaultImpl() == null) {
                        reply.readException();
                    } else {
                        Stub.getDefaultImpl().offAgent(option, callback);
                    }
                } finally {
                    reply.recycle();
                    data.recycle();
                }

            }

            /**
             * Same layout again, under code 17; the fallback receives the caller's own option and
             * callback objects.
             */
            @Override
            public void builderAgentCheck(AgentInfoOption option, IAgentCallback callback) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(Stub.DESCRIPTOR);
                    if (option != null) {
                        data.writeInt(1);
                        option.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    data.writeStrongBinder(callback != null ? callback.asBinder() : null);
                    if (this.mRemote.transact(Stub.TRANSACTION_builderAgentCheck, data, reply, 0) || Stub.getDefaultImpl() == null) {
                        reply.readException();
                    } else {
                        Stub.getDefaultImpl().builderAgentCheck(option, callback);
                    }
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            /**
             * Under code 18; matches the braced clearChatHistoryByUid case in onTransact.
             */
            @Override
            public void clearChatHistoryByUid(AgentInfoOption option, IAgentCallback callback) throws RemoteException {

                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(Stub.DESCRIPTOR);
                    if (option != null) {
                        data.writeInt(1);
                        option.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    data.writeStrongBinder(callback != null ? callback.asBinder() : null);
                    if (this.mRemote.transact(Stub.TRANSACTION_clearChatHistoryByUid, data, reply, 0) || Stub.getDefaultImpl() == null) {
                        reply.readException();
                    } else {
                        Stub.getDefaultImpl().clearChatHistoryByUid(option, callback);
                    }
                } finally {
                    reply.recycle();
                    data.recycle();
                }

            }

            /**
             * The string precedes the bean marker, so this layout differs from the AgentInfoOption
             * methods; the Stub reads the string first for the same reason.
             */
            @Override
            public void uploadFile(String param, UpFileBean upFileBean, IAgentCallback callback) throws RemoteException {


                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(Stub.DESCRIPTOR);
                    data.writeString(param);

                    if (upFileBean != null) {
                        data.writeInt(1);
                        upFileBean.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }

                    // Written as an if/else, but the effect matches the other methods: no callback
                    // means a null binder slot.
                    if (callback != null) {
                        data.writeStrongBinder(callback.asBinder());
                    } else {
                        data.writeStrongBinder(null);
                    }

                    // Same fallback rule as the other void methods: read the status unless
                    // transact failed and a fallback exists.
                    if (this.mRemote.transact(Stub.TRANSACTION_uploadFile, data, reply, 0) || Stub.getDefaultImpl() == null) {
                        reply.readException();
                    } else {
                        Stub.getDefaultImpl().uploadFile(param, upFileBean, callback);
                    }
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }

    /**
     * Implementation with no behaviour: every method does nothing, and those with results return
     * null. Because it needs no binder it can be installed as the fallback through
     * Stub.setDefaultImpl.
     */
    class Default implements IAgentManagerService {
        /**
         * Returns null because this object is not backed by any binder.
         */
        public IBinder asBinder() {
            return null;
        }

        /**
         * If installed as the fallback, a Proxy that falls back here hands its caller a null
         * session.
         */
        public IAgentSession openAgentSession(SessionOption sessionOption, IAgentCallback iAgentCallback) throws RemoteException {
            return null;
        }

        public void installAgent(AgentInfoOption agentInfoOption, IAgentCallback iAgentCallback) throws RemoteException {
        }

        public void unInstallAgent(AgentInfoOption agentInfoOption) throws RemoteException {
        }

        public void updateAgentInfo(AgentInfo agentInfo) throws RemoteException {
        }

        /**
         * Returns null, which a caller sees the same way as a service reporting no AgentInfo.
         */
        public AgentInfo getLocalAgentInfo(AgentInfoOption agentInfoOption) throws RemoteException {
            return null;
        }

        public void createAgent(AgentBuilderOption agentBuilderOption) throws RemoteException {
        }

        public void rquestOriginalAgentInfo(AgentInfoOption agentInfoOption, IAgentCallback iAgentCallback) throws RemoteException {
        }

        public void clearChatHistory(AgentInfoOption agentInfoOption, IAgentCallback iAgentCallback) throws RemoteException {
        }

        public void deleteInstallAgent(String str, int i, String[] strArr, IAgentCallback iAgentCallback) throws RemoteException {
        }

        public void clearChatContext(AgentInfoOption agentInfoOption, IAgentCallback iAgentCallback) throws RemoteException {
        }

        /**
         * Returns null, the same value a remote service would send for a missing conversation id.
         */
        public String getLastConversationId(AgentInfoOption agentInfoOption) throws RemoteException {
            return null;
        }

        public void getAgentInfo(AgentInfoOption agentInfoOption, IAgentCallback iAgentCallback) throws RemoteException {
        }

        public void addAgent(AgentInfoOption agentInfoOption, IAgentCallback iAgentCallback) throws RemoteException {
        }

        public void isAgentAdded(AgentInfoOption agentInfoOption, IAgentCallback iAgentCallback) throws RemoteException {
        }

        public void requestByType(TypeDataBean data, ITypeDataCallback iTypeDataCallback) throws RemoteException {
        }

        public void offAgent(AgentInfoOption option, IAgentCallback callback) throws RemoteException {

        }

        public void builderAgentCheck(AgentInfoOption agentInfoOption, IAgentCallback iAgentCallback) throws RemoteException {
        }

        public void clearChatHistoryByUid(AgentInfoOption agentInfoOption, IAgentCallback iAgentCallback) throws RemoteException {
        }

        /**
         * Ignores the string, bean and callback alike; no callback is invoked.
         */
        public void uploadFile(String str, UpFileBean bean, IAgentCallback iAgentCallback) throws RemoteException {
        }

    }

}
