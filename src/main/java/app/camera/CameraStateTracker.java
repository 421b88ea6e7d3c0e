package app.camera;

/**
 * Whether the scanning camera is open: set once CameraManager has opened and configured it,
 * cleared before it is released.
 */
final class CameraStateTracker {
    private static volatile boolean opened;

    private CameraStateTracker() {
    }

    static void markOpened() {
        opened = true;
    }

    static void reset() {
        opened = false;
    }
}
