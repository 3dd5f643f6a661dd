// Stand-in for the Flyme account SDK's auth error (com.meizu.account.oauth): a code and the intent
// that resolves it (login or grant).
package com.meizu.account.oauth;

import android.content.Intent;

public class MzAuthException extends Exception {
    private final int code;
    private final Intent handleIntent;

    public MzAuthException(int code, Intent handleIntent) {
        super("auth error " + code);
        this.code = code;
        this.handleIntent = handleIntent;
    }

    public int getCode() {
        return code;
    }

    public Intent getHandleIntent() {
        return handleIntent;
    }
}
