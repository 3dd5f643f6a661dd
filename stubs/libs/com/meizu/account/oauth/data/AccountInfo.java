// Stand-in for the Flyme account SDK's account info (com.meizu.account.oauth.data).
package com.meizu.account.oauth.data;

public class AccountInfo {
    private final String nickName;

    public AccountInfo(String nickName) {
        this.nickName = nickName;
    }

    public String getNickName() {
        return nickName;
    }
}
