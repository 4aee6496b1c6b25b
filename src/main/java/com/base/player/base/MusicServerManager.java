/*
 * 音频服务（MusicService）的 AIDL 接口，按 aidl 工具生成的样子写成 Java：
 *
 * interface MusicServerManager {
 *     void startPlay(String url, int second, int shiyi, int serial, int meta, int columnId, String mediaId);
 *     void stopPlayback();
 *     boolean isPlaying();
 *     int getCurrentSecond();
 *     int getSerial();
 *     int getDuration();
 *     void seekTo(int second, int shiyi);
 * }
 */
package com.base.player.base;

public interface MusicServerManager extends android.os.IInterface {

    /** Local-side IPC implementation stub class. */
    public static abstract class Stub extends android.os.Binder implements com.base.player.base.MusicServerManager {
        /**
         * Both ends must use this exact string. writeInterfaceToken writes it and enforceInterface
         * rejects calls that carry another one.
         */
        private static final java.lang.String DESCRIPTOR = "com.base.player.base.MusicServerManager";

        /** Construct the stub at attach it to the interface. */
        public Stub() {
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * Cast an IBinder object into an com.base.player.base.MusicServerManager interface,
         * generating a proxy if needed.
         */
        public static com.base.player.base.MusicServerManager asInterface(android.os.IBinder obj) {
            // Inside the service's own process the stub itself is returned and calls run directly
            // without parceling. Across processes a Proxy wraps the binder.
            if ((obj == null)) {
                return null;
            }
            android.os.IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (((iin != null) && (iin instanceof com.base.player.base.MusicServerManager))) {
                return ((com.base.player.base.MusicServerManager) iin);
            }
            return new com.base.player.base.MusicServerManager.Stub.Proxy(obj);
        }

        @Override
        public android.os.IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, android.os.Parcel data, android.os.Parcel reply, int flags)
                throws android.os.RemoteException {
            // Each case reads arguments in exactly the order the Proxy writes them. startPlay is
            // one string, five ints, then one string. A reordered read silently shifts values
            // between parameters.
            switch (code) {
                case INTERFACE_TRANSACTION: {
                    reply.writeString(DESCRIPTOR);
                    return true;
                }
                case TRANSACTION_startPlay: {
                    data.enforceInterface(DESCRIPTOR);
                    java.lang.String _arg0 = data.readString();
                    int _arg1 = data.readInt();
                    int _arg2 = data.readInt();
                    int _arg3 = data.readInt();
                    int _arg4 = data.readInt();
                    int _arg5 = data.readInt();
                    java.lang.String _arg6 = data.readString();
                    this.startPlay(_arg0, _arg1, _arg2, _arg3, _arg4, _arg5, _arg6);
                    // The no-exception marker must come before any result, because the Proxy's
                    // readException consumes it before reading the value.
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_stopPlayback: {
                    data.enforceInterface(DESCRIPTOR);
                    this.stopPlayback();
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_isPlaying: {
                    data.enforceInterface(DESCRIPTOR);
                    boolean _result = this.isPlaying();
                    reply.writeNoException();
                    // A boolean travels as an int, 1 or 0. The Proxy treats any non-zero value as
                    // true.
                    reply.writeInt(((_result) ? (1) : (0)));
                    return true;
                }
                case TRANSACTION_getCurrentSecond: {
                    data.enforceInterface(DESCRIPTOR);
                    int _result = this.getCurrentSecond();
                    reply.writeNoException();
                    reply.writeInt(_result);
                    return true;
                }
                case TRANSACTION_getSerial: {
                    data.enforceInterface(DESCRIPTOR);
                    int _result = this.getSerial();
                    reply.writeNoException();
                    reply.writeInt(_result);
                    return true;
                }
                case TRANSACTION_getDuration: {
                    data.enforceInterface(DESCRIPTOR);
                    int _result = this.getDuration();
                    reply.writeNoException();
                    reply.writeInt(_result);
                    return true;
                }
                case TRANSACTION_seekTo: {
                    data.enforceInterface(DESCRIPTOR);
                    int _arg0 = data.readInt();
                    int _arg1 = data.readInt();
                    this.seekTo(_arg0, _arg1);
                    reply.writeNoException();
                    return true;
                }
            }
            // Unknown codes go to Binder's default handling.
            return super.onTransact(code, data, reply, flags);
        }

        private static class Proxy implements com.base.player.base.MusicServerManager {
            private android.os.IBinder mRemote;

            Proxy(android.os.IBinder remote) {
                mRemote = remote;
            }

            @Override
            public android.os.IBinder asBinder() {
                return mRemote;
            }

            public java.lang.String getInterfaceDescriptor() {
                return DESCRIPTOR;
            }

            @Override
            public void startPlay(java.lang.String url, int second, int shiyi, int serial, int meta, int columnId,
                    java.lang.String mediaId) throws android.os.RemoteException {
                // Parcels come from a shared pool and are recycled in finally, even when transact
                // or readException throws.
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(url);
                    _data.writeInt(second);
                    _data.writeInt(shiyi);
                    _data.writeInt(serial);
                    _data.writeInt(meta);
                    _data.writeInt(columnId);
                    _data.writeString(mediaId);
                    // Flags 0 make a two-way call; the caller blocks until the service returns.
                    mRemote.transact(Stub.TRANSACTION_startPlay, _data, _reply, 0);
                    // Rethrows an exception the service wrote into the reply.
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void stopPlayback() throws android.os.RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(Stub.TRANSACTION_stopPlayback, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public boolean isPlaying() throws android.os.RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                boolean _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(Stub.TRANSACTION_isPlaying, _data, _reply, 0);
                    _reply.readException();
                    _result = (0 != _reply.readInt());
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public int getCurrentSecond() throws android.os.RemoteException {
                return readInt(Stub.TRANSACTION_getCurrentSecond);
            }

            @Override
            public int getSerial() throws android.os.RemoteException {
                return readInt(Stub.TRANSACTION_getSerial);
            }

            @Override
            public int getDuration() throws android.os.RemoteException {
                return readInt(Stub.TRANSACTION_getDuration);
            }

            /**
             * Shared by the three no-argument int getters; only the transaction code differs.
             */
            private int readInt(int transaction) throws android.os.RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                int _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(transaction, _data, _reply, 0);
                    _reply.readException();
                    _result = _reply.readInt();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public void seekTo(int second, int shiyi) throws android.os.RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(second);
                    _data.writeInt(shiyi);
                    mRemote.transact(Stub.TRANSACTION_seekTo, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }
        }

        /**
         * Codes are FIRST_CALL_TRANSACTION plus the method index, and both sides must number them
         * the same way. Inserting a method shifts every later code.
         */
        static final int TRANSACTION_startPlay = (android.os.IBinder.FIRST_CALL_TRANSACTION + 0);
        static final int TRANSACTION_stopPlayback = (android.os.IBinder.FIRST_CALL_TRANSACTION + 1);
        static final int TRANSACTION_isPlaying = (android.os.IBinder.FIRST_CALL_TRANSACTION + 2);
        static final int TRANSACTION_getCurrentSecond = (android.os.IBinder.FIRST_CALL_TRANSACTION + 3);
        static final int TRANSACTION_getSerial = (android.os.IBinder.FIRST_CALL_TRANSACTION + 4);
        static final int TRANSACTION_getDuration = (android.os.IBinder.FIRST_CALL_TRANSACTION + 5);
        static final int TRANSACTION_seekTo = (android.os.IBinder.FIRST_CALL_TRANSACTION + 6);
    }

    public void startPlay(java.lang.String url, int second, int shiyi, int serial, int meta, int columnId,
            java.lang.String mediaId) throws android.os.RemoteException;

    public void stopPlayback() throws android.os.RemoteException;

    public boolean isPlaying() throws android.os.RemoteException;

    public int getCurrentSecond() throws android.os.RemoteException;

    public int getSerial() throws android.os.RemoteException;

    public int getDuration() throws android.os.RemoteException;

    public void seekTo(int second, int shiyi) throws android.os.RemoteException;
}
