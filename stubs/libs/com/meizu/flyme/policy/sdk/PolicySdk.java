// Stand-in for the Flyme policy SDK (com.meizu.flyme.policy.sdk, outside code, not served; its server can't be had).
// Dialogs are the platform AlertDialog; a policy's version is the local document that the app hands to initSDK
// (an app that ships a new version names a new file), and the versions the user agreed to are kept on the device;
// documents open from the app's assets in PolicyWebActivity.
package com.meizu.flyme.policy.sdk;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.widget.CheckBox;

import com.meizu.flyme.policy.sdk.bean.PolicySdkResultBean;
import com.meizu.flyme.policy.sdk.dialog.PolicyPermissionDialogBuilder;
import com.meizu.flyme.policy.sdk.util.PolicySdkStringUtils;

import java.util.HashMap;
import java.util.Map;

import flyme.support.v7.app.n;

public class PolicySdk {
    public interface PolicySdkCallback {
        void getResult(PolicySdkResultBean bean);
    }

    public static final int CODE_OK = 0;
    /** The policy type is not one of the app's documents. */
    public static final int CODE_UNKNOWN_POLICY = 1;
    /** An account-verified withdrawal without an account. */
    public static final int CODE_NO_ACCOUNT = 2;
    /** Withdrawal verify types: on this device only, or verified with the user's account. */
    public static final String VERIFY_TYPE_LOCAL = "0";
    public static final String VERIFY_TYPE_ACCOUNT = "1";
    private static final String PREFS = "policy_sdk_agreed";

    private static Map<String, String> localPolicies = new HashMap<>();

    /** appId, appSecret and versionName sign the server's requests; the local map gives each type its document. */
    public static void initSDK(Context context, String appId, String appSecret, String versionName,
                               Map<String, String> localPolicyMap) {
        localPolicies = new HashMap<>(localPolicyMap);
    }

    public static void checkNewestPolicy(Context context, boolean async, String language, String type,
                                         PolicySdkCallback callback) {
        String url = localPolicies.get(type);
        if (url == null) {
            callback.getResult(new PolicySdkResultBean(CODE_UNKNOWN_POLICY, false, false, null, null));
            return;
        }
        String agreed = prefs(context).getString(type, null);
        boolean newest = url.equals(agreed);
        callback.getResult(new PolicySdkResultBean(CODE_OK, newest, !newest && agreed != null, null, url));
    }

    /** The first-run consent dialog; agreeing records the newest version of each of policyTypes. */
    public static AlertDialog showCustomPolicyDialogRecord(Context context, boolean cancelable, Drawable icon,
            String subtitle, String appName, String[] permissions, CharSequence content, String[] policyTypes,
            String extra, PolicyPermissionDialogBuilder.OnPermissionClickListener listener) {
        AlertDialog dialog = PolicyPermissionDialogBuilder.create(context, appName, content, cancelable);
        dialog.setButton(DialogInterface.BUTTON_POSITIVE, context.getString(android.R.string.ok), (d, which) -> {
            record(context, policyTypes);
            listener.onPermissionClick(d, false, true);
        });
        dialog.setButton(DialogInterface.BUTTON_NEGATIVE, context.getString(android.R.string.cancel),
                (d, which) -> listener.onPermissionClick(d, false, false));
        return dialog;
    }

    /** The dialog for policies updated since the user agreed; agreeing records their newest versions. */
    public static Dialog showNewestDialog(Context context, String title, String appName, String[] policyTypes,
            boolean force, CharSequence content, String negative, String positive, n.h listener) {
        AlertDialog dialog = PolicyPermissionDialogBuilder.create(context,
                TextUtils.isEmpty(title) ? appName : title, content, !force);
        dialog.setButton(DialogInterface.BUTTON_POSITIVE, positive, (d, which) -> {
            record(context, policyTypes);
            listener.onPermissionClick(d, false, true);
        });
        dialog.setButton(DialogInterface.BUTTON_NEGATIVE, negative,
                (d, which) -> listener.onPermissionClick(d, false, false));
        return dialog;
    }

