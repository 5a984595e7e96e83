// Replaces com.iflytek.mobilex_coreframework.IRemotePlugin (AIDL interface of the plugin host, not served), written as AIDL-generated Java.
package com.iflytek.mobilex_coreframework;

import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IRemotePlugin extends IInterface {

    byte[] getPluginInfo() throws RemoteException;

    void onVersionCheck(boolean needUpdate) throws RemoteException;

    Intent getEnterPluginIntent() throws RemoteException;

    abstract class Stub extends Binder implements IRemotePlugin {
        private static final String DESCRIPTOR = "com.iflytek.mobilex_coreframework.IRemotePlugin";
        static final int TRANSACTION_getPluginInfo = IBinder.FIRST_CALL_TRANSACTION;
        static final int TRANSACTION_onVersionCheck = IBinder.FIRST_CALL_TRANSACTION + 1;
        static final int TRANSACTION_getEnterPluginIntent = IBinder.FIRST_CALL_TRANSACTION + 2;

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static IRemotePlugin asInterface(IBinder obj) {
            if (obj == null) return null;
            IInterface local = obj.queryLocalInterface(DESCRIPTOR);
            return local instanceof IRemotePlugin ? (IRemotePlugin) local : new Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                case INTERFACE_TRANSACTION:
                    reply.writeString(DESCRIPTOR);
                    return true;
                case TRANSACTION_getPluginInfo:
                    data.enforceInterface(DESCRIPTOR);
                    byte[] info = getPluginInfo();
                    reply.writeNoException();
                    reply.writeByteArray(info);
                    return true;
                case TRANSACTION_onVersionCheck:
                    data.enforceInterface(DESCRIPTOR);
                    onVersionCheck(data.readInt() != 0);
                    reply.writeNoException();
                    return true;
                case TRANSACTION_getEnterPluginIntent:
                    data.enforceInterface(DESCRIPTOR);
                    Intent intent = getEnterPluginIntent();
                    reply.writeNoException();
                    reply.writeTypedObject(intent, android.os.Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                    return true;
                default:
                    return super.onTransact(code, data, reply, flags);
            }
        }

        private static class Proxy implements IRemotePlugin {
            private final IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            private Parcel call(int code, Parcel data) throws RemoteException {
                Parcel reply = Parcel.obtain();
                try {
                    remote.transact(code, data, reply, 0);
                    reply.readException();
                } catch (RemoteException | RuntimeException e) {
                    reply.recycle();
                    throw e;
                } finally {
                    data.recycle();
                }
                return reply;
            }

            private Parcel request() {
                Parcel data = Parcel.obtain();
                data.writeInterfaceToken(DESCRIPTOR);
                return data;
            }

            @Override
            public byte[] getPluginInfo() throws RemoteException {
                Parcel reply = call(TRANSACTION_getPluginInfo, request());
                try {
                    return reply.createByteArray();
                } finally {
                    reply.recycle();
                }
            }

            @Override
            public void onVersionCheck(boolean needUpdate) throws RemoteException {
                Parcel data = request();
                data.writeInt(needUpdate ? 1 : 0);
                call(TRANSACTION_onVersionCheck, data).recycle();
            }

            @Override
            public Intent getEnterPluginIntent() throws RemoteException {
                Parcel reply = call(TRANSACTION_getEnterPluginIntent, request());
                try {
                    return reply.readTypedObject(Intent.CREATOR);
                } finally {
                    reply.recycle();
                }
            }
        }
    }
}
