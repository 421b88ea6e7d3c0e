// Stand-in for the vendor platform SDK's com.hihonor.android.content.pm.UserInfoEx: wraps an Android
// UserInfo.
package com.hihonor.android.content.pm;

import android.content.pm.UserInfo;

public class UserInfoEx {
    private final UserInfo userInfo;

    public UserInfoEx(UserInfo userInfo) {
        this.userInfo = userInfo;
    }

    public int getUserInfoId() {
        return userInfo.id;
    }
}
