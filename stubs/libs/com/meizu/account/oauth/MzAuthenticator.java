// Stand-in for the Flyme account SDK (com.meizu.account.oauth), a sign-in service these machines lack.
// It holds one local account state: the one "com.meizu.account" account of the system AccountManager,
// whose auth token (under the scope) is the token and whose user data hold the secret and nickname.
package com.meizu.account.oauth;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.meizu.account.oauth.data.AccountInfo;

import org.json.JSONException;
import org.json.JSONObject;

public class MzAuthenticator {
    private static final String ACCOUNT_TYPE = "com.meizu.account";
    private final AccountManager accountManager;
    private final String scope;

    public interface FactorValidateListener {
        void localSuccess();

        void strictSuccess(String token);

        void failure(String errString);
    }

    public MzAuthenticator(Context context, String scope) {
        this.accountManager = AccountManager.get(context);
        this.scope = scope;
    }

    public boolean isLoggedIn() {
        return getLocalAccount() != null;
    }

    public Account getLocalAccount() {
        Account[] accounts = accountManager.getAccountsByType(ACCOUNT_TYPE);
        return accounts.length == 0 ? null : accounts[0];
    }

    /** The account's uid (its name), or "" when no one is logged in. */
    public String getLocalAccountId() {
        Account account = getLocalAccount();
        return account == null ? "" : account.name;
    }

    public AccountInfo getLocalAccountInfo() {
        Account account = getLocalAccount();
        return account == null ? null : new AccountInfo(accountManager.getUserData(account, "nickname"));
    }

    /** {token, secret}; without an account the login intent, without a token the grant intent. */
    public String[] getAuthToken(boolean invalidate, Activity activity) throws MzAuthException {
        Account account = getLocalAccount();
        if (account == null) {
            throw new MzAuthException(401, new Intent("com.meizu.account.action.normal_login"));
        }
        String token = accountManager.peekAuthToken(account, scope);
        if (token == null) {
            throw new MzAuthException(403, new Intent("com.meizu.account.action.auth_grant"));
        }
        return new String[]{token, accountManager.getUserData(account, "secret")};
    }

    public void getAuthToken(boolean invalidate, Activity activity, OnMzAuthListener listener) {
        try {
            String[] pair = getAuthToken(invalidate, activity);
            listener.onSuccess(pair[0], pair[1]);
        } catch (MzAuthException e) {
            listener.onHandleIntent(e.getHandleIntent());
        }
    }

    public void getUserInfo(String token, OnUserInfoListener listener) {
        Account account = getLocalAccount();
        if (account == null || !token.equals(accountManager.peekAuthToken(account, scope))) {
            listener.onFailed(401, "invalid token");
            return;
        }
        try {
            listener.onSuccess(new JSONObject().put("nickname", accountManager.getUserData(account, "nickname")));
        } catch (JSONException e) {
            listener.onFailed(500, e.getMessage());
        }
    }

    /** The intent that opens the account's strict verification for this token. */
    public Intent getStrictValidateMode(String token, String packageName, String type) {
        return new Intent("com.meizu.account.action.strict_validate")
                .putExtra("token", token).putExtra("package_name", packageName).putExtra("type", type);
    }

    /** Verification succeeds for the logged-in account with its current token. */
    public void factorValidate(Intent data, FactorValidateListener listener) {
        Account account = getLocalAccount();
        String token = account == null ? null : accountManager.peekAuthToken(account, scope);
        if (token == null) {
            listener.failure("account not verified");
        } else {
            listener.strictSuccess(token);
        }
    }
}
