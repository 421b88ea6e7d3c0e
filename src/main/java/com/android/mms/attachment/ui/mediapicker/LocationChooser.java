package com.android.mms.attachment.ui.mediapicker;

import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;

import com.hihonor.mms.R;

/**
 * The location chooser: asks the compose screen (action 1008) to pick a place on the map and send
 * it.
 */
public class LocationChooser extends MediaChooserBase {
    /** The action the compose screen opens the map for. */
    public static final int ACTION_PICK_LOCATION = 1008;

    public LocationChooser(ChooserHost host) {
        super(host);
    }

    @Override
    protected View createView(ViewGroup container) {
        FrameLayout frame = new FrameLayout(getContext());
        Button share = new Button(getContext());
        share.setText(R.string.attach_location);
        share.setOnClickListener(v -> hostFragment.notifyAction(ACTION_PICK_LOCATION, null));
        frame.addView(share, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        return frame;
    }

    @Override
    public int getIconResId() {
        return R.drawable.ic_attachment_tab_location;
    }

    @Override
    protected int getTitleResId() {
        return R.string.attach_location;
    }

    @Override
    protected int getTabIndex() {
        return 4;
    }
}
