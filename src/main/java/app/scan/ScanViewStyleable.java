package app.scan;

import com.hihonor.mms.R;

/**
 * The attributes the scanner's views read from their layouts.
 */
public final class ScanViewStyleable {
    /** Those of the viewfinder (R.styleable.ViewfinderView), read by position. */
    public static final int[] ViewfinderView = R.styleable.ViewfinderView;

    private ScanViewStyleable() {
    }
}
