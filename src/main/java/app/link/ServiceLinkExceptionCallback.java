package app.link;

/**
 * Hears the location service die and come back.
 */
public interface ServiceLinkExceptionCallback {
    void onServiceDied();

    void onServiceRestart();
}
