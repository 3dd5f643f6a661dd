/*
 * Defines a Binder interface for a text-embedding service that turns one prompt or a list of
 * prompts into float vectors, reports a token limit, counts tokens and cancels work by id. Callers
 * get an instance from Stub.asInterface. Inside the service's own process that is the local
 * object; elsewhere it is a Proxy that packs arguments into a Parcel, sends them under a numbered
 * transaction code and unpacks the reply. On the service side, Stub.onTransact reads the same
 * fields in the same order, calls the method a subclass implements and writes the result back.
 * _Parcel adds a presence flag so that null matrices survive the trip.
 */
package com.meizu.aiservice.algorithm.embedding;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.RemoteException;

import com.meizu.aiservice.api.bean.FloatMatrix;
import com.meizu.aiservice.api.bean.IntMatrix;

import java.util.List;

public interface IEmbedding extends IInterface {
  /**
   * Interface token written first into every request and checked by the receiving Stub, so both
   * ends must use the identical string or calls are rejected.
   */
  String DESCRIPTOR = "com.meizu.aiservice.algorithm.embedding.IEmbedding";

  float[] embed(String prompt) throws RemoteException;

  FloatMatrix embedAll(List<String> prompts) throws RemoteException;

  int getMaxTokenLimit() throws RemoteException;

  int calculateTokenLength(String prompt) throws RemoteException;

  IntMatrix calculateTokenLengthLimit(List<String> prompts) throws RemoteException;

  boolean cancel(long id) throws RemoteException;

  /**
   * No-op implementation that returns null, false or 0 from every method and a null binder, for
   * use where an IEmbedding is needed but no service is present.
   */
  class Default implements IEmbedding {
    @Override
    public IBinder asBinder() {
      return null;
    }

    @Override
    public boolean cancel(long id) throws RemoteException {
      return false;
    }

    @Override
    public float[] embed(String prompt) throws RemoteException {
      return null;
    }

    @Override
    public FloatMatrix embedAll(List<String> prompts) throws RemoteException {
      return null;
    }

    @Override
    public int getMaxTokenLimit() throws RemoteException {
      return 0;
    }

    @Override
    public int calculateTokenLength(String prompt) throws RemoteException {
      return 0;
    }

    @Override
    public IntMatrix calculateTokenLengthLimit(List<String> prompts) throws RemoteException {
      return null;
    }
  }

  /**
   * Service-side base class: a subclass implements the six methods, and this class decodes
   * incoming transactions into calls on them.
   */
  abstract class Stub extends Binder implements IEmbedding {
    /**
     * Codes are offsets from FIRST_CALL_TRANSACTION; for example, embedAll is
     * FIRST_CALL_TRANSACTION + 3. Proxy and onTransact must agree on every value, so renumbering
     * one breaks peers that still use the old numbering.
     */
    static final int TRANSACTION_embedAll = IBinder.FIRST_CALL_TRANSACTION + 3;

    static final int TRANSACTION_getMaxTokenLimit = IBinder.FIRST_CALL_TRANSACTION + 1;

    static final int TRANSACTION_embed = IBinder.FIRST_CALL_TRANSACTION + 2;

    static final int TRANSACTION_cancel = IBinder.FIRST_CALL_TRANSACTION + 0;

    static final int TRANSACTION_calculateTokenLength = IBinder.FIRST_CALL_TRANSACTION + 4;

    static final int TRANSACTION_calculateTokenLengthLimit = IBinder.FIRST_CALL_TRANSACTION + 5;

    public Stub() {
      // Registering this object under DESCRIPTOR lets queryLocalInterface find it, so callers in
      // the same process skip Parcel marshalling entirely.
      attachInterface(this, DESCRIPTOR);
    }

    /**
     * Returns null for a null binder. It returns the local object when the binder belongs to this
     * process and implements IEmbedding, and otherwise a Proxy that forwards every call across the
     * binder.
     */
    public static IEmbedding asInterface(IBinder binder) {
      if (binder == null) {
        return null;
      }
      IInterface iin = binder.queryLocalInterface(DESCRIPTOR);
      if (iin != null && iin instanceof IEmbedding) {
        return (IEmbedding) iin;
      }
      return new Proxy(binder);
    }

    @Override
    public IBinder asBinder() {
      return this;
    }

