/*
 * Declares a chat-session contract that one process calls on another through Android Binder, plus
 * the Binder plumbing for both ends. The Stub side receives a transaction code, checks the
 * interface token, reads the arguments in the order the Proxy wrote them, calls the local
 * implementation, then writes a no-exception header and any return value. The Proxy side does the
 * reverse: it packs the token and arguments into pooled Parcels, calls transact, reads back the
 * exception header and result, and recycles both Parcels. If a transaction is not handled and a
 * process-wide default implementation has been registered, the Proxy calls that instead; Default
 * is a do-nothing implementation suitable for that role.
 */
package com.alnovia.agent.runtime;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.RemoteException;

/**
 * Every method can throw RemoteException because a caller may hold a Proxy, where the call crosses
 * a process boundary and the remote side can fail or die.
 */
public interface IAgentSession extends IInterface {
   /**
    * The request travels as a parcelable preceded by a presence flag, so a null request is allowed
    * and reaches the service as null.
    */
   void chat(ChatRequestInfo info) throws RemoteException;

   void close() throws RemoteException;

   String getAgentId() throws RemoteException;

   int getPlatForm() throws RemoteException;

   void cancelCurrentChat() throws RemoteException;

   void cancelChat(int chatId) throws RemoteException;

   AgentPermission[] getAllPermission() throws RemoteException;

   PluginInfo[] getAllPluginInfo() throws RemoteException;

   IAgentPlugin getPluginHandle(String pluginName) throws RemoteException;

   /**
    * Index and count are sent as plain ints with no range check on either side here; a null
    * history is sent as a 0 flag and arrives as null.
    */
   ChatHistoryInfo loadChatHistory(int index, int count) throws RemoteException;

   ChatHistoryInfo loadLastChatHistory(int count) throws RemoteException;

   void refreshChat(int chatId) throws RemoteException;

   void deleteChat(int chatId) throws RemoteException;

   /**
    * The id array is written with its length first; a null array is sent as length -1 and read
    * back as null.
    */
   void deleteChats(int[] chatIds) throws RemoteException;

   void updateLikeState(AgentInfoOption option, int chatId, String state) throws RemoteException;

   void updateChatRequest(ChatRequestInfo info) throws RemoteException;

   void updateChatReply(ChatReplyInfo info) throws RemoteException;

   void feedback(AgentInfoOption option, ChatReplyInfo info) throws RemoteException;

   void requestPermission(String permission) throws RemoteException;

   void revokePermission(String permission) throws RemoteException;

   void updateToken(String token) throws RemoteException;

   /**
    * The callback is passed as a binder, so the service can call back into the caller's process
    * while or after handling the request.
    */
   void requestByType(TypeDataBean bean, ITypeDataCallback callback) throws RemoteException;

   /**
    * The three strings are sent and read strictly in the order first, second, third, after the
    * option and the chat id.
    */
   void cancelChatUpNet(AgentInfoOption option, int chatId, String first, String second, String third) throws RemoteException;

   void openAbilityService(String ability) throws RemoteException;

   void openAgentInAbility(String ability) throws RemoteException;

   void refreshChatWithToken(int chatId, String token) throws RemoteException;

   /**
    * Same as loadChatHistory but with an extra uid string written last.
    */
   ChatHistoryInfo loadChatHistoryByUid(int index, int count, String uid) throws RemoteException;

   ChatHistoryInfo loadLastChatHistoryByUid(int count, String uid) throws RemoteException;

   /**
    * Base class a service extends to receive calls; the object itself is the Binder, so handing it
    * out lets other processes reach its methods through onTransact.
    */
   public abstract static class Stub extends Binder implements IAgentSession {
      /**
       * Must be identical on both ends: the Proxy writes it at the start of every request,
       * enforceInterface checks it on arrival, and it is the answer to INTERFACE_TRANSACTION.
       */
      private static final String DESCRIPTOR = "com.alnovia.agent.runtime.IAgentSession";
      /**
       * Transaction codes are part of the wire contract; both ends must use the same number for
       * each method, so renumbering or reordering breaks callers built against the old numbers.
       * Numbering starts at 1, the first code Binder leaves for user calls.
       */
      static final int TRANSACTION_chat = 1;
      static final int TRANSACTION_close = 2;
      static final int TRANSACTION_getAgentId = 3;
      static final int TRANSACTION_getPlatForm = 4;
      static final int TRANSACTION_cancelCurrentChat = 5;
      static final int TRANSACTION_cancelChat = 6;
      static final int TRANSACTION_getAllPermission = 7;
      static final int TRANSACTION_getAllPluginInfo = 8;
      static final int TRANSACTION_getPluginHandle = 9;
      static final int TRANSACTION_loadChatHistory = 10;
      static final int TRANSACTION_loadLastChatHistory = 11;
      static final int TRANSACTION_refreshChat = 12;
      static final int TRANSACTION_deleteChat = 13;
      static final int TRANSACTION_deleteChats = 14;
      static final int TRANSACTION_updateLikeState = 15;
      static final int TRANSACTION_updateChatRequest = 16;
      static final int TRANSACTION_updateChatReply = 17;
      static final int TRANSACTION_feedback = 18;
      static final int TRANSACTION_requestPermission = 19;
      static final int TRANSACTION_revokePermission = 20;
      static final int TRANSACTION_updateToken = 21;
      static final int TRANSACTION_requestByType = 22;
      static final int TRANSACTION_cancelChatUpNet = 23;
      static final int TRANSACTION_openAbilityService = 24;
      static final int TRANSACTION_openAgentInAbility = 25;
      static final int TRANSACTION_refreshChatWithToken = 26;
      static final int TRANSACTION_loadChatHistoryByUid = 27;
      static final int TRANSACTION_loadLastChatHistoryByUid = 28;

      /**
       * attachInterface records this object under DESCRIPTOR so that queryLocalInterface in the
       * same process returns it directly and asInterface can skip parceling.
       */
      public Stub() {
         this.attachInterface(this, DESCRIPTOR);
      }

