package app.log;

import com.huawei.appgallery.log.LogAdaptor;

/**
 * Holds the app store log library's adaptor; the class loads (and makes it) only when AppLogger
 * found that library.
 */
final class LogAdaptorHolder {
    static final LogAdaptor adaptor = new LogAdaptor("Mms");

    private LogAdaptorHolder() {
    }
}
