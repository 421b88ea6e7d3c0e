/*
 * Passes each candidate result point that ZXing reports during decoding to the viewfinder view
 * given at construction.
 */
package scan.viewfinder;

import com.google.zxing.ResultPoint;
import com.google.zxing.ResultPointCallback;
import com.hihonor.rcs.scan.view.ViewfinderView;

/**
 * <p>回调</p>
 *
 */
public final class ResultPointForwarder implements ResultPointCallback {

    private final ViewfinderView viewfinder;

    public ResultPointForwarder(ViewfinderView viewfinder) {
        this.viewfinder = viewfinder;
    }

    @Override
    public void foundPossibleResultPoint(ResultPoint point) {
        viewfinder.addPossibleResultPoint(point);
    }

}
