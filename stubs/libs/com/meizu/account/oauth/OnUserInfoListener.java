// Stand-in for the Flyme account SDK's user-info callback (com.meizu.account.oauth).
package com.meizu.account.oauth;

import org.json.JSONObject;

public interface OnUserInfoListener {
    void onSuccess(JSONObject jsonObject);

    void onFailed(int errcode, String message);
}
