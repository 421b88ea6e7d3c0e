/*
 * Translates integer status codes into the nested CompressState enum; any code not listed falls
 * back to NONE.
 */
package app.file;

/**
 * compress state mapper
 */
public class CompressStateMapper {
    /**
     * Both 1021 and 1022 give COMPRESSING, and WAIT_COMPRESS is never returned here.
     */
    public static CompressState getCompressState(int state) {
        switch (state) {
            case 1021:
            case 1022:
                return CompressState.COMPRESSING;
            case 1023:
                return CompressState.COMPRESS_FAILED;
            case 1024:
                return CompressState.LARGE_AFTER_COMPRESS;
            default:
                return CompressState.NONE;
        }
    }

    public enum CompressState {
        NONE,
        COMPRESSING,
        COMPRESS_FAILED,
        LARGE_AFTER_COMPRESS, WAIT_COMPRESS,
    }
}
