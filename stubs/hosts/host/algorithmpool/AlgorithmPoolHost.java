// Stand-in (test host): plays the device's algorithm-pool service app, com.meizu.superalgorithmservice,
// which these machines lack. A test calls install() to register AlgorithmPoolService under Robolectric.
package host.algorithmpool;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Binder;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

import org.robolectric.Robolectric;

import static org.robolectric.Shadows.shadowOf;

public class AlgorithmPoolHost {
    public static final String PACKAGE = "com.meizu.superalgorithmservice";
    public static final String ACTION_START = "com.meizu.superalgorithmservice.START";
    public static final String ACTION_BGDOWNLOAD = "com.meizu.superalgorithmservice.BGDOWNLOAD";
    public static final long VERSION_CODE = 30000000L;

    /**
     * Installs the service app and answers both bind actions with the service's binders.
     * Connections are delivered inside bindService, as a client on a worker thread sees them.
     */
    public static AlgorithmPoolService install(Application app) {
        PackageInfo info = new PackageInfo();
        info.packageName = PACKAGE;
        info.setLongVersionCode(VERSION_CODE);
        shadowOf(app.getPackageManager()).installPackage(info);
        AlgorithmPoolService service = Robolectric.setupService(AlgorithmPoolService.class);
        ComponentName component = new ComponentName(PACKAGE, AlgorithmPoolService.class.getName());
        for (String action : new String[]{ACTION_START, ACTION_BGDOWNLOAD}) {
            Intent intent = new Intent(action).setPackage(PACKAGE);
            shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent, component, service.onBind(intent));
        }
        shadowOf(app).setBindServiceCallsOnServiceConnectedDirectly(true);
        return service;
    }

    /**
     * A binder that hides the local object, so the client talks to it through its Proxy and every
     * call crosses a Parcel, as it would between two processes.
     */
    static IBinder remote(IBinder local) {
        if (local == null) {
            return null;
        }
        return new Binder() {
            @Override
            protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
                return local.transact(code, data, reply, flags);
            }
        };
    }
}
