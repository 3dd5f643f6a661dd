/*
 * Defines a Binder IPC contract with two calls. The process call sends an AlgorithmToken and a
 * SharedMemory image buffer with its width and height, and receives a SharedMemory back. The
 * cancel call takes a task id and reports whether the task was cancelled. Stub.asInterface yields
 * the local Stub or a Proxy. The Proxy writes arguments into a Parcel. The Stub's onTransact picks
 * the method by transaction code, reads the arguments in the same order and calls the concrete
 * method. For process, the reply carries the result buffer and then the token, which the Proxy
 * copies back into the caller's token.
 */
package com.meizu.aiservice.algorithm.noisereduction;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.RemoteException;
import android.os.SharedMemory;

import com.meizu.aiservice.api.task.AlgorithmToken;

public interface INoiseReduction extends IInterface {
   String DESCRIPTOR = "com.meizu.aiservice.algorithm.noisereduction.INoiseReduction";

   boolean cancel(long algorithmTaskId) throws RemoteException;

   SharedMemory process(AlgorithmToken token, SharedMemory sharedMemory, int width, int height) throws RemoteException;

   public static class _Parcel {
      /**
       * Writes a 1 or 0 marker before the payload so a null value can be sent and restored.
       */
      private static <T extends Parcelable> void writeTypedObject(Parcel parcel, T value, int parcelableFlags) {
         if (value != null) {
            parcel.writeInt(1);
            value.writeToParcel(parcel, parcelableFlags);
         } else {
            parcel.writeInt(0);
         }

      }

      /**
       * A zero marker means null; otherwise the creator reads the object that follows.
       */
      private static <T> T readTypedObject(Parcel parcel, Parcelable.Creator<T> c) {
         return parcel.readInt() != 0 ? c.createFromParcel(parcel) : null;
      }

      public static void writeTyped(Parcel parcel, Parcelable value, int parcelableFlags) {
         writeTypedObject(parcel, value, parcelableFlags);
      }

      public static Object readTyped(Parcel parcel, Parcelable.Creator creator) {
         return readTypedObject(parcel, creator);
      }
   }

   public abstract static class Stub extends Binder implements INoiseReduction {
      /**
       * Codes are fixed numbers, not tied to declaration order: cancel is 1 and process is 2,
       * although the Proxy declares process first. Changing either breaks the other side.
       */
      static final int TRANSACTION_cancel = 1;
      static final int TRANSACTION_process = 2;

      public Stub() {
         // Makes queryLocalInterface return this object in-process, so asInterface avoids a Proxy
         // there.
         this.attachInterface(this, DESCRIPTOR);
      }

      public static INoiseReduction asInterface(IBinder obj) {
         if (obj == null) {
            return null;
         } else {
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            // A local implementation is used directly; any other binder is wrapped in a Proxy.
            return iin != null && iin instanceof INoiseReduction ? (INoiseReduction)iin : new Proxy(obj);
         }
      }

      public IBinder asBinder() {
         return this;
      }

      public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
         if (code >= FIRST_CALL_TRANSACTION && code <= LAST_CALL_TRANSACTION) {
            // Transactions in the call range must start with this interface's token.
            data.enforceInterface(DESCRIPTOR);
         }

         if (code == INTERFACE_TRANSACTION) {
            reply.writeString(DESCRIPTOR);
            return true;
         } else {
            switch(code) {
            case TRANSACTION_cancel: {
               long taskId = data.readLong();
               boolean cancelled = this.cancel(taskId);
               reply.writeNoException();
               // The boolean travels as an int, 1 for true and 0 for false; the Proxy treats any
               // nonzero value as true.
               reply.writeInt(cancelled ? 1 : 0);
               return true;
            }
            case TRANSACTION_process: {
               // Read order must match the Proxy's write order: token, shared memory, width, then
               // height.
               AlgorithmToken token = (AlgorithmToken)_Parcel.readTyped(data, AlgorithmToken.CREATOR);
               SharedMemory sharedMemory = (SharedMemory)_Parcel.readTyped(data, SharedMemory.CREATOR);
               int width = data.readInt();
               int height = data.readInt();
               SharedMemory result = this.process(token, sharedMemory, width, height);
               reply.writeNoException();
               // Flag 1 marks return values. The token is written after the result so the Proxy
               // can update the caller's token from it.
               _Parcel.writeTyped(reply, result, 1);
               _Parcel.writeTyped(reply, token, 1);
               return true;
            }
            default:
               return super.onTransact(code, data, reply, flags);
            }
         }
      }

      public static class Proxy implements INoiseReduction {
         private IBinder mRemote;

         public Proxy(IBinder remote) {
            this.mRemote = remote;
         }

         public IBinder asBinder() {
            return this.mRemote;
         }

         public String getInterfaceDescriptor() {
            return DESCRIPTOR;
         }

         public SharedMemory process(AlgorithmToken token, SharedMemory sharedMemory, int width, int height) throws RemoteException {
            Parcel _data = Parcel.obtain();
            Parcel _reply = Parcel.obtain();

            SharedMemory _result;
            try {
               _data.writeInterfaceToken(DESCRIPTOR);
               _Parcel.writeTyped(_data, token, 0);
               _Parcel.writeTyped(_data, sharedMemory, 0);
               _data.writeInt(width);
               _data.writeInt(height);
               // Flags 0 makes this a blocking two-way call; the reply is complete when transact
               // returns.
               this.mRemote.transact(Stub.TRANSACTION_process, _data, _reply, 0);
               // Rethrows an exception from the remote process before the result is read.
               _reply.readException();
               _result = (SharedMemory)_Parcel.readTyped(_reply, SharedMemory.CREATOR);
               if (_reply.readInt() != 0) {
                  // Overwrites the caller's token in place; a zero marker leaves it as it was.
                  token.readFromParcel(_reply);
               }
            } finally {
               // Both parcels are recycled even if transact or readException throws.
               _reply.recycle();
               _data.recycle();
            }

            return _result;
         }

         public boolean cancel(long algorithmTaskId) throws RemoteException {
            Parcel _data = Parcel.obtain();
            Parcel _reply = Parcel.obtain();

            boolean _result;
            try {
               _data.writeInterfaceToken(DESCRIPTOR);
               // Only the task id is sent; cancel carries no token.
               _data.writeLong(algorithmTaskId);
               this.mRemote.transact(Stub.TRANSACTION_cancel, _data, _reply, 0);
               _reply.readException();
               _result = _reply.readInt() != 0;
            } finally {
               _reply.recycle();
               _data.recycle();
            }

            return _result;
         }
      }
   }

   public static class Default implements INoiseReduction {
      public SharedMemory process(AlgorithmToken token, SharedMemory sharedMemory, int width, int height) throws RemoteException {
         return null;
      }

      public boolean cancel(long algorithmTaskId) throws RemoteException {
         // The fallback reports that nothing was cancelled.
         return false;
      }

      public IBinder asBinder() {
         return null;
      }
   }
}
