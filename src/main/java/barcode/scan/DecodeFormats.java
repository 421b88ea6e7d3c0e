package barcode.scan;

import com.google.zxing.BarcodeFormat;

import java.util.Collections;
import java.util.EnumSet;
import java.util.Set;

/**
 * The barcode formats the scanner looks for when the caller names none.
 */
final class DecodeFormats {
    static final Set<BarcodeFormat> DEFAULT_FORMATS =
            Collections.unmodifiableSet(EnumSet.of(BarcodeFormat.QR_CODE));

    private DecodeFormats() {
    }
}
