// Stand-in for the Flyme account SDK's token callback (com.meizu.account.oauth).
package com.meizu.account.oauth;

import android.content.Intent;

public interface OnMzAuthListener {
    void onSuccess(String token, String refreshToken);

    void onError(int errCode, String errMsg, String accountName);

    void onHandleIntent(Intent loginIntent);
}
