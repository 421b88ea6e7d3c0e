// Stand-in for the vendor platform SDK's com.hihonor.android.os.UserManagerEx: the users that the
// Android UserManager knows.
package com.hihonor.android.os;

import android.content.Context;
import android.content.pm.UserInfo;
import android.os.UserManager;

import com.hihonor.android.content.pm.UserInfoEx;

import java.util.ArrayList;
import java.util.List;

public class UserManagerEx {
    public static UserManager get(Context context) {
        return UserManager.get(context);
    }

    public static List<UserInfoEx> getUsers(UserManager userManager) {
        List<UserInfoEx> result = new ArrayList<>();
        if (userManager == null) {
            return result;
        }
        List<UserInfo> users = userManager.getUsers();
        if (users != null) {
            for (UserInfo info : users) {
                result.add(new UserInfoEx(info));
            }
        }
        return result;
    }
}
