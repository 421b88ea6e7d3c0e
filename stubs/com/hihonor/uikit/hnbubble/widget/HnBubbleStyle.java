// Stand-in for the vendor UI kit's com.hihonor.uikit.hnbubble.widget.HnBubbleStyle: where a bubble's
// arrow points.
package com.hihonor.uikit.hnbubble.widget;

public class HnBubbleStyle {
    public enum ArrowDirection {
        /** Above or below the anchor, wherever there is room. */
        AUTO,
        TOP,
        BOTTOM
    }
}