      /**
       * Returns null for a null binder, the Stub itself when the binder lives in this process and
       * implements this interface, and otherwise a new Proxy wrapping the binder; each
       * cross-process call creates a fresh Proxy.
       */
      public static IAgentSession asInterface(IBinder binder) {
         if (binder == null) {
            return null;
         } else {
            IInterface local = binder.queryLocalInterface(DESCRIPTOR);
            return local != null && local instanceof IAgentSession ? (IAgentSession)local : new Proxy(binder);
         }
      }

      /**
       * Returns the implementation the Proxy falls back to when a transaction is not handled; null
       * until setDefaultImpl succeeds.
       */
      public static IAgentSession getDefaultImpl() {
         return Proxy.sDefaultImpl;
      }

      /**
       * One-shot registration: the first call with a non-null impl stores it and returns true, a
       * null impl returns false and stores nothing, and any call after one succeeded throws
       * IllegalStateException. Example: setDefaultImpl(new Default()) returns true, and calling it
       * again throws.
       */
      public static boolean setDefaultImpl(IAgentSession impl) {
         if (Proxy.sDefaultImpl != null) {
            throw new IllegalStateException("setDefaultImpl() called twice");
         } else if (impl != null) {
            Proxy.sDefaultImpl = impl;
            return true;
         } else {
            return false;
         }
      }

      /**
       * The Stub is its own Binder, unlike Proxy, which returns the remote binder it wraps.
       */
      public IBinder asBinder() {
         return this;
      }

