package app.media;

import app.rcs2.RcsServiceManager;

import com.android.mms.MmsApp;

import java.util.Optional;

/**
 * The RCS messaging service that the app is bound to, when it is.
 */
public class ServiceHolder {
    public static Optional<Object> getService() {
        return RcsServiceManager.getInstance(MmsApp.getApplication()).map(RcsServiceManager::getService);
    }
}
