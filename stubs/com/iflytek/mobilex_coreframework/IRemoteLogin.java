// Replaces com.iflytek.mobilex_coreframework.IRemoteLogin (AIDL interface of the host app, not served), written as AIDL-generated Java.
package com.iflytek.mobilex_coreframework;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IRemoteLogin extends IInterface {

    String getLoginInfo(String appId, String packageName, String activityName) throws RemoteException;

    String getMainAppPackageName() throws RemoteException;

    String getMainAppLoginActivityName() throws RemoteException;

    abstract class Stub extends Binder implements IRemoteLogin {
        private static final String DESCRIPTOR = "com.iflytek.mobilex_coreframework.IRemoteLogin";
        static final int TRANSACTION_getLoginInfo = IBinder.FIRST_CALL_TRANSACTION;
        static final int TRANSACTION_getMainAppPackageName = IBinder.FIRST_CALL_TRANSACTION + 1;
        static final int TRANSACTION_getMainAppLoginActivityName = IBinder.FIRST_CALL_TRANSACTION + 2;

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static IRemoteLogin asInterface(IBinder obj) {
            if (obj == null) return null;
            IInterface local = obj.queryLocalInterface(DESCRIPTOR);
            return local instanceof IRemoteLogin ? (IRemoteLogin) local : new Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            String result;
            switch (code) {
                case INTERFACE_TRANSACTION:
                    reply.writeString(DESCRIPTOR);
                    return true;
                case TRANSACTION_getLoginInfo:
                    data.enforceInterface(DESCRIPTOR);
                    result = getLoginInfo(data.readString(), data.readString(), data.readString());
                    break;
                case TRANSACTION_getMainAppPackageName:
                    data.enforceInterface(DESCRIPTOR);
                    result = getMainAppPackageName();
                    break;
                case TRANSACTION_getMainAppLoginActivityName:
                    data.enforceInterface(DESCRIPTOR);
                    result = getMainAppLoginActivityName();
                    break;
                default:
                    return super.onTransact(code, data, reply, flags);
            }
            reply.writeNoException();
            reply.writeString(result);
            return true;
        }

        private static class Proxy implements IRemoteLogin {
            private final IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            private String call(int code, String... args) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    for (String a : args) data.writeString(a);
                    remote.transact(code, data, reply, 0);
                    reply.readException();
                    return reply.readString();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public String getLoginInfo(String appId, String packageName, String activityName) throws RemoteException {
                return call(TRANSACTION_getLoginInfo, appId, packageName, activityName);
            }

            @Override
            public String getMainAppPackageName() throws RemoteException {
                return call(TRANSACTION_getMainAppPackageName);
            }

            @Override
            public String getMainAppLoginActivityName() throws RemoteException {
                return call(TRANSACTION_getMainAppLoginActivityName);
            }
        }
    }
}
