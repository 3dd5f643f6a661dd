// Stand-in for the Flyme UI library's permission dialog (flyme.support.v7.app.n, outside code, not served):
// only its click listener n.h, which the policy SDK's newest-policy dialog reports to.
package flyme.support.v7.app

import android.content.DialogInterface

class n private constructor() {
    interface h {
        fun onPermissionClick(dialog: DialogInterface?, isClickAlwaysDeny: Boolean, isAllow: Boolean)
    }
}