      /**
       * Runs on the service side for each incoming call. A known code is dispatched to the
       * matching method and true is returned to mark it handled; unknown codes go to
       * Binder.onTransact, which returns false when it does not recognise them, causing the
       * Proxy's fallback to the default implementation.
       */
      public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
         // These locals are declared once for the whole switch, and history and lastHistory are
         // reused by both the plain and the by-uid history cases.
         PluginInfo[] pluginInfos;
         ChatHistoryInfo lastHistory;
         IBinder pluginBinder;
         ChatHistoryInfo history;
         boolean result;
         switch(code) {
         case TRANSACTION_chat:
            // Reads the interface token the Proxy wrote first and throws SecurityException if it
            // does not match DESCRIPTOR, so a request meant for another interface is never
            // unmarshalled.
            data.enforceInterface(DESCRIPTOR);
            ChatRequestInfo chatRequest;
            // Presence flag written by the Proxy: non-zero means a parcelable follows, 0 means the
            // caller passed null and nothing else was written.
            if (data.readInt() != 0) {
               chatRequest = ChatRequestInfo.CREATOR.createFromParcel(data);
            } else {
               chatRequest = null;
            }

            this.chat(chatRequest);
            // Written only after the implementation returns normally; the Proxy reads this header
            // before any result, so it must come first in the reply.
            reply.writeNoException();
            result = true;
            break;
         case TRANSACTION_close:
            data.enforceInterface(DESCRIPTOR);
            this.close();
            reply.writeNoException();
            result = true;
            break;
         case TRANSACTION_getAgentId:
            data.enforceInterface(DESCRIPTOR);
            String agentId = this.getAgentId();
            reply.writeNoException();
            // The result goes after the exception header, in the slot Proxy.getAgentId reads with
            // readString; a null id is carried as a null string.
            reply.writeString(agentId);
            result = true;
            break;
         case TRANSACTION_getPlatForm:
            data.enforceInterface(DESCRIPTOR);
            int platForm = this.getPlatForm();
            reply.writeNoException();
            // The int result follows the header and is read back by Proxy.getPlatForm with
            // readInt.
            reply.writeInt(platForm);
            result = true;
            break;
         case TRANSACTION_cancelCurrentChat:
            data.enforceInterface(DESCRIPTOR);
            this.cancelCurrentChat();
            reply.writeNoException();
            result = true;
            break;
         case TRANSACTION_cancelChat:
            data.enforceInterface(DESCRIPTOR);
            // The chat id is read inline as the only argument, matching the single writeInt in
            // Proxy.cancelChat.
            this.cancelChat(data.readInt());
            reply.writeNoException();
            result = true;
            break;
         case TRANSACTION_getAllPermission:
            data.enforceInterface(DESCRIPTOR);
            AgentPermission[] permissions = this.getAllPermission();
            reply.writeNoException();
            // Flag 1 is Parcelable.PARCELABLE_WRITE_RETURN_VALUE; a null array is written as
            // length -1 and becomes null again in createTypedArray on the Proxy side.
            reply.writeTypedArray(permissions, 1);
            result = true;
            break;
         case TRANSACTION_getAllPluginInfo:
            data.enforceInterface(DESCRIPTOR);
            pluginInfos = this.getAllPluginInfo();
            reply.writeNoException();
            reply.writeTypedArray(pluginInfos, 1);
            result = true;
            break;
         case TRANSACTION_getPluginHandle:
            data.enforceInterface(DESCRIPTOR);
            // A null plugin is sent as a null binder; a live one is sent as its binder so the
            // caller can make further calls on it.
            IAgentPlugin plugin = this.getPluginHandle(data.readString());
            reply.writeNoException();
            if (plugin != null) {
               pluginBinder = plugin.asBinder();
            } else {
               pluginBinder = null;
            }

            reply.writeStrongBinder(pluginBinder);
            result = true;
            break;
         case TRANSACTION_loadChatHistory:
            data.enforceInterface(DESCRIPTOR);
            // Java evaluates arguments left to right, so the first readInt is index and the second
            // is count, matching the write order in Proxy.loadChatHistory; swapping the Proxy
            // writes would swap the values here.
            history = this.loadChatHistory(data.readInt(), data.readInt());
            reply.writeNoException();
            if (history != null) {
               // Presence flag for the return value: 1 then the parcelable, or 0 alone for null,
               // mirrored by the readInt check in the Proxy.
               reply.writeInt(1);
               history.writeToParcel(reply, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
            } else {
               reply.writeInt(0);
            }

            result = true;
            break;
         case TRANSACTION_loadLastChatHistory:
            data.enforceInterface(DESCRIPTOR);
            // Only a count is read here, unlike loadChatHistory, which reads index then count.
            lastHistory = this.loadLastChatHistory(data.readInt());
            reply.writeNoException();
            if (lastHistory != null) {
               reply.writeInt(1);
               lastHistory.writeToParcel(reply, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
            } else {
               reply.writeInt(0);
            }

            result = true;
            break;
         case TRANSACTION_refreshChat:
            data.enforceInterface(DESCRIPTOR);
            this.refreshChat(data.readInt());
            reply.writeNoException();
            result = true;
            break;
         case TRANSACTION_deleteChat:
            data.enforceInterface(DESCRIPTOR);
            this.deleteChat(data.readInt());
            reply.writeNoException();
            result = true;
            break;
         case TRANSACTION_deleteChats:
            data.enforceInterface(DESCRIPTOR);
            // createIntArray reads the length and then that many ints; a length of -1 gives null.
            this.deleteChats(data.createIntArray());
            reply.writeNoException();
            result = true;
            break;
         case TRANSACTION_updateLikeState:
            data.enforceInterface(DESCRIPTOR);
            AgentInfoOption likeOption;
            if (data.readInt() != 0) {
               likeOption = AgentInfoOption.CREATOR.createFromParcel(data);
            } else {
               likeOption = null;
            }

            // Reads after the option must follow the Proxy write order: chat id as int, then state
            // as string.
            this.updateLikeState(likeOption, data.readInt(), data.readString());
            reply.writeNoException();
            result = true;
            break;
         case TRANSACTION_updateChatRequest:
            data.enforceInterface(DESCRIPTOR);
            ChatRequestInfo updatedRequest;
            // Same flag-then-parcelable encoding as the chat case, so a null request is passed
            // through as null.
            if (data.readInt() != 0) {
               updatedRequest = ChatRequestInfo.CREATOR.createFromParcel(data);
            } else {
               updatedRequest = null;
            }

            this.updateChatRequest(updatedRequest);
            reply.writeNoException();
            result = true;
            break;
         case TRANSACTION_updateChatReply:
            data.enforceInterface(DESCRIPTOR);
            ChatReplyInfo updatedReply;
            // A ChatReplyInfo is only read when the flag is non-zero; with flag 0 nothing more is
            // consumed for this argument.
            if (data.readInt() != 0) {
               updatedReply = ChatReplyInfo.CREATOR.createFromParcel(data);
            } else {
               updatedReply = null;
            }

            this.updateChatReply(updatedReply);
            reply.writeNoException();
            result = true;
            break;
         case TRANSACTION_feedback:
            data.enforceInterface(DESCRIPTOR);
            AgentInfoOption feedbackOption;
            // Two flagged parcelables are read one after another; each flag must be consumed
            // before its own body, or the second read starts in the wrong place.
            if (data.readInt() != 0) {
               feedbackOption = AgentInfoOption.CREATOR.createFromParcel(data);
            } else {
               feedbackOption = null;
            }

            ChatReplyInfo feedbackReply;
            if (data.readInt() != 0) {
               feedbackReply = ChatReplyInfo.CREATOR.createFromParcel(data);
            } else {
               feedbackReply = null;
            }

            this.feedback(feedbackOption, feedbackReply);
            reply.writeNoException();
            result = true;
            break;
         case TRANSACTION_requestPermission:
            data.enforceInterface(DESCRIPTOR);
            // The permission string is passed to the implementation as read, null included,
            // without checking here.
            this.requestPermission(data.readString());
            reply.writeNoException();
            result = true;
            break;
         case TRANSACTION_revokePermission:
            data.enforceInterface(DESCRIPTOR);
            this.revokePermission(data.readString());
            reply.writeNoException();
            result = true;
            break;
         case TRANSACTION_updateToken:
            data.enforceInterface(DESCRIPTOR);
            // The token string is forwarded as read; this layer neither stores nor inspects it.
            this.updateToken(data.readString());
            reply.writeNoException();
            result = true;
            break;
         case TRANSACTION_requestByType:
            data.enforceInterface(DESCRIPTOR);
            TypeDataBean typeData;
            if (data.readInt() != 0) {
               typeData = TypeDataBean.CREATOR.createFromParcel(data);
            } else {
               typeData = null;
            }

            // The received binder is turned back into an ITypeDataCallback through its own
            // Stub.asInterface, so calls made by the implementation reach the caller's callback
            // object.
            this.requestByType(typeData, ITypeDataCallback.Stub.asInterface(data.readStrongBinder()));
            reply.writeNoException();
            result = true;
            break;
         case TRANSACTION_cancelChatUpNet:
            data.enforceInterface(DESCRIPTOR);
            AgentInfoOption cancelOption;
            if (data.readInt() != 0) {
               cancelOption = AgentInfoOption.CREATOR.createFromParcel(data);
            } else {
               cancelOption = null;
            }

            // Arguments are read in write order: option (flagged), chat id, then the three strings
            // first, second, third.
            this.cancelChatUpNet(cancelOption, data.readInt(), data.readString(), data.readString(), data.readString());
            reply.writeNoException();
            result = true;
            break;
         case TRANSACTION_openAbilityService:
            data.enforceInterface(DESCRIPTOR);
            // The ability string is forwarded unchanged; openAgentInAbility below uses the same
            // single-string encoding.
            this.openAbilityService(data.readString());
            reply.writeNoException();
            result = true;
            break;
         case TRANSACTION_openAgentInAbility:
            data.enforceInterface(DESCRIPTOR);
            this.openAgentInAbility(data.readString());
            reply.writeNoException();
            result = true;
            break;
         case TRANSACTION_refreshChatWithToken:
            data.enforceInterface(DESCRIPTOR);
            // Chat id is read before the token, matching Proxy.refreshChatWithToken.
            this.refreshChatWithToken(data.readInt(), data.readString());
            reply.writeNoException();
            result = true;
            break;
         case TRANSACTION_loadChatHistoryByUid:
            data.enforceInterface(DESCRIPTOR);
            // Index, count, then uid, in that order; the reply uses the same flag-plus-parcelable
            // encoding as loadChatHistory.
            history = this.loadChatHistoryByUid(data.readInt(), data.readInt(), data.readString());
            reply.writeNoException();
            if (history != null) {
               reply.writeInt(1);
               history.writeToParcel(reply, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
            } else {
               reply.writeInt(0);
            }

            result = true;
            break;
         case TRANSACTION_loadLastChatHistoryByUid:
            data.enforceInterface(DESCRIPTOR);
            // Count then uid; the null handling of the result matches loadLastChatHistory.
            lastHistory = this.loadLastChatHistoryByUid(data.readInt(), data.readString());
            reply.writeNoException();
            if (lastHistory != null) {
               reply.writeInt(1);
               lastHistory.writeToParcel(reply, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
            } else {
               reply.writeInt(0);
            }

            result = true;
            break;
         // Built-in Binder code that asks for the interface name; it is answered without
         // enforceInterface because the caller has no token to send yet.
         case INTERFACE_TRANSACTION:
            reply.writeString(DESCRIPTOR);
            result = true;
            break;
         default:
            // Lets Binder handle its own codes; for any other unknown code it returns false, which
            // the caller sees as an unhandled transaction.
            result = super.onTransact(code, data, reply, flags);
         }

         return result;
      }

      public static class Proxy implements IAgentSession {
         /**
          * The binder of the remote Stub; every call in this class goes through it.
          */
         private IBinder mRemote;
         /**
          * Shared by every Proxy of this interface in the process; written only through
          * Stub.setDefaultImpl and consulted after each transact that returns false.
          */
         public static IAgentSession sDefaultImpl;

         public Proxy(IBinder remote) {
            this.mRemote = remote;
         }

         /**
          * Returns the remote binder, not this object, so passing a Proxy to another process hands
          * over the original Stub.
          */
         public IBinder asBinder() {
            return this.mRemote;
         }

         /**
          * Answered from the local constant without a transaction; it does not verify what the
          * remote actually implements.
          */
         public String getInterfaceDescriptor() {
            return DESCRIPTOR;
         }

         /**
          * Writes the token and the flagged request, sends it as a blocking two-way call, and
          * returns once the remote method has finished.
          */
         public void chat(ChatRequestInfo info) throws RemoteException {
            // Both Parcels come from a shared pool and must be returned with recycle in the
            // finally block on every path.
            Parcel data = Parcel.obtain();
            Parcel reply = Parcel.obtain();

            try {
               data.writeInterfaceToken(DESCRIPTOR);
               // Flag 1 followed by the request body, or 0 alone for null, matching the check in
               // the chat case of onTransact.
               if (info != null) {
                  data.writeInt(1);
                  info.writeToParcel(data, 0);
               } else {
                  data.writeInt(0);
               }

               // Flag 0 makes this a synchronous call that waits for the reply. transact returns
               // false when the remote did not handle this code.
               boolean transacted = this.mRemote.transact(Stub.TRANSACTION_chat, data, reply, 0);
               // Falls back only when the transaction was not handled and a default implementation
               // is registered; the same arguments are passed to it directly.
               if (!transacted && IAgentSession.Stub.getDefaultImpl() != null) {
                  IAgentSession.Stub.getDefaultImpl().chat(info);
                  return;
               }

               // Rethrows any exception the service wrote into the reply; after writeNoException
               // it returns normally.
               reply.readException();
            } finally {
               reply.recycle();
               data.recycle();
            }

         }

         /**
          * Sends only the interface token; the service reads no arguments for this code.
          */
         public void close() throws RemoteException {
            Parcel data = Parcel.obtain();
            Parcel reply = Parcel.obtain();

            try {
               data.writeInterfaceToken(DESCRIPTOR);
               boolean transacted = this.mRemote.transact(Stub.TRANSACTION_close, data, reply, 0);
               if (!transacted && IAgentSession.Stub.getDefaultImpl() != null) {
                  IAgentSession.Stub.getDefaultImpl().close();
                  return;
               }

               reply.readException();
            } finally {
               reply.recycle();
               data.recycle();
            }

         }

         public String getAgentId() throws RemoteException {
            Parcel data = Parcel.obtain();
            Parcel reply = Parcel.obtain();

            String result;
            try {
               data.writeInterfaceToken(DESCRIPTOR);
               boolean transacted = this.mRemote.transact(Stub.TRANSACTION_getAgentId, data, reply, 0);
               // Inverted form of the fallback test: when the call was handled, or no default
               // exists, the reply is read here. With no default and an unhandled code, the reply
               // is still read even though the service wrote nothing into it.
               if (transacted || IAgentSession.Stub.getDefaultImpl() == null) {
                  reply.readException();
                  // The return inside try still runs the finally block, but only after the string
                  // has been read out of the reply.
                  result = reply.readString();
                  return result;
               }

               // Reached only when transact returned false and a default implementation is
               // registered; its value is returned after the Parcels are recycled.
               result = IAgentSession.Stub.getDefaultImpl().getAgentId();
            } finally {
               reply.recycle();
               data.recycle();
            }

            return result;
         }

         public int getPlatForm() throws RemoteException {
            Parcel data = Parcel.obtain();
            Parcel reply = Parcel.obtain();

            int result;
            try {
               data.writeInterfaceToken(DESCRIPTOR);
               boolean transacted = this.mRemote.transact(Stub.TRANSACTION_getPlatForm, data, reply, 0);
               if (transacted || IAgentSession.Stub.getDefaultImpl() == null) {
                  reply.readException();
                  // Read after readException, in the same slot where the Stub wrote its int.
                  result = reply.readInt();
                  return result;
               }

               result = IAgentSession.Stub.getDefaultImpl().getPlatForm();
            } finally {
               reply.recycle();
               data.recycle();
            }

            return result;
         }

         /**
          * Same pattern as close: token only, then the exception header.
          */
         public void cancelCurrentChat() throws RemoteException {
            Parcel data = Parcel.obtain();
            Parcel reply = Parcel.obtain();

            try {
               data.writeInterfaceToken(DESCRIPTOR);
               boolean transacted = this.mRemote.transact(Stub.TRANSACTION_cancelCurrentChat, data, reply, 0);
               if (!transacted && IAgentSession.Stub.getDefaultImpl() != null) {
                  IAgentSession.Stub.getDefaultImpl().cancelCurrentChat();
                  return;
               }

               reply.readException();
            } finally {
               reply.recycle();
               data.recycle();
            }

         }

         public void cancelChat(int chatId) throws RemoteException {
            Parcel data = Parcel.obtain();
            Parcel reply = Parcel.obtain();

            try {
               data.writeInterfaceToken(DESCRIPTOR);
               // The chat id is the only argument after the token.
               data.writeInt(chatId);
               boolean transacted = this.mRemote.transact(Stub.TRANSACTION_cancelChat, data, reply, 0);
               if (!transacted && IAgentSession.Stub.getDefaultImpl() != null) {
                  IAgentSession.Stub.getDefaultImpl().cancelChat(chatId);
                  return;
               }

               reply.readException();
            } finally {
               reply.recycle();
               data.recycle();
            }

         }

         public AgentPermission[] getAllPermission() throws RemoteException {
            Parcel data = Parcel.obtain();
            Parcel reply = Parcel.obtain();

            AgentPermission[] result;
            try {
               data.writeInterfaceToken(DESCRIPTOR);
               boolean transacted = this.mRemote.transact(Stub.TRANSACTION_getAllPermission, data, reply, 0);
               if (transacted || IAgentSession.Stub.getDefaultImpl() == null) {
                  reply.readException();
                  // Rebuilds each element with AgentPermission.CREATOR; a length of -1 in the
                  // reply gives null instead of an empty array.
                  result = reply.createTypedArray(AgentPermission.CREATOR);
                  return result;
               }

               result = IAgentSession.Stub.getDefaultImpl().getAllPermission();
            } finally {
               reply.recycle();
               data.recycle();
            }

            return result;
         }

         public PluginInfo[] getAllPluginInfo() throws RemoteException {
            Parcel data = Parcel.obtain();
            Parcel reply = Parcel.obtain();

            PluginInfo[] result;
            try {
               data.writeInterfaceToken(DESCRIPTOR);
               boolean transacted = this.mRemote.transact(Stub.TRANSACTION_getAllPluginInfo, data, reply, 0);
               if (transacted || IAgentSession.Stub.getDefaultImpl() == null) {
                  reply.readException();
                  // Same typed-array decoding as getAllPermission, using PluginInfo.CREATOR.
                  result = reply.createTypedArray(PluginInfo.CREATOR);
                  return result;
               }

               result = IAgentSession.Stub.getDefaultImpl().getAllPluginInfo();
            } finally {
               reply.recycle();
               data.recycle();
            }

            return result;
         }

         public IAgentPlugin getPluginHandle(String pluginName) throws RemoteException {
            Parcel data = Parcel.obtain();
            Parcel reply = Parcel.obtain();

            IAgentPlugin result;
            try {
               data.writeInterfaceToken(DESCRIPTOR);
               // A null name is written as a null string and reaches the service as null.
               data.writeString(pluginName);
               boolean transacted = this.mRemote.transact(Stub.TRANSACTION_getPluginHandle, data, reply, 0);
               if (transacted || IAgentSession.Stub.getDefaultImpl() == null) {
                  reply.readException();
                  // The returned binder is wrapped through IAgentPlugin.Stub.asInterface, so later
                  // plugin calls go straight to the plugin object rather than through this
                  // session.
                  result = IAgentPlugin.Stub.asInterface(reply.readStrongBinder());
                  return result;
               }

               result = IAgentSession.Stub.getDefaultImpl().getPluginHandle(pluginName);
            } finally {
               reply.recycle();
               data.recycle();
            }

            return result;
         }

         public ChatHistoryInfo loadChatHistory(int index, int count) throws RemoteException {
            Parcel data = Parcel.obtain();
            Parcel reply = Parcel.obtain();

            ChatHistoryInfo result;
            try {
               data.writeInterfaceToken(DESCRIPTOR);
               // Index must be written before count because the Stub reads them in that order.
               data.writeInt(index);
               data.writeInt(count);
               boolean transacted = this.mRemote.transact(Stub.TRANSACTION_loadChatHistory, data, reply, 0);
               if (transacted || IAgentSession.Stub.getDefaultImpl() == null) {
                  reply.readException();
                  // A 0 flag means the service returned null, and no body follows.
                  if (reply.readInt() != 0) {
                     result = ChatHistoryInfo.CREATOR.createFromParcel(reply);
                  } else {
                     result = null;
                  }

                  return result;
               }

               result = IAgentSession.Stub.getDefaultImpl().loadChatHistory(index, count);
            } finally {
               reply.recycle();
               data.recycle();
            }

            return result;
         }

         public ChatHistoryInfo loadLastChatHistory(int count) throws RemoteException {
            Parcel data = Parcel.obtain();
            Parcel reply = Parcel.obtain();

            ChatHistoryInfo result;
            try {
               data.writeInterfaceToken(DESCRIPTOR);
               // A single count argument, unlike loadChatHistory, which also sends an index.
               data.writeInt(count);
               boolean transacted = this.mRemote.transact(Stub.TRANSACTION_loadLastChatHistory, data, reply, 0);
               if (transacted || IAgentSession.Stub.getDefaultImpl() == null) {
                  reply.readException();
                  if (reply.readInt() != 0) {
                     result = ChatHistoryInfo.CREATOR.createFromParcel(reply);
                  } else {
                     result = null;
                  }

                  return result;
               }

               result = IAgentSession.Stub.getDefaultImpl().loadLastChatHistory(count);
            } finally {
               reply.recycle();
               data.recycle();
            }

            return result;
         }

         public void refreshChat(int chatId) throws RemoteException {
            Parcel data = Parcel.obtain();
            Parcel reply = Parcel.obtain();

            try {
               data.writeInterfaceToken(DESCRIPTOR);
               // Same single-int encoding as cancelChat; the Stub forwards it to refreshChat.
               data.writeInt(chatId);
               boolean transacted = this.mRemote.transact(Stub.TRANSACTION_refreshChat, data, reply, 0);
               if (!transacted && IAgentSession.Stub.getDefaultImpl() != null) {
                  IAgentSession.Stub.getDefaultImpl().refreshChat(chatId);
                  return;
               }

               reply.readException();
            } finally {
               reply.recycle();
               data.recycle();
            }

         }

         public void deleteChat(int chatId) throws RemoteException {
            Parcel data = Parcel.obtain();
            Parcel reply = Parcel.obtain();

            try {
               data.writeInterfaceToken(DESCRIPTOR);
               // The chat id is the only payload; the fallback receives the same id.
               data.writeInt(chatId);
               boolean transacted = this.mRemote.transact(Stub.TRANSACTION_deleteChat, data, reply, 0);
               if (!transacted && IAgentSession.Stub.getDefaultImpl() != null) {
                  IAgentSession.Stub.getDefaultImpl().deleteChat(chatId);
                  return;
               }

               reply.readException();
            } finally {
               reply.recycle();
               data.recycle();
            }

         }

         public void deleteChats(int[] chatIds) throws RemoteException {
            Parcel data = Parcel.obtain();
            Parcel reply = Parcel.obtain();

            try {
               data.writeInterfaceToken(DESCRIPTOR);
               // Writes the length then each element; a null array is written as length -1.
               data.writeIntArray(chatIds);
               boolean transacted = this.mRemote.transact(Stub.TRANSACTION_deleteChats, data, reply, 0);
               if (!transacted && IAgentSession.Stub.getDefaultImpl() != null) {
                  IAgentSession.Stub.getDefaultImpl().deleteChats(chatIds);
                  return;
               }

               reply.readException();
            } finally {
               reply.recycle();
               data.recycle();
            }

         }

         public void updateLikeState(AgentInfoOption option, int chatId, String state) throws RemoteException {
            Parcel data = Parcel.obtain();
            Parcel reply = Parcel.obtain();

            try {
               data.writeInterfaceToken(DESCRIPTOR);
               // Flagged option first; the chat id and state follow in that fixed order.
               if (option != null) {
                  data.writeInt(1);
                  option.writeToParcel(data, 0);
               } else {
                  data.writeInt(0);
               }

               data.writeInt(chatId);
               data.writeString(state);
               boolean transacted = this.mRemote.transact(Stub.TRANSACTION_updateLikeState, data, reply, 0);
               if (!transacted && IAgentSession.Stub.getDefaultImpl() != null) {
                  IAgentSession.Stub.getDefaultImpl().updateLikeState(option, chatId, state);
                  return;
               }

               reply.readException();
            } finally {
               reply.recycle();
               data.recycle();
            }

         }

         public void updateChatRequest(ChatRequestInfo info) throws RemoteException {
            Parcel data = Parcel.obtain();
            Parcel reply = Parcel.obtain();

            try {
               data.writeInterfaceToken(DESCRIPTOR);
               // Same flag-then-parcelable encoding as chat; a null request is sent as 0 alone.
               if (info != null) {
                  data.writeInt(1);
                  info.writeToParcel(data, 0);
               } else {
                  data.writeInt(0);
               }

               boolean transacted = this.mRemote.transact(Stub.TRANSACTION_updateChatRequest, data, reply, 0);
               if (!transacted && IAgentSession.Stub.getDefaultImpl() != null) {
                  IAgentSession.Stub.getDefaultImpl().updateChatRequest(info);
                  return;
               }

               reply.readException();
            } finally {
               reply.recycle();
               data.recycle();
            }

         }

         public void updateChatReply(ChatReplyInfo info) throws RemoteException {
            Parcel data = Parcel.obtain();
            Parcel reply = Parcel.obtain();

            try {
               data.writeInterfaceToken(DESCRIPTOR);
               // A null reply object is encoded as flag 0, and the Stub passes null on.
               if (info != null) {
                  data.writeInt(1);
                  info.writeToParcel(data, 0);
               } else {
                  data.writeInt(0);
               }

               boolean transacted = this.mRemote.transact(Stub.TRANSACTION_updateChatReply, data, reply, 0);
               if (!transacted && IAgentSession.Stub.getDefaultImpl() != null) {
                  IAgentSession.Stub.getDefaultImpl().updateChatReply(info);
                  return;
               }

               reply.readException();
            } finally {
               reply.recycle();
               data.recycle();
            }

         }

         public void feedback(AgentInfoOption option, ChatReplyInfo info) throws RemoteException {
            Parcel data = Parcel.obtain();
            Parcel reply = Parcel.obtain();

            try {
               data.writeInterfaceToken(DESCRIPTOR);
               // The option is written before the reply info; each carries its own presence flag,
               // so either one may be null independently.
               if (option != null) {
                  data.writeInt(1);
                  option.writeToParcel(data, 0);
               } else {
                  data.writeInt(0);
               }

               if (info != null) {
                  data.writeInt(1);
                  info.writeToParcel(data, 0);
               } else {
                  data.writeInt(0);
               }

               boolean transacted = this.mRemote.transact(Stub.TRANSACTION_feedback, data, reply, 0);
               if (!transacted && IAgentSession.Stub.getDefaultImpl() != null) {
                  IAgentSession.Stub.getDefaultImpl().feedback(option, info);
                  return;
               }

               reply.readException();
            } finally {
               reply.recycle();
               data.recycle();
            }

         }

         public void requestPermission(String permission) throws RemoteException {
            Parcel data = Parcel.obtain();
            Parcel reply = Parcel.obtain();

            try {
               data.writeInterfaceToken(DESCRIPTOR);
               // The permission string goes as is, without checks on this side.
               data.writeString(permission);
               boolean transacted = this.mRemote.transact(Stub.TRANSACTION_requestPermission, data, reply, 0);
               if (!transacted && IAgentSession.Stub.getDefaultImpl() != null) {
                  IAgentSession.Stub.getDefaultImpl().requestPermission(permission);
                  return;
               }

               reply.readException();
            } finally {
               reply.recycle();
               data.recycle();
            }

         }

         public void revokePermission(String permission) throws RemoteException {
            Parcel data = Parcel.obtain();
            Parcel reply = Parcel.obtain();

            try {
               data.writeInterfaceToken(DESCRIPTOR);
               // Same single-string encoding as requestPermission, but with its own transaction
               // code.
               data.writeString(permission);
               boolean transacted = this.mRemote.transact(Stub.TRANSACTION_revokePermission, data, reply, 0);
               if (!transacted && IAgentSession.Stub.getDefaultImpl() != null) {
                  IAgentSession.Stub.getDefaultImpl().revokePermission(permission);
                  return;
               }

               reply.readException();
            } finally {
               reply.recycle();
               data.recycle();
            }

         }

         public void updateToken(String token) throws RemoteException {
            Parcel data = Parcel.obtain();
            Parcel reply = Parcel.obtain();

            try {
               data.writeInterfaceToken(DESCRIPTOR);
               // The token is written as a plain string into the Parcel with no other processing.
               data.writeString(token);
               boolean transacted = this.mRemote.transact(Stub.TRANSACTION_updateToken, data, reply, 0);
               if (!transacted && IAgentSession.Stub.getDefaultImpl() != null) {
                  IAgentSession.Stub.getDefaultImpl().updateToken(token);
                  return;
               }

               reply.readException();
            } finally {
               reply.recycle();
               data.recycle();
            }

         }

         public void requestByType(TypeDataBean bean, ITypeDataCallback callback) throws RemoteException {
            Parcel data = Parcel.obtain();
            Parcel reply = Parcel.obtain();

            try {
               data.writeInterfaceToken(DESCRIPTOR);
               if (bean != null) {
                  data.writeInt(1);
                  bean.writeToParcel(data, 0);
               } else {
                  data.writeInt(0);
               }

               IBinder callbackBinder;
               // A null callback is sent as a null binder; otherwise its binder goes across so the
               // service can reach it.
               if (callback != null) {
                  callbackBinder = callback.asBinder();
               } else {
                  callbackBinder = null;
               }

               // writeStrongBinder keeps the callback object referenced by the remote side for as
               // long as the service holds it.
               data.writeStrongBinder(callbackBinder);
               boolean transacted = this.mRemote.transact(Stub.TRANSACTION_requestByType, data, reply, 0);
               if (!transacted && IAgentSession.Stub.getDefaultImpl() != null) {
                  IAgentSession.Stub.getDefaultImpl().requestByType(bean, callback);
                  return;
               }

               reply.readException();
            } finally {
               reply.recycle();
               data.recycle();
            }

         }

         public void cancelChatUpNet(AgentInfoOption option, int chatId, String first, String second, String third) throws RemoteException {
            Parcel data = Parcel.obtain();
            Parcel reply = Parcel.obtain();

            try {
               data.writeInterfaceToken(DESCRIPTOR);
               // Flagged option, then chat id, then the three strings; any change here must be
               // mirrored in the Stub case that reads them.
               if (option != null) {
                  data.writeInt(1);
                  option.writeToParcel(data, 0);
               } else {
                  data.writeInt(0);
               }

               data.writeInt(chatId);
               data.writeString(first);
               data.writeString(second);
               data.writeString(third);
               boolean transacted = this.mRemote.transact(Stub.TRANSACTION_cancelChatUpNet, data, reply, 0);
               if (!transacted && IAgentSession.Stub.getDefaultImpl() != null) {
                  IAgentSession.Stub.getDefaultImpl().cancelChatUpNet(option, chatId, first, second, third);
                  return;
               }

               reply.readException();
            } finally {
               reply.recycle();
               data.recycle();
            }

         }

         public void openAbilityService(String ability) throws RemoteException {
            Parcel data = Parcel.obtain();
            Parcel reply = Parcel.obtain();

            try {
               data.writeInterfaceToken(DESCRIPTOR);
               // The ability string is the only argument; openAgentInAbility below encodes its
               // argument the same way under a different code.
               data.writeString(ability);
               boolean transacted = this.mRemote.transact(Stub.TRANSACTION_openAbilityService, data, reply, 0);
               if (!transacted && IAgentSession.Stub.getDefaultImpl() != null) {
                  IAgentSession.Stub.getDefaultImpl().openAbilityService(ability);
                  return;
               }

               reply.readException();
            } finally {
               reply.recycle();
               data.recycle();
            }

         }

         public void openAgentInAbility(String ability) throws RemoteException {
            Parcel data = Parcel.obtain();
            Parcel reply = Parcel.obtain();

            try {
               data.writeInterfaceToken(DESCRIPTOR);
               data.writeString(ability);
               boolean transacted = this.mRemote.transact(Stub.TRANSACTION_openAgentInAbility, data, reply, 0);
               if (!transacted && IAgentSession.Stub.getDefaultImpl() != null) {
                  IAgentSession.Stub.getDefaultImpl().openAgentInAbility(ability);
                  return;
               }

               reply.readException();
            } finally {
               reply.recycle();
               data.recycle();
            }

         }

         public void refreshChatWithToken(int chatId, String token) throws RemoteException {
            Parcel data = Parcel.obtain();
            Parcel reply = Parcel.obtain();

            try {
               data.writeInterfaceToken(DESCRIPTOR);
               // The chat id is written before the token, the order the Stub reads them.
               data.writeInt(chatId);
               data.writeString(token);
               boolean transacted = this.mRemote.transact(Stub.TRANSACTION_refreshChatWithToken, data, reply, 0);
               if (!transacted && IAgentSession.Stub.getDefaultImpl() != null) {
                  IAgentSession.Stub.getDefaultImpl().refreshChatWithToken(chatId, token);
                  return;
               }

               reply.readException();
            } finally {
               reply.recycle();
               data.recycle();
            }

         }

         public ChatHistoryInfo loadChatHistoryByUid(int index, int count, String uid) throws RemoteException {
            Parcel data = Parcel.obtain();
            Parcel reply = Parcel.obtain();

            ChatHistoryInfo result;
            try {
               data.writeInterfaceToken(DESCRIPTOR);
               data.writeInt(index);
               data.writeInt(count);
               // The uid is written last, after index and count, matching the Stub's read order.
               data.writeString(uid);
               boolean transacted = this.mRemote.transact(Stub.TRANSACTION_loadChatHistoryByUid, data, reply, 0);
               if (transacted || IAgentSession.Stub.getDefaultImpl() == null) {
                  reply.readException();
                  if (reply.readInt() != 0) {
                     result = ChatHistoryInfo.CREATOR.createFromParcel(reply);
                  } else {
                     result = null;
                  }

                  return result;
               }

               result = IAgentSession.Stub.getDefaultImpl().loadChatHistoryByUid(index, count, uid);
            } finally {
               reply.recycle();
               data.recycle();
            }

            return result;
         }

         public ChatHistoryInfo loadLastChatHistoryByUid(int count, String uid) throws RemoteException {
            Parcel data = Parcel.obtain();
            Parcel reply = Parcel.obtain();

            ChatHistoryInfo result;
            try {
               data.writeInterfaceToken(DESCRIPTOR);
               data.writeInt(count);
               // Count then uid; the result decoding matches loadLastChatHistory.
               data.writeString(uid);
               boolean transacted = this.mRemote.transact(Stub.TRANSACTION_loadLastChatHistoryByUid, data, reply, 0);
               if (transacted || IAgentSession.Stub.getDefaultImpl() == null) {
                  reply.readException();
                  if (reply.readInt() != 0) {
                     result = ChatHistoryInfo.CREATOR.createFromParcel(reply);
                  } else {
                     result = null;
                  }

                  return result;
               }

               result = IAgentSession.Stub.getDefaultImpl().loadLastChatHistoryByUid(count, uid);
            } finally {
               reply.recycle();
               data.recycle();
            }

            return result;
         }
      }
   }

   /**
    * Do-nothing implementation: void methods return at once and the others return null or 0. Its
    * asBinder returns null, so it cannot be sent to another process; it can be registered as the
    * Proxy fallback through setDefaultImpl.
    */
   public static class Default implements IAgentSession {
      public IBinder asBinder() {
         return null;
      }

      public void chat(ChatRequestInfo info) throws RemoteException {
      }

      public void close() throws RemoteException {
      }

      /**
       * Returns null, the same value a caller gets when the service sends back a null id.
       */
      public String getAgentId() throws RemoteException {
         return null;
      }

      public int getPlatForm() throws RemoteException {
         // Returns 0, which callers cannot tell apart from a real platform value of 0.
         return 0;
      }

      public void cancelCurrentChat() throws RemoteException {
      }

      public void cancelChat(int chatId) throws RemoteException {
      }

      /**
       * Returns null rather than an empty array, so callers of the fallback must handle null.
       */
      public AgentPermission[] getAllPermission() throws RemoteException {
         return null;
      }

      public PluginInfo[] getAllPluginInfo() throws RemoteException {
         return null;
      }

      /**
       * Returns null, matching the case where the service sends back a null plugin binder.
       */
      public IAgentPlugin getPluginHandle(String pluginName) throws RemoteException {
         return null;
      }

      /**
       * Each history lookup in Default returns null, as if the service had sent a 0 presence flag.
       */
      public ChatHistoryInfo loadChatHistory(int index, int count) throws RemoteException {
         return null;
      }

      public ChatHistoryInfo loadLastChatHistory(int count) throws RemoteException {
         return null;
      }

      public void refreshChat(int chatId) throws RemoteException {
      }

      public void deleteChat(int chatId) throws RemoteException {
      }

      public void deleteChats(int[] chatIds) throws RemoteException {
      }

      public void updateLikeState(AgentInfoOption option, int chatId, String state) throws RemoteException {
      }

      public void updateChatRequest(ChatRequestInfo info) throws RemoteException {
      }

      public void updateChatReply(ChatReplyInfo info) throws RemoteException {
      }

      public void feedback(AgentInfoOption option, ChatReplyInfo info) throws RemoteException {
      }

      public void requestPermission(String permission) throws RemoteException {
      }

      public void revokePermission(String permission) throws RemoteException {
      }

      public void updateToken(String token) throws RemoteException {
      }

      /**
       * Ignores the request and never invokes the callback, so a caller waiting on that callback
       * gets no result.
       */
      public void requestByType(TypeDataBean bean, ITypeDataCallback callback) throws RemoteException {
      }

      public void cancelChatUpNet(AgentInfoOption option, int chatId, String first, String second, String third) throws RemoteException {
      }

      public void openAbilityService(String ability) throws RemoteException {
      }

      public void openAgentInAbility(String ability) throws RemoteException {
      }

      public void refreshChatWithToken(int chatId, String token) throws RemoteException {
      }

      /**
       * Returns null regardless of index, count or uid.
       */
      public ChatHistoryInfo loadChatHistoryByUid(int index, int count, String uid) throws RemoteException {
         return null;
      }

      public ChatHistoryInfo loadLastChatHistoryByUid(int count, String uid) throws RemoteException {
         return null;
      }
   }
}