    /**
     * Handles one incoming call. It verifies the interface token, reads arguments in the order
     * Proxy wrote them, runs the method, then writes the no-exception header before the result so
     * the caller's readException finds it first. Known codes return true; unknown codes fall
     * through to Binder's own handling.
     */
    @Override
    public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws
            RemoteException {
      // Only user-range codes carry an interface token; system codes such as INTERFACE_TRANSACTION
      // have none, so checking them would fail.
      if (code >= FIRST_CALL_TRANSACTION && code <= LAST_CALL_TRANSACTION) {
        data.enforceInterface(DESCRIPTOR);
      }
      // Answers a descriptor query from the other side with DESCRIPTOR.
      if (code == IBinder.INTERFACE_TRANSACTION) {
        reply.writeString(DESCRIPTOR);
        return true;
      }
      switch (code) {
        case TRANSACTION_getMaxTokenLimit: {
          int result = getMaxTokenLimit();
          reply.writeNoException();
          reply.writeInt(result);
          return true;
        }
        case TRANSACTION_cancel: {
          long id = data.readLong();
          boolean cancelled = cancel(id);
          reply.writeNoException();
          // Booleans travel as an int, 1 for true and 0 for false; Proxy treats any non-zero value
          // as true.
          reply.writeInt(cancelled ? 1 : 0);
          return true;
        }
        case TRANSACTION_embed: {
          String prompt = data.readString();
          float[] result = embed(prompt);
          reply.writeNoException();
          // A null array is written as length -1, which Proxy's createFloatArray turns back into
          // null.
          reply.writeFloatArray(result);
          return true;
        }
        case TRANSACTION_embedAll: {
          // Rebuilds the list written by Proxy's writeStringList; a null list on the sending side
          // arrives as null.
          List<String> prompts = data.createStringArrayList();
          FloatMatrix result = embedAll(prompts);
          reply.writeNoException();
          // The matrix is preceded by a 1/0 flag so a null result can be returned;
          // PARCELABLE_WRITE_RETURN_VALUE tells writeToParcel the object is a return value.
          _Parcel.writeTypedValue(reply, result, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
          return true;
        }
        case TRANSACTION_calculateTokenLength: {
          String prompt = data.readString();
          int result = calculateTokenLength(prompt);
          reply.writeNoException();
          reply.writeInt(result);
          return true;
        }
        case TRANSACTION_calculateTokenLengthLimit: {
          List<String> prompts = data.createStringArrayList();
          IntMatrix result = calculateTokenLengthLimit(prompts);
          reply.writeNoException();
          _Parcel.writeTypedValue(reply, result, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
          return true;
        }
        default: {
          return super.onTransact(code, data, reply, flags);
        }
      }
    }

    public static class Proxy implements IEmbedding {
      /**
       * Binder of the remote service; every method sends its transaction through it.
       */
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
      public int getMaxTokenLimit() throws RemoteException {
        // Each Proxy method follows one pattern. It obtains request and reply parcels, writes the
        // token and arguments, and transacts synchronously with flags 0. It then lets
        // readException rethrow any exception the service reported, reads the result, and recycles
        // both parcels in finally even when the call throws.
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        int _result;
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          mRemote.transact(Stub.TRANSACTION_getMaxTokenLimit, _data, _reply, 0);
          _reply.readException();
          _result = _reply.readInt();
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
          // Mirror of the 1/0 written by onTransact for cancel.
          _result = 0 != _reply.readInt();
        } finally {
          _reply.recycle();
          _data.recycle();
        }
        return _result;
      }

      @Override
      public float[] embed(String prompt) throws RemoteException {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        float[] _result;
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          _data.writeString(prompt);
          mRemote.transact(Stub.TRANSACTION_embed, _data, _reply, 0);
          _reply.readException();
          _result = _reply.createFloatArray();
        } finally {
          _reply.recycle();
          _data.recycle();
        }
        return _result;
      }

      @Override
      public FloatMatrix embedAll(List<String> prompts) throws RemoteException {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        FloatMatrix _result;
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          _data.writeStringList(prompts);
          mRemote.transact(Stub.TRANSACTION_embedAll, _data, _reply, 0);
          _reply.readException();
          // Reads the presence flag first; 0 gives null, otherwise FloatMatrix.CREATOR builds the
          // matrix from the data that follows.
          _result = _Parcel.readTypedValue(_reply, FloatMatrix.CREATOR);
        } finally {
          _reply.recycle();
          _data.recycle();
        }
        return _result;
      }

      @Override
      public int calculateTokenLength(String prompt) throws RemoteException {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        int _result;
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          _data.writeString(prompt);
          mRemote.transact(Stub.TRANSACTION_calculateTokenLength, _data, _reply, 0);
          _reply.readException();
          _result = _reply.readInt();
        } finally {
          _reply.recycle();
          _data.recycle();
        }
        return _result;
      }

      @Override
      public IntMatrix calculateTokenLengthLimit(List<String> prompts) throws RemoteException {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        IntMatrix _result;
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          _data.writeStringList(prompts);
          mRemote.transact(Stub.TRANSACTION_calculateTokenLengthLimit, _data, _reply, 0);
          _reply.readException();
          _result = _Parcel.readTypedValue(_reply, IntMatrix.CREATOR);
        } finally {
          _reply.recycle();
          _data.recycle();
        }
        return _result;
      }
    }
  }

  /**
   * Helpers for nullable Parcelables: an int 1 followed by the object, or a lone 0 for null.
   * Reader and writer must use the same scheme, or every later field in the parcel is read from
   * the wrong position.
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
