package start;

import static org.robolectric.util.reflector.Reflector.reflector;

import android.content.res.Resources;
import android.util.TypedValue;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowResources;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

/**
 * Stands in for the phone's vendor framework resources (package 0x02), a part of the host: the app reads its
 * colours, dimensions and theme attributes by their numeric ids (the member list's index colours 33882530 and
 * 33882535, the theme's spacings and text sizes 33620167...), and Robolectric's Android has no such package.
 * Registered for every run in robolectric.properties, it answers the ids of package 0x02 with a plain value of the
 * kind asked: a neutral secondary-text colour (54 % black) and a 16dp dimension; a theme attribute of the package
 * resolves to the vendor dimension of its own id. Every other id, and all else, stays Robolectric's.
 */
@Implements(Resources.class)
public class VendorResources extends ShadowResources {
    private static final int COLOR = 0x8A000000;

    private static final int DIMENSION = TypedValue.createComplexDimension(16, TypedValue.COMPLEX_UNIT_DIP);

    @RealObject
    private Resources resources;

    private static boolean isVendor(int id) {
        return id >>> 24 == 2;
    }

    @Implementation
    protected int getColor(int id, Resources.Theme theme) {
        return isVendor(id) ? COLOR : reflector(Original.class, resources).getColor(id, theme);
    }

    @Implementation
    protected float getDimension(int id) {
        return isVendor(id) ? TypedValue.complexToDimension(DIMENSION, resources.getDisplayMetrics())
                : reflector(Original.class, resources).getDimension(id);
    }

    @Implementation
    protected int getDimensionPixelSize(int id) {
        return isVendor(id) ? TypedValue.complexToDimensionPixelSize(DIMENSION, resources.getDisplayMetrics())
                : reflector(Original.class, resources).getDimensionPixelSize(id);
    }

    /** The vendor theme's attributes, which the app resolves through the theme before it asks Resources. */
    @Implements(Resources.Theme.class)
    public static class VendorTheme {
        @RealObject
        private Resources.Theme theme;

        @Implementation
        protected boolean resolveAttribute(int resid, TypedValue outValue, boolean resolveRefs) {
            if (!isVendor(resid)) {
                return reflector(OriginalTheme.class, theme).resolveAttribute(resid, outValue, resolveRefs);
            }
            outValue.type = TypedValue.TYPE_DIMENSION;
            outValue.data = DIMENSION;
            outValue.resourceId = resid;
            return true;
        }
    }

    @ForType(Resources.class)
    interface Original {
        @Direct
        int getColor(int id, Resources.Theme theme);

        @Direct
        float getDimension(int id);

        @Direct
        int getDimensionPixelSize(int id);
    }

    @ForType(Resources.Theme.class)
    interface OriginalTheme {
        @Direct
        boolean resolveAttribute(int resid, TypedValue outValue, boolean resolveRefs);
    }
}
