/*
 * Declares navigation a host provides: starting activities plainly, with options, or for a result
 * with flags, starting one for a result on a fragment's behalf, and ending a fragment's page with
 * a result.
 */
package com.android.mms.ui;

import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;

public interface IntentNavigator {
    boolean canHandleFragment(Fragment fragment);

    void startActivity(Intent intent);

    void startActivityForResultWithFlags(Intent intent, int requestCode, int flags);

    void startActivityWithOptions(Intent intent, Bundle options);

    void startFragmentActivityForResult(Fragment targetFragment, int requestCode,
            Intent input);

    /**
     * The page of the fragment ends with the result given.
     */
    void setResult(Fragment fragment, int resultCode, Intent data);
}
