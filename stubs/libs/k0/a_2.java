// Stand-in for the remote-surface helper k0.a_2 of the host's UI library (outside code, not served):
// hands a surface package to a SurfaceView as its own copy.
package k0;

import android.view.SurfaceControlViewHost;

public class a_2 {
    /**
     * A copy of the package, so that the view releasing its child leaves the cached one valid.
     */
    public static SurfaceControlViewHost.SurfacePackage a(SurfaceControlViewHost.SurfacePackage surfacePackage) {
        return new SurfaceControlViewHost.SurfacePackage(surfacePackage);
    }
}
