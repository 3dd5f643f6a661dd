/*
 * Defines a Binder interface for a face-restore service with two calls: generate, which takes a
 * token, an image bundle and a factor and returns a result bundle, and cancel by id.
 * Stub.asInterface gives callers the local object in the same process, or else a Proxy that
 * marshals arguments into a Parcel. On the service side, Stub.onTransact reads them back in the
 * same order and invokes the subclass. The token travels both ways: the service writes it back
 * after the result, and Proxy loads those values into the caller's own token object.
 */
package com.meizu.aiservice.algorithm.facerestore;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.RemoteException;

import com.meizu.aiservice.api.task.AlgorithmToken;

public interface IFaceRestore extends IInterface {
  /**
   * Interface token checked by the receiving Stub on every call; both ends need the same value.
   */
  String DESCRIPTOR = "com.meizu.aiservice.algorithm.facerestore.IFaceRestore";

  Bundle generate(AlgorithmToken token, Bundle image, float factor) throws RemoteException;

  boolean cancel(long id) throws RemoteException;

  /**
   * Placeholder that returns null, false and a null binder.
   */
  class Default implements IFaceRestore {
    @Override
    public IBinder asBinder() {
      return null;
    }

    @Override
    public Bundle generate(AlgorithmToken token, Bundle image, float factor) throws RemoteException {
      return null;
    }

    @Override
    public boolean cancel(long id) throws RemoteException {
      return false;
    }
  }

  abstract class Stub extends Binder implements IFaceRestore {
    /**
     * cancel is FIRST_CALL_TRANSACTION + 0 and generate is + 1; Proxy and onTransact must use the
     * same codes.
     */
    static final int TRANSACTION_cancel = IBinder.FIRST_CALL_TRANSACTION + 0;

    static final int TRANSACTION_generate = IBinder.FIRST_CALL_TRANSACTION + 1;

    public Stub() {
      attachInterface(this, DESCRIPTOR);
    }

    /**
     * Returns null for a null binder and the local object when queryLocalInterface finds one
     * implementing IFaceRestore; otherwise it returns a Proxy.
     */
    public static IFaceRestore asInterface(IBinder binder) {
      if (binder == null) {
        return null;
      }
      IInterface iin = binder.queryLocalInterface(DESCRIPTOR);
      if (iin != null && iin instanceof IFaceRestore) {
        return (IFaceRestore) iin;
      }
      return new Proxy(binder);
    }

    @Override
    public IBinder asBinder() {
      return this;
    }

    @Override
    public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws
            RemoteException {
      // The token check applies only to user-range codes, since system codes carry no token.
      if (code >= FIRST_CALL_TRANSACTION && code <= LAST_CALL_TRANSACTION) {
        data.enforceInterface(DESCRIPTOR);
      }
      if (code == IBinder.INTERFACE_TRANSACTION) {
        reply.writeString(DESCRIPTOR);
        return true;
      }
      switch (code) {
        case TRANSACTION_cancel: {
          long id = data.readLong();
          boolean cancelled = cancel(id);
          reply.writeNoException();
          reply.writeInt(cancelled ? 1 : 0);
          return true;
        }
        case TRANSACTION_generate: {
          // Token and image are each read as a presence flag plus data, matching Proxy's
          // writeTypedValue calls; a 0 flag yields null.
          AlgorithmToken token = _Parcel.readTypedValue(data, AlgorithmToken.CREATOR);
          Bundle image = _Parcel.readTypedValue(data, Bundle.CREATOR);
          float factor = data.readFloat();
          Bundle result = generate(token, image, factor);
          reply.writeNoException();
          _Parcel.writeTypedValue(reply, result, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
          // After the result, the token is sent back so that changes the service made to it reach
          // the caller; Proxy reads it in exactly this position.
          _Parcel.writeTypedValue(reply, token, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
          return true;
        }
        default: {
          return super.onTransact(code, data, reply, flags);
        }
      }
    }

    public static class Proxy implements IFaceRestore {
      private IBinder mRemote;

      public Proxy(IBinder remote) {
        mRemote = remote;
      }

      @Override
      public IBinder asBinder() {
        return mRemote;
      }

      public String getInterfaceDescriptor() {
        return DESCRIPTOR;
      }

      @Override
      public Bundle generate(AlgorithmToken token, Bundle image, float factor) throws
              RemoteException {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        Bundle _result;
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          // Flags 0 mark these objects as arguments rather than return values.
          _Parcel.writeTypedValue(_data, token, 0);
          _Parcel.writeTypedValue(_data, image, 0);
          _data.writeFloat(factor);
          mRemote.transact(Stub.TRANSACTION_generate, _data, _reply, 0);
          _reply.readException();
          _result = _Parcel.readTypedValue(_reply, Bundle.CREATOR);
          // A non-zero flag means the service returned the token. Its fields are then read into
          // the caller's existing token object in place, not into a new one.
          if (0 != _reply.readInt()) {
            token.readFromParcel(_reply);
          }
        } finally {
          _reply.recycle();
          _data.recycle();
        }
        return _result;
      }

      @Override
      public boolean cancel(long id) throws RemoteException {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        boolean _result;
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          _data.writeLong(id);
          mRemote.transact(Stub.TRANSACTION_cancel, _data, _reply, 0);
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
   * Same 1/0 presence-flag scheme as in IEmbedding, which lets null tokens, images and results
   * cross the binder.
   */
  class _Parcel {
    public static <T> T readTypedValue(Parcel in, Parcelable.Creator<T> c) {
      return readTypedObject(in, c);
    }

    public static <T extends Parcelable> void writeTypedValue(Parcel out, T value, int parcelableFlags) {
      writeTypedObject(out, value, parcelableFlags);
    }

    private static <T> T readTypedObject(Parcel in, Parcelable.Creator<T> c) {
      if (in.readInt() != 0) {
        return c.createFromParcel(in);
      }
      return null;
    }

    private static <T extends Parcelable> void writeTypedObject(Parcel out, T value, int
            parcelableFlags) {
      if (value != null) {
        out.writeInt(1);
        value.writeToParcel(out, parcelableFlags);
      } else {
        out.writeInt(0);
      }
    }
  }
}