    /** Withdrawal without an account: the confirm button clears on this device only. */
    public static Dialog showWithdrawalCleanDialog(Context context, CharSequence content, String confirm,
            PolicyPermissionDialogBuilder.OnPermissionClickListener listener) {
        return showWithdrawalCleanDialogByAccountVerify(context, false, content, confirm, "", listener);
    }

    /**
     * Withdrawal. Logged in, the confirm button asks for account verification (VERIFY_TYPE_ACCOUNT): with a
     * second button, which clears on this device only, or else when the user ticks the account check box.
     * Every other choice is VERIFY_TYPE_LOCAL; cancelling reports isClick false.
     */
    public static Dialog showWithdrawalCleanDialogByAccountVerify(Context context, boolean isLogin,
            CharSequence content, String confirm, String second,
            PolicyPermissionDialogBuilder.OnPermissionClickListener listener) {
        AlertDialog dialog = PolicyPermissionDialogBuilder.create(context, null, content, true);
        boolean hasSecond = !TextUtils.isEmpty(second);
        CheckBox accountCheck = isLogin && !hasSecond ? new CheckBox(context) : null;
        if (accountCheck != null) {
            accountCheck.setId(android.R.id.checkbox);
            accountCheck.setText(PolicySdkStringUtils.INSTANCE.withdrawCheckMessageAccount(context));
            dialog.setView(accountCheck);
        }
        dialog.setButton(DialogInterface.BUTTON_POSITIVE, confirm, (d, which) -> listener.onPermissionClick(d, true,
                isLogin && (hasSecond || accountCheck.isChecked()) ? VERIFY_TYPE_ACCOUNT : VERIFY_TYPE_LOCAL));
        if (hasSecond) {
            dialog.setButton(DialogInterface.BUTTON_NEUTRAL, second,
                    (d, which) -> listener.onPermissionClick(d, true, VERIFY_TYPE_LOCAL));
        }
        dialog.setButton(DialogInterface.BUTTON_NEGATIVE, context.getString(android.R.string.cancel),
                (d, which) -> listener.onPermissionClick(d, false, ""));
        return dialog;
    }

    /** Records the withdrawal: the agreed versions are dropped. An account-verified one needs the user's id. */
    public static void withdrawalCleanUploadRecord(Context context, String verifyType, String uid,
                                                   PolicySdkCallback callback) {
        if (VERIFY_TYPE_ACCOUNT.equals(verifyType) && TextUtils.isEmpty(uid)) {
            callback.getResult(new PolicySdkResultBean(CODE_NO_ACCOUNT, false, false, null, null));
            return;
        }
        prefs(context).edit().clear().apply();
        callback.getResult(new PolicySdkResultBean(CODE_OK, false, false, null, null));
    }

    /** Opens the policy's document; false when the type is not one of the app's documents (mode: unused here). */
    public static boolean openPolicyByMethod(Context context, boolean mode, String title, String type) {
        String url = localPolicies.get(type);
        if (url == null) {
            return false;
        }
        Intent intent = new Intent(context, PolicyWebActivity.class)
                .putExtra(PolicyWebActivity.EXTRA_TITLE, title)
                .putExtra(PolicyWebActivity.EXTRA_URL, url);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
        return true;
    }

    /** With no policy server, the newest document is the local one: opens it and answers with its address. */
    public static void getOnlinePolicyMethod(Context context, String language, String type, String title,
                                             boolean mode, PolicySdkCallback callback) {
        boolean opened = openPolicyByMethod(context, mode, title, type);
        callback.getResult(new PolicySdkResultBean(opened ? CODE_OK : CODE_UNKNOWN_POLICY, opened, false, null,
                localPolicies.get(type)));
    }

    private static void record(Context context, String[] policyTypes) {
        SharedPreferences.Editor editor = prefs(context).edit();
        for (String type : policyTypes) {
            String url = localPolicies.get(type);
            if (url != null) {
                editor.putString(type, url);
            }
        }
        editor.apply();
    }

    private static SharedPreferences prefs(Context context) {
        return context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }
}
