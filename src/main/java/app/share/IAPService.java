/*
 * Defines a two-method Binder interface for pausing and resuming tasks across processes, with the
 * usual Stub and Proxy pair. A caller turns an IBinder into an IAPService with Stub.asInterface.
 * In the owning process this yields the Stub subclass itself; otherwise it yields a Proxy that
 * marshals each call into a Parcel transaction. The Stub's onTransact unpacks those transactions
 * and dispatches to the abstract methods, so both sides must agree on the descriptor and on
 * transaction codes 1 (resume) and 2 (pause).
 */
package app.share;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IAPService extends IInterface {

    void pauseTasks() throws RemoteException;

    void resumeTasks() throws RemoteException;

    /**
     * Local-side IPC implementation stub class.
     */
    public static abstract class Stub extends Binder implements IAPService {

        /**
         * Interface token that the Proxy writes and onTransact checks. A mismatch makes
         * enforceInterface reject the call, so both ends must use the same string.
         */
        private static final String DESCRIPTOR = "com.solnevik.share.IAPInterface";

        /** Construct the stub and attach it to the interface. */
        public Stub() {
            // Registering the descriptor lets queryLocalInterface return this object to callers in
            // the same process, so those calls skip Parcel marshalling.
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * Cast an IBinder object into an IAPService interface,
         * generating a proxy if needed.
         */
        public static IAPService asInterface(IBinder iBinder) {
            if (iBinder == null) {
                return null;
            }
            // A non-null local interface means the binder lives in this process, so it is returned
            // directly instead of being wrapped in a Proxy.
            IInterface iInterface = iBinder.queryLocalInterface(DESCRIPTOR);
            if (iInterface != null && iInterface instanceof IAPService) {
                return ((IAPService) iInterface);
            }
            return new Proxy(iBinder);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                case INTERFACE_TRANSACTION:
                    reply.writeString(DESCRIPTOR);
                    return true;
                // Code 1 maps to resumeTasks and code 2 to pauseTasks; these must match the codes
                // the Proxy sends.
                case 1:
                    data.enforceInterface(DESCRIPTOR);
                    this.resumeTasks();
                    // Writing no exception tells the Proxy's readException that the call
                    // succeeded.
                    reply.writeNoException();
                    return true;
                case 2:
                    data.enforceInterface(DESCRIPTOR);
                    this.pauseTasks();
                    reply.writeNoException();
                    return true;
            }
            return super.onTransact(code, data, reply, flags);
        }

        /**
         * Provide a service proxy.
         */
        private static class Proxy implements IAPService {

            private IBinder remote;

            Proxy(IBinder iBinder) {
                this.remote = iBinder;
            }

            @Override
            public IBinder asBinder() {
                return this.remote;
            }

            @Override
            public void resumeTasks() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // Flags 0 make this a two-way call that blocks until the remote onTransact has
                    // filled the reply.
                    this.remote.transact(1, data, reply, 0);
                    // Rethrows any exception that the remote side wrote into the reply.
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void pauseTasks() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    this.remote.transact(2, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }
}
