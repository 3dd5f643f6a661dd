/*
 * Defines a Binder IPC contract with one call, cutImage, which sends an AlgorithmToken, a
 * parameter Bundle and a timeout in seconds to another process and returns a result Bundle.
 * Callers get an implementation from Stub.asInterface, which returns either the local Stub object
 * or a Proxy. The Proxy marshals the arguments into a Parcel. The remote Stub's onTransact
 * unmarshals them in the same order, calls the concrete cutImage, and writes back the result
 * followed by the token. The Proxy then refreshes the caller's token from that reply, so the token
 * acts as an in-out argument.
 */
package com.meizu.aiservice.algorithm.imagematting;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.RemoteException;

import com.meizu.aiservice.api.task.AlgorithmToken;

public interface IImageMatting extends IInterface {
   String DESCRIPTOR = "com.meizu.aiservice.algorithm.imagematting.IImageMatting";

   Bundle cutImage(AlgorithmToken token, Bundle param, int timeoutSec) throws RemoteException;

   public static class _Parcel {
      /**
       * Writes a presence marker first, 1 for a value and 0 for null, so readTypedObject can
       * restore a null without any payload.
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
       * Mirrors writeTypedObject: a zero marker yields null and consumes nothing more, and any
       * other marker hands the following bytes to the creator.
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

   public abstract static class Stub extends Binder implements IImageMatting {
      /**
       * Stub and Proxy must share this code, or the call falls through to the default branch.
       */
      static final int TRANSACTION_cutImage = 1;

      public Stub() {
         // Registering the descriptor lets queryLocalInterface return this object to callers in
         // the same process, so asInterface can skip marshalling there.
         this.attachInterface(this, DESCRIPTOR);
      }

      public static IImageMatting asInterface(IBinder obj) {
         if (obj == null) {
            return null;
         } else {
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            // A local match is called directly; any other binder is wrapped in a Proxy, so each of
            // its calls goes across processes.
            return iin != null && iin instanceof IImageMatting ? (IImageMatting)iin : new Proxy(obj);
         }
      }

      public IBinder asBinder() {
         return this;
      }

      public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
         if (code >= FIRST_CALL_TRANSACTION && code <= LAST_CALL_TRANSACTION) {
            // Rejects a call-range transaction whose interface token does not match DESCRIPTOR.
            data.enforceInterface(DESCRIPTOR);
         }

         if (code == INTERFACE_TRANSACTION) {
            reply.writeString(DESCRIPTOR);
            return true;
         } else {
            switch(code) {
            case TRANSACTION_cutImage:
               // Reads must follow the Proxy's write order exactly: token, param, then timeout. A
               // mismatch would shift every following field.
               AlgorithmToken token = (AlgorithmToken)_Parcel.readTyped(data, AlgorithmToken.CREATOR);
               Bundle param = (Bundle)_Parcel.readTyped(data, Bundle.CREATOR);
               int timeoutSec = data.readInt();
               Bundle result = this.cutImage(token, param, timeoutSec);
               reply.writeNoException();
               // Flag 1 marks these as return values. The token follows the result so the Proxy
               // can read it second and copy any changes made by cutImage into the caller's
               // object.
               _Parcel.writeTyped(reply, result, 1);
               _Parcel.writeTyped(reply, token, 1);
               return true;
            default:
               return super.onTransact(code, data, reply, flags);
            }
         }
      }

      public static class Proxy implements IImageMatting {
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

         public Bundle cutImage(AlgorithmToken token, Bundle param, int timeoutSec) throws RemoteException {
            Parcel _data = Parcel.obtain();
            Parcel _reply = Parcel.obtain();

            Bundle _result;
            try {
               _data.writeInterfaceToken(DESCRIPTOR);
               _Parcel.writeTyped(_data, token, 0);
               _Parcel.writeTyped(_data, param, 0);
               _data.writeInt(timeoutSec);
               // Flags 0 makes this a blocking two-way call, so the reply is filled before
               // transact returns.
               this.mRemote.transact(Stub.TRANSACTION_cutImage, _data, _reply, 0);
               // Rethrows an exception raised by the remote cutImage before any result is read.
               _reply.readException();
               _result = (Bundle)_Parcel.readTyped(_reply, Bundle.CREATOR);
               if (_reply.readInt() != 0) {
                  // Updates the caller's token in place instead of replacing it; a zero marker
                  // leaves the token unchanged.
                  token.readFromParcel(_reply);
               }
            } finally {
               // Both parcels go back to the pool even when transact or readException throws.
               _reply.recycle();
               _data.recycle();
            }

            return _result;
         }
      }
   }

   public static class Default implements IImageMatting {
      public Bundle cutImage(AlgorithmToken token, Bundle param, int timeoutSec) throws RemoteException {
         // Fallback that performs nothing: it returns null and has no binder.
         return null;
      }

      public IBinder asBinder() {
         return null;
      }
   }
}
