package com.hihonor.mms.ui;

/**
 * Which screen edges a view pads for the display cutout, the curved sides and the navigation bar.
 * The side insets are on unless forbidden; the top, bottom and navigation bar ones are off until a
 * layout asks for them (see InsetsApplier).
 */
public class CutoutConfig {
    private boolean useCutout = true;
    private boolean useSafeInsets = true;
    private boolean forbidLeftInset;
    private boolean forbidRightInset;
    private boolean topInset;
    private boolean bottomInset;
    private boolean systemBottomInset;
    private boolean navBarBottom;
    private boolean navBarSide;
    private boolean landscapeSideIgnored;

    public void setUseCutout(boolean useCutout) {
        this.useCutout = useCutout;
    }

    public void setUseSafeInsets(boolean useSafeInsets) {
        this.useSafeInsets = useSafeInsets;
    }

    public void setForbidLeftInset(boolean forbidLeftInset) {
        this.forbidLeftInset = forbidLeftInset;
    }

    public void setForbidRightInset(boolean forbidRightInset) {
        this.forbidRightInset = forbidRightInset;
    }

    void setTopInset(boolean topInset) {
        this.topInset = topInset;
    }

    void setBottomInset(boolean bottomInset) {
        this.bottomInset = bottomInset;
    }

    void setSystemBottomInset(boolean systemBottomInset) {
        this.systemBottomInset = systemBottomInset;
    }

    void setNavBarBottom(boolean navBarBottom) {
        this.navBarBottom = navBarBottom;
    }

    void setNavBarSide(boolean navBarSide) {
        this.navBarSide = navBarSide;
    }

    void setLandscapeSideIgnored(boolean landscapeSideIgnored) {
        this.landscapeSideIgnored = landscapeSideIgnored;
    }

    public boolean isLeftInsetEnabled() {
        return useSafeInsets && !forbidLeftInset;
    }

    public boolean isRightInsetEnabled() {
        return useSafeInsets && !forbidRightInset;
    }

    /**
     * The top inset comes from the cutout, so it needs the cutout in use.
     */
    public boolean isTopInsetEnabled() {
        return useCutout && topInset;
    }

    public boolean isBottomInsetEnabled() {
        return useSafeInsets && bottomInset;
    }

    /**
     * True pads the bottom by the system's own bottom inset instead of the safe one.
     */
    public boolean isSystemBottomInset() {
        return systemBottomInset;
    }

    public boolean isNavBarBottomEnabled() {
        return navBarBottom;
    }

    public boolean isNavBarSideEnabled() {
        return navBarSide;
    }

    /**
     * True drops the side padding on the edge away from the cutout in landscape.
     */
    public boolean isLandscapeSideIgnored() {
        return landscapeSideIgnored;
    }
}
