// Stand-in for the policy SDK's dialog builder (com.meizu.flyme.policy.sdk, outside code, not served):
// the platform AlertDialog, with links in its message that can be tapped.
package com.meizu.flyme.policy.sdk.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.method.LinkMovementMethod;
import android.widget.TextView;

public class PolicyPermissionDialogBuilder {
    /** A consent dialog reports through the first form, a withdrawal dialog through the second. */
    public interface OnPermissionClickListener {
        default void onPermissionClick(DialogInterface dialog, boolean isClickAlwaysDeny, boolean isAllow) {
        }

        default void onPermissionClick(DialogInterface dialog, boolean isClick, String verifyType) {
        }
    }

    public static AlertDialog create(Context context, CharSequence title, CharSequence message, boolean cancelable) {
        AlertDialog dialog = new AlertDialog(context) {
            @Override
            protected void onStart() {
                super.onStart();
                TextView messageView = findViewById(android.R.id.message);
                if (messageView != null) {
                    messageView.setMovementMethod(LinkMovementMethod.getInstance());
                }
            }
        };
        dialog.setTitle(title);
        dialog.setMessage(message);
        dialog.setCancelable(cancelable);
        return dialog;
    }
}
